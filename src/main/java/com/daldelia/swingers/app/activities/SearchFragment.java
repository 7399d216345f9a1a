/*
 * POSTs the first search URL from the arguments and, on a valid reply, parses "info" with Gson
 * into Info. It fills a grid with the found members and keeps url_more for the next page. An
 * InfiniteScrollListener on the grid requests later pages with itself as listener, appends them to
 * the same member list and refreshes the adapter. Errors on the first request choose between a
 * re-login check on 401, a generic error toast, and a connection toast.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the search FilterFragment built (argument "url") and shows the members found in a grid.
 * Later pages are asked for with url_more plus the same filters (argument "parameters").
 */
public class SearchFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    private String TAG = SearchFragment.class.getSimpleName();
    private CustomAdapterMembers adapter;
    private Info listResult;
    private String url_more;
    private SharedPreferences sharedpreferences;
    private Utils utils = new Utils();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // The progress bar is shown only when online, but the request is sent either way; offline
        // it fails into onErrorResponse.
        if (Utils.isConnected(getActivity())) {
            utils.showProgressBar(getActivity());
        }
        // Null params and an empty header map mean ServiceController sends only its Referer
        // header.
        new ServiceController(getActivity()).jsonObjectRequest(getArguments().getString("url"), Request.Method.POST, null,
                new HashMap<String, String>(), this, this);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the bar if the fragment stops before the reply arrives.
        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onResponse(JSONObject response) {
        utils.hideProgressBar(getActivity());
        try {
            // The reply can arrive after the fragment is detached, when getView() and
            // getActivity() are no longer usable.
            if (utils.checkErrorMessages(getActivity(), response) && isAdded()) {
                listResult = new Gson().fromJson(response.getJSONObject("info").toString(), Info.class);
                // url_more is shared with loadMore below and is replaced by each later page.
                url_more = listResult.getUrl_more();
                adapter = new CustomAdapterMembers(getActivity(), listResult.getSearchmembers());
                GridView gridView = (GridView) getView().findViewById(R.id.gridview);
                gridView.setAdapter(adapter);
                // With a threshold of 5, 40 rows, 10 visible and the first visible at 25, 40 - 10
                // <= 25 + 5 holds, so the next page is requested.
                gridView.setOnScrollListener(new InfiniteScrollListener(5) {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (utils.checkErrorMessages(getActivity(), response) && isAdded()) {
                                Info listResultMore = new Gson().fromJson(response.getJSONObject("info").toString(), Info.class);
                                url_more = listResultMore.getUrl_more();
                                // New members are appended to the list the adapter was built from,
                                // then notifyDataSetChanged redraws the grid.
                                listResult.getSearchmembers().addAll(listResultMore.getSearchmembers());
                                adapter.notifyDataSetChanged();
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
                        // url_more begins the query ("?page=2"); "-1" in it means no more pages.
                        if (!url_more.contains("-1") && isAdded()) {
                            // For url_more "?page=2" this gives api_url +
                            // "search?page=2&client_token=<token>" followed by the saved filter
                            // parameters.
                            String url = getString(R.string.api_url) + "search" + url_more + "&client_token="
                                    + sharedpreferences.getString("client_token", null) + getArguments().getString("parameters");
                            // Here "this" is the scroll listener, so the page's reply comes to its
                            // own onResponse rather than the fragment's.
                            new ServiceController(getActivity()).jsonObjectRequest(url, Request.Method.POST, null,
                                    new HashMap<String, String>(), this, this);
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
        // Nothing is shown once the fragment is detached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());
            if (error.networkResponse != null) {
                // A 401 leads to utils.checkLocal on the base context, while any other HTTP status
                // shows the generic error.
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
                // No networkResponse means the server was never reached, so the connection message
                // is shown.
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }
}
