/*
 * Checks which drawer section MainActivity opens on and how it logs out. Setup logs in a new
 * account and stores index 3 in the app's preferences. With no INDEX extra, that stored index
 * decides the section; an INDEX extra overrides it. The logout test checks the app side (the next
 * screen, finishing, the cleared token) and the server side (the old token now answers 401).
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.helper.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;
    private String token;

    @Before
    public void loggedIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        JSONObject login = TestSupport.newAccount(0, 0, 0);
        token = login.getString("client_token");
        TestSupport.actAs(login);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE);
        // commit writes at once, not in the background as apply does, so the value is in place
        // before the activity reads it.
        prefs.edit().putInt(Utils.INDEX, 3).commit();
    }

    private NavigationView drawer(MainActivity activity) {
        return (NavigationView) activity.findViewById(R.id.nav_view);
    }

    @Test
    public void opensOnTheSectionAskedForElseOnTheFirstViewOfTheLogin() {
        // setupActivity starts with no INDEX extra, so the stored index 3 decides the checked
        // item.
        MainActivity fromLogin = Robolectric.setupActivity(MainActivity.class);
        assertTrue(drawer(fromLogin).getMenu().getItem(3).isChecked());

        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", 0);
        MainActivity inbox = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
        assertTrue(drawer(inbox).getMenu().getItem(0).isChecked());
    }

    @Test
    public void logsOutToTheLoginScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the logout item as if it were tapped in the drawer.
        drawer(activity).getMenu().performIdentifierAction(R.id.nav_logout, 0);

        // Logout waits for an answer, so the test polls until a screen is started.
        waitUntil("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(prefs.getString(Utils.CLIENT_TOKEN, null));
        // 401 for the old token shows the server ended the session, not only the app.
        assertEquals(401, TestSupport.status("logout?client_token=" + token));
    }
}
