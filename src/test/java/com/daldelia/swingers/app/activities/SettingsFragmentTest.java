/*
 * Checks the settings screen inside MainActivity under Robolectric against the server reached
 * through TestSupport.api. The tests cover three things: stored switches are read on opening, each
 * tap is written back, and an error answer still clears the loading bar. Each test runs
 * TestSupport's setup in start() and signs in as a fresh account before building the activity.
 * openSettings treats the gps_settings key appearing in shared preferences as the sign that the
 * settings answer has been handled.
 */
package com.daldelia.swingers.app.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.helper.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Before
    public void start() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
    }

    /** Opens the settings from the drawer's index, signed in as that member, once the switches have loaded. */
    public static MainActivity openSettings(JSONObject me) throws Exception {
        TestSupport.actAs(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 14)).setup().get();
        // Waiting on the preference key rather than on a view keeps the switches' checked states
        // from being read before the answer arrives.
        waitUntil("the settings", () -> activity.getSharedPreferences(Utils.MyPREFERENCES, 0).contains("gps_settings"));
        return activity;
    }

    @Test
    public void loadsTheSwitchesAndStoresEachChange() throws Exception {
        JSONObject me = TestSupport.newAccount(1, 0, 0);
        String token = me.getString("client_token");
        // Turning messenger off on the server before opening makes it the one switch expected
        // unchecked, while mail and gps stay checked.
        TestSupport.api("settings_update?client_token=" + token + "&cmd=messenger&active=0");
        MainActivity activity = openSettings(me);
        Switch mail = (Switch) activity.findViewById(R.id.mail_switch);
        Switch messenger = (Switch) activity.findViewById(R.id.messenger_switch);
        Switch gps = (Switch) activity.findViewById(R.id.gps_switch);
        assertTrue(mail.isChecked());
        assertFalse(messenger.isChecked());
        assertTrue(gps.isChecked());

        // Each click flips one switch, so the server should end up holding the opposite of what
        // was loaded: email 1 to 0, messenger 0 to 1, gps 1 to 0, which the poll below checks.
        mail.performClick();
        messenger.performClick();
        gps.performClick();
        waitUntil("the stored settings", () -> {
            JSONObject info = TestSupport.api("settings?client_token=" + token).getJSONObject("info");
            return info.getInt("push_email") == 0 && info.getInt("push_messenger") == 1 && info.getInt("gps") == 0;
        });
        // The gps choice is also kept locally under gps_settings, as the string "0" after the
        // flip.
        assertEquals("0", activity.getSharedPreferences(Utils.MyPREFERENCES, 0).getString("gps_settings", null));
    }

    @Test
    public void anAnswerWithAnErrorHidesTheLoadingBar() throws Exception {
        TestSupport.actAs(TestSupport.newAccount(1, 0, 0));
        // Only create() and start() run here, so the loading bar is still showing when the error
        // answer is passed in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 14)).create().start();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_template).getVisibility());
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A hand-built answer carrying code 403 goes straight to the fragment's response handler,
        // ahead of any real answer.
        settings.onResponse(new JSONObject("{\"info\":{\"code\":403,\"message\":\"Not now.\"}}"));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.loading_template).getVisibility());
        // Finishing the lifecycle and waiting for the preference key lets the request begun at
        // creation complete before the test ends.
        controller.postCreate(null).resume().visible();
        waitUntil("the settings", () -> activity.getSharedPreferences(Utils.MyPREFERENCES, 0).contains("gps_settings"));
    }
}
