/*
 * Shows nearby members on a map around the user's position. A location comes from the location
 * helper, or from the lat/lon saved in preferences. The fragment then places the user's own marker
 * and posts a radar request around either the last camera target or that location. Each JSON
 * answer is turned into CustomMarker items for a clustering manager, whose renderer draws a dot
 * per gender or an orange count bubble. Tapping a cluster or a single marker fills a profile
 * panel, and tapping the map hides it. onStart stops the background LocationService and onStop
 * starts it again. The cluster manager only exists after onMapReady, so answers received before
 * then are dropped.
 */
package com.daldelia.swingers.app.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.CameraChangeResponse;
import com.daldelia.swingers.app.helper.LocationHelper;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.UpdateLocationApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Map.CustomMarker;
import com.daldelia.swingers.app.services.LocationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaidarFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener,
        OnMapReadyCallback, LocationListener, GoogleMap.OnMapClickListener,
        ClusterManager.OnClusterClickListener<CustomMarker>,
        ClusterManager.OnClusterInfoWindowClickListener<CustomMarker>,
        ClusterManager.OnClusterItemClickListener<CustomMarker>,
        ClusterManager.OnClusterItemInfoWindowClickListener<CustomMarker>, CameraChangeResponse {

    /**
     * Self reference, passed to the location helper as the listener and used by PersonRenderer to
     * read the display density.
     */
    LaidarFragment context = this;
    private Utils utils = new Utils();
    private NavigationView navigationView;
    private Location mCurrentLocation;
    public static final String RADARMEMBERS_KEY = "radarmembers";
    private GoogleMap map;
    private Marker marker;
    SharedPreferences sharedpreferences;
    /**
     * Keyed by account id; in the shown code only the user's own marker is stored here, by
     * userMarkerUpdate.
     */
    private Map<String, Marker> radarMerbers;
    private LocationHelper helper;
    public static final String TAG = LaidarFragment.class.getSimpleName();
    public static final String MyPREFERENCES = "myprefs";
    public static final String CLIENT_TOKEN = "client_token";
    private View rootView;

    private LayoutInflater inflater;
    FloatingActionButton mylocation;
    FloatingActionButton button_refresh;
    private ServiceController serviceController;
    private JSONArray jsonList;
    private String client_token;
    //RestApi
    private HashMap<String, String> headers;
    public static final String INFO_KEY = "info";
    /**
     * Null until onMapReady builds it; onResponse checks for null before adding items.
     */
    private CustomClusterManager<CustomMarker> mClusterManager;
    private LinearLayout profileLayout;
    private TableLayout tableLayout;
    private TableRow tableRow;
    private CustomAdapterCustomMarkerList adapter;
    private Context applicationContext;
    //details_people
    public static final String PHOTO_COUNT = "photo_count";
    public static final String GENDER = "gender";
    public static final String HOW_FAR = "how_far";
    public static final String DEF_VALUE_ZERO = "0";
    /**
     * The user's own profile, filled from preferences in onCreateView with the same fields a radar
     * member carries.
     */
    private JSONObject current_user;
    private List<CustomMarker> customMarkerList;
    private UpdateLocationApiHelper updateLocationApiHelper;
    /**
     * Null until the first camera change. Once set, excecuteRequest searches around this point
     * instead of the device location.
     */
    public LatLng last_camera_position;
    private int found = 0;
    /**
     * Three states: 0 means no fix has arrived yet, 1 means a new fix has not yet centred the
     * camera, and 2 means that has been done. onLocationChanged moves 0 to 1, and userMarkerUpdate
     * moves 1 to 2.
     */
    private int isNewLocationFromGPS = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater = inflater;
        applicationContext = getActivity().getApplicationContext();
        // rootView outlives a view rebuild of this fragment. A view can have only one parent, so
        // the old one is detached from its previous container before a new one is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_laidar, container, false);
        } catch (InflateException ex) {
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, getActivity());
        }
        profileLayout = (LinearLayout) rootView.findViewById(R.id.profileLayout);
        navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        tableLayout = (TableLayout) rootView.findViewById(R.id.tablelayout);

        mylocation = (FloatingActionButton) rootView.findViewById(R.id.mylocation);
        button_refresh = (FloatingActionButton) rootView.findViewById(R.id.button_refresh);
        button_refresh.setOnClickListener(refresh_map);
        mylocation.setOnClickListener(findMeListener);
        headers = new HashMap<>();
        radarMerbers = new HashMap<>();
        serviceController = new ServiceController(getActivity());
        sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        helper = new LocationHelper(getActivity().getApplicationContext());
        updateLocationApiHelper = new UpdateLocationApiHelper(getActivity());
        // Falls back to "0" when no token is saved; the value goes into every radar URL.
        client_token = sharedpreferences.getString(CLIENT_TOKEN, DEF_VALUE_ZERO);
        current_user = new JSONObject();
        try {
            current_user.put("primary_photo", sharedpreferences.getString("primary_photo", ""));
            current_user.put(HOW_FAR, "0");
            current_user.put(PHOTO_COUNT, "");
            current_user.put("db_id", sharedpreferences.getString("db_id", null));
            // Gender defaults to 2 when unset; the renderer draws any value other than 0 or 1 with
            // the couple dot.
            current_user.put(GENDER, sharedpreferences.getInt(GENDER, 2));
            current_user.put("account_id", sharedpreferences.getString("account_id", ""));
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, getActivity());
        }
        // The map arrives asynchronously, so onMapReady may run after onStart has already set
        // mCurrentLocation; it handles that case.
        syncMapFragment();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment tracks location itself while started, so the background service is stopped
        // here and restarted in onStop.
        stopService();

        // With no provider and no saved coordinates that pass checkLatLon, the radar cannot work.
        // The fragment is replaced by LogActivityFragment, the menu item at index 3 is checked and
        // its title goes to the action bar.
        if (helper.getProvider() == null && !utils.checkLatLon(sharedpreferences.getString("lat", DEF_VALUE_ZERO), sharedpreferences.getString("lon", DEF_VALUE_ZERO))) {
            Fragment fragment = new LogActivityFragment();
            MenuItem menuItem = navigationView.getMenu().getItem(3).setChecked(true);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(menuItem.getTitle());
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else {
            initLocationUpdates();
        }
        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onStop() {
        // Updates are cancelled before the service is started, so the fragment's listener and the
        // service are not both left registered.
        helper.cancelLocationUpdates(this);
        super.onStop();
        startService();

        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The answer can arrive after the fragment is detached, when getActivity and getString are
        // no longer usable, so it is ignored then.
        if (isAdded()) {
            if (error.networkResponse != null) {
                // A 401 status goes to utils.checkLocal, any other status shows the generic error
                // toast, and an error with no network response shows the connection toast.
                if (error.networkResponse.statusCode == 401) {
                    try {
                        utils.checkLocal(getActivity().getBaseContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }
            } else {
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // A new list is made for each answer, so items from earlier answers are not kept.
            customMarkerList = new ArrayList<CustomMarker>();
            // An answer that comes before the map is ready is dropped: onMapReady asks again.
            if (utils.checkErrorMessages(getActivity(), response) && isAdded() && mClusterManager != null) {
                jsonList = response.getJSONObject(INFO_KEY).getJSONArray(RADARMEMBERS_KEY);
                for (int i = 0; i < jsonList.length(); i++) {
                    JSONObject jsonMember = jsonList.optJSONObject(i);
                    // lat and lon arrive as strings and are parsed with Double.parseDouble.
                    LatLng latlon = new LatLng(Double.parseDouble(jsonMember.getString("lat")), Double.parseDouble(jsonMember.getString("lon")));
                    customMarkerList.add(new CustomMarker(latlon, jsonMember.getString("account_id"), jsonMember.getString("primary_photo"), jsonMember.getInt(GENDER), jsonMember.getString("db_id"), jsonMember.getString("age"), jsonMember.getString(HOW_FAR), jsonMember.getString(PHOTO_COUNT), "",""));
                }
                // Clearing before adding removes members that the latest answer no longer returns;
                // cluster() then redraws the markers.
                mClusterManager.clearItems();
                mClusterManager.addItems(customMarkerList);
                mClusterManager.cluster();
                utils.hideProgressBar(getActivity());
                // The refresh button is hidden because the shown markers now match the searched
                // area.
                button_refresh.setVisibility(View.GONE);
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, getActivity());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        // If a location arrived before the map, the user marker is placed now; userMarkerUpdate
        // also sends the radar request.
        if (mCurrentLocation != null) {
            if (Utils.isConnected(getActivity())) {
                utils.showProgressBar(getActivity());
            }
            userMarkerUpdate(mCurrentLocation);
            mylocation.setVisibility(View.VISIBLE);
        }
        // The manager receives this fragment, which implements CameraChangeResponse, along with
        // the map.
        mClusterManager = new CustomClusterManager<CustomMarker>(getActivity(), map, this);
        mClusterManager.setMap(map);
        // Maximum zoom comes from preferences and defaults to 20.
        mClusterManager.setMaxZoom(sharedpreferences.getInt("gm_maxzoom", 20));
        mClusterManager.setRenderer(new PersonRenderer());
        // Camera, marker and info window events go to the cluster manager, while plain map taps
        // come to this fragment.
        map.setOnCameraChangeListener(mClusterManager);
        map.setOnMarkerClickListener(mClusterManager);

        map.setOnInfoWindowClickListener(mClusterManager);
        map.setOnMapClickListener(LaidarFragment.this);

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    public View.OnClickListener findMeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (map != null && mCurrentLocation != null) {
                LatLng latlon = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                // Centres on the current location at zoom 12 and opens the info window of the
                // user's own marker.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, 12));
                marker.showInfoWindow();
            } else {
                utils.showToastMessage(getActivity(), "Location no found.");
                // With no map or no location, the user is asked for location permission.
                checkSeflPermission();
            }
        }
    };

    public View.OnClickListener refresh_map = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            utils.showProgressBar(getActivity());
            // Searches again around the last camera target when there is one, otherwise around the
            // current location.
            excecuteRequest();
        }
    };

    @Override
    public void onMapClick(LatLng latLng) {
        // Only acts while the panel is shown; it fades the panel out and brings back both buttons.
        if (profileLayout.getVisibility() != View.GONE) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
            profileLayout.startAnimation(fadeOut);
            profileLayout.setVisibility(View.GONE);
            mylocation.setVisibility(View.VISIBLE);
            button_refresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCameraChangeResponse(CameraPosition cameraPosition) {
        // The first camera change only records the target. Later changes also show the refresh
        // button, because the visible area no longer matches the loaded members.
        if (last_camera_position != null) {
            button_refresh.setVisibility(View.VISIBLE);
        }
        last_camera_position = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, " LocationUpdates..............." + location.getLatitude() + location.getLongitude());
        mCurrentLocation = location;
        // Only the first fix moves the state from 0 to 1, so userMarkerUpdate recentres the camera
        // once; states 1 and 2 are left as they are.
        if (isNewLocationFromGPS == 0) {
            isNewLocationFromGPS = 1;
        }
        userMarkerUpdate(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
        // Same switch to LogActivityFragment as in onStart when no provider is usable.
        Fragment fragment = new LogActivityFragment();
        MenuItem menuItem = navigationView.getMenu().getItem(3).setChecked(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(menuItem.getTitle());
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void syncMapFragment() {
        // The map fragment is looked up first in the parent's fragment manager and then in the
        // child manager, so it is found whichever one holds it.
        SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null)
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void startService() {
        // Starts the service only when its class is not in the running list.
        if (!isServiceRunning(LocationService.class)) {
            Intent intent = new Intent(getActivity().getApplicationContext(), LocationService.class);
            getActivity().startService(intent);
        }
    }

    private void stopService() {
        getActivity().stopService(new Intent(getActivity().getApplicationContext(), LocationService.class));
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Compares this class name with the class of every running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void excecuteRequest() {
        Log.d(TAG, "Execute Request...");
        if (isAdded()) {
            double lat;
            double lon;
            // The camera target takes priority. For example, after panning to another city and
            // tapping refresh, members around that city's centre are requested, not around the
            // device.
            if (last_camera_position != null) {
                lat = last_camera_position.latitude;
                lon = last_camera_position.longitude;
            } else {
                lat = mCurrentLocation.getLatitude();
                lon = mCurrentLocation.getLongitude();
            }
            // Sent as a POST with the token and coordinates in the query string, no body and the
            // empty headers map; this fragment handles both success and error.
            serviceController.jsonObjectRequest(getString(R.string.api_url) + "radar?client_token=" +
                    client_token + "&lat=" +
                    lat + "&lon=" +
                    lon, Request.Method.POST, null, headers, this, this);
        }
    }

    private void userMarkerUpdate(Location location) {
        LatLng latlon = new LatLng(location.getLatitude(), location.getLongitude());
        // The marker is created on the first call that finds the map ready. When the map is still
        // null nothing is drawn, but the request at the end is still sent.
        if (marker == null) {
            if (map != null) {
                marker = map.addMarker(new MarkerOptions().position(latlon).title(sharedpreferences.getString("account_id", "")).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_dot)));
                // Initial zoom comes from preferences and defaults to 8.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, sharedpreferences.getInt("gm_zoom_initial", 8)));
                radarMerbers.put(sharedpreferences.getString("account_id", null), marker);
                // A fresh GPS fix is marked as handled, and it is sent to the server when
                // gps_settings is unset or "1".
                if (isNewLocationFromGPS == 1) {
                    isNewLocationFromGPS = 2;
                    if ((sharedpreferences.getString("gps_settings", null) == null) || (sharedpreferences.getString("gps_settings", null).equals("1")))
                        updateLocationApiHelper.updateLocationAPI(location, client_token);
                }
            }
        } else {
            // With the marker already placed, for example from saved coordinates, the first real
            // fix still recentres the camera once.
            if (isNewLocationFromGPS == 1) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, sharedpreferences.getInt("gm_zoom_initial", 8)));
                isNewLocationFromGPS = 2;
            }
            marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        // Every location update also triggers a radar request.
        excecuteRequest();
    }

    private void initLocationUpdates() {
        // Keeps the current state when a location already exists; otherwise 1, so the fix about to
        // be read counts as new. For example, on a first start the helper returns a location, the
        // state becomes 1, and marker creation then centres the camera and posts that fix.
        int lastFromGPS = (mCurrentLocation != null) ? isNewLocationFromGPS : 1;
        // Live updates are requested only when gps_settings is unset or "1"; the interval defaults
        // to 1.
        if ((sharedpreferences.getString("gps_settings", null) == null) || (sharedpreferences.getString("gps_settings", null).equals("1")))
            mCurrentLocation = helper.getLocationsUpdates(context, sharedpreferences.getInt("interval_radar", 1));

        // When the helper gives no location, saved coordinates that pass checkLatLon are used
        // instead. The GPS state is left unchanged, so this saved spot is not posted as a fresh
        // fix.
        if (mCurrentLocation == null) {
            if (utils.checkLatLon(sharedpreferences.getString("lat", DEF_VALUE_ZERO), sharedpreferences.getString("lon", DEF_VALUE_ZERO))) {
                mCurrentLocation = new Location("");
                mCurrentLocation.setLatitude(Double.parseDouble(sharedpreferences.getString("lat", "0")));
                mCurrentLocation.setLongitude(Double.parseDouble(sharedpreferences.getString("lon", "0")));
            }
        } else {
            isNewLocationFromGPS = lastFromGPS;
        }

    }

    private void checkSeflPermission() {
        if ((sharedpreferences.getString("gps_settings", null) == null) || (sharedpreferences.getString("gps_settings", null).equals("1"))) {
            int accesPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            int accesCoarsePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            // Asks only when neither fine nor coarse location is granted; code 123 is matched in
            // onRequestPermissionsResult.
            if ((accesPermission != PackageManager.PERMISSION_GRANTED) && (accesCoarsePermission != PackageManager.PERMISSION_GRANTED)) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                requestPermissions(permissions, 123);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Only the first result is checked. On grant, updates are cancelled before being
                // set up again so the listener is not registered twice.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    helper.cancelLocationUpdates(this);
                    initLocationUpdates();
                } else {
                    //cancel requestLocationUpdate permission was denied
                    helper.cancelLocationUpdates(this);
                    utils.showToastMessage(getActivity(),"Please allow permissions");
                }

            }
        }
    }

    @Override
    public boolean onClusterClick(Cluster<CustomMarker> cluster) {
        String firstName = cluster.getItems().iterator().next().name;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        final LatLngBounds bounds = builder.build();

        try {
            // The panel opens only for clusters no larger than the preference value, default 25. A
            // cluster of 30 with the default only hides the two buttons.
            int maxShowPeople = sharedpreferences.getInt("laidar_cluster_show_max", 25);
            if (cluster.getSize() <= maxShowPeople) {
                utils.showProgressBar(getActivity());
                showPeople(cluster);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mylocation.setVisibility(View.GONE);
        button_refresh.setVisibility(View.GONE);
        Log.d(TAG, "onClusterClick");
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<CustomMarker> cluster) {
        Log.d(TAG, "onClusterInfoWindowClick");
    }

    @Override
    public boolean onClusterItemClick(final CustomMarker customMarker) {
        // The panel is hidden while its contents are rebuilt; showPeople makes it visible again.
        profileLayout.setVisibility(View.INVISIBLE);
        utils.showProgressBar(getActivity());
        // A single marker is wrapped in a one-item Cluster so showPeople can serve both single
        // markers and clusters.
        showPeople(new Cluster<CustomMarker>() {
            @Override
            public LatLng getPosition() {
                return customMarker.getPosition();
            }

            @Override
            public Collection<CustomMarker> getItems() {
                Collection<CustomMarker> alonePerson = new ArrayList<>(1);
                alonePerson.add(customMarker);
                return alonePerson;
            }

            @Override
            public int getSize() {
                return 1;
            }
        });
        Log.d(TAG, "onClusterItemClick");
        // Returning false lets the map's default marker click behaviour run as well.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(CustomMarker customMarker) {
        Log.d(TAG, "onClusterItemInfoWindowClick");
    }

    private void showPeople(Cluster<CustomMarker> cluster) {
        // The adapter builds one view per person, and all of them go into a single table row.
        adapter = new CustomAdapterCustomMarkerList(getActivity(), new ArrayList<>(cluster.getItems()));
        tableRow = new TableRow(getActivity());
        for (int i = 0; i < adapter.getCount(); i++) {
            tableRow.addView(adapter.getView(i, null, tableRow));
        }
        // Removes the table's first child before adding the new row, so the table holds one row at
        // a time; this needs a child at index 0.
        tableLayout.removeViewAt(0);
        tableLayout.addView(tableRow);
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade);
        profileLayout.startAnimation(fadeIn);
        profileLayout.setVisibility(View.VISIBLE);
        mylocation.setVisibility(View.GONE);
        button_refresh.setVisibility(View.GONE);
        // The progress bar is hidden after a fixed 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                utils.hideProgressBar(getActivity());
            }
        }, 2000);
    }

    /**
     * Draws single members as gender dots and groups as orange circles with the member count.
     */
    private class PersonRenderer extends DefaultClusterRenderer<CustomMarker> {

        private final IconGenerator mIconGenerator = new IconGenerator(applicationContext);
        private ShapeDrawable mColoredCircleBackground;
        private SparseArray<BitmapDescriptor> mIcons = new SparseArray<BitmapDescriptor>();
        private Context mContext = applicationContext;
        /**
         * Screen density, used to turn the dp sizes below into pixels.
         */
        private final float mDensity = context.getResources().getDisplayMetrics().density;

        public PersonRenderer() {
            // Needs both map and mClusterManager already set, which is the case when onMapReady
            // creates it.
            super(applicationContext, map, mClusterManager);

            mIconGenerator.setContentView(makeSquareTextView(applicationContext));
            mIconGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
            mIconGenerator.setBackground(makeClusterBackground());
        }

        @Override
        protected void onBeforeClusterItemRendered(CustomMarker person, MarkerOptions markerOptions) {
            BitmapDescriptor markerDescriptor;
            // Gender 0 gets the male dot, 1 the female dot, and every other value the couple dot.
            switch (person.gender) {
                case 0:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.male_dot);
                    break;
                case 1:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.female_dot);
                    break;
                default:
                    markerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.couple_dot);
                    break;
            }
            markerOptions.icon(markerDescriptor).title(person.name);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more is drawn as a bubble, so even a pair of members at one spot
            // shows a count.
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<CustomMarker> cluster, MarkerOptions markerOptions) {

            // The bubble text is the member count, for example "7" for seven members.
            Bitmap icon = mIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        private SquareTextView makeSquareTextView(Context context) {
            SquareTextView squareTextView = new SquareTextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            squareTextView.setLayoutParams(layoutParams);
            squareTextView.setId(R.id.text);
            // Pads the count by 12 dp; at density 2.0 that is 24 px on each side.
            int twelveDpi = (int) (12 * mDensity);
            squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
            return squareTextView;
        }

        /**
         * A white oval sits under an orange oval inset by 3 dp, which leaves a white ring; at
         * density 3.0 the ring is 9 px wide.
         */
        private LayerDrawable makeClusterBackground() {
            int clusterOutlineColor = mContext.getResources().getColor(R.color.white);
            mColoredCircleBackground = new ShapeDrawable(new OvalShape());
            ShapeDrawable outline = new ShapeDrawable(new OvalShape());
            outline.getPaint().setColor(clusterOutlineColor);
            LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
            int strokeWidth = (int) (mDensity * 3);
            background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            int clusterColor = mContext.getResources().getColor(R.color.orange);
            mColoredCircleBackground.getPaint().setColor(clusterColor);
            return background;
        }
    }
}
