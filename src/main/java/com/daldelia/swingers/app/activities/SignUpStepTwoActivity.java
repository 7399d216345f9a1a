/*
 * Collects the second sign-up step, which is a headline, a required description and what the user
 * hopes to find, and posts it to profile_update with step=2. It moves on to the third step when
 * the reply passes the shared error check. A tap on the photo area opens the picture screen for a
 * result that this class does not read. Replies arrive asynchronously in onResponse or
 * onErrorResponse, which hide the loading overlay that nextStep shows, and back presses are
 * ignored.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley success and error listener, so nextStep passes this for both callbacks.
 */
public class SignUpStepTwoActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    // Utils
    private final Utils utils = new Utils();
    private SharedPreferences sharedpreferences;
    private Context context = this;
    private String TAG = SignUpStepTwoActivity.class.getSimpleName();
    private LinearLayout loading;
    private Button btn_continue;
    private EditText headline;
    private EditText description;
    private RelativeLayout uploadphotos;
    private EditText whatfind;
    /**
     * Request code for the picture screen; onActivityResult only forwards to super, so this code
     * is never compared.
     */
    private int NEW_PIC_REQ = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up_step_two);

        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        // Widgets
        loading = (LinearLayout) findViewById(R.id.loading_template);
        headline = (EditText) findViewById(R.id.txt_headline);
        description = (EditText) findViewById(R.id.txt_description);
        uploadphotos = (RelativeLayout) findViewById(R.id.upload_photos);
        whatfind = (EditText) findViewById(R.id.txt_are_finding);

        // Listener
        btn_continue = (Button) findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextStep();
            }

        });

        uploadphotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AddPictureActivity.class);
                startActivityForResult(i, NEW_PIC_REQ);
            }

        });
    }


    /**
     * Only description is validated; an empty headline or whatfind is still sent as an empty
     * parameter.
     */
    private void nextStep() {

        // Field values
        String description = this.description.getText().toString();
        String headline = this.headline.getText().toString();
        String whatfind = this.whatfind.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // An empty description sets an inline error and blocks the request, while a filled one
        // clears any error left from an earlier attempt.
        if (TextUtils.isEmpty(description)) {
            this.description.setError(getString(R.string.app_field_required));
            focusView = this.description;
            cancel = true;
        } else {
            this.description.setError(null);
        }

        if (cancel) {

            // There was an error; focus the form field with the error
            focusView.requestFocus();

        } else {

            // Request profile update
            StringBuilder url = new StringBuilder();
            url.append(getString(R.string.api_url) + "profile_update?step=2");
            try {

                url.append("&client_token=" + sharedpreferences.getString("client_token", ""));
                // Each text is URL-encoded so spaces and punctuation in free text survive the
                // query string, since the POST carries no body.
                url.append("&slogan=" + URLEncoder.encode(headline, "UTF-8"));
                url.append("&description=" + URLEncoder.encode(description, "UTF-8"));
                url.append("&hopeToFind=" + URLEncoder.encode(whatfind, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 must be supported by every Java platform, so this branch is not expected
                // to run.
                e.printStackTrace();
            }

            ServiceController serviceController = new ServiceController(getApplicationContext());

            HashMap<String, String> headers = new HashMap<String, String>();
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, headers, this, this);

            // Shown once the request is queued; only the two response callbacks hide it again.
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        loading.setVisibility(View.GONE);

        // A null networkResponse means no HTTP reply arrived, which is reported as a connection
        // problem. A 401 goes to utils.checkLocal, and any other status shows the generic error.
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
            // Advances to step three only when checkErrorMessages returns true; otherwise the user
            // stays on this step.
            if (utils.checkErrorMessages(this, response)) {
                Intent i = new Intent(getApplicationContext(), SignUpStepThreeActivity.class);
                startActivity(i);
            }
        } catch (Exception ex) {
            // Exceptions thrown while handling the reply are logged locally and through
            // LoggerApiHelper instead of escaping the callback.
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, context);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back press on this step.
        return;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture screen's result is passed to super and otherwise ignored.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
