/*
 * Shows a list of validations for the db_id passed in the starting intent, fetched with a POST to
 * the API's validations endpoint using the stored client token. The first response builds the
 * adapter and attaches an infinite scroll listener. That listener requests further pages from the
 * url_more value of the last response and appends them to the same list until url_more contains
 * "-1". Failed first-page requests hide the spinner and either call utils.checkLocal on a 401 or
 * show a toast.
 */
package com.daldelia.swingers.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.ExceptionHandler;
import com.daldelia.swingers.app.helper.InfiniteScrollListener;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Validation.RootObject;
import com.daldelia.swingers.app.models.Validation.Validation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationsActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {
    private ListView mListView;

    private SharedPreferences sharedpreferences;
    private String db_id;
    private String url_more;

    private CustomAdapterValidations customAdapter;
    private List<Validation> mAppList;
    private String TAG = ValidationsActivity.class.getSimpleName();
    private Utils utils = new Utils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default uncaught exception handler for all threads of the process, not just
        // for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setTitle(R.string.validations);
        setContentView(R.layout.activity_validations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = (ListView) findViewById(R.id.listViewValidations);
        // The spinner is shown only when a connection is reported, but the request below is sent
        // either way; the response and error handlers both hide it.
        if(utils.isConnected(this)){
            utils.showProgressBar(this);
        }

        sharedpreferences = getSharedPreferences("myprefs", MODE_PRIVATE);
        // Without a stored client token nothing is requested, the spinner is hidden and the list stays empty.
        if (sharedpreferences.getString("client_token", null) != null) {

            Intent intent = getIntent();

            if (intent != null) {
                db_id = intent.getStringExtra("db_id");
                getValidations();
            }
        } else {
            Log.e(TAG, "no entro a preferences");
            utils.hideProgressBar(this);
        }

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
    public boolean onSupportNavigateUp() {
        // Up navigation finishes this activity before the default handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    public String getDb_id() {
        return db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }


    private void getValidations() {
        HashMap<String, String> headers = new HashMap<>();
        // The token and db_id travel in the query string; the POST has no body and no extra
        // headers.
        String url = getString(R.string.api_url) + "validations?client_token=" + sharedpreferences.getString("client_token", null) + "&DB_ID=" + db_id;
        ServiceController serviceController = new ServiceController(this);
        // The activity itself receives both the parsed JSON and any Volley error.
        serviceController.jsonObjectRequest(url, Request.Method.POST, null, headers, this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        utils.hideProgressBar(this);
        // A missing networkResponse means no HTTP reply arrived and is reported as a connection
        // problem. A reply with status 401 goes to utils.checkLocal, and any other status shows
        // the generic error.
        if(error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                utils.showToastMessage(this, getString(R.string.app_error));
            }
        }else{
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        utils.hideProgressBar(this);
        try{
            // Parsing proceeds only when utils.checkErrorMessages accepts the response; that check
            // may throw a JSONException, which is caught below.
            if(utils.checkErrorMessages(this, response)) {
                Gson gson = new Gson();
                RootObject rootObject = gson.fromJson(response.toString(), RootObject.class);
                url_more = rootObject.getInfo().getUrl_more();
                // mAppList keeps the list that later pages are appended to before the adapter is
                // told to redraw.
                mAppList = rootObject.getInfo().getValidation();
                customAdapter = new CustomAdapterValidations(this, rootObject.getInfo().getValidation());
                mListView.setAdapter(customAdapter);
                // Each first-page response installs a fresh scroll listener, so paging restarts
                // from the new url_more.
                mListView.setOnScrollListener(new InfiniteScrollListener(5) {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (utils.checkErrorMessages(ValidationsActivity.this, response)) {
                                    Gson gson = new Gson();
                                    RootObject rootObjectMore = gson.fromJson(response.toString(), RootObject.class);
                                    url_more = rootObjectMore.getInfo().getUrl_more();
                                    List<Validation> newData = rootObjectMore.getInfo().getValidation();
                                    mAppList.addAll(newData);
                                    customAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                    @Override
                    public void loadMore(int page, int totalItemsCount) {
                        // A url_more containing "-1" ends paging. Otherwise url_more supplies the
                        // query part after the endpoint name, and the token and db_id are appended
                        // after it.
                        if (!url_more.contains("-1")) {
                            StringBuilder url = new StringBuilder();
                            HashMap<String, String> headers = new HashMap<>();
                            url.append(getString(R.string.api_url)).append("validations")
                                    .append(url_more).append("&client_token=").append(sharedpreferences.getString("client_token", null) + "&DB_ID=" + db_id);
                            ServiceController serviceController = new ServiceController();
                            // Here this is the scroll listener, so page replies go to its own
                            // onResponse and onErrorResponse, not to the activity's.
                            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, headers, this, this);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Parsing failures are logged locally and sent through LoggerApiHelper; the spinner
            // was already hidden above.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, this);
        }
    }

}
