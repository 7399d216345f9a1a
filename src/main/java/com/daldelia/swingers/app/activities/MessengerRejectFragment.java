/*
 * Shows the conversations the user has rejected and lets the user move one back into the chat
 * list. When the "myprefs" preferences hold a client token, onCreateView posts a request to
 * messenger_rejected_list. onResponse parses the answer with Gson into the list view, or shows the
 * no-chats text when the list is empty. Tapping add opens a confirm dialog whose yes button hands
 * the token and the row to messengerChatAllowFromRejected; OnResponseMessengerAddChat then drops
 * that row from mAppList and opens ChatActivity. Both request paths handle errors the same way: a
 * 401 goes to Utils.checkLocal, and any other failure shows a toast.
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
import com.daldelia.swingers.app.helper.MessengerChatAllowFromRejected;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.MessengerClosed.CloseList;
import com.daldelia.swingers.app.models.MessengerRejected.RootObject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerRejectFragment extends Fragment  implements Response.Listener<JSONObject>, Response.ErrorListener {

    public static final String TAG = MessengerRejectFragment.class.getSimpleName();
    /**
     * Adapter built from the last non-empty answer; deleteItem notifies it after removing a row.
     */
    private CustomAdapterMessengerClose adapterReject;
    private SharedPreferences sharedpreferences;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private View rootView;
    /**
     * Rows currently shown; set only when an answer has at least one row, and searched by
     * deleteItem.
     */
    private List<CloseList> mAppList;
    private Utils utils = new Utils();
    private MessengerChatAllowFromRejected messengerChatAllowFromRejected = new MessengerChatAllowFromRejected(this, getContext());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_messenger, container, false);
        sharedpreferences = getActivity().getSharedPreferences("myprefs",
                Context.MODE_PRIVATE);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        // The spinner is shown only when online; onResponse and onErrorResponse hide it. Offline,
        // the request is still sent and its error brings up the connection toast.
        if (Utils.isConnected(getActivity())) {

            utils.showProgressBar(getActivity());

        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.messenger);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessengerRejectFragment.this.refreshContent();
            }
        });


        // Without a stored token no request is made: the spinner is hidden and LoginActivity is
        // started, while the empty view is still returned.
        if (sharedpreferences.getString("client_token", null) != null) {


            getRejectedConversations();


        } else {

            utils.hideProgressBar(getActivity());
            Intent intent = new Intent(
                    getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }


        return rootView;
    }

    public void refreshContent(){
        // The reload fires 5000 ms after the pull, and the refresh indicator stops as soon as the
        // request is sent, not when its answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                getRejectedConversations();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);

    }

    public void getRejectedConversations(){

        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String,String>();

        // getString and getActivity need the fragment attached, so a detached fragment sends
        // nothing.
        if(isAdded()) {
            // The token goes into the query string as is; the POST has no body and an empty header
            // map. The fragment is passed as both listeners, so answers come back to onResponse
            // and onErrorResponse.
            url.append(getString(R.string.api_url) + "messenger_rejected_list?client_token=" + sharedpreferences.getString("client_token", null));
            ServiceController serviceController = new ServiceController(getActivity());
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
        }

    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d("Response", response.toString());
        // The spinner is hidden before any check, so a rejected or malformed answer does not leave
        // it on screen.
        utils.hideProgressBar(getActivity());
        try {

            // checkErrorMessages decides whether the answer counts as success; on false the list
            // is left as it was.
            if (utils.checkErrorMessages(getActivity(), response)) {

                if(isAdded()) {
                    Gson gson = new Gson();
                    RootObject rootObject = gson.fromJson(response.toString(), RootObject.class);

                    Log.d("Activity", rootObject.getInfo().getRejected_list().toString());

                    TextView not_results = (TextView) rootView.findViewById(R.id.not_results);
                    // A non-empty list replaces the adapter and hides not_results; INVISIBLE keeps
                    // its space in the layout.
                    if (!rootObject.getInfo().getRejected_list().isEmpty()) {
                        mAppList = rootObject.getInfo().getRejected_list();

                        adapterReject = new CustomAdapterMessengerClose(null, MessengerRejectFragment.this, rootObject.getInfo().getRejected_list());
                        mListView.setAdapter(adapterReject);

                        not_results.setVisibility(View.INVISIBLE);

                    } else {

                        // The rows of an earlier answer are dropped with their adapter.
                        mListView.setAdapter(null);
                        not_results.setVisibility(View.VISIBLE);
                        not_results.setText(R.string.app_nochats_yet);
                    }
                }
            }

        } catch (Exception e) {
            // Any parse or view failure, such as a missing info object, is logged locally and sent
            // through LoggerApiHelper instead of crashing the screen.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, rootView.getContext());
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error that arrives after the fragment has left its activity is ignored, since getString
        // and getActivity need it attached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());

            if (error.networkResponse != null) {

                // A 401 is handed to checkLocal; its JSONException is only printed. Other status
                // codes show the generic error toast.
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
                // No network response at all is treated as a connection problem.
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Success handler for moving a rejected row back into the chat list, given the answer and the
     * row that was sent. On success the row is removed by account id, the no-chats text appears if
     * it was the last row, and ChatActivity opens with account_id and db_id, the latter passed as
     * a String.
     */
    public void OnResponseMessengerAddChat(JSONObject response, final CloseList rejectedList){

        Log.d("Response", response.toString());
        try {

            if(utils.checkErrorMessages(getActivity(), response)){

                // deleteItem runs first; because of the &&, the emptiness check happens only when
                // a row was actually removed.
                if(deleteItem(rejectedList) && mAppList.isEmpty()) {
                    TextView not_results = (TextView) rootView.findViewById(R.id.not_results);
                    not_results.setText(R.string.app_nochats_yet);
                    not_results.setVisibility(View.VISIBLE);
                }
                Intent intent = new Intent(rootView.getContext(), ChatActivity.class);
                intent.putExtra("account_id",rejectedList.getAccount_id());
                intent.putExtra("db_id",String.valueOf(rejectedList.getDb_id()));
                startActivity(intent);

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, rootView.getContext());
        }

    }

    /**
     * Same status-code rules as onErrorResponse, applied to the add-to-chat request.
     */
    public void OnResponseErrorMessengerAddChat(VolleyError error){
        // An error that arrives after the fragment has left its activity is ignored, since getString
        // and getActivity need it attached.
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
     * Only the yes button sends the request, with the stored token and the row; no just closes the
     * dialog.
     */
    public void onAddClickListener(final CloseList item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.app_warning);
        dialog.setMessage(getString(R.string.app_add_chatlist));
        dialog.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        messengerChatAllowFromRejected.addChatAllow(sharedpreferences.getString("client_token", null), item);

                    }
                });
        dialog.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        dialog.show();
    }

    /**
     * Linear search by account id that removes the first match only.
     */
    private boolean deleteItem(CloseList conversation){

        for(CloseList item : mAppList){
            if(item.getAccount_id().equals(conversation.getAccount_id())){
                // Returning right after remove stops the for-each from stepping over the changed
                // list, which for an ArrayList would throw ConcurrentModificationException.
                mAppList.remove(item);
                adapterReject.notifyDataSetChanged();
                return true;
            }
        }
        // With no matching account id, the list and the adapter are left untouched.
        return  false;

    }




}
