/*
 * Sends a logout POST for a client token and routes the outcome to the MainActivity. A success
 * always goes to the activity, a 401 goes to checkLocal, other HTTP errors go to the activity's
 * error handler, and a missing reply shows a connection-error toast. Extending ContextWrapper over
 * a base context lets this class look up strings itself.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.MainActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutHelper extends ContextWrapper implements Response.Listener<JSONObject>, Response.ErrorListener  {

	private MainActivity activity;
	private String client_token;
	private Utils utils = new Utils();

	/**
	 * activity supplies the callbacks and the controller context, while base backs this wrapper's
	 * own getString.
	 */
	public LogoutHelper(MainActivity activity, Context base) {
		super(base);
		this.activity = activity;
	}

	public void logout(String client_token){
		// Stored before createURL runs, because createURL reads the token from this field.
		this.client_token = client_token;
		ServiceController serviceController = new ServiceController(activity);
		StringBuilder url = createURL();
		Log.d("URL", url.toString());

		HashMap<String, String> headers = new HashMap<String, String>();

		serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, headers, this, this);
	}

	@Override
	public void onResponse(JSONObject response) {
		activity.OnResponseLogout(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error.networkResponse != null) {
			if(error.networkResponse.statusCode == 401) {
				try {
					utils.checkLocal(activity.getBaseContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else{
				activity.OnResponseErrorLogout(error);

			}
		} else {
			// getString resolves through the wrapped base context, not through the activity.
			utils.showToastMessage(activity, getString(R.string.app_internet_connection_error));

		}

	}

	private StringBuilder createURL(){

		StringBuilder url = new StringBuilder();
		url.append(activity.getResources().getString(R.string.api_url)+"logout?");
		url.append("client_token="+client_token);

		return url;
	}
}
