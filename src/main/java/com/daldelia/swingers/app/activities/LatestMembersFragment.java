/*
 * Shows the newest members in a grid, fetched from the API's latestmembers endpoint. When a client
 * token is stored, the fragment sends the request at once and sets up pull-to-refresh; without
 * one, it opens LoginActivity instead. The fragment itself is the Volley listener: onResponse
 * parses the JSON with Gson into a RootObject and passes its latest members to
 * CustomAdapterMembers, and onErrorResponse sorts failures into a 401, another HTTP error, or no
 * response at all. The progress bar opened in onCreateView is hidden by either callback or by
 * onStop.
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
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Members.RootObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * New members
 */
public class LatestMembersFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    private String TAG = LatestMembersFragment.class.getSimpleName();
    private Utils utils = new Utils();
    private View rootView;
    private SharedPreferences sharedpreferences;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The token in "myprefs" decides whether members are loaded or the login screen is opened.
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_latestmembers, container, false);

        // The spinner appears only when a connection exists, yet the request below is still sent
        // without one; that failure reaches onErrorResponse with no network response and shows the
        // connection message.
        if (Utils.isConnected(getActivity())) {
            utils.showProgressBar(getActivity());
        }
        if (sharedpreferences.getString("client_token", null) != null) {
            getNewMembers();

            // The refresh layout is looked up only in the logged-in branch, and refreshContent
            // relies on it being set.
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.new_members);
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
        // The reload starts 5000 ms after the pull, and the spinner is cleared at that moment, not
        // when the new data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNewMembers();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    /**
     * Access member's API
     */
    public void getNewMembers() {


        HashMap<String,String> header = new HashMap<>();

        // we construct the URL for the latest members
        StringBuilder url = new StringBuilder();

        // getString needs an attached fragment, so a call made while detached sends nothing. The
        // token goes in the query string, and the POST carries no body and an empty header map.
        if (isAdded()) {
            url.append(getString(R.string.api_url) + "latestmembers?client_token="+ sharedpreferences.getString("client_token", null));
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
            // Parsing continues only when checkErrorMessages returns true, and isAdded is checked
            // again because the response can arrive after the fragment has left its activity.
            if (utils.checkErrorMessages(getActivity(), response)) {
                if (isAdded()) {
                    Gson gson = new Gson();
                    RootObject rootObject = gson.fromJson(response.toString(), RootObject.class);
                    GridView gv = (GridView) getView().findViewById(R.id.gridview);
                    gv.setAdapter(new CustomAdapterMembers(getActivity(),rootObject.getInfo().getLatestmembers()));
                }
            }

        }catch(Exception e){
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, getActivity());
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error that arrives after the fragment is detached is ignored, since getString and
        // getActivity need it attached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());

            if (error.networkResponse != null) {
                // A 401 is passed to utils.checkLocal with the activity's base context instead of
                // being shown as a toast.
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
