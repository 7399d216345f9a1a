/*
 * Background service that asks LocationHelper for periodic location updates and forwards each fix,
 * with the client token from the myprefs preferences, to UpdateLocationApiHelper. onStartCommand
 * loads the preferences and helpers and starts updates, onLocationChanged decides per fix whether
 * to upload, stop or do nothing, and onDestroy cancels the updates. The service itself is the
 * listener registered with the helper.
 */
package com.daldelia.swingers.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.LocationHelper;
import com.daldelia.swingers.app.helper.UpdateLocationApiHelper;
import com.daldelia.swingers.app.helper.Utils;

public class LocationService extends Service implements LocationListener {
    public static final String TAG = LocationService.class.getSimpleName();

    public static final String MyPREFERENCES = "myprefs";
    SharedPreferences sharedpreferences;
    String client_token;
    LocationHelper helper;
    private Utils utils = new Utils();//"Utils" class object.

    /**
     * Self reference passed to the helper as the listener and used as the Context for toasts and
     * the connectivity check.
     */
    LocationService instance = this;
    UpdateLocationApiHelper updateLocationApiHelper;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        client_token = sharedpreferences.getString("client_token", "");
        helper = new LocationHelper(getApplicationContext());
        // Updates start before updateLocationApiHelper is created; onLocationChanged uses that
        // helper, so it must be assigned before the first fix arrives.
        startUpdates();
        updateLocationApiHelper = new UpdateLocationApiHelper(this);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null one on restart does not matter here.
        return START_STICKY;
    }

    /**
     * stopUpdates needs helper, which only onStartCommand assigns.
     */
    @Override
    public void onDestroy() {
        Log.d("LocationService", "Destroyed");
        super.onDestroy();
        stopUpdates();
    }

    public void startUpdates() {
        Log.d("LocationService", "Started");

        // A missing interval_app falls back to 5; the value goes unchanged to getLocationsUpdates,
        // which decides its unit.
        int interval = sharedpreferences.getInt("interval_app", 5);

        helper.getLocationsUpdates(instance, interval);
    }

    public void stopUpdates() {
        helper.cancelLocationUpdates(instance);
    }

    public void toasLocation(Location loc) {
        if (loc != null) {
            Toast toast = Toast.makeText(instance, "Lat: " + loc.getLatitude() + " Lon: " + loc.getLongitude(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, " LocationUpdates...............");
        // Without a network the service shows the waiting message and stops itself, which cancels
        // updates through onDestroy.
        if (!Utils.isConnected(instance)) {
            utils.showToastMessage(instance, getString(R.string.waiting_for_connection));
            stopSelf();
        } else if ((sharedpreferences.getString("gps_settings", null) == null) || (sharedpreferences.getString("gps_settings", null).equals("1"))) {
            // Reached only when gps_settings is absent or exactly "1"; any other stored value,
            // such as "0", drops the fix without a message.
            updateLocationApiHelper.updateLocationAPI(location, client_token);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
    }

    /**
     * Losing the provider stops the service; onProviderEnabled does nothing, so updates resume
     * only on a new start.
     */
    @Override
    public void onProviderDisabled(String s) {
        stopSelf();

    }
}
