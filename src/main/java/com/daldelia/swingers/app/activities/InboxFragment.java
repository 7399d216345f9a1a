/*
 * Shows the signed-in user's inbox in a ListView. On creation it either requests the first page of
 * mail or sends the user to LoginActivity. The fragment is the Volley listener for that first
 * request. Its response handler parses the info object, builds the list adapter and installs an
 * infinite-scroll listener. That listener fetches later pages with the url_more cursor and appends
 * them to the same list. Pull-to-refresh, and a delete reported back from ReadMailActivity, rerun
 * the full fetch, which rebuilds the adapter from scratch.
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
import com.daldelia.swingers.app.helper.MailBoxDeleteHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Inbox.MailBox;
import com.daldelia.swingers.app.models.Inbox.MailBoxData;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    public static final String TAG = InboxFragment.class.getSimpleName();
    private Utils utils = new Utils();
    private CustomAdapterInboxMail adapter;
    /**
     * Lets anonymous listeners reach the fragment, since inside them this names the listener.
     */
    private InboxFragment instance = this;
    private ListView listView;
    /**
     * Query suffix for the next page as sent by the server; a value containing -1 marks the last
     * page.
     */
    private String url_more;
    /**
     * Holds the loaded mail; later pages are appended to its inbox list, and it is passed whole to
     * ReadMailActivity.
     */
    private MailBoxData listResult;
    private View rootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inbox, container, false);

        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // The progress bar is shown only when connected; the request callbacks hide it either way,
        // and without a token it is hidden at once.
        if(Utils.isConnected(getActivity())){
            utils.showProgressBar(getActivity());
        }
        // Verificar se client_token ja foi registrado
        if(sharedpreferences.getString("client_token", null) != null){
            getMails();
            // The refresh listener is wired only when a token exists, so refreshContent is
            // reachable only in that case.
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mail_refresh);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }
            });
        } else {
            // se falhar va para o LoginActivity
            utils.hideProgressBar(getActivity());
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }

        listView = (ListView) rootView.findViewById(R.id.listView);
        return rootView;
    }
    public void refreshContent(){
        // Waits 5000 ms before refetching, then clears the spinner as soon as the request is
        // queued rather than when it answers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMails();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }
    public void getMails() {
        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String, String>();

        // getString and getActivity need an attached fragment; the delayed refresh or an activity
        // result may arrive after detaching, and then nothing is sent.
        if (isAdded()) {
            // The token travels in the query string; the POST carries no body and an empty header
            // map.
            url.append(getString(R.string.api_url) + "mailbox_inbox?client_token=" + sharedpreferences.getString("client_token", null));
            ServiceController serviceController = new ServiceController(getActivity());
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        utils.hideProgressBar(getActivity());
        // A missing networkResponse means no HTTP reply arrived, so it is reported as a connection
        // problem; a 401 goes to utils.checkLocal and any other status gets the generic error
        // toast.
        if (error.networkResponse != null) {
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

    @Override
    public void onResponse(final JSONObject response) {
        Log.d("Response", response.toString());
        utils.hideProgressBar(getActivity());
        try {
            // Parsing runs only when checkErrorMessages accepts the response and the fragment is
            // still attached.
            if (utils.checkErrorMessages(getActivity(), response)) {
                if (isAdded()) {
                    Gson gson = new Gson();
                    listResult = gson.fromJson(response.getJSONObject("info").toString(), MailBoxData.class);
                    url_more = listResult.getUrl_more();

                    // A new adapter and scroll listener are installed on every full load, so
                    // paging restarts from the fresh first page and url_more is reset to its
                    // cursor.
                    adapter = new CustomAdapterInboxMail(this, listResult.getMailbox_inbox_data());
                    listView = (ListView) getView().findViewById(R.id.listView);

                    listView.setAdapter(adapter);
                    // Here this is the scroll listener, so load-more requests deliver their
                    // replies to the overrides below, not to the fragment's handlers.
                    listView.setOnScrollListener(new InfiniteScrollListener(5) {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                if (utils.checkErrorMessages(instance.getActivity(), response)) {
                                    if (isAdded()) {
                                        Gson gson = new Gson();
                                        MailBoxData listResultMore = gson.fromJson(response.getJSONObject("info").toString(), MailBoxData.class);
                                        url_more = listResultMore.getUrl_more();

                                        List<MailBox> newData = listResultMore.getMailbox_inbox_data();
                                        // New mail is appended to the list held by listResult,
                                        // then the adapter is told to redraw.
                                        listResult.getMailbox_inbox_data().addAll(newData);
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
                            // No more requests once the cursor contains -1.
                            if (!url_more.contains("-1")) {
                                StringBuilder url = new StringBuilder();
                                HashMap<String, String> header = new HashMap<String, String>();

                                if (isAdded()) {
                                    // The token is joined with an ampersand, so url_more must
                                    // itself open the query string after the endpoint name.
                                    url.append(getString(R.string.api_url)).append("mailbox_inbox").append(url_more).append("&client_token=").append(sharedpreferences.getString("client_token", null));
                                    ServiceController serviceController = new ServiceController(getActivity());
                                    serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
                                }
                            }
                        }
                    });
                }
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, jsonException.toString());
            LoggerApiHelper.getInstance().logException(jsonException,getActivity());
        }
    }

    /**
     * Deletion is handed to MailBoxDeleteHelper, which is given this fragment.
     */
    public void deleteMail(int mail_id){
        MailBoxDeleteHelper helper = new MailBoxDeleteHelper(instance);
        helper.deleteMail(mail_id);
    }

    public void readMail(MailBox mail){
        Intent intent = new Intent(getActivity(), ReadMailActivity.class);
        intent.putExtra("mail_id", mail);
        intent.putExtra("mail_box", listResult);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == 1){
            if(data != null) {
                // Only a DELETED extra of 1 triggers a reload, with the spinner shown first; a
                // missing extra defaults to 0 and a null intent is ignored.
                if (data.getIntExtra("DELETED", 0) == 1) {
                    utils.showProgressBar(getActivity());
                    getMails();
                }
            }
        }
    }
}
