/*
 * Performs one of three friend actions on a profile: add, remove or nudge. The action code is
 * fixed once per instance. doRequest builds the matching POST URL with the stored client token. On
 * success the same instance shows the server's info message and, for add and remove only, notifies
 * the ProfileActivity; failures split into 401, other HTTP errors, and no reply.
 */
package com.daldelia.swingers.app.helper;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.ProfileActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsHelper implements Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * Set at construction. Any value other than 0, 1 or 2 makes doRequest send nothing and leaves
	 * the callbacks unused.
	 */
	private int _action;
	private ProfileActivity _activity;
	private Utils utils = new Utils();
	public static final String TAG = FriendsHelper.class.getSimpleName();


	public FriendsHelper(ProfileActivity activity, int action){
		_activity = activity;
		_action = action;
	}

	// action: 0 = add friend, 1 = remove friend, 2 = nudge
	public void doRequest(String db_id){
		ServiceController serviceController = new ServiceController(_activity);
		HashMap<String, String> header = new HashMap<String, String>();
		StringBuilder url = new StringBuilder();
		SharedPreferences sharedpreferences;

		// The token is read from "myprefs" at each request, so a token stored after construction
		// is still picked up.
		sharedpreferences = _activity.getSharedPreferences("myprefs", _activity.MODE_PRIVATE);

		switch (_action){
			case 0:
				url.append(_activity.getString(R.string.api_url));
				url.append("friend_add?client_token="+sharedpreferences.getString("client_token", null));
				url.append("&DB_ID="+db_id);
				// The three branches differ only in the endpoint name; each appends the token and
				// DB_ID unencoded.
				serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);

				break;

			case 1:

				url.append(_activity.getString(R.string.api_url));
				url.append("friend_del?client_token=" + sharedpreferences.getString("client_token", null));
				url.append("&DB_ID=" + db_id);
				serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);

				break;

			case 2:

				url.append(_activity.getString(R.string.api_url));
				url.append("nudge?client_token="+sharedpreferences.getString("client_token", null));
				url.append("&DB_ID="+db_id);
				serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);


				break;
			default:
				break;
		}

	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// A missing networkResponse means no HTTP reply arrived, so the connection-error toast is
		// shown.
		if (error.networkResponse != null) {
			if(error.networkResponse.statusCode == 401) {
				try {
					// checkLocal receives the activity's base context, while the toasts below use
					// the activity itself.
					utils.checkLocal(_activity.getBaseContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else{
				utils.showToastMessage(_activity, _activity.getString(R.string.app_error));

			}
		} else {
			utils.showToastMessage(_activity,_activity.getString(R.string.app_internet_connection_error));

		}
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if(utils.checkErrorMessages(_activity,response) ){
				// A passing reply must carry info.message. If either is absent, the JSONException
				// skips the toast and the callbacks and is logged and reported instead.
				JSONObject info = response.getJSONObject("info");
				String message = info.getString("message");
				utils.showToastMessage(_activity, message);
				// A nudge (action 2) shows the message but triggers no activity callback.
				switch (_action){
					case 0:
						_activity.onAddFriendSuccess();
						break;
					case 1:
						_activity.onRemoveFriendSuccess();
						break;
					default:
						break;
				}
			}
		}
		catch (JSONException e){
			Log.e(TAG,e.toString());
			LoggerApiHelper.getInstance().logException(e, _activity);
		}
	}
}
