/*
 * Exercises the speed-dating section under Robolectric: the home list with paging and refresh,
 * signing up through the create form and its pickers, cancelling from the options menu, answers
 * that come back after the screen is gone, and a refused form. Each test gets a fresh account and
 * signs in as it. It also clears the static calendar and looking-for selections, which outlive
 * activities. The default uncaught-exception handler is saved before each test and put back after
 * it. openSection builds MainActivity on the section and waits for its adapter and pending
 * answers. otherSignsUp adds other members straight through TestSupport.api, and indexOf finds a
 * row by its account ID.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.helper.CalendarCollection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static com.daldelia.swingers.app.activities.CalendarSelectionActivityTest.day;
import static com.daldelia.swingers.app.activities.CalendarSelectionActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedDatingTest {

    /**
     * Saved in logIn and restored in restoreHandler, so a handler installed during one test does
     * not carry into the next.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set by openSection; later steps drive its lifecycle and its options menu through it.
     */
    private ActivityController<MainActivity> main;
    /**
     * This member's own account ID, used to find their row.
     */
    private String me;
    private String token;

    @Before
    public void logIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // These selections are static and survive between tests, so both are cleared before any
        // screen reads them.
        CalendarCollection.date_collection_arr = null;
        SearchingForSelectActivity.setLookingFor(null);
        JSONObject info = TestSupport.newAccount(1, 40.0, -74.0);
        me = info.getJSONObject("user").getString("account_id");
        token = info.getString("client_token");
        TestSupport.actAs(info);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Opens the speed-dating section from the drawer and waits for its list. */
    private ListView openSection() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 8)).setup();
        ListView list = (ListView) main.get().findViewById(R.id.listViewSpeedDatingHome);
        waitUntil("the speed-dating list", () -> list.getAdapter() != null);
        // the section loads as it is created and again as it starts: both answers are in
        TestSupport.waitForAnswers();
        return list;
    }

    private static int indexOf(ListView list, String account) {
        // Linear search over the adapter; it returns -1 when no row carries the account, which
        // lists treats as absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CustomAdapterSpeedDatingHome) list.getAdapter()).getItemAccount_ID(i).equals(account)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean lists(ListView list, String account) {
        return indexOf(list, account) >= 0;
    }

    /** Another member signs up for a day with a text. */
    private static String otherSignsUp(String text) throws Exception {
        // Each call makes a fresh account and signs it up through the API at latitude 40.5 for
        // day(3) with the given text; only the new account ID is returned.
        JSONObject other = TestSupport.newAccount(0, 40.5, -74.0);
        TestSupport.api("speeddating_signup?client_token=" + other.getString("client_token")
                + "&lat=40.5&lon=-74.0&can_entertain=0&searching_for=1&days=" + day(3) + "&personal_text=" + text);
        return other.getJSONObject("user").getString("account_id");
    }

    @Test
    public void listsTheMembersSignedUpPageByPageAndOnRefresh() throws Exception {
        String first = otherSignsUp("first");
        // Ten more sign-ups make eleven other members, so more than ten rows must be listed once
        // every page is in.
        for (int i = 0; i < 10; i++) {
            otherSignsUp("later");
        }
        ListView list = openSection();
        // Each poll scrolls to the last row, which is meant to pull in the next page, until the
        // first sign-up is among the rows.
        waitUntil("the later pages", () -> {
            list.setSelection(list.getCount() - 1);
            return lists(list, first);
        });
        assertTrue(list.getAdapter().getCount() > 10);

        View row = list.getAdapter().getView(indexOf(list, first), null, list);
        // The personal text is the first line of the expandable text; more lines may follow it.
        assertEquals("first", ((TextView) row.findViewById(R.id.expandable_text)).getText().toString().split("\n")[0]);
        assertEquals(day(3), ((TextView) row.findViewById(R.id.days_speedDating)).getText().toString());
        // Latitude 40.5 for the sign-up and the 40.0 given to newAccount in logIn are half a
        // degree apart, about 34.5 miles, and the row is expected to show 35 miles.
        assertEquals("35 miles", ((TextView) row.findViewById(R.id.howFar_speedDating)).getText().toString());

        String newcomer = otherSignsUp("new");
        SpeedDatingHomeFragment fragment = (SpeedDatingHomeFragment) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // refreshContent is called directly; moving the looper five seconds ahead lets any delayed
        // work it posts run before the newcomer is polled for.
        fragment.refreshContent();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("the newcomer", () -> lists(list, newcomer));
    }

    @Test
    public void signsUpAndShowsTheEntryInTheList() throws Exception {
        ListView list = openSection();
        assertFalse(lists(list, me));
        // The menu item starts the create form, and the intent MainActivity queued is used to
        // build it.
        shadowOf(main.get()).clickMenuItem(R.id.item_open_speed_dating);
        CreateSpeedDatingActivity create = Robolectric.buildActivity(CreateSpeedDatingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();

        create.findViewById(R.id.map).performClick();
        Intent map = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen's answer is supplied directly: Newark's place extras and coordinates
        // 40.7, -74.2.
        shadowOf(create).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("CITY", "Newark")
                .putExtra("STATE", "NJ").putExtra("COUNTRY", "US").putExtra("LATITUDE", "40.7")
                .putExtra("LONGITUDE", "-74.2").putExtra("LOCATION", "Newark, NJ, US").putExtra("POSTALCODE", ""));
        assertEquals("Newark, NJ, US", ((TextView) create.findViewById(R.id.location)).getText().toString());

        create.findViewById(R.id.calendar).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        Calendar_SelectionActivity calendar = Robolectric.buildActivity(Calendar_SelectionActivity.class, pick).setup().get();
        // Two days are tapped, and navigating up returns them as the calendar's result.
        tap(calendar, day(1));
        tap(calendar, day(2));
        calendar.onSupportNavigateUp();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        assertEquals(View.VISIBLE, create.findViewById(R.id.days_selected).getVisibility());

        create.findViewById(R.id.looking_for).performClick();
        Intent choose = shadowOf(create).getNextStartedActivityForResult().intent;
        SearchingForSelectActivity searching = Robolectric.buildActivity(SearchingForSelectActivity.class, choose).setup().get();
        ListView options = (ListView) searching.findViewById(R.id.listView);
        // Options 0 and 3 are ticked; the row text later lists sdc_swingst1 and sdc_swingst2 under
        // the searching_for heading.
        shadowOf(options).performItemClick(0);
        shadowOf(options).performItemClick(3);
        searching.onSupportNavigateUp();
        shadowOf(create).receiveResult(choose, Activity.RESULT_OK, shadowOf(searching).getResultIntent());

        EditText text = (EditText) create.findViewById(R.id.personal_text);
        text.setText("Fun & games");
        ViewGroup form = (ViewGroup) text.getParent();
        // The submit control is reached as the last child of the personal text's parent rather
        // than by an id.
        form.getChildAt(form.getChildCount() - 1).performClick();
        waitUntil("the sign-up", create::isFinishing);
        assertEquals("You are signed up for speed dating.", ShadowToast.getTextOfLatestToast());

        // The section loads again as it starts, so cycling MainActivity through a restart brings
        // in the new entry.
        main.pause().stop().restart().start().resume();
        waitUntil("my entry", () -> lists(list, me));
        View row = list.getAdapter().getView(indexOf(list, me), null, list);
        assertEquals(day(1) + ", " + day(2), ((TextView) row.findViewById(R.id.days_speedDating)).getText().toString());
        // Taking this account at 40.0, -74.0: 40.7, -74.2 lies about 48.3 miles north and 10.5
        // miles west, roughly 49.4 miles, shown as 49 miles.
        assertEquals("49 miles", ((TextView) row.findViewById(R.id.howFar_speedDating)).getText().toString());
        // Expected layout: the personal text, a blank line, the searching_for heading, a blank
        // line, then one line per ticked option.
        assertEquals("Fun & games\n\n" + create.getString(R.string.searching_for) + "\n\n" + create.getString(R.string.sdc_swingst1)
                + "\n" + create.getString(R.string.sdc_swingst2), ((TextView) row.findViewById(R.id.expandable_text)).getText().toString());
        assertTrue(shadowOf(main.get()).getOptionsMenu().findItem(R.id.item_delete_speed_dating).isVisible());

        // ... and on my profile's speed-dating details
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("account_id", me)).setup().get();
        // The profile's speed-dating icon shows once the profile has loaded; tapping it opens a
        // dialog whose message must include both days and the text.
        waitUntil("my profile", () -> profile.findViewById(R.id.speedDating_image).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.speedDating_image).performClick();
        android.support.v7.app.AlertDialog details = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains(day(1) + ", " + day(2)) && shown.contains("Fun & games"));
    }

    @Test
    public void cancelsMySignUpFromTheMenu() throws Exception {
        // The entry is made on the server, with can_entertain=1 and an empty searching_for, before
        // the section opens.
        TestSupport.api("speeddating_signup?client_token=" + token
                + "&lat=40&lon=-74&can_entertain=1&searching_for=&days=" + day(5) + "&personal_text=me");
        ListView list = openSection();
        waitUntil("my entry", () -> lists(list, me));
        assertTrue(shadowOf(main.get()).getOptionsMenu().findItem(R.id.item_delete_speed_dating).isVisible());

        shadowOf(main.get()).clickMenuItem(R.id.item_delete_speed_dating);
        waitUntil("the list without me", () -> !lists(list, me));
        assertEquals("Your speed-dating sign-up is cancelled.", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main.get()).getOptionsMenu().findItem(R.id.item_delete_speed_dating).isVisible());
        // The server agrees: active is 0 after the cancel.
        assertEquals(0, TestSupport.api("speeddating?client_token=" + token).getJSONObject("info").getInt("active"));
    }

    @Test
    public void answersThatFailAfterTheSectionIsLeftAreDropped() throws Exception {
        TestSupport.api("speeddating_signup?client_token=" + token
                + "&lat=40&lon=-74&can_entertain=1&searching_for=&days=" + day(5) + "&personal_text=me");
        openSection();
        // a cancel is asked for, another with a stale token, the list again as the section starts,
        // then the screen closes before the answers
        shadowOf(main.get()).clickMenuItem(R.id.item_delete_speed_dating);
        main.get().getSharedPreferences("myprefs", 0).edit().putString("client_token", "stale").commit();
        shadowOf(main.get()).clickMenuItem(R.id.item_delete_speed_dating);
        // The restart asks for the list again, and the stop and destroy follow at once, so every
        // answer lands after the screen is gone; the test asserts nothing and only needs those
        // answers handled without a failure reaching it.
        main.pause().stop().restart().start().stop().destroy();
        TestSupport.waitForAnswers();
    }

    @Test
    public void aSignUpWithoutDaysIsRefusedAndTheFormStays() throws Exception {
        // Built on its own with setupActivity, without going through MainActivity.
        CreateSpeedDatingActivity create = Robolectric.setupActivity(CreateSpeedDatingActivity.class);
        create.findViewById(R.id.map).performClick();
        // A location with empty names but real coordinates is handed back, and no days are picked
        // before submitting.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("CITY", "").putExtra("STATE", "").putExtra("COUNTRY", "").putExtra("LATITUDE", "40.7")
                .putExtra("LONGITUDE", "-74.2").putExtra("LOCATION", ""));
        ViewGroup form = (ViewGroup) create.findViewById(R.id.personal_text).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please pick one to four days.", ShadowToast.getTextOfLatestToast());
        // After the refusal the form stays open, so nothing entered is lost.
        assertFalse(create.isFinishing());
    }
}
