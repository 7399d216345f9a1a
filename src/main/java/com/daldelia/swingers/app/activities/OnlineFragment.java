/*
 * Shows the members who are online in a grid and loads more pages as the user scrolls. When a
 * client token is stored, onCreateView sends the first request to the online endpoint; otherwise
 * it starts LoginActivity. onResponse parses info into listResult, builds the grid adapter on its
 * member list and attaches an InfiniteScrollListener. That listener's loadMore posts requests
 * built from url_more, and each page's answer is appended to the same list. url_more is shared
 * state: every answer replaces it and the next loadMore reads it.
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
import com.daldelia.swingers.app.helper.InfiniteScrollListener;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Members.Info;
import com.daldelia.swingers.app.models.Members.Members;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {


    private String TAG = OnlineFragment.class.getSimpleName();
    private CustomAdapterMembers adapter;
    private View rootView;
    private GridView gridView;
    private SharedPreferences sharedpreferences;
    /**
     * Result of the last full load; later pages are appended to its onlinemembers list, which the
     * adapter displays.
     */
    private Info listResult;
    /**
     * Paging value from the latest answer; loadMore sends nothing once it contains "-1".
     */
    private String url_more;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Utils utils = new Utils();
    /**
     * Lets the inner scroll listener reach the fragment's activity, since this inside the listener
     * means the listener.
     */
    private OnlineFragment instance = this;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sharedpreferences = getActivity().getSharedPreferences("myprefs",
                Context.MODE_PRIVATE);

        rootView = inflater.inflate(R.layout.fragment_latestmembers, container, false);

        if (Utils.isConnected(getActivity())) {

            utils.showProgressBar(getActivity());

        }
        // The swipe layout and its listener are set up only when a token is stored, so
        // refreshContent, which uses mSwipeRefreshLayout, can run only then.
        if (sharedpreferences.getString("client_token", null) != null) {

            getOnlineMembers();


            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.new_members);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    OnlineFragment.this.refreshContent();
                }
            });


        } else {

            Intent intent = new Intent(
                    getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }


        return rootView;
    }

    public void refreshContent() {

        // The reload fires 5000 ms after the pull, and the refresh indicator stops once the
        // request is sent rather than when the answer comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                getOnlineMembers();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);

    }

    public void getOnlineMembers() {

        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String, String>();

        if (isAdded()) {
            url.append(getActivity().getString(R.string.api_url) + "online?client_token=" + sharedpreferences.getString("client_token", null));
            ServiceController serviceController = new ServiceController(getActivity());
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
        }

    }

    /**
     * A spinner shown for a request still in flight does not outlive the screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("Response", response.toString());
        utils.hideProgressBar(getActivity());
        try {

            if (utils.checkErrorMessages(getActivity(), response) && isAdded()) {

                Gson gson = new Gson();
                // Only the info object is parsed into Info; a missing info throws JSONException,
                // which the catch below logs.
                listResult = gson.fromJson(response.getJSONObject("info").toString(), Info.class);
                url_more = listResult.getUrl_more();
                // Each full load rebuilds the adapter and attaches a fresh scroll listener, so a
                // refresh restarts paging from this answer's url_more.
                adapter = new CustomAdapterMembers(getActivity(), listResult.getOnlinemembers());
                // getView returns the view created in onCreateView, so this is the grid inside
                // rootView.
                gridView = (GridView) getView().findViewById(R.id.gridview);
                gridView.setAdapter(adapter);

                gridView.setOnScrollListener(new InfiniteScrollListener(5) {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            if (utils.checkErrorMessages(instance.getActivity(), response) && isAdded()) {

                                // Append the next page of members to the current list
                                Gson gson = new Gson();
                                Info listResultMore = gson.fromJson(response.getJSONObject("info").toString(), Info.class);
                                url_more = listResultMore.getUrl_more();
                                List<Members> newData = listResultMore.getOnlinemembers();
                                // The page goes into the list the adapter already holds, so
                                // notifyDataSetChanged shows it without building a new adapter.
                                listResult.getOnlinemembers().addAll(newData);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed page request does nothing; the grid keeps the members it already
                    // has.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void loadMore(int page, int totalItemsCount) {
                        if (!url_more.contains("-1")) {

                            StringBuilder url = new StringBuilder();
                            HashMap<String, String> header = new HashMap<String, String>();
                            if (isAdded()) {
                                // The token is joined with & rather than ?, so the query string
                                // has to start inside url_more. For example, "?page=2" gives
                                // api_url + "online?page=2&client_token=" + token.
                                url.append(getString(R.string.api_url)).append("online").append(url_more).append("&client_token=").append(sharedpreferences.getString("client_token", null));
                                ServiceController serviceController = new ServiceController(getActivity());
                                // Passing the listener itself as both callbacks sends this page's
                                // answer to the append handler above, not to the fragment's
                                // onResponse.
                                serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
                            }


                        }
                    }
                });
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, getActivity());
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (isAdded()) {
            utils.hideProgressBar(getActivity());

            if (error.networkResponse != null) {

                // A 401 is handed to checkLocal, and any other status code shows the generic error
                // toast; with no network response the connection toast is shown instead.
                if (error.networkResponse.statusCode == 401) {

                    try {


                        utils.checkLocal(getActivity().getBaseContext());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }
            } else {
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }


}
