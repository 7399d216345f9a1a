/*
 * Deletes one travel-calendar entry by id and, when the reply passes the error check, makes the
 * owning list activity reload its list. The client token is read from the "myprefs" preferences at
 * each call. Both callbacks first hide the progress bar, so a caller is expected to show one
 * before calling deleteTravelCalendar.
 */
package com.daldelia.swingers.app.helper;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.TravelCalendarListActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTravelCalendarHelper implements Response.Listener<JSONObject>, Response.ErrorListener {

	private TravelCalendarListActivity context;
	private Utils utils = new Utils();
	private static String TAG = DeleteTravelCalendarHelper.class.getSimpleName();

	public DeleteTravelCalendarHelper(TravelCalendarListActivity context ){
		this.context = context;
	}

	public void deleteTravelCalendar(int id){

		SharedPreferences sharedpreferences = context.getSharedPreferences("myprefs", context.MODE_PRIVATE);
		StringBuilder url = new StringBuilder();
		HashMap<String, String> header = new HashMap<String, String>();

		url.append(context.getString(R.string.api_url));
		// If no token is stored, the null default is concatenated and the query carries the text
		// "null".
		url.append("travel_calendar_del?client_token=" + sharedpreferences.getString("client_token", null));
		url.append("&travelID=" + id);

		ServiceController serviceController = new ServiceController(context);
		serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);

	}

	@Override
	public void onResponse(JSONObject response) {
		utils.hideProgressBar(context);
		try {
			// The list is refetched only when checkErrorMessages returns true. A JSONException
			// from that check or from the refetch is logged locally and also reported through
			// LoggerApiHelper.
			if(utils.checkErrorMessages(context,response)) {
				if(context != null){
					context.getTravelCalendarList();
				}
			}
		}
		catch (JSONException e){
			Log.e(TAG,e.toString());
			LoggerApiHelper.getInstance().logException(e, context);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		utils.hideProgressBar(context);
		// A missing networkResponse means no HTTP reply arrived, so the connection-error toast is
		// shown instead.
		if (error.networkResponse != null) {
			// A 401 status goes to checkLocal; every other status shows the generic error toast.
			if(error.networkResponse.statusCode == 401) {
				try {
					utils.checkLocal(context);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else{
				utils.showToastMessage(context,context.getString(R.string.app_error));

			}
		} else {
			utils.showToastMessage(context,context.getString(R.string.app_internet_connection_error));

		}
	}
}
