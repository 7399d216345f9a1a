/*
 * Shows the travel calendar list for the stored client token, with pull to refresh, paging on
 * scroll, a create item in the menu and a delete entry point. getTravelCalendarList posts the
 * first-page request; the answer comes back to onResponse or onErrorResponse on this activity.
 * onResponse either fills a new adapter and installs a scroll listener that fetches later pages
 * itself or, for an empty list, shows the no-results text. url_more and mAppList are shared
 * between the first-page answer and that listener. Returning from the create screen with RESULT_OK
 * reloads the list.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.DeleteTravelCalendarHelper;
import com.daldelia.swingers.app.helper.InfiniteScrollListener;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.TravelCalendar.RootObject;
import com.daldelia.swingers.app.models.TravelCalendar.TravelList;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists travel calendar entries with paging and pull-to-refresh. It reuses the speed dating
 * layout's list view id.
 */
public class TravelCalendarListActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    private Utils utils = new Utils();

    private List<TravelList> mAppList;
    private ListView mListView;
    private CustomAdapterTravelCalendarList customAdapterTravelCalendarList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String url_more;
    private SharedPreferences sharedpreferences;
    /**
     * Holds the activity for code inside the anonymous scroll listener, where this means the
     * listener and not the activity.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_calendar_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        mListView = (ListView) findViewById(R.id.listViewSpeedDatingHome);
        // Hidden before getTravelCalendarList shows it; onResponse or onErrorResponse hides it
        // again once the request finishes.
        utils.hideProgressBar(this);

        // Without a client token in "myprefs" the user is sent to LoginActivity, no request is
        // made and no swipe listener is set.
        if (sharedpreferences.getString("client_token", null) != null) {
            getTravelCalendarList();
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }
            });
        } else {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    public void refreshContent() {

        // Waits 5000 ms before reloading and stops the spinner as soon as the request is sent;
        // getTravelCalendarList shows the progress bar for the actual wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTravelCalendarList();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }


    /**
     * Loads the first page. It shows the progress bar, which onResponse or onErrorResponse hides.
     */
    public void getTravelCalendarList() {
        utils.showProgressBar(this);

        // The token goes in the query string; the header map is empty and the POST body null.
        HashMap<String, String> header = new HashMap<String, String>();
        String url = getString(R.string.api_url) + "travel_calendar_list?client_token="
                + sharedpreferences.getString("client_token", null);
        ServiceController controller = new ServiceController(this);
        // This activity is both listener and error listener, so the answer arrives in onResponse
        // or onErrorResponse.
        controller.jsonObjectRequest(url, Request.Method.POST, null, header, this, this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to Google Analytics so the time this screen is visible is
        // tracked.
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
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when opening CreateTravelCalendarActivity; only a
        // RESULT_OK return reloads, so backing out of the create screen changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getTravelCalendarList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar_travel_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {

            case R.id.item_create_speed_dating:
                Intent intent = new Intent(getApplicationContext(), CreateTravelCalendarActivity.class);
                startActivityForResult(intent, 1);
                success = true;
                break;

            default:
                // Other items fall back to the superclass handling.
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        utils.hideProgressBar(this);

        // No networkResponse means no HTTP answer arrived and is shown as a connection error; a
        // 401 goes to checkLocal with the application context; any other status gets the generic
        // error toast.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(getApplicationContext());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(getApplicationContext(), getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(getApplicationContext(), getString(R.string.app_internet_connection_error));
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("", "onResponse");
        try {
            // Only an answer that checkErrorMessages accepts changes the screen; the progress bar
            // is hidden after the try block either way, even when parsing throws JSONException.
            if (utils.checkErrorMessages(this, response)) {
                Gson gson = new Gson();
                RootObject rootObject =
                        gson.fromJson(response.toString(), RootObject.class);

                TextView not_results = (TextView) findViewById(R.id.not_results);

                // url_more is taken even for an empty list, but pages are only requested through
                // the scroll listener installed for a non-empty one.
                url_more = rootObject.getInfo().getUrl_more();

                if (!rootObject.getInfo().getTravel_list().isEmpty()) {
                    mListView.setVisibility(View.VISIBLE);
                    // mAppList is the list the adapter is given; the page handler appends to it
                    // and only notifies the adapter, so new rows show while the adapter reads from
                    // this same list.
                    mAppList = rootObject.getInfo().getTravel_list();
                    customAdapterTravelCalendarList = new CustomAdapterTravelCalendarList(this,
                            rootObject.getInfo().getTravel_list());
                    mListView.setAdapter(customAdapterTravelCalendarList);

                    mListView.setOnScrollListener(new InfiniteScrollListener(5) {
                        @Override
                        public void loadMore(int page, final int totalItemsCount) {
                            // Once url_more contains "-1" no more pages are requested. Example:
                            // with url_more "?page=2" the request goes to api_url +
                            // "travel_calendar_list?page=2&client_token=" + token.
                            if (!url_more.contains("-1")) {

                                StringBuilder URL = new StringBuilder();
                                HashMap<String, String> header = new HashMap<String, String>();

                                URL.append(getString(R.string.api_url)).append("travel_calendar_list")
                                        .append(url_more)
                                        .append("&client_token=")
                                        .append(sharedpreferences.getString("client_token", null));
                                ServiceController controller = new ServiceController();
                                // The scroll listener passes itself, so the page answer comes to
                                // its own onResponse and onErrorResponse below, not to the
                                // activity's.
                                controller.jsonObjectRequest(URL.toString(), Request.Method.POST,
                                        null, header, this, this);
                            }
                        }

                        @Override
                        public void onResponse(org.json.JSONObject response) {
                            try {
                                if (utils.checkErrorMessages(context, response)) {
                                    Gson gson = new Gson();
                                    RootObject rootObjectMore = gson.fromJson(response.toString(), RootObject.class);
                                    url_more = rootObjectMore.getInfo().getUrl_more();
                                    List<TravelList> newData = rootObjectMore.getInfo().getTravel_list();
                                    // New rows are appended in place and the adapter notified,
                                    // keeping the current scroll position.
                                    mAppList.addAll(newData);
                                    customAdapterTravelCalendarList.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed page is ignored: no message is shown and url_more stays as it
                        // was.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }


                    });
                    not_results.setVisibility(View.INVISIBLE);

                } else {
                    // With no rows the list is hidden and the no-results text shown; any earlier
                    // adapter stays attached but out of sight.
                    mListView.setVisibility(View.INVISIBLE);
                    not_results.setVisibility(View.VISIBLE);
                    not_results.setText(R.string.app_noresults);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        utils.hideProgressBar(this);
    }

    public void deleteTravelCalendar(int id) {
        // Shows the progress bar and hands the id to a new DeleteTravelCalendarHelper built around
        // this activity; nothing in this method hides the bar again.
        utils.showProgressBar(this);
        DeleteTravelCalendarHelper deleteTravelCalendar = new DeleteTravelCalendarHelper(this);
        deleteTravelCalendar.deleteTravelCalendar(id);
    }
}
