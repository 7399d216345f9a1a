/*
 * Sends the user's on/off choice for one of three settings to the server and reports the outcome
 * back to a settings fragment. Each update method builds a settings_update URL with the token, a
 * cmd name and active=1 or 0, then POSTs it with this object handling success and failure. Replies
 * go to Utils.checkErrorMessages. On failure, a 401 calls Utils.checkLocal; anything else shows an
 * error toast and then calls the fragment's loadInformation.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.SettingsFragment;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the given Context so that getApplicationContext works in the 401 branch.
 */
public class UpdateNotificationStatusHelper extends ContextWrapper implements Response.Listener<JSONObject>, Response.ErrorListener {

    private String TAG = UpdateNotificationStatusHelper.class.getSimpleName();
    private ServiceController serviceController;
    private Utils utils = new Utils();
    private SettingsFragment _fragment;
    /**
     * Both maps stay empty and are shared by every request this instance sends.
     */
    HashMap<String, String> headers = new HashMap<String, String>();
    Map<String, String> params = new HashMap<String, String>();

    public UpdateNotificationStatusHelper(SettingsFragment fragment, Context context ) {
        super(context);
        _fragment = fragment;
        serviceController = new ServiceController();
    }

    /**
     * For example, status true with token "abc" sends api_url +
     * "settings_update?client_token=abc&cmd=email&active=1". api_url is read through the fragment,
     * so the fragment must be attached when this is called.
     */
    public void updateMailNotificationStatus(boolean status, String clien_token) {

        StringBuilder urlString = new StringBuilder();
        urlString.append(_fragment.getString(R.string.api_url));
        urlString.append("settings_update?client_token=");
        urlString.append(clien_token);
        urlString.append("&cmd=email");
        urlString.append("&active=");
        if (status) {
            urlString.append("1");
        } else {
            urlString.append("0");
        }

        serviceController.jsonObjectRequest(urlString.toString(), Request.Method.POST, params, headers, this, this);
    }

    /**
     * Same request as the email one, with cmd=messenger.
     */
    public void updateMessengerNotificationStatus(boolean status, String clien_token) {

        StringBuilder urlString = new StringBuilder();
        urlString.append(_fragment.getString(R.string.api_url));
        urlString.append("settings_update?client_token=");
        urlString.append(clien_token);
        urlString.append("&cmd=messenger");
        urlString.append("&active=");
        if (status) {
            urlString.append("1");
        } else {
            urlString.append("0");
        }

        serviceController.jsonObjectRequest(urlString.toString(), Request.Method.POST, params, headers, this, this);
    }


    /**
     * Same request with cmd=gps; false sends active=0.
     */
    public void updateGPSStatus(boolean status, String clien_token) {

        StringBuilder urlString = new StringBuilder();
        urlString.append(_fragment.getString(R.string.api_url));
        urlString.append("settings_update?client_token=");
        urlString.append(clien_token);
        urlString.append("&cmd=gps");
        urlString.append("&active=");
        if (status) {
            urlString.append("1");
        } else {
            urlString.append("0");
        }

        serviceController.jsonObjectRequest(urlString.toString(), Request.Method.POST, params, headers, this, this);
    }


    /**
     * A failure with no network reply and a non-401 status are handled the same way: the generic
     * toast, then loadInformation on the fragment.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        if (error.networkResponse != null && error.networkResponse.statusCode == 401){
            try {
                utils.checkLocal(getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            utils.showToastMessage(_fragment.getActivity(), R.string.app_error);
            _fragment.loadInformation();
        }
    }

    /**
     * A JSON failure while checking the reply is logged locally and through LoggerApiHelper, and
     * is not passed on to the fragment.
     */
    @Override
    public void onResponse(JSONObject response) {

        try {
            utils.checkErrorMessages(_fragment.getActivity(), response);
        } catch (JSONException jse) {
            Log.e(TAG, jse.toString());
            LoggerApiHelper.getInstance().logException(jse, _fragment.getActivity());
        }
    }
}
