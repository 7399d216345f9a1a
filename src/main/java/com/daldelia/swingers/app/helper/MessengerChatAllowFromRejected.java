/*
 * Re-allows chat for an entry on the rejected list by posting to the same messenger_chat_allow
 * endpoint as the closed-list helper. Only the receiving fragment differs, here
 * MessengerRejectFragment, and entries are still CloseList items. The item given to addChatAllow
 * is remembered so onResponse returns it together with the server JSON. Status 401 triggers
 * utils.checkLocal, and all other errors, including a missing network response, are forwarded to
 * the fragment.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.MessengerRejectFragment;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.models.MessengerClosed.CloseList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerChatAllowFromRejected extends ContextWrapper
        implements Response.Listener<JSONObject>, Response.ErrorListener{

    private MessengerRejectFragment fragment;
    private CloseList rejectedList;
    private Utils utils = new Utils();

    public MessengerChatAllowFromRejected(MessengerRejectFragment fragment, Context base) {
        super(base);
        this.fragment = fragment;
    }

    public void addChatAllow(String clientToken, CloseList conversation) {
        // Remembered until the reply arrives. Overlapping calls on one instance overwrite it, so
        // only the latest item is returned.
        this.rejectedList = conversation;

        // The request is created from fragment.getActivity(), not from the ContextWrapper base, so
        // the fragment needs an attached activity.
        ServiceController serviceController = new ServiceController(fragment.getActivity());
        // The path is appended straight after the API base, the same as the closed-list helper.
        String url = fragment.getResources().getString(R.string.api_url) +
                "messenger_chat_allow?client_token=" + clientToken + "&DB_ID=" + conversation.getDb_id();

        HashMap<String, String> headers = new HashMap<String, String>();

        serviceController.jsonObjectRequest(url, Request.Method.POST,
                null, headers, this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        fragment.OnResponseMessengerAddChat(response, rejectedList);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no HTTP response the && stops before reading statusCode, and the error goes to the
        // fragment.
        if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
            try {
                utils.checkLocal(fragment.getActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fragment.OnResponseErrorMessengerAddChat(error);
        }
    }
}
