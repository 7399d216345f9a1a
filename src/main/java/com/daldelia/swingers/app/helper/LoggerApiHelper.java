/*
 * Reports an exception's text to the server's error endpoint and records locally whether the
 * report went through. One lazily created instance serves as the listener for every report, and
 * callers reach it through getInstance.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONObject;

public class LoggerApiHelper implements Response.Listener<JSONObject>,Response.ErrorListener {

	private Utils utils = new Utils();
	private static LoggerApiHelper instance;
	private static String TAG = LoggerApiHelper.class.getSimpleName();

	public static LoggerApiHelper getInstance(){
		if(instance == null){
			instance = new LoggerApiHelper();
		}
		return instance;
	}

	public void logException(Exception e, Context context){
		e.toString();
		ServiceController serviceController = new ServiceController();
		HashMap<String, String> header = new HashMap<String, String>();
		StringBuilder url = new StringBuilder();

		url.append(context.getString(R.string.api_url));
		url.append("report_error?");
		// toString gives the exception class name plus its message, and URL-encoding lets it sit
		// in one query value.
		url.append("error="+Uri.encode(e.toString()));
		// Uri.encode already turns spaces into %20, so these replace calls only touch spaces left
		// in the base URL.
		Log.w(TAG,url.toString().replace(" ", "_"));
		serviceController.jsonObjectRequest(url.toString().replace(" ", ""), Request.Method.POST, null, header, this,this);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed report is only written to the local log.
		Log.d(TAG,"Tracer logged failure");
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.d(TAG,"Tracer logged successfully:"+response.toString());
	}
}
