/*
 * Reports the device location to the server in one POST request. updateLocationAPI starts the URL
 * with the token and the coordinates. When reverse geocoding finds any address, it adds country,
 * city, postal code and state, then sends the request with this object as both Volley listeners.
 * Success replies are ignored. A 401 leads to a token check, and other errors show a toast.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLocationApiHelper implements Response.Listener<JSONObject>, Response.ErrorListener {

    public static final String TAG = UpdateLocationApiHelper.class.getSimpleName();
    ServiceController serviceController;
    Utils utils = new Utils();
    Context _context;
    HashMap<String, String> headers;

    public static final String MyPREFERENCES = "myprefs";

    public UpdateLocationApiHelper(Context context) {
        _context = context;
        this.headers = new HashMap<String, String>();
        this.serviceController = new ServiceController();
    }

    /**
     * Geocoder.getFromLocation blocks while it looks up, so this method returns only after the
     * lookup and the request setup are done.
     */
    public void updateLocationAPI(Location location, String client_token) {
        String country="";
        String zipcode="";
        String city ="";
        String state="";

        Geocoder gcd = new Geocoder(_context, Locale.getDefault());
        // For example, latitude 1.5, longitude 2.5 and token T start the URL as api_url +
        // "location?client_token=T&lat=1.5&lon=2.5", and the geocoded parameters follow.
        StringBuilder urlString = new StringBuilder();

        urlString.append(_context.getString(R.string.api_url));
        urlString.append("location?client_token=");
        urlString.append(client_token);
        urlString.append("&lat=");
        urlString.append(location.getLatitude());
        urlString.append("&lon=");
        urlString.append(location.getLongitude());

        List<Address> addresses = null;

        try {
            // Up to 10 candidate addresses are requested. Postal code and state may come from any
            // of them, while city and country come from the first one only.
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
            // The geocoder returns null when it finds no match or has no service behind it.
            if (addresses != null && addresses.size() > 0) {
                Address addressData = addresses.get(0);
                city = addressData.getLocality();

                // City falls back from locality to sub-locality to the second address line, and
                // each is tried only when the one before is null.
                if(city == null){
                    city = addressData.getSubLocality();
                }

                if(city == null){
                    city = addressData.getAddressLine(1);
                }

                country = addressData.getCountryCode();

                // If no address has a postal code, zipcode stays "" and is still sent as an empty
                // zipcode parameter.
                for(Address ad: addresses){
                    if(ad.getPostalCode() != null){
                        zipcode = ad.getPostalCode();
                        break;
                    }
                }

                for(Address ad: addresses){
                    if(ad.getAddressLine(1)!= null && ad.getAddressLine(1).length()==2){
                        state = ad.getAddressLine(1);
                        break;
                    }
                }

                // state still refers to the initial "" literal only when the loop above found no
                // two-character second line; then the first address's admin area is used, and if
                // that is null the state parameter is left out.
                if(state == ""){
                    state = addressData.getAdminArea();
                }

                // Each value is UTF-8 URL-encoded and appended only when it is non-null.
                if (country != null) {
                    urlString.append("&country=");
                    urlString.append(URLEncoder.encode(country, "UTF-8"));
                }

                if (city != null) {
                    urlString.append("&city=");
                    urlString.append(URLEncoder.encode(city, "UTF-8"));
                }

                if (zipcode != null) {
                    urlString.append("&zipcode=");
                    urlString.append(URLEncoder.encode(zipcode, "UTF-8"));
                }
                if (state != null) {
                    urlString.append("&state=");
                    urlString.append(URLEncoder.encode(state, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, uee.toString());
            LoggerApiHelper.getInstance().logException(uee, _context);
        } catch (IOException ioe) {
            // After a geocoding failure the exception is logged, and the request below still goes
            // out with whatever the URL held at that point, which includes at least the token and
            // the coordinates.
            Log.e(TAG, ioe.toString());
            LoggerApiHelper.getInstance().logException(ioe, _context);
        }
        // All data travels in the query string; the body params are null and the header map is
        // empty.
        serviceController.jsonObjectRequest(urlString.toString(), Request.Method.POST, null, headers, this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
    }

    /**
     * Volley leaves networkResponse null when no HTTP reply arrived, and that case shows the
     * connection-error toast. A 401 goes to Utils.checkLocal, and any other status shows the
     * generic error toast.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(_context.getApplicationContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(_context.getApplicationContext(), _context.getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(_context.getApplicationContext(), _context.getString(R.string.app_internet_connection_error));
        }
    }

}
