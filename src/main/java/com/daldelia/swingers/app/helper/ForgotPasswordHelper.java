/*
 * Requests a password reset for an email address with a POST and forwards the raw reply or error
 * to the LoginActivity, which does all interpretation.
 */
package com.daldelia.swingers.app.helper;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.LoginActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPasswordHelper implements Response.Listener<JSONObject>, Response.ErrorListener {

	private LoginActivity activity;

	public ForgotPasswordHelper(LoginActivity activity) {
		this.activity = activity;
	}

	public void sendUserRequestForgotPassword(String email) {

		ServiceController serviceController = new ServiceController(activity);
		String url_to_send = activity.getResources().getString(R.string.api_url) +
				"forgot_password?" +
				"email=" + Uri.encode(email);

		HashMap<String, String> headers = new HashMap<>();

		serviceController.jsonObjectRequest(url_to_send, Request.Method.POST, null, headers, this, this);
	}

	@Override
	public void onResponse(JSONObject response) {
		activity.OnResponseForgotPassword(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.OnResponseErrorForgotPassword(error);
	}

}
