/*
 * Shows a grid of members returned by the API's viewed endpoint for the stored client token, and
 * opens LoginActivity when no token is stored. The first response builds the adapter and attaches
 * an infinite scroll listener. That listener fetches further pages from url_more and appends them
 * to the same member list until url_more contains "-1". A swipe gesture repeats the first request
 * after a delay. Several steps that need the hosting activity or resources are guarded by isAdded,
 * because Volley replies can arrive after the fragment has been detached.
 */
package com.daldelia.swingers.app.activities;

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
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.InfiniteScrollListener;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Members.Info;
import com.daldelia.swingers.app.models.Members.Members;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewedProfileFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    private CustomAdapterMembers adapter;
    private GridView gridView;
    /**
     * Holds the parsed first page; its viewed member list is the one the adapter shows and that
     * later pages are appended to.
     */
    private Info listResult;
    private View rootView;
    private SharedPreferences sharedpreferences;
    private String TAG = OnlineFragment.class.getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String url_more;
    private Utils utils = new Utils();
    /**
     * Lets the anonymous scroll listener refer to the fragment when it needs the fragment's
     * activity.
     */
    private ViewedProfileFragment instance = this;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        sharedpreferences = getActivity().getSharedPreferences("myprefs", getActivity().MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_latestmembers, container,
                false);

        if(utils.isConnected(getActivity())){
            utils.showProgressBar(getActivity());
        }

        if (sharedpreferences.getString("client_token", null) != null) {
            getViewedMembers();
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.new_members);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refreshContent();
                        }
                    }
            );
        } else {
            // Without a token the fragment starts the login screen but still returns its inflated
            // layout; a spinner shown above stays until onStop hides it.
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
        return rootView;
    }

    public void refreshContent() {
        // The Handler posts to the thread that creates it, here the main thread. After 5000 ms the
        // list request is sent again and the refresh indicator is cleared at once, before that
        // reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                getViewedMembers();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    public void getViewedMembers() {
        StringBuilder url = new StringBuilder();
        HashMap<String, String> headers = new HashMap<>();
        // getString needs the fragment to be attached, so a detached fragment sends nothing.
        if(isAdded()){
            url.append(getString(R.string.api_url) + "viewed?client_token=" + sharedpreferences.getString("client_token", null));
            ServiceController serviceController = new ServiceController(getActivity());
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, headers, this, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the spinner whenever the fragment stops, which covers cases where no reply has
        // hidden it yet.
        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("Response", response.toString());
        utils.hideProgressBar(getActivity());
        try{
            if(utils.checkErrorMessages(getActivity(), response)){
                if(isAdded()) {
                    Gson gson = new Gson();
                    // Only the info object is parsed into Info; if it is missing, getJSONObject
                    // throws and the broad catch below logs the failure.
                    listResult = gson.fromJson(response.getJSONObject("info").toString(), Info.class);
                    url_more = listResult.getUrl_more();
                    // A new adapter and scroll listener are created on every first-page reply, so
                    // a swipe refresh resets the grid to the first page.
                    adapter = new CustomAdapterMembers(getActivity(), listResult.getViewedmembers());
                    gridView = (GridView) getView().findViewById(R.id.gridview);
                    gridView.setAdapter(adapter);
                    gridView.setOnScrollListener(new InfiniteScrollListener(5) {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (utils.checkErrorMessages(instance.getActivity(), response)) {
                                    if(isAdded()) {
                                        Gson gson = new Gson();
                                        Info listResultMore = gson.fromJson(response.getJSONObject("info").toString(), Info.class);
                                        url_more = listResultMore.getUrl_more();
                                        List<Members> newData = listResultMore.getViewedmembers();
                                        // New members are appended to the list the adapter was
                                        // built with, and notifyDataSetChanged then redraws the
                                        // grid.
                                        listResult.getViewedmembers().addAll(newData);
                                        adapter.notifyDataSetChanged();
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
                            // Paging stops once url_more contains "-1". Otherwise url_more follows
                            // the endpoint name and the token is appended after it.
                            if (!url_more.contains("-1")) {
                                StringBuilder url = new StringBuilder();
                                HashMap<String, String> headers = new HashMap<>();
                                if(isAdded()){
                                    url.append(getString(R.string.api_url)).append("viewed")
                                            .append(url_more).append("&client_token=").append(sharedpreferences.getString("client_token", null));
                                    ServiceController serviceController = new ServiceController(getActivity());
                                    // Here this is the scroll listener, so page replies go to its
                                    // own onResponse and onErrorResponse.
                                    serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, headers, this, this);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // The catch takes any exception, not only JSON errors, and reports it through
            // LoggerApiHelper.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, getActivity());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error may also arrive after detachment; getString and getActivity then fail, so it
        // is only handled while attached.
        if(isAdded()) {
            utils.hideProgressBar(getActivity());
            if(error.networkResponse != null) {
                // A 401 goes to utils.checkLocal with the activity's base context. Other statuses
                // show a generic error, and a missing networkResponse shows a connection error.
                if (error.networkResponse.statusCode == 401) {
                    try {
                        utils.checkLocal(getActivity().getBaseContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }
            }else{
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }
}
