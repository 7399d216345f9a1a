/*
 * Sets up the drawer and its toggle, then routes every section choice through
 * onNavigationItemSelected, including the first one made in onCreate. The chosen item swaps a
 * fragment into content_frame, opens the travel calendar activity, or starts logout. Replies to
 * the logout call arrive at OnResponseLogout and OnResponseErrorLogout. A reply that passes
 * utils.checkErrorMessages stops MessengerService, runs utils.checkLocal and finishes the
 * activity.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.LogoutHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.services.MessengerService;

import org.json.JSONObject;

/**
 * The hub after login and sign-up: a drawer of the app's sections, each shown in content_frame.
 * It opens on the section at extra INDEX, else at the first_view the login handed out, and starts
 * the messenger connection (MessengerService) for the logged-in member.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private Utils utils = new Utils();
    private SharedPreferences sharedpreferences;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedpreferences = getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE);
        // The messenger service starts each time this activity is created and is stopped only by a
        // successful logout here.
        startService(new Intent(this, MessengerService.class));

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState runs after the listener is added so the home indicator matches the drawer's
        // open or closed state from the start.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // An "INDEX" extra of 3 opens the fourth menu item. Without the extra, the index saved
        // under Utils.INDEX is used, and without that, the first item.
        int index = getIntent().getIntExtra("INDEX", sharedpreferences.getInt(Utils.INDEX, 0));
        // setChecked returns the same MenuItem, so the first section goes through the same handler
        // as a tap in the drawer.
        onNavigationItemSelected(navigationView.getMenu().getItem(index).setChecked(true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // fragment stays null for travel calendar and logout, which leave content_frame and the
        // title unchanged.
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.nav_inbox:
                fragment = new InboxFragment();
                break;
            case R.id.nav_messenger:
                fragment = new MessengerFragment();
                break;
            case R.id.nav_hidden_chats:
                fragment = new MessengerCloseFragment();
                break;
            case R.id.nav_blocked_chats:
                fragment = new MessengerRejectFragment();
                break;
            case R.id.nav_approved_pictures:
                fragment = new ApprovedPicturesFragment();
                break;
            case R.id.nav_pending_pictures:
                fragment = new PendingPicturesFragment();
                break;
            case R.id.nav_speed_dating:
                fragment = new SpeedDatingHomeFragment();
                break;
            case R.id.nav_travel_calendar:
                startActivity(new Intent(this, TravelCalendarListActivity.class));
                break;
            case R.id.nav_activity_log:
                fragment = new LogActivityFragment();
                break;
            case R.id.nav_online:
                fragment = new OnlineFragment();
                break;
            case R.id.nav_latest_members:
                fragment = new LatestMembersFragment();
                break;
            case R.id.nav_viewed_profile:
                fragment = new ViewedProfileFragment();
                break;
            case R.id.nav_search:
                fragment = new FilterFragment();
                break;
            case R.id.nav_radar:
                fragment = new LaidarFragment();
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                break;
            case R.id.nav_logout:
                // The token is null if none was stored under Utils.CLIENT_TOKEN.
                new LogoutHelper(this, getApplicationContext()).logout(sharedpreferences.getString(Utils.CLIENT_TOKEN, null));
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            getSupportActionBar().setTitle(item.getTitle());
        }
        drawer.closeDrawer(GravityCompat.START);
        // NavigationView shows the item as selected only when true is returned, so travel calendar
        // and logout never stay highlighted.
        return fragment != null;
    }

    public void OnResponseLogout(JSONObject response) {
        try {
            // Nothing is stopped or closed unless checkErrorMessages accepts the response.
            if (utils.checkErrorMessages(this, response)) {
                stopService(new Intent(this, MessengerService.class));
                utils.checkLocal(this);
                finish();
            }
        } catch (Exception ex) {
            // Any failure is logged both to logcat and through LoggerApiHelper instead of crashing
            // the activity.
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex, this);
        }
    }

    public void OnResponseErrorLogout(VolleyError error) {
        // A network failure on logout only shows the generic error toast, and the user stays
        // logged in here.
        utils.showToastMessage(this, R.string.app_error);
    }
}
