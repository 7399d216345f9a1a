/*
 * Asks the server to allow chat again for an entry from the closed list and hands the result to
 * MessengerCloseFragment. addChatAllow stores the CloseList item before it sends the POST, so
 * onResponse can pass that same item back with the JSON. A 401 reply goes to utils.checkLocal, and
 * every other failure goes to the fragment's error callback. The instance wraps a base context,
 * but requests are built from the fragment's activity and resources.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.MessengerCloseFragment;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.models.MessengerClosed.CloseList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerChatAllowFromClosed extends ContextWrapper
        implements Response.Listener<JSONObject>, Response.ErrorListener{

    private MessengerCloseFragment fragment;
    private CloseList closeList;
    private Utils utils = new Utils();

    public MessengerChatAllowFromClosed(MessengerCloseFragment fragment, Context base) {
        super(base);
        this.fragment = fragment;
    }

    public void addChatAllow(String clientToken, CloseList closeList) {
        // Kept for the response callback. A second call before the first reply arrives replaces
        // it, so the earlier reply is paired with the newer item.
        this.closeList = closeList;

        // Uses the fragment's activity rather than the wrapped base context, so the fragment must
        // be attached when this runs.
        ServiceController serviceController = new ServiceController(fragment.getActivity());
        // The path is appended straight after the API base, like the close and reject helpers.
        String url = fragment.getResources().getString(R.string.api_url) +
                "messenger_chat_allow?client_token=" + clientToken + "&DB_ID=" + closeList.getDb_id();

        HashMap<String, String> headers = new HashMap<String, String>();

        serviceController.jsonObjectRequest(url, Request.Method.POST,
                null, headers, this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        fragment.OnResponseMessengerAddChat(response, closeList);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null networkResponse short-circuits to the else branch, so connection failures reach
        // the fragment rather than checkLocal.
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
