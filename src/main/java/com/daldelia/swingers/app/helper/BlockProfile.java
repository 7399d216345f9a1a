/*
 * Sends a block-profile POST for one profile and reports the outcome to the ProfileActivity that
 * created it. One instance acts as both the success listener and the error listener.
 */
package com.daldelia.swingers.app.helper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.ProfileActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONObject;

public class BlockProfile implements Response.Listener<JSONObject>, Response.ErrorListener {
	private ProfileActivity activity;

	public BlockProfile(ProfileActivity activity) {
		this.activity = activity;
	}

	public void block_profile_action(String db_id, String client_token) {

		ServiceController serviceController = new ServiceController(activity);
		// The token and id are appended unencoded, so they must already be valid in a query
		// string. With null params and an empty header map, all data travels in the URL.
		String url_to_send = activity.getResources().getString(R.string.api_url) +
				"block_profile?" +
				"client_token=" + client_token + '&' +
				"DB_ID=" + db_id;

		HashMap<String, String> headers = new HashMap<>();

		serviceController.jsonObjectRequest(url_to_send, Request.Method.POST, null, headers, this, this);
	}

	@Override
	public void onResponse(JSONObject response) {
		// Both callbacks only forward; the activity does all checking of the reply.
		activity.OnResponseBlockProfile(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.OnResponseErrorBlockProfile(error);
	}

}
