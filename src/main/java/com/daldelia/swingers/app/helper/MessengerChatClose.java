/*
 * Posts messenger_chat_close for one Conversation, identified by its DB id, and reports back to
 * MessengerFragment. chatClose saves the conversation so onResponse can pass it back alongside the
 * JSON reply. A 401 reply is handed to utils.checkLocal instead of the fragment, and every other
 * error, including a missing response, goes to OnResponseErrorMessengerChatClose.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.MessengerFragment;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.models.Messenger.Conversation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerChatClose extends ContextWrapper
        implements Response.Listener<JSONObject>, Response.ErrorListener{

    private MessengerFragment fragment;
    private Conversation conversation;
    private Utils utils = new Utils();

    public MessengerChatClose(MessengerFragment fragment, Context base) {
        super(base);
        this.fragment = fragment;
    }

    public void chatClose(String clientToken, Conversation conversation) {
        // Saved for onResponse. A later call replaces it before an earlier reply lands.
        this.conversation = conversation;

        ServiceController serviceController = new ServiceController(fragment.getActivity());
        // The client token and DB id are concatenated into the query string as given, without
        // encoding.
        String url = fragment.getResources().getString(R.string.api_url) +
                "messenger_chat_close?client_token=" + clientToken + "&DB_ID=" + conversation.getDb_id();

        HashMap<String, String> headers = new HashMap<String, String>();

        serviceController.jsonObjectRequest(url, Request.Method.POST,
                null, headers, this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        fragment.OnResponseMessengerChatClose(response, conversation);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only an actual HTTP 401 reaches checkLocal; a null networkResponse falls through to the
        // fragment's error handler.
        if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
            try {
                utils.checkLocal(fragment.getActivity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fragment.OnResponseErrorMessengerChatClose(error);
        }
    }
}
