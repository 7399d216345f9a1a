/*
 * Robolectric tests of MainActivity's search screen, opened with the INDEX extra set to 7, that
 * create members at set distances north of a random spot and check which names the results grid
 * shows. Each test draws its own location so members made by other tests fall outside the searched
 * distance, and clears the select lists' static choices before signing in. choose drives a select
 * list the way a user would and hands its result back to MainActivity; results waits for the
 * grid's adapter and reads the names from it.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** A place of this test's own, far from other tests' members. */
    private final double lat = 20 + Math.random() * 40;
    /**
     * Latitude falls in 20 to 60 and longitude in 0 to 100; JUnit makes a new instance per test,
     * so each test draws a fresh spot.
     */
    private final double lon = Math.random() * 100;
    private MainActivity activity;

    @Before
    public void openTheSearchForm() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        // the select lists keep their choices in static fields
        GenderSelectActivity.setGender(null);
        LanguageSelectActivity.setLanguage(null);
        SwingStatusSelectActivity.setSwingStatus(null);
        LookingForSelectActivity.setLookingFor(null);
        EthnicsSelectActivity.setEthnics(null);
        FetishesSelectActivity.setFetish(null);
        TestSupport.actAs(TestSupport.newAccount(0, lat, lon));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", 7);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs the pending main-thread work so the form's views exist before the tests look
        // them up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theFilterFormFindsOnlyTheMembersThatMatch() throws Exception {
        // anna and pair are the expected matches; pair has second h-prefixed fields with age 45
        // and smoking 1 yet is still expected, so those fields alone do not exclude it. Each
        // member below fails one criterion, as marked.
        String anna = member(1, 2, "&sDBO=" + born(30) + "&sSmoke=0&languages=6");
        String pair = member(2, 4, "&sDBO=" + born(28) + "&hDBO=" + born(45) + "&sSmoke=0&hSmoke=1&languages=2,6");
        member(1, 3, "&sDBO=" + born(50) + "&sSmoke=0&languages=6");                   // too old
        member(0, 3, "&hDBO=" + born(30) + "&hSmoke=0&languages=6");                   // a man
        member(1, 3, "&sDBO=" + born(30) + "&sSmoke=1&languages=6");                   // smokes
        member(1, 3, "&sDBO=" + born(30) + "&sSmoke=0&languages=1");                   // no English
        member(1, 300, "&sDBO=" + born(30) + "&sSmoke=0&languages=6");                 // too far

        choose(R.id.gender, "Female", "Couple");
        choose(R.id.language, "English");
        ((RangeBar) activity.findViewById(R.id.f_age)).setRangePinsByIndices(7, 17);
        assertEquals("25", ((TextView) activity.findViewById(R.id.f_min_age)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.search_distance)).setProgress(50);
        assertEquals("50 km", ((TextView) activity.findViewById(R.id.lbl_search_distance)).getText().toString());
        ((Spinner) activity.findViewById(R.id.f_smokes)).setSelection(2);           // No
        shadowOf(activity).clickMenuItem(R.id.action_search);

        // assertEquals on lists is order-sensitive, so anna must be listed before pair.
        assertEquals(Arrays.asList(anna, pair), results());
    }

    @Test
    public void aCriterionTickedBeforeIsSentFromAReopenedForm() throws Exception {
        // Empty profile strings leave the gender argument as the only difference between the two
        // members.
        String anna = member(1, 2, "");
        member(0, 2, "");
        choose(R.id.gender, "Female");

        // the user leaves and opens the search again from the drawer: the tick is still shown
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // Selecting the drawer's search entry opens the form again; gender_selected being visible
        // shows the static choice survived.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_search));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gender_selected).getVisibility());
        ((SeekBar) activity.findViewById(R.id.search_distance)).setProgress(50);
        shadowOf(activity).clickMenuItem(R.id.action_search);

        assertEquals(Arrays.asList(anna), results());
    }

    @Test
    public void aMemberNameFromTheActionBarFindsThatMember() throws Exception {
        String name = member(2, 500, "");
        // The SearchView sits in the action bar, outside the form's layout, so the whole window's
        // view tree is searched.
        SearchView searchView = find((ViewGroup) activity.getWindow().getDecorView());
        // Passing true submits the query at once, as pressing search would.
        searchView.setQuery(name, true);

        List<String> found = results();
        assertTrue(found.contains(name));
        // Other members whose names contain the query may be listed too, but every listed name
        // must contain it.
        for (String other : found) {
            assertTrue(other.contains(name));
        }
    }

    /** A member km to the north of here with these profile fields; returns its name. */
    private String member(int gender, double km, String profile) throws Exception {
        // Dividing by 111.2 km per degree turns distance into a latitude offset: 300 km is about
        // 2.70 degrees north, with longitude unchanged.
        JSONObject info = TestSupport.newAccount(gender, lat + km / 111.2, lon);
        // profile is appended straight after the token, so it must be empty or start with "&".
        TestSupport.api("profile_update?step=3&client_token=" + info.getString("client_token") + profile);
        return info.getJSONObject("user").getString("account_id");
    }

    private static String born(int age) {
        // Always 1 January, so the exact age depends on today's date: in year Y, born(30) gives
        // (Y-30)-01-01.
        return (Calendar.getInstance().get(Calendar.YEAR) - age) + "-01-01";
    }

    /** Taps a row of the form, ticks options in the list it opens and goes Up, back to the form. */
    private void choose(int row, String... options) throws Exception {
        activity.findViewById(row).performClick();
        // Rows open their list with startActivityForResult; the recorded request gives both the
        // class to build and the intent to build it with.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity select = Robolectric.buildActivity(type, request.intent).setup().get();
        AbsListView list = (AbsListView) select.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Each row view is made afresh from the adapter rather than taken from the screen, so rows
        // off screen are found too; matching is on the exact option text.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            if (Arrays.asList(options).contains(((TextView) item.findViewById(R.id.option)).getText().toString())) {
                // performItemClick goes through the list's item click listener, as a tap would,
                // with the position also passed as the id.
                list.performItemClick(item, i, i);
            }
        }
        // Up closes the list and sets its result; receiveResult then hands the code and intent to
        // MainActivity so its result handler sees the ticks.
        shadowOf(select).clickMenuItem(android.R.id.home);
        shadowOf(activity).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** The names SearchFragment shows, once its answer is in. */
    private List<String> results() throws Exception {
        // The grid and its adapter must both exist before any names can be read.
        waitUntil("the search results", () -> activity.findViewById(R.id.gridview) != null
                && ((AbsListView) activity.findViewById(R.id.gridview)).getAdapter() != null);
        CustomAdapterMembers adapter = (CustomAdapterMembers) ((AbsListView) activity.findViewById(R.id.gridview)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItemAccount_ID(i));
        }
        return names;
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView found, or null; a
     * subtree that holds one is walked a second time to return it.
     */
    private static SearchView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SearchView) {
                return (SearchView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }
}
