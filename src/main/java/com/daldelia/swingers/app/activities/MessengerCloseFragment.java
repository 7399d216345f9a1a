/*
 * Shows the user's closed conversations in a list and lets them move one back into their chats.
 * onCreateView starts the first load when a client_token is saved, and otherwise opens
 * LoginActivity. The POST reply reaches onResponse, which parses it with Gson and either fills the
 * list or shows the "no chats" text. Adding an item first asks for confirmation and then passes
 * the token and the item to messengerChatAllowFromClosed. OnResponseMessengerAddChat handles a
 * successful add by removing the item and opening ChatActivity. mAppList and adapterMessengerClose
 * are set only by a non-empty list reply, and deleteItem relies on both.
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
import android.util.TypedValue;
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
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.MessengerChatAllowFromClosed;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.MessengerClosed.CloseList;
import com.daldelia.swingers.app.models.MessengerClosed.RootObject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself serves as both Volley listeners for the list request.
 */
public class MessengerCloseFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    private View rootView;
    private SharedPreferences sharedpreferences;
    private ListView mListView;
    private CustomAdapterMessengerClose adapterMessengerClose;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String TAG = MessengerCloseFragment.class.getSimpleName();
    /**
     * Kept so that deleteItem can remove entries after an add succeeds.
     */
    private List<CloseList> mAppList;
    private Utils utils = new Utils();
    private MessengerChatAllowFromClosed messengerChatAllowFromClosed = new MessengerChatAllowFromClosed(MessengerCloseFragment.this, getContext());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_messenger, container, false);
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        if (Utils.isConnected(getActivity())){
           // The progress bar is shown only when connected. It is hidden in onResponse and
           // onErrorResponse, or at once when there is no token to ask with.
           utils.showProgressBar(getActivity());
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.messenger);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        // Without a saved token no request is sent: the progress bar is hidden and the login
        // screen opens.
        if (sharedpreferences.getString("client_token", null) != null) {
            getClosedConversations();
        } else {
            utils.hideProgressBar(getActivity());
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
        return rootView;

    }

    public void refreshContent(){
        // After a fixed delay of 5000 ms the list is requested again; the spinner stops as soon as
        // the request is sent, before its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getClosedConversations();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000L);

    }

    private void getClosedConversations() {
        final StringBuilder url = new StringBuilder();
        final HashMap<String, String> header = new HashMap<String, String>();

        // getString and getActivity need an attached fragment, so a detached fragment sends
        // nothing.
        if (isAdded()) {
            // The token goes in the query string; the POST has no body and an empty header map.
            url.append(getString(R.string.api_url) + "messenger_close_list?" +
                    "client_token=" + sharedpreferences.getString("client_token", null));

            ServiceController serviceController = new ServiceController(getActivity());
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this,this);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("Response", response.toString());
        utils.hideProgressBar(getActivity());
        try {
            // The list is read only when utils.checkErrorMessages returns true and the fragment is
            // still attached; any exception from parsing or from the views is passed to
            // LoggerApiHelper.
            if (utils.checkErrorMessages(getActivity(), response)) {
            if(isAdded()) {
                Gson gson = new Gson();
                RootObject rootObject = gson.fromJson(response.toString(), RootObject.class);
                Log.d("Activity", rootObject.getInfo().getClose_list().toString());

                TextView not_results = (TextView) rootView.findViewById(R.id.not_results);

                // An empty list drops any previous adapter and shows the "no chats" text.
                if (!rootObject.getInfo().getClose_list().isEmpty()) {
                    mAppList = rootObject.getInfo().getClose_list();
                    adapterMessengerClose = new CustomAdapterMessengerClose(MessengerCloseFragment.this, null,
                            rootObject.getInfo().getClose_list());
                    mListView.setAdapter(adapterMessengerClose);
                    not_results.setVisibility(View.INVISIBLE);
                }
                else{
                    mListView.setAdapter(null);
                    not_results.setVisibility(View.VISIBLE);
                    not_results.setText(R.string.app_nochats_yet);
                }
               }
            }
        } catch (Exception ex){
            LoggerApiHelper.getInstance().logException(ex,rootView.getContext());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
            if (isAdded()) {
                utils.hideProgressBar(getActivity());
                // A networkResponse means the server answered: 401 goes to utils.checkLocal and
                // any other code shows a generic error toast. Without a networkResponse a
                // connection error toast is shown.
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
        }

    /**
     * Converts dp to pixels using the display density; for example, 8 dp at density 2.0 gives 16
     * px, and the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void OnResponseMessengerAddChat(JSONObject response, CloseList closeList) {

        Log.d("Response", response.toString());
        try {

            if (utils.checkErrorMessages(getActivity(),response)) {

                // The chat opens even when no list entry matched; the empty-state text appears
                // only once the last entry has been removed.
                if (deleteItem(closeList)) {
                    if (mAppList.isEmpty()) {
                        TextView not_results = (TextView) rootView.findViewById(R.id.not_results);
                        not_results.setText(R.string.app_nochats_yet);
                        not_results.setVisibility(View.VISIBLE);
                    }
                }
                Intent chatIntent = new Intent(rootView.getContext(), ChatActivity.class);
                chatIntent.putExtra("account_id", closeList.getAccount_id());
                // db_id is sent as a string, while account_id is passed exactly as getAccount_id
                // returns it.
                chatIntent.putExtra("db_id", String.valueOf(closeList.getDb_id()));
                startActivity(chatIntent);
            }
        }catch(Exception e){
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, rootView.getContext());
        }
    }

    /**
     * Like onErrorResponse, this does nothing once the fragment is detached, where getActivity()
     * and getString would fail.
     */
    public void OnResponseErrorMessengerAddChat(VolleyError error) {
        if (isAdded()) {
            utils.hideProgressBar(getActivity());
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
    }

    /**
     * Nothing is sent until the user confirms; only Yes sends the request with the saved token and
     * the item.
     */
    public void onAddClickListener(final CloseList item) {

        final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.app_warning);
        dialog.setMessage(getString(R.string.app_add_chatlist));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                messengerChatAllowFromClosed.addChatAllow(sharedpreferences.getString("client_token",null),item);
            }
        });

        // The No listener does nothing, so the dialog just closes.
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    private boolean deleteItem(CloseList conversation) {
        boolean status = false;
        // Matches entries by account_id using equals, and removes only the first match.
        for (CloseList item : mAppList) {
            if ((item.getAccount_id().equals(conversation.getAccount_id()))) {
                mAppList.remove(item);
                adapterMessengerClose.notifyDataSetChanged();
                status = true;
                // Leaving the loop right after remove is required, because a for-each that
                // continues after the list changes would throw ConcurrentModificationException.
                break;
            }
        }
        return status;
    }
}
