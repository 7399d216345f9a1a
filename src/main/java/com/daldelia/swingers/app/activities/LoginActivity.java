/*
 * Runs the sign-in screen. The user name and password are checked for emptiness and then passed,
 * with the last known location and the version label text, to loginHelper. A successful reply is
 * parsed into the Login model, and its session and configuration values are written to the
 * "myprefs" preferences before MainActivity starts. onStart asks LocationHelper for location
 * updates, onLocationChanged keeps the first fix and stops updates, and onStop cancels them. The
 * screen also requests missing permissions, offers sign-up and a password reset, and remembers
 * only the user name.
 */
package com.daldelia.swingers.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.ExceptionHandler;
import com.daldelia.swingers.app.helper.ForgotPasswordHelper;
import com.daldelia.swingers.app.helper.LocationHelper;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.LoginHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.ForgotPassword.RootObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via username and password.
 */

public class LoginActivity extends AppCompatActivity implements LocationListener,TextView.OnEditorActionListener {

    private String                  TAG = LoginActivity.class.getSimpleName();
    private LoginHelper             loginHelper = new LoginHelper(this);
    private ForgotPasswordHelper    forgotPasswordHelper = new ForgotPasswordHelper(this);
    /**
     * Kept as a Context so anonymous listeners can build dialogs and intents without qualifying
     * LoginActivity.this.
     */
    private Context                 context = this;
    private Utils                   utils = new Utils();
    /**
     * Sent with the login request; it stays null until onStart or onLocationChanged supplies a
     * fix.
     */
    private Location                mCurrentLocation;
    private LinearLayout            loading;
    private LocationHelper          helper;
    private Button                  mEmailSignInButton;
    private TextView                mVersionView;
    private EditText                mUsernameView;
    private EditText                mPasswordView;
    private TextView                mSingInView;
    private TextView                mForgotPasswordView;
    private TextView                eula_tos;
    private CheckBox                chkRememberMe;
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**** Starts errors handler *****/
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);

        // Must be assigned before checkSeflPermission, which reads the gps_settings key from it.
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        /**** Check permissions ****/
        checkSeflPermission();

        helper = new LocationHelper(getApplicationContext());

        loading     = (LinearLayout) findViewById(R.id.loading_template);
        loading.setVisibility(View.GONE);
        mVersionView = (TextView)findViewById(R.id.version);

        mUsernameView           = (EditText)findViewById(R.id.username);
        mPasswordView           = (EditText)findViewById(R.id.password);
        mSingInView             = (TextView)findViewById(R.id.sign_in);
        mForgotPasswordView     = (TextView)findViewById(R.id.forgot_password);

        chkRememberMe = (CheckBox) findViewById(R.id.rempasswordcheckbox);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the password field submits the form and consumes the event.
                if (v.getId() == mPasswordView.getId()) {
                    validateData();
                    return true;
                }
                return false;
            }
        });

        // Remember me keeps the user name only; the password is typed again.
        if(sharedpreferences.getString("username", null) != null){

            mUsernameView.setText(sharedpreferences.getString("username", null));

            // The box starts checked only when a name was saved, so the next successful login
            // saves it again unless the user unticks it.
            chkRememberMe.setChecked(true);
        }

        /*** Tap sign up ****/
        mSingInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the prompt does nothing; accepting opens SignUpActivity on top of this
                // screen.
                AlertDialog.Builder dialog  = new AlertDialog.Builder(context);
                dialog.setTitle(getApplicationContext().getString(R.string.index_signup_now));
                dialog.setMessage(getString(R.string.app_signup_ask));
                dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, SignUpActivity.class);
                        startActivity(intent);
                    }
                });

                dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });


        /*** Tap forgot password ****/
        mForgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap, so the email field starts empty each time.
                AlertDialog message = messageForgotPassword();
                message.show();
            }
        });

        mEmailSignInButton  = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                validateData();
            }
        });


        eula_tos    = (TextView)findViewById(R.id.eula_tos);
        eula_tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent   = new Intent(getApplicationContext(), ViewActivity.class);
                startActivity(intent);
            }
        });

    }

    private void validateData(){
        // Store values at the time of the login attempt.
        String username     = mUsernameView.getText().toString();
        String password     = mPasswordView.getText().toString();
        String version      = mVersionView.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.app_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a username was entered.
        if (TextUtils.isEmpty(username)) {
            mUsernameView.setError(getString(R.string.app_field_required));
            focusView = mUsernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner while check connection
            if(Utils.isConnected(context)){
                loading.setVisibility(View.VISIBLE);
            }
            loginHelper.sendUserRequestByName(username, password, mCurrentLocation, version);
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts location.
        if (helper.getProvider() != null) {
            // The helper's return value becomes the current location until onLocationChanged
            // replaces it; with no provider the location stays as it was.
            mCurrentLocation = helper.getLocationsUpdates(LoginActivity.this, 1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops updates whenever the screen leaves view, so a fix is only gathered while it is
        // visible.
        helper.cancelLocationUpdates(LoginActivity.this);
    }

    /**
     * Closes the activity when back is pressed.
     */
    @Override /* back button */
    public void onBackPressed() {
        finish();
    }

    public void OnResponseForgotPassword(JSONObject response){

        Log.d("Response", response.toString());
        // The overlay is hidden before parsing, so it goes away even when the reply is rejected or
        // parsing fails.
        loading.setVisibility(View.INVISIBLE);

        Gson gson           = new Gson();

        try {
            // Only replies that pass utils.checkErrorMessages are parsed; the toast shows the
            // message from the reply's info block.
            if(utils.checkErrorMessages(this, response)){

                RootObject forgotPassword   = gson.fromJson(response.toString(), RootObject.class);
                utils.showToastMessage(context, forgotPassword.getInfo().getMessage());
            }

        }catch(Exception ex){
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, context);
        }
    }

    public void OnResponseErrorForgotPassword(VolleyError error) {

        loading.setVisibility(View.INVISIBLE);
        // Every failure, whatever its kind, gets the same generic error toast.
        utils.showToastMessage(context, getString(R.string.app_error));

    }


    public void OnResponseLogin(JSONObject response){


        // The response carries the client token, so its body is not logged.
        Log.d("Response", "login response received");
        Gson gson           = new Gson();

        loading.setVisibility(View.INVISIBLE);

        try {
            // If any getter in the chain below throws, the catch runs before commit, so none of
            // these values are saved and the screen stays open.
            if(utils.checkErrorMessages(this, response)){

                com.daldelia.swingers.app.models.Login.RootObject user   = gson.fromJson(response.toString(), com.daldelia.swingers.app.models.Login.RootObject.class);
                sharedpreferences       = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();

                // Numeric values such as the db id and messenger version are stored as strings,
                // while the GPS, map and messenger limits are stored as ints, so readers must use
                // the matching getter.
                editor.putString("db_id", String.valueOf(user.getInfo().getUser().getDb_id()));

                // Messenger helper
                editor.putString("messenger_server", user.getInfo().getUser().getMessenger_server() );
                editor.putString("messenger_conn_id", user.getInfo().getUser().getMessenger_conn_id() );
                editor.putString("messenger_id1", user.getInfo().getUser().getMessenger_id1() );
                editor.putString("messenger_version", String.valueOf(user.getInfo().getUser().getMessenger_version()) );

                editor.putString("client_token", user.getInfo().getClient_token() );
                editor.putString("account_id", user.getInfo().getUser().getAccount_id() );
                editor.putString("swinger_status", user.getInfo().getUser().getSwingstatus() );
                editor.putString("primary_photo", user.getInfo().getUser().getPrimary_photo() );
                editor.putInt("gender", user.getInfo().getUser().getGender());

                // GPS intervals
                editor.putInt("interval_app", user.getInfo().getInterval_gps_app());

                editor.putInt("interval_radar", user.getInfo().getInterval_gps_radar());

                // Map settings
                editor.putInt("gm_maxzoom", user.getInfo().getGm_maxzoom());

                editor.putInt("gm_distance_reload", user.getInfo().getGm_distance_reload());

                editor.putInt("gm_zoom_reload", user.getInfo().getGm_zoom_reload());

                editor.putInt("gm_zoom_initial", user.getInfo().getGm_zoom_initial());

                // Pass lat and lon
                editor.putString("lat", user.getInfo().getUser().getLat());
                editor.putString("lon", user.getInfo().getUser().getLon());

                // Messenger upload limits
                editor.putInt("messenger_max_photo_size", user.getInfo().getMessenger_max_photo_size());
                editor.putInt("messenger_voice_max_secs", user.getInfo().getMessenger_voice_max_secs());

                editor.putInt("app_pic_counter", user.getInfo().getUser().getApp_pic_counter());


                editor.putInt("laidar_cluster_show_max", user.getInfo().getLaidar_cluster_show_max());

                editor.putInt("first_view", user.getInfo().getFirst_view());

                // Save the profile picture path
                editor.putString("PICTURES_URL_KEY", user.getInfo().getProfile_photo_path());

                /**** Set first time open app ****/
                editor.putBoolean("first_time", true);

                /*** Remember the user name; no password is kept ****/
                if(chkRememberMe.isChecked()){
                    editor.putString("username", mUsernameView.getText().toString());
                }else{
                    // Putting null on a SharedPreferences editor removes the key, so unticking the
                    // box clears any saved name and onCreate will not prefill it next time.
                    editor.putString("username", null);
                }
                // Removes any stored password key, so only the user name can ever be prefilled.
                editor.putString("password", null);

                // commit writes synchronously, so every value is stored before MainActivity is
                // started.
                editor.commit();

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP together with finish removes this screen, so back from
                    // MainActivity does not return to the login form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

            }

        }catch(Exception ex){
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, context);
        }
    }

    public void OnResponseErrorLogin(VolleyError error) {

        loading.setVisibility(View.INVISIBLE);

        // A null networkResponse means no HTTP reply arrived, which is reported as a connection
        // error; with a reply, only status 401 goes to utils.checkLocal and any other code shows
        // the generic error.
        if(error.networkResponse != null){

            if(error.networkResponse.statusCode == 401){
                try {

                    utils.checkLocal(getBaseContext());

                } catch (JSONException e) {
                    // A JSONException from checkLocal is only printed and no toast is shown for
                    // that 401.
                    e.printStackTrace();
                }
            }else
                utils.showToastMessage(this, getString(R.string.app_error));
        }else{
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
        }
    }

    // Shows the message for forgot password
    private AlertDialog messageForgotPassword(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.forgot_password, null);
        dialogBuilder.setView(dialogView);

        // This field belongs to the inflated dialog layout, not to the login form's user name
        // field, even though both share the id username.
        final EditText edt = (EditText) dialogView.findViewById(R.id.username);

        dialogBuilder.setTitle(R.string.app_enter_email);
        dialogBuilder.setMessage(R.string.app_enter_email_ask);
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // An invalid address shows a toast, and the dialog still closes because
                // AlertDialog buttons dismiss it by default.
                if(utils.isEmailValid(edt.getText().toString())){
                    // Show a progress spinner while check connection
                    if(Utils.isConnected(context)){
                        loading.setVisibility(View.VISIBLE);
                    }
                    // Sent even when offline; the overlay is shown only when connected, and the
                    // reply or error handler hides it again.
                    forgotPasswordHelper.sendUserRequestForgotPassword(edt.getText().toString());

                }else
                {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.app_invalid_email, Toast.LENGTH_SHORT);
                    toast.show();
                }


            }
        });
        dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Hides the overlay in case it is showing, then cancels the dialog.
                loading.setVisibility(View.INVISIBLE);
                dialog.cancel();
            }
        });

        return dialogBuilder.create();
    }



    @Override
    public void onLocationChanged(Location location) {

        mCurrentLocation = location;
        // Updates stop after the first fix, so at most one location is taken per onStart.
        helper.cancelLocationUpdates(LoginActivity.this);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /*******
     * Shows message to enable gps
     ******/
    private void showEnableGPSDialog(){

        AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
        dialog.setTitle(getApplicationContext().getString(R.string.app_warning));
        dialog.setMessage(getString(R.string.app_enabled_gps));
        dialog.setPositiveButton(getString(R.string.app_enable), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings with request code 0; either answer is stored
                // in ask_gps as the string "true" or "false", not as a boolean.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("ask_gps", String.valueOf(true));
                editor.apply();
            }
        });

        dialog.setNegativeButton(getString(R.string.app_not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("ask_gps", String.valueOf(false));
                editor.apply();
            }

        });
        dialog.show();

    }

    /*******
     *
     * Requests location, audio and storage permissions when missing.
     *
     */
    private void checkSeflPermission(){

        List<String> permission = new ArrayList<String>();

        /*** Ask for location unless the gps_settings preference is set to something other than "1"
         */
        if( (sharedpreferences.getString("gps_settings", null) == null || sharedpreferences.getString("gps_settings", null).equals("1") ) && ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) !=  PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) !=  PackageManager.PERMISSION_GRANTED){
            permission.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            permission.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

        }

        // Audio and storage go together: if either is missing, both are requested, for example
        // storage granted and audio denied still adds both.
        if( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission( this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ){

            permission.add(android.Manifest.permission.RECORD_AUDIO);
            permission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        // Request the missing permissions, if any
        if(!permission.isEmpty()){
            // Every missing permission is requested in one system prompt, all under request code
            // 123.
            String[] permissions = new String[permission.size()];
            permissions = permission.toArray(permissions);

            ActivityCompat.requestPermissions(this, permissions, 123);
        }

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false, so the event is not consumed and default handling continues.
        return false;
    }
}
