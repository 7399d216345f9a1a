/*
 * Loads the signed-in user's conversation list from the server and shows it in a list, with
 * pull-to-refresh and page-by-page loading on scroll. The first page is requested with the
 * client_token kept in shared preferences, and its reply comes back to this fragment's own Volley
 * callbacks. A good reply is parsed with Gson and installed as a new adapter plus a scroll
 * listener that fetches and appends later pages. mAppList, adapterMessenger and url_more are the
 * state shared by the first-page path, the paging path and row removal. Hide and block ask for
 * confirmation, send a close or reject request, and the matching handlers remove the row once the
 * server accepts.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.InfiniteScrollListener;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.MessengerChatClose;
import com.daldelia.swingers.app.helper.MessengerChatReject;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Messenger.Conversation;
import com.daldelia.swingers.app.models.Messenger.RootObject;
import com.daldelia.swingers.app.services.MessengerService;
import com.daldelia.swingers.app.services.NotificationsInsatanceManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the success and error listener only for first-page requests; paging requests get their
 * own callbacks from the scroll listener.
 */
public class MessengerFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {
    private String TAG = MessengerFragment.class.getSimpleName();
    private ListView mListView;
    private View rootView;
    /**
     * The list the current adapter shows; paging appends to it and deleteItem removes from it in
     * place, so the adapter must hold this same instance.
     */
    private List<Conversation> mAppList;
    /**
     * Paging suffix from the latest reply; loadMore places it right after messenger_chat_list, and
     * each page replaces it.
     */
    private String url_more;
    private CustomAdapterMessenger adapterMessenger;
    private SharedPreferences sharedpreferences;
    private Utils utils = new Utils();
    private MessengerChatReject messengerChatReject = new MessengerChatReject(this, getContext());
    private MessengerChatClose messengerChatClose = new MessengerChatClose(this, getContext());
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_messenger, container, false);
        // The client_token in these preferences is read by every request this fragment sends.
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.messenger);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The progress bar is shown only when online. The request below is still sent when
        // offline, and its error callback hides the bar and shows the connection toast; without a
        // token no request is sent and the bar is hidden at once.
        if(Utils.isConnected(getActivity())) {
            utils.showProgressBar(getActivity());
        }
        // Without a stored token the user is sent to login, and no list is requested.
        if (sharedpreferences.getString("client_token", null) != null) {
                getConversations();
        } else {
            utils.hideProgressBar(getActivity());
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
        // These registrations run on every start; onStop clears only the running flag and leaves
        // the fragment references set.
        NotificationsInsatanceManager.setIsMessegerFragmentRunning(true);
        NotificationsInsatanceManager.setMessengerFragment(this);
        MessengerService.setMessengerFragment(this);
    }

    public void refreshContent(){
        // The reload waits 5000 ms before it sends the request, and then stops the spinner at
        // once, so the spinner ends when the request leaves, not when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                getConversations();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    public void onStop() {
        super.onStop();
        NotificationsInsatanceManager.setIsMessegerFragmentRunning(false);
    }

    /**
     * Sends the first-page request with an empty header map and no body; nothing is sent while
     * detached, since getString needs the activity.
     */
    public void getConversations() {
        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String, String>();
        if (isAdded()) {
            url.append(getString(R.string.api_url) + "messenger_chat_list?client_token=" + sharedpreferences.getString("client_token", null));
            ServiceController serviceController = new ServiceController(getActivity());
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
        }
    }

    public void onResponse(JSONObject response) {
        Log.d("Response", response.toString());
        // The bar is hidden before the reply is checked, so it also goes away when the reply is an
        // error or parsing throws.
        utils.hideProgressBar(getActivity());
        try {
            if (utils.checkErrorMessages(getActivity(), response) && isAdded()) {
                Gson gson = new Gson();
                RootObject rootObject = gson.fromJson(response.toString(), RootObject.class);
                Log.d("Activity", rootObject.getInfo().getConversations().toString());
                TextView not_results = (TextView) rootView.findViewById(R.id.not_results);
                // url_more is saved even for an empty page, before the empty check.
                this.url_more = rootObject.getInfo().getUrl_more();
                // An empty first page drops the old adapter, so no earlier rows stay listed, and
                // shows the no-chats text.
                if (!rootObject.getInfo().getConversations().isEmpty()) {
                    // Each good first page replaces both the list and the adapter, so a refresh
                    // drops any rows that earlier paging added.
                    this.mAppList = rootObject.getInfo().getConversations();
                    adapterMessenger = new CustomAdapterMessenger(this, mAppList);
                    mListView.setAdapter(adapterMessenger);
                    // A fresh listener is set for each first page; it triggers the next page and
                    // also receives its reply, so paging replies bypass this fragment's onResponse
                    // and never touch the progress bar.
                    mListView.setOnScrollListener(new InfiniteScrollListener(5) {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (utils.checkErrorMessages(getActivity(), response) && isAdded()) {
                                    Gson gson = new Gson();
                                    RootObject rootObjectMore = gson.fromJson(response.toString(), RootObject.class);
                                    // url_more is updated before the rows are appended, so the
                                    // next loadMore asks for the page after this one.
                                    url_more = rootObjectMore.getInfo().getUrl_more();
                                    List<Conversation> newData = rootObjectMore.getInfo().getConversations();
                                    // Appends into the same list the adapter holds; the notify
                                    // call makes the new rows appear.
                                    mAppList.addAll(newData);
                                    adapterMessenger.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Paging errors are ignored: no toast, and url_more keeps its value, so a
                        // later loadMore asks for the same page again.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void loadMore(int page, int totalItemsCount) {
                            // "-1" in the paging suffix marks the last page
                            if (!url_more.contains("-1")) {
                                StringBuilder url = new StringBuilder();
                                HashMap<String, String> header = new HashMap<String, String>();
                                if (isAdded()) {
                                    // The token is joined with "&", so url_more must already carry
                                    // the "?"; for example, a suffix "?page=2" gives api_url +
                                    // "messenger_chat_list?page=2&client_token=<token>".
                                    url.append(getString(R.string.api_url)).append("messenger_chat_list").append(url_more).append("&client_token=").append(sharedpreferences.getString("client_token", null));
                                    ServiceController serviceController = new ServiceController(getActivity());
                                    serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
                                }
                            }
                        }
                    });
                    // INVISIBLE hides the text but keeps its space in the layout.
                    not_results.setVisibility(View.INVISIBLE);
                } else {
                    mListView.setAdapter(null);
                    not_results.setVisibility(View.VISIBLE);
                    not_results.setText(R.string.app_nochats_yet);
                }
            }
        } catch (Exception e) {
            // Any failure in parsing or binding is logged and reported through LoggerApiHelper;
            // the list keeps what it showed before.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, rootView.getContext());
        }
    }

    public void onErrorResponse(VolleyError error){
        // An error that arrives after the fragment has left its activity is ignored, since getString
        // and getActivity need it attached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());
            // A null networkResponse means no HTTP reply came back and gets the connection toast;
            // a 401 goes to utils.checkLocal; any other status gets the generic error toast.
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    try {
                        utils.checkLocal(getActivity().getBaseContext());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }
            } else {
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }

    /**
     * Handles the server's reply to a block: once checkErrorMessages accepts it, the
     * conversation's row is removed, and an emptied list shows the no-chats text.
     */
    public void OnResponseMessengerChatReject(JSONObject response, Conversation item) {
        Log.d("Response", response.toString());
        try {
            if (utils.checkErrorMessages(getActivity(), response)) {
                // A false result means no row matched, and then the screen is left unchanged.
                if(this.deleteItem(item)) {
                    if (mAppList.isEmpty()) {
                        TextView not_results = (TextView) rootView.findViewById(R.id.not_results);
                        not_results.setText(R.string.app_nochats_yet);
                        not_results.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            LoggerApiHelper.getInstance().logException(e, rootView.getContext());
        }
    }

    /**
     * Sorts the error for a block request the same way onErrorResponse does.
     */
    public void OnResponseErrorMessengerChatReject(VolleyError error){
        // An error that arrives after the fragment has left its activity is ignored, since getString
        // and getActivity need it attached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    try {
                        utils.checkLocal(getActivity().getBaseContext());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }
            } else {
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }

    /**
     * Handles the reply to a hide request exactly as the block handler does: the row goes, and an
     * empty list gets the no-chats text.
     */
    public void OnResponseMessengerChatClose(JSONObject response, Conversation item) {
        Log.d("Response", response.toString());
        try {
            if (utils.checkErrorMessages(getActivity(), response)) {
                if(this.deleteItem(item)) {
                    if (mAppList.isEmpty()) {
                        TextView not_results = (TextView) rootView.findViewById(R.id.not_results);
                        not_results.setText(R.string.app_nochats_yet);
                        not_results.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            LoggerApiHelper.getInstance().logException(e, rootView.getContext());
        }
    }

    /**
     * Sorts the error for a hide request the same way onErrorResponse does.
     */
    public void OnResponseErrorMessengerChatClose(VolleyError error){
        // An error that arrives after the fragment has left its activity is ignored, since getString
        // and getActivity need it attached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    try {
                        utils.checkLocal(getActivity().getBaseContext());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }
            } else {
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }

    /**
     * Only the "yes" button sends the close request, with the stored token and the tapped
     * conversation; "no" just dismisses the dialog.
     */
    public void onHideClickListener(final Conversation item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.app_warning);
        dialog.setMessage(getString(R.string.app_hide_ask));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                messengerChatClose.chatClose(sharedpreferences.getString("client_token", null), item);
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Same confirmation flow as hide, but "yes" sends a reject request.
     */
    public void onBlockClickListener(final Conversation item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.app_warning);
        dialog.setMessage(getString(R.string.block_ask));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                messengerChatReject.chatReject(sharedpreferences.getString("client_token", null), item);
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Removes the first row whose account_id equals the item's, so a different Conversation object
     * with the same id still finds its row; returns whether a row was removed.
     */
    private boolean deleteItem(Conversation item){
        boolean success = false;
        for(Conversation conversation: mAppList) {
            if (conversation.getAccount_id().equals(item.getAccount_id())){
                // The break right after remove is needed, because going on with the for-each after
                // a structural change to the list would throw ConcurrentModificationException.
                mAppList.remove(conversation);
                adapterMessenger.notifyDataSetChanged();
                success = true;
                break;
            }
        }
        return success;
    }
}
