/*
 * Builds a travel-calendar entry and posts it to the server. Start and end dates come from
 * Calendar_SelectionActivity, launched with FROM_KEY 1 or 2 under matching request codes, and the
 * location comes from MapActivity under request code 3. createTravelCalendar reads the chosen
 * dates back from their labels, not from the lists, and sends them with the location and
 * description as query parameters through ServiceController. The static
 * CalendarCollection.date_from and date_to are reset before each date picker opens and again in
 * onDestroy. The server reply is handled here: errors show a toast, and success shows the server
 * message and finishes with RESULT_OK.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.CalendarCollection;
import com.daldelia.swingers.app.helper.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTravelCalendarActivity extends AppCompatActivity implements Response.Listener<JSONObject>,
        Response.ErrorListener {

    private ImageView map;
    private RelativeLayout date_from;
    private RelativeLayout date_to;

    private Utils utils = new Utils();

    private SharedPreferences sharedpreferences;

    private TextView location;
    private TextView lbl_date_from;
    private TextView lbl_date_to;

    private EditText personal_text;

    /**
     * Empty defaults let createTravelCalendar encode and send empty location values when no place
     * has been picked.
     */
    private String city = "";
    private String state = "";
    private String country = "";
    private String latitude = "";
    private String longitude = "";

    /**
     * Each list is replaced by the one the picker returns; only its first entry's date reaches the
     * label.
     */
    private List<CalendarCollection> dateFrom = new ArrayList<>();
    private List<CalendarCollection> dateTo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_travel_calendar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        utils.hideProgressBar(this);

        location = (TextView) findViewById(R.id.location);

        personal_text = (EditText) findViewById(R.id.personal_text);

        date_from = (RelativeLayout) findViewById(R.id.date_from);
        date_to = (RelativeLayout) findViewById(R.id.date_to);

        lbl_date_from = (TextView) findViewById(R.id.lbl_date_from);
        lbl_date_to = (TextView) findViewById(R.id.lbl_date_to);

        date_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCalendarDateFrom();
            }
        });

        date_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goCalendarDateTo();
            }
        });

        map = (ImageView) findViewById(R.id.map);
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    //==============================================================================================
    //      Open Calendar
    //==============================================================================================

    private void goCalendarDateFrom() {
        // Resets the shared static start selection before the picker opens. FROM_KEY and the
        // request code are both 1, and onActivityResult reads the FROM extra for code 1.
        CalendarCollection.date_from = null;

        Intent intent_calendar = new Intent(getApplicationContext(), Calendar_SelectionActivity.class);
        intent_calendar.putExtra("FROM_KEY", 1);
        startActivityForResult(intent_calendar, 1);

    }

    private void goCalendarDateTo(){
        // Same pattern for the end date: FROM_KEY and the request code are both 2, and code 2
        // reads the TO extra.
        CalendarCollection.date_to = null;

        Intent intent_calendar = new Intent(getApplicationContext(), Calendar_SelectionActivity.class);
        intent_calendar.putExtra("FROM_KEY", 2);
        startActivityForResult(intent_calendar, 2);

    }

    //==============================================================================================
    //      Open Map Location
    //==============================================================================================

    private void openMap() {
        Intent intent = new Intent(getApplicationContext(), MapActivity.class);
        // Request code 3 must match the location branch in onActivityResult.
        startActivityForResult(intent, 3);
    }

    //==============================================================================================
    //      onStart
    //==============================================================================================

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics tracks the visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    //==============================================================================================
    //      onDestroy
    //==============================================================================================

    @Override
    public void onDestroy() {
        super.onDestroy();

        location.setVisibility(View.GONE);

        // Clears both static date selections held in CalendarCollection.
        CalendarCollection.date_from = null;
        CalendarCollection.date_to = null;
    }

    //==============================================================================================
    //      OnSupport Navigate Up
    //==============================================================================================

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes this activity before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    //==============================================================================================
    //      OnActivity Result
    //==============================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1){
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // A missing FROM extra leaves the label unchanged, and an empty list clears it.
                // Otherwise the label shows the first entry's date, and any later entries are
                // ignored.
                dateFrom = (List<CalendarCollection>) data.getSerializableExtra("FROM");

                if (dateFrom != null) {
                    if (dateFrom.size() > 0){
                        lbl_date_from.setText(dateFrom.get(0).date);
                    } else{
                        lbl_date_from.setText("");
                    }
                }
            }
        }

        if (requestCode == 2){
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Same handling for the TO extra and the end-date label.
                dateTo = (List<CalendarCollection>) data.getSerializableExtra("TO");

                if (dateTo != null) {
                    if (dateTo.size() > 0){
                        lbl_date_to.setText(dateTo.get(0).date);
                    } else{
                        lbl_date_to.setText("");
                    }
                }
            }
        }

        if (requestCode == 3){
            if (resultCode == Activity.RESULT_OK) {
                // Stores the coordinates and place names for createTravelCalendar. The label is
                // hidden only when the description is exactly the empty string.
                String description_location = data.getStringExtra("LOCATION");
                this.latitude = data.getStringExtra("LATITUDE");
                this.longitude = data.getStringExtra("LONGITUDE");
                this.city = data.getStringExtra("CITY");
                this.state = data.getStringExtra("STATE");
                this.country = data.getStringExtra("COUNTRY");

                if (!"".equals(description_location)){
                    location.setText(description_location);
                    location.setVisibility(View.VISIBLE);
                } else {
                    location.setVisibility(View.GONE);
                }
            }
        }
    }

    //==============================================================================================
    //      Create Event
    //==============================================================================================

    public void createTravelCalendar(View v) throws UnsupportedEncodingException {

        StringBuilder url = new StringBuilder();
        String personal_text = this.personal_text.getText().toString();
        // The dates are taken from the label text, so what is sent is exactly what is shown. An
        // unpicked date is sent as an empty parameter.
        String date_from = lbl_date_from.getText().toString();
        String date_to = lbl_date_to.getText().toString();

        url.append(getString(R.string.api_url) + "travel_calendar_add?");
        url.append("client_token=" + sharedpreferences.getString("client_token", null));
        url.append("&lat=" + this.latitude);
        url.append("&lon=" + this.longitude);
        // City, state, country and the description are URL-encoded as UTF-8. The coordinates and
        // both dates are appended as they are.
        url.append("&city=" + URLEncoder.encode(this.city, "UTF-8"));
        url.append("&state=" + URLEncoder.encode(this.state, "UTF-8"));
        url.append("&country=" + URLEncoder.encode(this.country, "UTF-8"));
        url.append("&date_from=" + date_from);
        url.append("&date_to=" + date_to);
        url.append("&travel_descr=" + URLEncoder.encode(personal_text, "UTF-8"));

        ServiceController serviceController = new ServiceController(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        // The POST has no body and an empty header map. This activity receives the reply in
        // onResponse or onErrorResponse.
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null,
                headers, this, this);
    }

    //==============================================================================================
    //      On Error Response
    //==============================================================================================

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null networkResponse means no HTTP reply arrived, which gets the connection toast.
        // Status 401 is passed to utils.checkLocal, and any other status shows the generic error
        // toast.
        if (error.networkResponse != null){
            if (error.networkResponse.statusCode == 401){
                try {
                    utils.checkLocal(getApplicationContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(getApplicationContext(), getString(R.string.app_error));
            }
        }else{
            utils.showToastMessage(getApplicationContext(), getString(R.string.app_internet_connection_error));
        }
    }

    //==============================================================================================
    //      On Response
    //==============================================================================================

    @Override
    public void onResponse(JSONObject response) {
        Log.d("", "onResponse");
        try {
            // Only when checkErrorMessages returns true does the code toast info.message and
            // return the launching intent with RESULT_OK before finishing.
            if (utils.checkErrorMessages(this, response)) {
                JSONObject info = response.getJSONObject("info");
                utils.showToastMessage(this, info.getString("message"));

                Intent data = getIntent();
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } catch (JSONException e) {
        }
    }
}
