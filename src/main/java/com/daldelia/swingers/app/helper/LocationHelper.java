/*
 * Wraps the system LocationManager to start and stop location updates and to return the best fix
 * the platform has cached. getLocationsUpdates registers a listener on the preferred provider and
 * returns an immediate cached location, and cancelLocationUpdates unregisters that same listener.
 * A SecurityException from missing permission is logged and reported instead of being thrown.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class LocationHelper {
	Context context;
	protected LocationManager locationManager;
	public static final String TAG = LocationHelper.class.getSimpleName();


	public LocationHelper(Context context){
		this.context = context;
		locationManager = (LocationManager) context .getSystemService(Context.LOCATION_SERVICE);

	}

	/**
	 * timer is in seconds, so for example 30 becomes 30000 ms of minimum time between updates,
	 * with at least 1 metre of movement. The result is null when nothing is cached or permission
	 * is missing.
	 */
	public Location getLocationsUpdates(LocationListener listener, int timer){
		Location location = null;
		String provider = getProvider();
		try {

			if (provider != null) {
				locationManager.requestLocationUpdates(provider,timer * 1000, 1.0F, listener);
				// If the chosen provider has no cached fix, the method falls back to the most
				// accurate fix among all enabled providers.
				location = locationManager.getLastKnownLocation(provider);
				if (location == null) {
					location=getLastKnownLocation();
				}
			} else {
				// With neither network nor GPS enabled, no listener is registered, but another
				// enabled provider may still yield a cached fix.
				location = getLastKnownLocation();
			}
		}
		catch (SecurityException se) {
			Log.e(TAG, se.toString());
			LoggerApiHelper.getInstance().logException(se, context);
		}
		return location;
	}

	public void cancelLocationUpdates(LocationListener listener){
		try {
			locationManager.removeUpdates(listener);
		}
		catch (SecurityException se) {
			LoggerApiHelper.getInstance().logException(se, context);
		}
	}

	/**
	 * GPS is checked second so it wins when both providers are enabled; the result is null if
	 * neither is enabled.
	 */
	public String getProvider() {
		String provider = null;

		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}

		return provider;
	}



	public Location getLastKnownLocation() {

		List<String> providers = locationManager.getProviders(true);

		Location bestLocation = null;

		try {
			for (String provider : providers) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l == null) {
					continue;
				}
				// Accuracy is a radius in metres, so the smaller value wins; for example, a 20 m
				// fix replaces a 50 m one.
				if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
					bestLocation = l;
				}
			}
		}
		catch (SecurityException se) {
			LoggerApiHelper.getInstance().logException(se, context);
		}

		return bestLocation;

	}

}
