/*
 * Lets the user pick a place on a Google map and returns it to the calling activity as an activity
 * result. onCreate reads a saved lat and lon from the "myprefs" preferences and asks for the map
 * asynchronously. onMapReady then shows that point, if one is saved, and registers the listeners.
 * A long press moves the single marker, reverse-geocodes the point into the city, state, country
 * and postal code fields and shows the button, and a later camera move hides them both. The button
 * copies those fields into the launch intent and finishes with RESULT_OK.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.ExceptionHandler;
import com.daldelia.swingers.app.helper.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivity extends AppCompatActivity implements
        OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMapLongClickListener {

    private GoogleMap map;
    /**
     * Made visible only in onMapReady or onMapLongClick, and hidden by onCameraChange and
     * onMarkerClick.
     */
    private FloatingActionButton set_location;

    /**
     * Created by userMarkerUpdate for the first point and only moved after that, so there is at
     * most one marker.
     */
    private Marker marker;
    private double latitude =0;
    private double longitude=0;
    /**
     * Saved coordinates read as strings; null or exactly "0" counts as nothing saved.
     */
    private String lat,lon;
    private String city="";
    private String state="";
    private String country="";
    private String postalcode="";

    /**
     * Null until the first camera callback, so that first callback only records the position and
     * hides nothing.
     */
    private LatLng last_camera_position;
    private Utils utils = new Utils();
    private Context context = this;
    private SharedPreferences sharedpreferences;

    public StringBuilder location = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MapActivity.this));
        setContentView(R.layout.activity_map);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        set_location = (FloatingActionButton) findViewById(R.id.set_location);
        set_location.setOnClickListener(setLocation);
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        lat = sharedpreferences.getString("lat", null);
        lon = sharedpreferences.getString("lon", null);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing without setResult gives the caller RESULT_CANCELED, so the picked place is not
        // returned.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Unless both saved values are present and not "0", no marker is placed, the camera is not
        // moved and the button is not made visible here.
        if (lat != null && lon != null && !"0".equals(lat) && !"0".equals(lon)) {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lon);

            LatLng latlng = new LatLng(latitude, longitude);
            userMarkerUpdate(latlng);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));
            set_location.setVisibility(View.VISIBLE);
            // Geocodes the saved point so the button can return it without a new long press.
            getData(latlng);
        }

        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMapLongClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        set_location.setVisibility(View.GONE);
        // Returning false keeps the map's default marker handling, which centers the camera and
        // shows any info window.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Any camera move after the first one hides the button and the marker until the next long
        // press shows them again.
        if (last_camera_position != null) {
            set_location.setVisibility(View.INVISIBLE);
            if (marker != null) {
                marker.setVisible(false);
            }

        }
        last_camera_position = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Any exception thrown by these steps is caught and ignored.
        try {
            set_location.setVisibility(View.VISIBLE);
            userMarkerUpdate(latLng);
            getData(latLng);

            // Needed because onCameraChange may have hidden the marker during an earlier move.
            if (marker != null) {
                marker.setVisible(true);
            }
        }

        catch(Exception e){
        }
    }

    public View.OnClickListener setLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: city "Rome", state "Lazio" and country "IT" give "Rome, Lazio, IT"; a null
            // part is left out along with its separator.
            location = new StringBuilder();
            if(city != null)
                location.append(city+", ");

            if(state != null)
                location.append(state+", ");

            if(country != null)
                location.append(country);

            // Reusing the launch intent as the result data also sends back any extras that the
            // caller put in it.
            Intent data = getIntent();
            data.putExtra("CITY", city);
            data.putExtra("STATE", state);
            data.putExtra("COUNTRY", country);
            data.putExtra("LATITUDE", String.valueOf(latitude));
            data.putExtra("LONGITUDE", String.valueOf(longitude));
            data.putExtra("LOCATION", location.toString());
            data.putExtra("POSTALCODE", postalcode);

            setResult(RESULT_OK, data);
            finish();

        }
    };

    private void getData(LatLng latLng) {
        Geocoder gcd = new Geocoder(MapActivity.this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one address; an IOException leaves addresses null, so the place
            // fields keep their earlier values.
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The coordinates are stored even when no address is found, so the result still carries
        // the picked point.
        latitude = latLng.latitude;
        longitude = latLng.longitude;

        if (addresses != null && addresses.size() > 0) {
            // Each of the first three parts falls back to a raw address line (0, 1, 2) when its
            // structured field is null; getAddressLine returns null for a line that does not
            // exist.
            city = addresses.get(0).getLocality();
            if (city == null)
                city = addresses.get(0).getAddressLine(0);

            state = addresses.get(0).getAdminArea();
            if (state == null)
                state = addresses.get(0).getAddressLine(1);
            country = addresses.get(0).getCountryCode();

            if(country==null)
                country = addresses.get(0).getAddressLine(2);
            postalcode = addresses.get(0).getPostalCode();
            if(postalcode==null)
                postalcode="";
            }
    }
    private void userMarkerUpdate(LatLng latLng){
        if(marker == null)
        {
            // Before onMapReady the map is null, so no marker is created yet.
            if(map != null)
            {
                marker = map.addMarker(new MarkerOptions()
                        .position(latLng));
            }
        }
        else
        {
            marker.setPosition(latLng);
        }

    }


}
