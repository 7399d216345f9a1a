/*
 * Sends a POST to the mailbox_delete endpoint for one mail and routes the outcome back to the
 * screen that created the helper. Each constructor sets either an inbox fragment or a read-mail
 * activity, plus the context used for preferences, strings and toasts. deleteMail builds the URL
 * from the stored client token and the mail id, and passes this helper as both success and error
 * listener. When the JSON reply passes utils.checkErrorMessages, the fragment reloads its mails or
 * the activity is told the deletion succeeded.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.InboxFragment;
import com.daldelia.swingers.app.activities.ReadMailActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MailBoxDeleteHelper implements Response.Listener<JSONObject>,
        Response.ErrorListener {
    private static String TAG = MailBoxDeleteHelper.class.getSimpleName();
    private Context context;
    private Utils utils = new Utils();
    private InboxFragment _fragment;
    private ReadMailActivity _readMailActivity;


    /**
     * The context comes from fragment.getActivity(), so the fragment must already be attached to
     * an activity when this helper is built.
     */
    public MailBoxDeleteHelper(InboxFragment fragment) {
        context = fragment.getActivity();
        _fragment = fragment;
    }

    public MailBoxDeleteHelper(ReadMailActivity activity) {
        _readMailActivity = activity;
        context = activity;
    }

    public void deleteMail(int mail_id) {
        // If no token is stored, the null default is appended to the URL as the text "null".
        SharedPreferences sharedpreferences = context.getSharedPreferences("myprefs", context.MODE_PRIVATE);
        ServiceController serviceController = new ServiceController(context);
        HashMap<String, String> header = new HashMap<String, String>();
        //send request
        StringBuilder url = new StringBuilder();
        url.append(context.getString(R.string.api_url))
                .append("mailbox_delete?client_token=")
                .append(sharedpreferences.getString("client_token", null))
                .append("&MailID=").append(String.valueOf(mail_id));
        // No body and an empty header map are sent; this object receives both the success and the
        // error callback.
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null networkResponse means no HTTP reply arrived, so it is reported as a connection
        // error. A reply with status 401 goes to utils.checkLocal, and any other status shows the
        // generic error toast.
        if(error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(context, context.getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(context, context.getString(R.string.app_internet_connection_error));
        }

    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // The callbacks run only when checkErrorMessages returns true. Both targets are
            // null-checked because each constructor sets just one of them.
            if(utils.checkErrorMessages(context, jsonObject)) {
                if(_fragment != null) _fragment.getMails();
                if(_readMailActivity != null) _readMailActivity.onSuccessDeleted();
            }
        } catch (JSONException e) {
            // A JSONException raised while checking the reply is logged locally and also reported
            // through LoggerApiHelper.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, context);
        }
    }
}
