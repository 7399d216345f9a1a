/*
 * Sends a login POST for a user name and password, tagging it with app, device, locale and
 * location details, then passes the raw reply or error to the LoginActivity. sendUserRequestByName
 * stores its inputs in fields that createURL reads afterwards, so those fields must be set before
 * the URL is built.
 */
package com.daldelia.swingers.app.helper;

import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.LoginActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LoginHelper implements Response.Listener<JSONObject>, Response.ErrorListener {

	private LoginActivity activity;
	private String username;
	private String password;
	private String version;
	/**
	 * May be null; createURL then sends 0.0 for both coordinates.
	 */
	private Location mCurrentLocation;

	public LoginHelper(LoginActivity activity) {
		this.activity = activity;
	}

	public void sendUserRequestByName(String username, String password, Location mCurrentLocation, String version) {
		this.mCurrentLocation = mCurrentLocation;
		// trim() throws on a null name or password, so both must be non-null.
		this.username = username.trim();
		this.password = password.trim();
		this.version = version;

		ServiceController serviceController = new ServiceController(activity);
		StringBuilder url = createURL();
		// the password goes in the request body, so the logged URL holds none
		Log.d("URL", url.toString());

		HashMap<String, String> headers = new HashMap<String, String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("password", this.password);

		serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, params, headers, this, this);
	}


	@Override
	public void onResponse(JSONObject response) {
		activity.OnResponseLogin(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.OnResponseErrorLogin(error);
	}

	private StringBuilder createURL(){
		double mLatitude = 0;
		double mLongitude = 0;
		if(mCurrentLocation != null){
			mLatitude = mCurrentLocation.getLatitude();
			mLongitude = mCurrentLocation.getLongitude();

		}

		StringBuilder url = new StringBuilder();
		url.append(activity.getString(R.string.api_url)+"login?");
		// Only the user name and the build date are encoded; every other value is appended as it
		// is.
		url.append("name="+Uri.encode(username));
		url.append("&app_build=dev");
		url.append("&app_token=YOUR_APP_TOKEN");
		url.append("&app_type=mobile");
		url.append("&app_version_number=1.0");
		url.append("&app_store=2");
		url.append("&pck="+activity.getPackageName());
		// Spaces are removed from the model name, so "Model X 2" is sent as "ModelX2".
		url.append("&device_model="+ Build.MODEL.trim().replace(" ", ""));
		url.append("&device_os=Android");
		url.append("&device_os_number="+ Build.VERSION.SDK_INT);
		url.append("&device_token="+Build.ID.toString());
		url.append("&lat="+ mLatitude);
		url.append("&lon="+ mLongitude);
		// Language code of the default locale, for example "en".
		url.append("&lg="+ Locale.getDefault().getLanguage());
		url.append("&push_notifications="+ 1);
		try {
			// The "Build: " prefix is stripped before encoding, so "Build: 42" is sent as "42".
			// version must be non-null or replace throws.
			version = version.replace("Build: ","");
			url.append("&app_build_date=" + URLEncoder.encode(version, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this catch is not expected to run; if it did,
			// app_build_date would be left out.
			e.printStackTrace();
		}
		return url;
	}

}
