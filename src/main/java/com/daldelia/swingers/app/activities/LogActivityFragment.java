/*
 * Shows the user's activity log in a list that loads further pages as the user scrolls. As on the
 * members screen, a stored client token is needed to request the first page and set up
 * pull-to-refresh; without one, LoginActivity is opened. The first response sets the adapter, then
 * attaches an InfiniteScrollListener whose own callbacks fetch and append later pages, with
 * url_more carrying the paging query from one response to the next. mAppList, customAdapterLog and
 * url_more are the state shared between the first load and those page loads.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.InfiniteScrollListener;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.ActivityLog.Activity;
import com.daldelia.swingers.app.models.ActivityLog.RootObject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity log
 */
public class LogActivityFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    private String TAG = LogActivityFragment.class.getSimpleName();
    private Utils utils = new Utils();
    private View rootView;
    private SharedPreferences sharedpreferences;
    private ListView mListView;
    /**
     * Paging query from the latest response; it is appended after "activity" to build the next
     * page's URL and is checked for the last-page marker.
     */
    private String url_more;
    /**
     * Rows already shown; each later page is appended here before the adapter is notified.
     */
    private List<Activity> mAppList;
    private CustomAdapterLog customAdapterLog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_log, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        // The login check depends on client_token in "myprefs".
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        // The spinner appears only with a connection, but the request still goes out without one,
        // and its failure then shows the connection message.
        if (Utils.isConnected(getActivity())) {
            utils.showProgressBar(getActivity());
        }

        if (sharedpreferences.getString("client_token", null) != null) {
            getActivityLog();

            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_log);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }
            });
        } else {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }

        return rootView;
    }

    public void refreshContent() {
        // After a pull the reload waits 5000 ms, and the refresh spinner stops as soon as the
        // request is sent, not when it returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivityLog();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    /**
     * Access Activity API
     */
    private void getActivityLog() {


        HashMap<String, String> header = new HashMap<>();
        // we construct the URL for the activity log
        StringBuilder url = new StringBuilder();

        // Nothing is sent while detached, since getString needs the fragment attached. The POST
        // has no body and an empty header map, and the token travels in the query string.
        if (isAdded()) {
            url.append(getString(R.string.api_url) + "activity?client_token=" + sharedpreferences.getString("client_token", null));
            ServiceController serviceController = new ServiceController(getActivity());
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onResponse(JSONObject response) {

        // Log server response
        Log.d("Response", response.toString());
        utils.hideProgressBar(getActivity());
        try {
            if (utils.checkErrorMessages(getActivity(), response)) {
                // Checked again because the response can arrive after the fragment is detached.
                if (isAdded()) {

                    Gson gson = new Gson();
                    RootObject rootObject = gson.fromJson(response.toString(), RootObject.class);
                    url_more = rootObject.getInfo().getUrl_more();
                    mAppList = rootObject.getInfo().getActivities();

                    // Each full load, pull-to-refresh included, replaces the adapter and the
                    // scroll listener, so paging starts over from this response's url_more.
                    customAdapterLog = new CustomAdapterLog(getActivity(), rootObject.getInfo().getActivities());
                    mListView.setAdapter(customAdapterLog);

                    // The listener is attached only after url_more and mAppList have been assigned
                    // from the first page, so its loadMore always has them to work from.
                    mListView.setOnScrollListener(new InfiniteScrollListener(5) {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (utils.checkErrorMessages(getActivity(), response)) {
                                    if (isAdded()) {
                                        Gson gson = new Gson();
                                        RootObject rootObjectMore = gson.fromJson(response.toString(), RootObject.class);
                                        url_more = rootObjectMore.getInfo().getUrl_more();
                                        List<Activity> newData = rootObjectMore.getInfo().getActivities();
                                        // The new page is added to mAppList, and
                                        // notifyDataSetChanged then redraws the list, so rows
                                        // already shown stay in place.
                                        mAppList.addAll(newData);
                                        customAdapterLog.notifyDataSetChanged();
                                    }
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

                            // "-1" in the paging query marks the last page
                            if (!url_more.contains("-1")){
                                HashMap<String, String> header = new HashMap<>();
                                // we construct the URL for the next page
                                StringBuilder url = new StringBuilder();

                                if (isAdded()) {
                                    // For example, with url_more "?page=2" and token "abc", the
                                    // URL becomes api_url + "activity?page=2&client_token=abc", so
                                    // url_more has to supply the leading query part.
                                    url.append(getString(R.string.api_url)).append("activity").append(url_more).append("&client_token=").append(sharedpreferences.getString("client_token", null));
                                    ServiceController serviceController = new ServiceController();
                                    // Here this is the scroll listener, so the next page's result
                                    // goes to the onResponse and onErrorResponse overrides above,
                                    // not to the fragment's own handlers.
                                    serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
                                }
                            }

                        }

                    });
                }
            }

        }catch(JSONException e){
            // A parse failure on the first page is written to logcat and reported through
            // LoggerApiHelper.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, getActivity());
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Once the fragment is detached, the error is ignored, because getString and getActivity
        // need it attached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());
            if (error.networkResponse != null) {
                // A 401 goes to utils.checkLocal instead of a toast; any other status shows the
                // generic app error.
                if (error.networkResponse.statusCode == 401) {
                    try {
                        utils.checkLocal(getActivity().getBaseContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Show the error message
                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }

            } else{
                // Show the connection error message
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }
}
