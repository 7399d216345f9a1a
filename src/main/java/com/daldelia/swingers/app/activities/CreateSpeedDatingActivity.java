/*
 * Gathers a speed-dating signup and posts it to the server. Location, days and wanted partner
 * types are picked in child activities launched for results 1, 2 and 3; a switch and a free-text
 * field supply the rest. Each result is stored in a field that createSpeedDating reads later, so
 * the form can be sent before anything is picked, and the missing values then go out as empty
 * parameters. The server reply is handled by this activity's own Volley listeners: errors show a
 * toast, and success shows the server message and finishes with RESULT_OK. onDestroy resets static
 * selection state held by SearchingForSelectActivity and CalendarCollection.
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
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.CalendarCollection;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Item.Item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSpeedDatingActivity extends AppCompatActivity implements Response.Listener<JSONObject>,
        Response.ErrorListener{

    private Context context = this;

    private ImageView map;
    private ImageView calendar;

    private RelativeLayout looking_for;

    private ImageView date_selected;
    private ImageView looking_for_selected;

    private Utils utils = new Utils();

    private SharedPreferences sharedpreferences;

    private TextView location;
    private TextView days;

    private EditText personal_text;

    private Switch can_entertain_home;

    private StringBuilder parameters;

    /**
     * Empty defaults let createSpeedDating URL-encode and send empty values when no location has
     * been picked.
     */
    private String city = "";
    private String state = "";
    private String country = "";
    private String latitude = "";
    private String longitude = "";

    /**
     * Both lists stay null until their picker returns. The helper methods treat null as an empty
     * selection.
     */
    private List<CalendarCollection> calendarDays;
    private List<Item> searching_for;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_speed_dating);
        // Up navigation is handled in onSupportNavigateUp, which finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        looking_for_selected = (ImageView)findViewById(R.id.looking_for_selected);
        date_selected = (ImageView)findViewById(R.id.days_selected);

        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        utils.hideProgressBar(this);

        location = (TextView) findViewById(R.id.location);

        personal_text = (EditText) findViewById(R.id.personal_text);

        days = (TextView) findViewById(R.id.days);
        calendar = (ImageView) findViewById(R.id.calendar);

        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar();
            }
        });

        can_entertain_home = (Switch) findViewById(R.id.can_entertain_home);

        looking_for = (RelativeLayout) findViewById(R.id.looking_for);
        looking_for.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLookingFor();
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

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are tied to the launchers: 1 is openMap, 2 is openCalendar and 3 is
        // openLookingFor. A code only updates state when the child reports RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // The coordinates and place names overwrite the fields sent with the signup. The
                // label is hidden only when the description is exactly the empty string.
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

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // The check icon shows whether any day has isSelected set. getDaysSelected still
                // sends every returned day, whatever its flag.
                calendarDays = (List<CalendarCollection>) data.getSerializableExtra("DAYS");

                if (isDaySelected(calendarDays)){
                    date_selected.setVisibility(View.VISIBLE);
                } else {
                    date_selected.setVisibility(View.INVISIBLE);
                }

                utils.hideProgressBar(this);
            }
        }

        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                searching_for = (List<Item>) data.getSerializableExtra("LIST");

                // An empty returned list leaves the check icon as it was; otherwise it reflects
                // whether any item is selected.
                if (searching_for.size() > 0){
                    if (isItemsSelected(searching_for)){
                        looking_for_selected.setVisibility(View.VISIBLE);
                    } else {
                        looking_for_selected.setVisibility(View.INVISIBLE);
                    }
                }

                utils.hideProgressBar(this);
            }
        }
    }

    //==============================================================================================
    //      Open Calendar
    //==============================================================================================

    private void openCalendar(){
        Intent intent = new Intent(getApplicationContext(), Calendar_SelectionActivity.class);
        // Request code 2 must match the calendar branch in onActivityResult.
        startActivityForResult(intent, 2);
    }

    //==============================================================================================
    //      Open Map Location
    //==============================================================================================

    private void openMap() {
        Intent intent = new Intent(getApplicationContext(), MapActivity.class);
        // Request code 1 must match the location branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void openLookingFor() {
        Intent intent = new Intent(getApplicationContext(), SearchingForSelectActivity.class);
        // Request code 3 must match the searching-for branch in onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics records how long the screen
        // is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    //==============================================================================================
    //      On Destroy
    //==============================================================================================

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the location label while the activity is torn down.
        location.setVisibility(View.GONE);
        // Clears the static selections kept by the looking-for picker and CalendarCollection.
        SearchingForSelectActivity.setLookingFor(null);
        CalendarCollection.date_collection_arr = null;
    }

    //==============================================================================================
    //      Create Event
    //==============================================================================================

    public void createSpeedDating(View v) throws UnsupportedEncodingException {

        StringBuilder url = new StringBuilder();

        // The switch is sent as 1 when checked and 0 otherwise.
        int can_entertain = (this.can_entertain_home.isChecked()) ? 1 : 0;
        // Builds the comma lists sent as searching_for and days. For example, selected items with
        // ids 3 and 7 give "3,7".
        String searching_for = getItemsSelected(this.searching_for);
        String calendarDays = getDaysSelected(this.calendarDays);
        String personal_text = this.personal_text.getText().toString();

        url.append(getString(R.string.api_url) + "speeddating_signup?");
        // Every parameter goes in the query string. City, state, country and personal text are
        // URL-encoded as UTF-8, while lat, lon and the two comma lists are appended unencoded.
        url.append("client_token=" + sharedpreferences.getString("client_token", null));
        url.append("&lat=" + latitude);
        url.append("&lon=" + longitude);
        url.append("&city=" + URLEncoder.encode(city, "UTF-8"));
        url.append("&state=" + URLEncoder.encode(state, "UTF-8"));
        url.append("&country=" + URLEncoder.encode(country, "UTF-8"));
        url.append("&can_entertain=" + can_entertain);
        url.append("&searching_for=" + searching_for);
        url.append("&days=" + calendarDays);
        url.append("&personal_text=" + URLEncoder.encode(personal_text, "UTF-8"));

        ServiceController serviceController = new ServiceController(getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        // The POST has no body and an empty header map. This activity is both the success and
        // error listener, so the reply arrives in onResponse or onErrorResponse.
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null,
                headers, this, this);
    }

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

    @Override
    public void onResponse(JSONObject response) {
        Log.d("", "onResponse");
        try {
            // Only when checkErrorMessages returns true does the code read info.message, toast it,
            // and hand the launching intent back with RESULT_OK before finishing.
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

    //==============================================================================================
    //      Auxiliar
    //==============================================================================================

    private String  getItemsSelected(List<Item> items){
        // Appends each selected item's id plus a comma, then strips the final comma. A null list
        // or no selected item yields the empty string.
        String result = "";

        if(items != null) {
            for (Item item : items) {
                if (item.getIsSelected()) {
                    result += item.getId() + ",";
                }
            }

            if (!result.equals("")){
                result = result.substring(0, result.length()-1);
            }
        }

        return result;
    }

    private String getDaysSelected(List<CalendarCollection> items){
        // Unlike getItemsSelected, this method does not check isSelected. Two entries with date
        // strings A and B give "A,B".
        String result = "";

        if(items != null) {
            for (CalendarCollection item : items ) {
                result += item.date + ",";
            }

            if (!result.equals("")){
                result = result.substring(0, result.length()-1);
            }
        }

        return result;
    }

    private String getDays(List<CalendarCollection> items){
        StringBuilder result = new StringBuilder();
        String days = "";
        String month = "";
        String monthString;

        for (CalendarCollection item: items) {
            String[] separatedTime = item.date.split("/");

            String day = separatedTime[1].replaceFirst("^0*",""); // remove leading zeros using regex
            int gridvalue = Integer.parseInt(day);

            days += gridvalue + ",";
            month = (separatedTime[0]).replaceFirst("^0*", "");
        }

        if (!days.equals("")){
            days = days.substring(0, days.length()-1);
        }

        monthString = new DateFormatSymbols().getMonths()[Integer.valueOf(month)-1];

        result.append(monthString + " " + days);

        return result.toString();
    }

    /**
     * Stops at the first selected item. A null or empty list returns false.
     */
    private Boolean isItemsSelected(List<Item> items){
        Boolean result = false;

        if(items != null) {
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
     * Returns true as soon as one day has isSelected set. A null list counts as no selection.
     */
    private Boolean isDaySelected(List<CalendarCollection> items){
        Boolean result = false;

        if(items != null) {
            for (CalendarCollection item : items) {
                if (item.isSelected) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
