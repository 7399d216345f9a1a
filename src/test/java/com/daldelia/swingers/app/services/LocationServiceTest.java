/*
 * Robolectric tests of LocationService driven by fixes from the shadow LocationManager. One checks
 * through radarOf that a fix is recorded and that a later fix is not, once the gps switch on the
 * settings screen is clicked. The other checks that a fix arriving with every network disconnected
 * makes the service stop itself.
 */
package com.daldelia.swingers.app.services;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Switch;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.activities.MainActivity;
import com.daldelia.swingers.app.activities.SettingsFragmentTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static com.daldelia.swingers.app.activities.LaidarFragmentTest.fix;
import static com.daldelia.swingers.app.activities.LaidarFragmentTest.radarOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Before
    public void start() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
    }

    @Test
    public void sendsEachFixUntilGpsSharingIsTurnedOffInTheSettings() throws Exception {
        JSONObject me = TestSupport.newAccount(0, 0, 0);
        String name = me.getJSONObject("user").getString("account_id");
        JSONObject other = TestSupport.newAccount(1, 35.68, 139.69);
        MainActivity settings = SettingsFragmentTest.openSettings(me);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is created and started, with flags 0 and start id 1, only after GPS is
        // enabled on the shadow manager.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);

        gps.simulateLocation(fix(35.69, 139.70));
        // The check is repeated until radarOf gives a result at the first fix's coordinates,
        // because the send may finish after simulateLocation returns.
        waitUntil("the first fix at the stand-in", () -> radarOf(other, 35.69, 139.70, name) != null);

        ((Switch) settings.findViewById(R.id.gps_switch)).performClick();
        // This second fix comes after the switch is clicked, so the test expects it not to be
        // sent.
        gps.simulateLocation(fix(35.60, 139.80));
        // There is nothing to wait for here, so the loop idles the main looper 20 times with 50 ms
        // sleeps, about one second, to give any send of the second fix time to land.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The stored lat is still the first fix's 35.69, not the second fix's 35.60.
        assertEquals("35.69", radarOf(other, 35.69, 139.70, name).getString("lat"));
    }

    @Test
    public void aFixWhileOfflineStopsTheService() throws Exception {
        TestSupport.actAs(TestSupport.newAccount(0, 0, 0));
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        // Every network the ConnectivityManager lists is marked disconnected before the fix is
        // simulated.
        for (NetworkInfo network : ((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);       // offline
        }
        gps.simulateLocation(fix(35.69, 139.70));
        // Idling runs any work the fix posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
