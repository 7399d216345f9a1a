/*
 * Collects the first sign-up step's profile answers and posts them to the profile_update endpoint
 * with step=1, moving on to the second step when the server reply passes the shared error check.
 * Swing status comes from a fixed id list, and the entertain and travel spinners are mapped from
 * their displayed text to numeric codes. Looking-for and language choices are lists returned by
 * two selection screens through onActivityResult. The request from nextStep is answered
 * asynchronously by onResponse or onErrorResponse, and both hide the loading overlay that nextStep
 * shows.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Item.Item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley success and error listener, so nextStep passes this for both callbacks.
 */
public class SignUpStepOneActivity extends AppCompatActivity
        implements Response.Listener<JSONObject>, Response.ErrorListener {

    // Utils
    private final Utils utils = new Utils();
    /**
     * Read in nextStep for the client_token sent with every update; a missing token becomes an
     * empty string.
     */
    private SharedPreferences sharedpreferences;
    private Context context = this;
    private String TAG = SignUpStepOneActivity.class.getSimpleName();
    private LinearLayout loading;
    private Spinner swing_status;
    private Spinner entertain;
    private Spinner willing_to_travel;
    private EditText otherlang;
    private ImageView looking_for_selected;
    private ImageView language_selected;
    private RelativeLayout looking_for;
    private RelativeLayout language;
    private Button btn_continue;
    /**
     * Both stay null until the matching selection screen returns RESULT_OK, and getItemsSelected
     * turns a null list into an empty string.
     */
    private List<Item> LookingFor;
    private List<Item> Language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up_step_one);

        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        // Widgets
        loading = (LinearLayout) findViewById(R.id.loading_template);
        swing_status = (Spinner) findViewById(R.id.spn_swing_status);
        entertain = (Spinner) findViewById(R.id.spn_entertain);
        willing_to_travel = (Spinner) findViewById(R.id.spn_willing_to_travel);
        otherlang = (EditText) findViewById(R.id.txt_otherlang);

        // Swing status options
        ArrayAdapter<Item> arrayAdapter = new ArrayAdapter<Item>(this,
                android.R.layout.simple_spinner_item, swingStatus());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner holds Item objects, so nextStep can read back the selected Item and send its
        // id rather than its position.
        swing_status.setAdapter(arrayAdapter);

        looking_for_selected = (ImageView) findViewById(R.id.looking_for_selected);
        language_selected = (ImageView) findViewById(R.id.language_selected);

        // Listener
        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextStep();
            }

        });

        looking_for = (RelativeLayout) findViewById(R.id.looking_for);
        looking_for.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LookingForSelectActivity.class);
                // REQUEST_LOOKINGFOR lets onActivityResult tell this result apart from the
                // language screen's.
                startActivityForResult(i, REQUEST_LOOKINGFOR);
            }

        });

        language = (RelativeLayout) findViewById(R.id.language);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LanguageSelectActivity.class);
                startActivityForResult(i, REQUEST_LANGUAGE);
            }

        });
    }


    /**
     * Gathers every answer into one query string and fires a POST with no body and empty headers;
     * the reply arrives later in onResponse or onErrorResponse. Multi-select answers are
     * comma-joined ids, so selected ids 3 and 5 are sent as looking_for=3%2C5 after encoding.
     */
    private void nextStep() {

        // Selected items
        Item swing_statusSelectedItem = (Item) swing_status.getSelectedItem();
        int entertain = getEntertain(this.entertain.getSelectedItem().toString());
        int willing_to_travel = getWillingToTravel(this.willing_to_travel.getSelectedItem().toString());
        String searching_for = this.getItemsSelected(LookingFor);
        String language = this.getItemsSelected(Language);
        String otherlang = this.otherlang.getText().toString();

        // Request profile update
        StringBuilder url = new StringBuilder();
        url.append(getString(R.string.api_url) + "profile_update?step=1");
        try {

            url.append("&client_token=" + sharedpreferences.getString("client_token", ""));
            // Each value from here on goes through URLEncoder, so commas from the id lists become
            // %2C and spaces typed in otherlang become +.
            url.append("&swingst=" + URLEncoder.encode(String.valueOf(swing_statusSelectedItem.getId()), "UTF-8"));
            url.append("&entertain=" +  URLEncoder.encode(String.valueOf(entertain), "UTF-8"));
            url.append("&travel=" + URLEncoder.encode(String.valueOf(willing_to_travel), "UTF-8"));
            url.append("&looking_for=" + URLEncoder.encode(String.valueOf(searching_for), "UTF-8"));
            url.append("&languages=" + URLEncoder.encode(String.valueOf(language), "UTF-8"));
            url.append("&otherlang=" + URLEncoder.encode(String.valueOf(otherlang), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported by every Java platform, so this branch is not expected to
            // run.
            e.printStackTrace();
        }

        ServiceController serviceController = new ServiceController(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, headers, this, this);
        // Shown once the request is queued; only the two response callbacks hide it again.
        loading.setVisibility(View.VISIBLE);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        loading.setVisibility(View.GONE);

        // A null networkResponse means no HTTP reply arrived at all, which is reported as a
        // connection problem. A 401 hands control to utils.checkLocal, and any other status shows
        // the generic error.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    // The user must log in
                    utils.checkLocal(getBaseContext());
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
        Log.d("Response", response.toString());

        Gson gson = new Gson();
        try {
            // The flow advances to step two only when checkErrorMessages returns true; otherwise
            // the user stays on this step.
            if (utils.checkErrorMessages(this, response)) {
                Intent i = new Intent(getApplicationContext(), SignUpStepTwoActivity.class);
                startActivity(i);
            }
        } catch (Exception ex) {
            // Any exception thrown while handling the reply is logged locally and sent through
            // LoggerApiHelper instead of escaping the callback.
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, context);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // On each start the indicators are set from the selection screens' static lists, and an
        // indicator shows only when at least one item in its list is marked selected.
        if (this.isItemsSelected(LookingForSelectActivity.getLookingFor())) {
            looking_for_selected.setVisibility(View.VISIBLE);
        } else {
            looking_for_selected.setVisibility(View.INVISIBLE);
        }
        if (this.isItemsSelected(LanguageSelectActivity.getLanguage())) {
            language_selected.setVisibility(View.VISIBLE);
        } else {
            language_selected.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back press, so the user cannot leave this
        // step that way.
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Joins the ids of selected items with commas and trims the trailing one. For example, ids 4
     * and 9 selected give "4,9", while no selection or a null list gives an empty string.
     */
    private String getItemsSelected(List<Item> items) {
        String result = "";
        if (items != null) {
            for (Item item : items) {
                if (item.getIsSelected()) {
                    result += item.getId() + ",";
                }
            }
            if (!result.equals("")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Stops at the first selected item and returns true; a null or empty list gives false.
     */
    private Boolean isItemsSelected(List<Item> items) {
        Boolean result = false;
        if (items != null) {
            for (Item item : items) {
                if (item.getIsSelected()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Request codes for the two selection screens; onActivityResult routes on them.
     */
    private static int REQUEST_LOOKINGFOR = 2;
    private static int REQUEST_LANGUAGE = 4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOOKINGFOR) {
            if (resultCode == RESULT_OK) {
                // The returned list replaces any earlier one, and the indicator follows its size,
                // so an empty list hides it.
                LookingFor = (List<Item>) data.getSerializableExtra("LIST");
                if (LookingFor.size() > 0) {
                    looking_for_selected.setVisibility(View.VISIBLE);
                } else {
                    looking_for_selected.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (requestCode == REQUEST_LANGUAGE) {
                if (resultCode == RESULT_OK) {
                    Language = (List<Item>) data.getSerializableExtra("LIST");
                    if (Language.size() > 0) {
                        language_selected.setVisibility(View.VISIBLE);
                    } else {
                        language_selected.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Builds the swing status choices in display order. The ids are not in sequence (the first
     * entry is 2, the third is 1), so the spinner position cannot stand in for getId.
     */
    private ArrayList<Item> swingStatus() {
        ArrayList<Item> swingStatus = new ArrayList<Item>();
        swingStatus.add(new Item(2, getString(R.string.sdc_swingst2)));
        swingStatus.add(new Item(6, getString(R.string.sdc_swingst6)));
        swingStatus.add(new Item(1, getString(R.string.sdc_swingst1)));
        swingStatus.add(new Item(7, getString(R.string.sdc_swingst7)));
        swingStatus.add(new Item(10, getString(R.string.sdc_swingst10)));
        swingStatus.add(new Item(3, getString(R.string.sdc_swingst3)));
        swingStatus.add(new Item(11, getString(R.string.sdc_swingst11)));
        swingStatus.add(new Item(13, getString(R.string.sdc_swingst13)));
        swingStatus.add(new Item(12, getString(R.string.sdc_swingst12)));
        return swingStatus;
    }

    /**
     * Maps the displayed entertain text to a code by comparing it with string resources: the no
     * text gives 1, the maybe text gives 2, and any other text gives 0.
     */
    private int getEntertain(String option) {
        int result = 0;
        if (option.equals(getString(R.string.no))) {
            result = 1;
        }
        if (option.equals(getString(R.string.maybe))) {
            result = 2;
        }
        return result;
    }

    /**
     * Maps the travel text the same way: within10, within20, within50 and within100 give 1 to 4,
     * anywhere gives 5, and other text gives 0. Spinner entries must equal these resources exactly
     * to get a non-zero code.
     */
    private int getWillingToTravel(String option) {
        int result = 0;
        if (option.equals(getString(R.string.within10))) {
            result = 1;
        }
        if (option.equals(getString(R.string.within20))) {
            result = 2;
        }
        if (option.equals(getString(R.string.within50))) {
            result = 3;
        }
        if (option.equals(getString(R.string.within100))) {
            result = 4;
        }
        if (option.equals(getString(R.string.anywhere))) {
            result = 5;
        }

        return result;
    }

}
