/*
 * Robolectric tests that drive the radar screen of MainActivity against the API reached through
 * TestSupport: each test creates accounts at chosen coordinates, feeds the emulated
 * LocationManager a GPS fix, opens the activity on drawer index 2 and waits for the map before
 * reading markers, the member strip and started intents. startRadar and waitForMap split the
 * opening so a test can act between the activity's start and its map being ready. The activity,
 * fragment and map fields are set anew by each test's opening and are read by every helper.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.services.LocationService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.daldelia.swingers.app.models.Map.CustomMarker;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaidarFragmentTest {

    /**
     * Set by startRadar; the helpers view, strip and marker need startRadar, and for marker
     * waitForMap, to have run first.
     */
    private MainActivity activity;
    private LaidarFragment radar;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
    }

    /**
     * The shadow of the application's LocationManager, used both to switch providers on and off
     * and to push fixes.
     */
    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Static, so it keeps counting across tests in one run and every fix, in any test, is later
     * than the one before.
     */
    private static long fixes;

    /** A GPS fix, ten minutes after the one before (the app asks for fixes a minute or more apart). */
    public static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The pre-increment makes the first fix 1 × 600,000,000,000 ns, which is 600 s or ten
        // minutes, the second 1,200 s, and so on.
        fix.setElapsedRealtimeNanos(++fixes * 600_000_000_000L);
        return fix;
    }

    /** Acts as the member, with the GPS on and its last fix at lat, lon, and opens the radar from the drawer's index. */
    private void openRadar(JSONObject me, double lat, double lon) throws Exception {
        startRadar(me, lat, lon).postCreate(null).resume().visible();
        waitForMap();
    }

    /** Opens the radar as openRadar does, up to its start, before its map is ready. */
    private ActivityController<MainActivity> startRadar(JSONObject me, double lat, double lon) throws Exception {
        // The preference is written after actAs so it is in place before the activity reads it on
        // create.
        TestSupport.actAs(me);
        // the map's zoom cap, as the login hands it out
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit().putInt("gm_maxzoom", 18).commit();
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations().simulateLocation(fix(lat, lon));
        // Only create and start are run here; postCreate, resume and visible are left to the
        // caller, which is what lets a test hand the fragment a response before the map exists.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 2)).create().start();
        activity = controller.get();
        radar = (LaidarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return controller;
    }

    private void waitForMap() throws Exception {
        ((SupportMapFragment) radar.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        waitUntil("the map", () -> map != null);
    }

    private Marker marker(String title) {
        for (Marker m : map.getMarkers()) {
            // A null title matches only a marker with no title; in the first test that is the
            // marker that groups two members at one point.
            if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
                return m;
            }
        }
        // Null when no marker has that title, which tests use to show a member was left off the
        // map.
        return null;
    }

    private View view(int id) {
        // Needs the fragment's view to exist, so it only works after the activity has been
        // created.
        return radar.getView().findViewById(id);
    }

    /** The cells of the member strip. */
    private ViewGroup strip() {
        return (ViewGroup) ((ViewGroup) view(R.id.tablelayout)).getChildAt(0);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static String name(JSONObject account) throws Exception {
        return account.getJSONObject("user").getString("account_id");
    }

    /** The members the stand-in's radar gives that member around a point, by name. */
    public static JSONObject radarOf(JSONObject member, double lat, double lon, String name) throws Exception {
        // Queries the API directly as the given member, so its answer does not depend on the
        // screen; returns null when the name is absent, which lets waitUntil poll on it.
        JSONArray found = TestSupport.api("radar?client_token=" + member.getString("client_token") + "&lat=" + lat + "&lon=" + lon)
                .getJSONObject("info").getJSONArray("radarmembers");
        for (int i = 0; i < found.length(); i++) {
            if (found.getJSONObject(i).getString("account_id").equals(name)) {
                return found.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void showsNearbyMembersClusteredAndTheTappedOnes() throws Exception {
        JSONObject me = TestSupport.newAccount(0, 0, 0);
        // anna and pair share one point, so the map should show them as a single untitled marker
        // rather than two.
        JSONObject anna = TestSupport.newAccount(1, 61.20, -149.90);
        JSONObject pair = TestSupport.newAccount(2, 61.20, -149.90);
        JSONObject eva = TestSupport.newAccount(1, 61.60, -149.10);
        JSONObject far = TestSupport.newAccount(1, 64.84, -147.72);
        TestSupport.api("profile_update?step=3&client_token=" + anna.getString("client_token") + "&sDBO=1990-01-01");
        openRadar(me, 61.22, -149.85);

        // Three markers: the user, eva, and the grouped one for anna and pair; far, around 400 km
        // north, is out of range.
        waitUntil("the members", () -> map.getMarkers().size() == 3);
        assertEquals(new LatLng(61.22, -149.85), marker(name(me)).getPosition());
        assertEquals(new LatLng(61.60, -149.10), marker(name(eva)).getPosition());
        assertNull(marker(name(far)));
        // the fix went to the stand-in: the others' radar has the user there
        waitUntil("the location upload", () -> radarOf(far, 61.22, -149.85, name(me)) != null);

        // Tapping the grouped marker lists its two members in the strip, in the order checked
        // below.
        map.clickMarker(marker(null));
        assertEquals(View.VISIBLE, view(R.id.profileLayout).getVisibility());
        assertEquals(2, strip().getChildCount());
        assertEquals(name(anna), text(strip().getChildAt(0), R.id.account_id));
        assertEquals(name(pair), text(strip().getChildAt(1), R.id.account_id));
        // From 61.22, -149.85 to 61.20, -149.90 is about 2.2 km north-south and 2.7 km east-west,
        // near 3.5 km or 2.2 miles, shown as 2.
        assertEquals("2 " + activity.getString(R.string.miles), text(strip().getChildAt(0), R.id.how_far));
        // The age is the current year minus the birth year 1990 that profile_update set for anna,
        // with no allowance for the birthday.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(strip().getChildAt(0), R.id.age_female));

        // A tap on empty map hides the profile panel.
        map.clickMap(new LatLng(61.0, -149.0));
        assertEquals(View.GONE, view(R.id.profileLayout).getVisibility());

        map.clickMarker(marker(name(eva)));
        assertEquals(1, strip().getChildCount());
        strip().getChildAt(0).findViewById(R.id.gender).performClick();
        // Tapping the gender view of eva's cell opens her profile, carrying her db_id and
        // account_id as extras.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(eva.getJSONObject("user").getString("db_id"), profile.getStringExtra("db_id"));
        assertEquals(name(eva), profile.getStringExtra("account_id"));
    }

    @Test
    public void capsTheZoomRefreshesAroundTheNewCentreAndFindsTheUser() throws Exception {
        JSONObject me = TestSupport.newAccount(2, 0, 0);
        JSONObject near = TestSupport.newAccount(0, 21.30, -157.85);
        JSONObject away = TestSupport.newAccount(1, 19.70, -155.08);
        openRadar(me, 21.31, -157.86);
        waitUntil("the radar", () -> marker(name(near)) != null);
        assertNull(marker(name(away)));

        // Asking for zoom 21 must be pulled back to 18, the gm_maxzoom value that startRadar
        // stored.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.72, -155.10), 21));
        waitUntil("the zoom cap", () -> map.getCameraPosition().zoom == 18);
        // Once the camera has moved, the refresh button shows; pressing it loads members around
        // the new centre, where away lives, and hides the button again.
        assertEquals(View.VISIBLE, view(R.id.button_refresh).getVisibility());
        view(R.id.button_refresh).performClick();
        waitUntil("the members there", () -> marker(name(away)) != null);
        assertEquals(View.GONE, view(R.id.button_refresh).getVisibility());

        // The location button returns to the last fix at zoom 12 and opens the user's info window.
        view(R.id.mylocation).performClick();
        assertEquals(new LatLng(21.31, -157.86), map.getCameraPosition().target);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        assertTrue(marker(name(me)).isInfoWindowShown());
    }

    @Test
    public void aRadarAnswerBeforeTheMapIsReadyIsAskedAgainWithTheMap() throws Exception {
        JSONObject me = TestSupport.newAccount(0, 0, 0);
        JSONObject near = TestSupport.newAccount(1, 48.85, 2.35);
        ActivityController<MainActivity> controller = startRadar(me, 48.86, 2.34);
        // Hands the fragment a radar answer while its map is not yet ready; the members can only
        // show up if the fragment asks again once the map exists.
        radar.onResponse(TestSupport.api("radar?client_token=" + me.getString("client_token") + "&lat=48.86&lon=2.34"));
        controller.postCreate(null).resume().visible();
        waitForMap();
        waitUntil("the members", () -> marker(name(near)) != null);
    }

    @Test
    public void stripCellsWithOneAgeOrNoneAreDrawn() throws Exception {
        openRadar(TestSupport.newAccount(0, 0, 0), 10.0, 10.0);
        // Age strings with one value, none, or two values; the loop only has to draw the first
        // three cells without throwing.
        CustomAdapterCustomMarkerList strip = new CustomAdapterCustomMarkerList(activity, Arrays.asList(
                new CustomMarker(new LatLng(10, 10), "he", "", 0, "1", "[34]", "1", "0", "", ""),
                new CustomMarker(new LatLng(10, 10), "they", "", 2, "2", "[30]", "1", "0", "", ""),
                new CustomMarker(new LatLng(10, 10), "him", "", 0, "3", "[]", "1", "0", "", ""),
                new CustomMarker(new LatLng(10, 10), "she", "", 1, "4", "[31,0]", "1", "0", "", "")));
        for (int i = 0; i < 3; i++) {
            strip.getView(i, null, null);
        }
        // For "[31,0]" the cell shows the first value, 31, in the female age field.
        assertEquals("31", text(strip.getView(3, null, null), R.id.age_female));
    }

    @Test
    public void turningTheGpsOffShowsTheActivityLogAndLeavingStartsTheBackgroundUpdates() throws Exception {
        openRadar(TestSupport.newAccount(1, 0, 0), -33.90, 18.40);
        // Idling the main looper delivers the provider change before the checks run.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LogActivityFragment);
        assertEquals("Activity log", activity.getSupportActionBar().getTitle());
        // Menu item 3 is the activity log entry, checked along with the fragment swap and title.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(3).isChecked());
        boolean started = false;
        // Scans every started service, since others may have been started too.
        for (Intent service : shadowOf(activity).getAllStartedServices()) {
            started |= service.getComponent().getClassName().equals(LocationService.class.getName());
        }
        assertTrue(started);

        // with no position either, the radar opens on the activity log
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off and a stored position of "0", "0", the radar has nowhere to
        // start from.
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("lat", "0").putString("lon", "0").commit();
        // setup runs the whole lifecycle at once, unlike openRadar's two steps.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LogActivityFragment);
    }
}
