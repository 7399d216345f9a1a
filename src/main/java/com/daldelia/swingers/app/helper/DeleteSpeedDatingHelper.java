/*
 * Asks the server to delete the current user's speed-dating entry with a POST, then hands the raw
 * reply or error back to the owning SpeedDatingHomeFragment.
 */
package com.daldelia.swingers.app.helper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.SpeedDatingHomeFragment;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteSpeedDatingHelper implements Response.Listener<JSONObject>, Response.ErrorListener {

	private SpeedDatingHomeFragment fragment;
	public DeleteSpeedDatingHelper(SpeedDatingHomeFragment fragment){
		this.fragment = fragment;
	}

	public void deleteSpeedDating(String client_token) {
		StringBuilder url = new StringBuilder();
		HashMap<String, String> header = new HashMap<String, String>();

		// Fragment.getString needs the fragment to be attached. Call deleteSpeedDating only while
		// the fragment is added.
		url.append(fragment.getString(R.string.api_url));
		url.append("speeddating_delete?client_token=" + client_token);

		// getActivity() returns null once the fragment is detached, and that null would then be
		// passed to the controller as its context.
		ServiceController serviceController = new ServiceController(fragment.getActivity());
		serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);

	}


	@Override
	public void onResponse(JSONObject response) {
		// No checking happens here; the fragment interprets the reply.
		fragment.onResponseDeleteSpeedDating(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.onErrorResponseDeleteSpeedDating(error);
	}
}
