/*
 * Runs the first sign-up screen. It collects name, email, email confirmation, password, account
 * type and a place picked in MapActivity, validates them and POSTs a signup request. openMap
 * launches MapActivity with request code 1, and onActivityResult copies the returned place fields
 * into this activity's fields, which validateData later encodes into the request URL. The activity
 * is its own Volley listener: onResponse parses the reply with Gson, stores session and
 * configuration values in "myprefs" and opens SignUpStepOneActivity, while onErrorResponse reports
 * failures. The loading view covers both the map trip and the network call.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Login.RootObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements Response.Listener<JSONObject>,
        Response.ErrorListener{

    private EditText user_name;
    private EditText email;
    private EditText email_confirm;
    private EditText password;
    private TextView location;
    private TextView lbl_set_location;
    private Spinner accountType;
    private ImageView map;
    /**
     * Made visible by openMap and after a request is sent; hidden in onActivityResult and in both
     * network callbacks.
     */
    private LinearLayout loading;

    /**
     * The place fields start empty and are only filled from the map result; validateData sends
     * them as they are.
     */
    private String city = "";
    private String state = "";
    private String country = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Unlike the other place fields, it starts as null until a map result sets it.
     */
    private String postalcode;
    private SharedPreferences sharedpreferences;
    private Utils utils = new Utils();
    /**
     * Lets onResponse hand the activity to the exception logger.
     */
    private Context context = this;
    private String TAG = SignUpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        loading = (LinearLayout) findViewById(R.id.loading_template);

        user_name  = (EditText) findViewById(R.id.txt_user_name);
        email = (EditText) findViewById(R.id.txt_email);
        email_confirm = (EditText) findViewById(R.id.txt_email_confirm);
        password = (EditText) findViewById(R.id.txt_password);

        lbl_set_location = (TextView) findViewById(R.id.lbl_set_location);
        // Any editor action on the password field, such as the keyboard's done key, runs
        // validateData directly and consumes the event by returning true.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (v.getId() == password.getId()) {
                    validateData();
                    handled = true;
                }
                return handled;
            }
        });

        location = (TextView) findViewById(R.id.location);
        accountType = (Spinner) findViewById(R.id.spn_gender);
        map = (ImageView) findViewById(R.id.map);

        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one openMap uses, so only the map's reply is read here.
        if (requestCode == 1){ // faz parte da resposta do acesse a minha localização
            if(resultCode == RESULT_OK){
                // Every place field is overwritten from the extras, so an extra the map did not
                // send leaves its field null.
                String description_location = data.getStringExtra("LOCATION");
                latitude = data.getStringExtra("LATITUDE");
                longitude = data.getStringExtra("LONGITUDE");
                city = data.getStringExtra("CITY");
                state = data.getStringExtra("STATE");
                country = data.getStringExtra("COUNTRY");
                postalcode = data.getStringExtra("POSTALCODE");

                if(!TextUtils.isEmpty(description_location)) {
                    location.setText(description_location);//Seta a description
                    location.setVisibility(View.VISIBLE);
                }else{
                    location.setVisibility(View.GONE);
                }
            }
        }

        // Runs for every request code and result, including a cancelled map, because openMap
        // showed the loading view before leaving.
        loading.setVisibility(View.GONE);
    }

    private void openMap() {
        loading.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getApplicationContext(), MapActivity.class);
        startActivityForResult(intent,1);
    }

    /**
     * Public with a single View argument, the form Android requires for a layout onClick handler;
     * it only delegates to validateData.
     */
    public void createProfile(View v) throws UnsupportedEncodingException {
        validateData();
    }

    /**
     * Every check runs even after one fails, so all invalid fields show their errors at once, and
     * focusView ends up as the last failing field in the order name, email, confirmation,
     * password, location.
     */
    private void validateData(){
        boolean cancel = false;
        View focusView = null;

        String user_name = this.user_name.getText().toString();
        String email = this.email.getText().toString();
        String email_confirm = this.email_confirm.getText().toString();
        String password = this.password.getText().toString();
        String location = this.location.getText().toString();
        String promo = "";
        // Turns the spinner label and the device language into the numeric codes the request sends
        // as accounttype and LG.
        int accountType = getCodeAccountType(this.accountType.getSelectedItem().toString());
        int languageCode = getCodeLanguage(Locale.getDefault().getLanguage());

        // Validate user_name.
        if(TextUtils.isEmpty(user_name)){
            this.user_name.setError(getString(R.string.app_field_required));
            focusView = this.user_name;
            cancel = true;
        }else{
            this.user_name.setError(null);
        }

        // This length check runs after the empty check and sets or clears the same field's error,
        // so its outcome decides what the name field finally shows.
        if (!Utils.validateLength(user_name)) {
            this.user_name.setError(getString(R.string.invalid_user_name));
            focusView = this.user_name;
            cancel = true;
        } else {
            this.user_name.setError(null);
        }

        // Validate email.
        if(!Utils.isValidEmail(email)){
            this.email.setError(getString(R.string.invalid_email));
            focusView = this.email;
            cancel = true;
        }

        // Validate email confirm.
        if(TextUtils.isEmpty(email_confirm)){
            this.email_confirm.setError(getString(R.string.app_field_required));
            focusView = this.email_confirm;
            cancel = true;
        }

        // This check runs even when the confirmation is empty, and when it fails its message
        // replaces the required-field message set just above.
        if(!Utils.isValidEmail(email, email_confirm)){
            this.email_confirm.setError(getString(R.string.invalid_email));
            focusView = this.email_confirm;
            cancel = true;
        }

        // Validate password.
        if(TextUtils.isEmpty(password)){
            this.password.setError(getString(R.string.app_field_required));
            focusView = this.password;
            cancel = true;
        }

        // As with the name, a failed length check replaces the required-field message on the
        // password.
        if(!Utils.validateLength(password)){
            this.password.setError(getString(R.string.invalid_password));
            focusView = this.password;
            cancel = true;
        }

        // The location text is only filled from a map result that had a description, so empty text
        // means no place was chosen; the error is shown on the label.
        if(TextUtils.isEmpty(location)){
            lbl_set_location.setError(getString(R.string.app_set_location));
            focusView = lbl_set_location;
            cancel = true;
        }else{
            lbl_set_location.setError(null);
        }

        if (cancel) {
            // There was an error; don't attempt sign up and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Build the sign up request and show the loading view.
            StringBuilder url = new StringBuilder();
            HashMap<String, String> params = new HashMap<>();
            // Every value except the password is URL-encoded as UTF-8 into the query string, so a
            // name "day one" is sent as name=day+one; the password travels in the params map
            // instead.
            url.append(getString(R.string.api_url)+"signup?");
            try {
                url.append("LG="+URLEncoder.encode(String.valueOf(languageCode), "UTF-8"));
                url.append("&promo="+URLEncoder.encode(promo, "UTF-8"));
                url.append("&accounttype="+URLEncoder.encode(String.valueOf(accountType), "UTF-8"));
                url.append("&name="+URLEncoder.encode(user_name, "UTF-8"));
                url.append("&nemail="+URLEncoder.encode(email, "UTF-8"));
                url.append("&cnemail="+URLEncoder.encode(email_confirm, "UTF-8"));
                params.put("password", password);
                url.append("&country="+URLEncoder.encode(this.country, "UTF-8"));
                url.append("&city="+URLEncoder.encode(this.city, "UTF-8"));
                url.append("&state="+URLEncoder.encode(this.state, "UTF-8"));
                url.append("&lon="+URLEncoder.encode(this.longitude, "UTF-8"));
                url.append("&lat="+URLEncoder.encode(this.latitude, "UTF-8"));
                url.append("&postalcode="+URLEncoder.encode(this.postalcode, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ServiceController serviceController = new ServiceController(getApplicationContext());
            HashMap<String, String> headers = new HashMap<>();
            // The loading view is shown after the request is queued and hidden again in whichever
            // callback answers.
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, params, headers, this, this);

            loading.setVisibility(View.VISIBLE);
        }
    }

    public void onErrorResponse(VolleyError error) {
        loading.setVisibility(View.GONE);

        // With no networkResponse no HTTP reply arrived, so a connection error is shown; a 401 is
        // passed to utils.checkLocal, and every other status gets the generic error message.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(this.getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(this, getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        loading.setVisibility(View.GONE);
        RootObject user;
        Intent intent;
        Gson gson = new Gson();

        try {
            // When checkErrorMessages rejects the reply, nothing is stored and the user stays on
            // this screen.
            if(utils.checkErrorMessages(this, response)){
                // Gson maps the whole reply onto RootObject; the values stored below come from its
                // info object and the user nested inside it.
                user = gson.fromJson(response.toString(), RootObject.class);
                intent = new Intent(getApplicationContext(), SignUpStepOneActivity.class);

                sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("db_id", String.valueOf(user.getInfo().getUser().getDb_id()));
                //Store data to continue using the messenger ... -- START
                editor.putString("messenger_server", user.getInfo().getUser().getMessenger_server());
                editor.putString("messenger_conn_id", user.getInfo().getUser().getMessenger_conn_id());
                editor.putString("messenger_id1", user.getInfo().getUser().getMessenger_id1());
                editor.putString("messenger_version", String.valueOf(user.getInfo().getUser().getMessenger_version()));
                //Store data to continue using the messenger ... -- END
                editor.putString("client_token", user.getInfo().getClient_token());
                editor.putString("account_id",user.getInfo().getUser().getAccount_id());
                editor.putString("swinger_status",user.getInfo().getUser().getSwingstatus());
                editor.putString("primary_photo", user.getInfo().getUser().getPrimary_photo());
                editor.putInt("gender",user.getInfo().getUser().getGender());
                editor.putInt("interval_app", user.getInfo().getInterval_gps_app());
                editor.putInt("interval_radar", user.getInfo().getInterval_gps_radar());
                editor.putInt("gm_maxzoom", user.getInfo().getGm_maxzoom());
                editor.putInt("gm_distance_reload", user.getInfo().getGm_distance_reload());
                editor.putInt("gm_zoom_reload", user.getInfo().getGm_zoom_reload());
                editor.putInt("gm_zoom_initial", user.getInfo().getGm_zoom_initial());
                editor.putString("lat", user.getInfo().getUser().getLat());
                editor.putString("lon", user.getInfo().getUser().getLon());
                editor.putInt("messenger_max_photo_size", user.getInfo().getMessenger_max_photo_size());
                editor.putInt("messenger_voice_max_secs", user.getInfo().getMessenger_voice_max_secs());
                editor.putInt("app_pic_counter", user.getInfo().getUser().getApp_pic_counter());
                editor.putInt("laidar_cluster_show_max", user.getInfo().getLaidar_cluster_show_max());
                editor.putInt("first_view", user.getInfo().getFirst_view());
                editor.putString("PICTURES_URL_KEY", user.getInfo().getProfile_photo_path());
                // commit writes synchronously, so every value is saved before the next activity is
                // started.
                editor.commit();

                startActivity(intent);
            }
        } catch(Exception ex){
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, context);
        }
    }

    /**
     * Compares the spinner text with the localized labels: the females label gives 1, the couples
     * label gives 2, and any other choice gives 0.
     */
    private int getCodeAccountType(String option){
        int result = 0;

        if(option.equals(getString(R.string.females))){
            result = 1;
        }

        if(option.equals(getString(R.string.couples))){
            result = 2;
        }

        return result;
    }

    /**
     * Maps the device's language code to the number sent as LG. For example, "fr" gives 3 and an
     * unlisted language such as "ja" gives 0. Every if is checked, but the codes are all
     * different, so at most one matches.
     */
    private int getCodeLanguage(String option){
        int result = 0;

        if(option.equals("nl")){
            result = 1;
        }

        if(option.equals("de")){
            result = 2;
        }

        if(option.equals("fr")){
            result = 3;
        }

        if(option.equals("es")){
            result = 4;
        }

        if(option.equals("it")){
            result = 5;
        }

        if(option.equals("en")){
            result = 6;
        }

        if(option.equals("pt")){
            result = 7;
        }

        if(option.equals("nn")){ //Norwegian language code
            result = 8;
        }

        if(option.equals("tr")){
            result = 9;
        }

        return result;
    }
}
