/*
 * Covers the travel calendar under Robolectric: paging and refresh of the member's trips, how rows
 * and the member's own trip card are drawn, adding a trip through the create form and its pickers,
 * deleting from a row, and failures that must not leave the loading bar up. logIn gives each test
 * a fresh account and clears the static calendar selection. It also saves the uncaught-exception
 * handler, which restoreHandler puts back. addTrip creates trips through TestSupport.api.
 * openTrips opens the list from MainActivity and waits until it has either an adapter or the
 * no-results view.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.helper.CalendarCollection;
import com.daldelia.swingers.app.models.Map.CustomMarker;
import com.daldelia.swingers.app.models.TravelCalendar.TravelList;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static com.daldelia.swingers.app.activities.CalendarSelectionActivityTest.day;
import static com.daldelia.swingers.app.activities.CalendarSelectionActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelCalendarTest {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private String token;

    @Before
    public void logIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The calendar selection is static, so it is cleared before any picker reads it.
        CalendarCollection.date_collection_arr = null;
        JSONObject info = TestSupport.newAccount(1, 40.0, -74.0);
        token = info.getString("client_token");
        TestSupport.actAs(info);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Opens the travel calendar from the drawer and waits for the first answer. */
    private TravelCalendarListActivity openTrips() throws Exception {
        // This drawer entry starts TravelCalendarListActivity, and the intent it queues is used to
        // build the list screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 9)).setup().get();
        TravelCalendarListActivity trips = Robolectric.buildActivity(TravelCalendarListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Either outcome ends the wait: an adapter when there are trips, or the no-results view
        // when there are none.
        waitUntil("the trips", () -> list(trips).getAdapter() != null
                || trips.findViewById(R.id.not_results).getVisibility() == View.VISIBLE);
        return trips;
    }

    private static ListView list(Activity trips) {
        // The trip list uses the same view id as the speed-dating list.
        return (ListView) trips.findViewById(R.id.listViewSpeedDatingHome);
    }

    private void addTrip(int fromToday, String details) throws Exception {
        // Each trip is placed at latitude 40.5 and runs from day(fromToday) to day(fromToday + 2),
        // so addTrip(1, ...) spans day(1) to day(3).
        TestSupport.api("travel_calendar_add?client_token=" + token + "&lat=40.5&lon=-74&city=Newark&state=NJ&country=US"
                + "&date_from=" + day(fromToday) + "&date_to=" + day(fromToday + 2) + "&travel_descr=" + details);
    }

    /** Scrolls to the last row, which loads the next page, and gives the number of rows. */
    private static int scrolledToEnd(ListView list) {
        // Selecting the last row is what pulls in the next page; the count read right after may
        // not include it yet, so callers poll.
        list.setSelection(list.getCount() - 1);
        return list.getCount();
    }


    @Test
    public void listsMyTripsPageByPageAndOnRefresh() throws Exception {
        // A birth date is set through profile_update so the rows have an age to show.
        TestSupport.api("profile_update?step=3&client_token=" + token + "&sDBO=1990-05-01");
        for (int i = 1; i <= 11; i++) {
            addTrip(i, "trip" + i);
        }
        TravelCalendarListActivity trips = openTrips();
        ListView list = list(trips);
        // With eleven trips, the count reaches 11 only after scrolling has loaded the rows beyond
        // the first batch.
        waitUntil("the second page", () -> scrolledToEnd(list) == 11);

        // Going back to the top and idling draws the first row before it is read.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View trip = TestSupport.rowPage(list, 0, 0);
        assertEquals(day(1) + " to " + day(3), ((TextView) trip.findViewById(R.id.days_speedDating)).getText().toString());
        // The trip at latitude 40.5 is half a degree from the account's 40.0, about 34.5 miles,
        // shown as 35 miles.
        assertEquals("35 miles", ((TextView) trip.findViewById(R.id.howFar_speedDating)).getText().toString());
        // The age is the full years from that birth date to today; the expected text joins the
        // details, the age and the place with newlines.
        int age = Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears();
        assertEquals("trip1\nAge: " + age + "\nLocation Newark, NJ, US",
                ((TextView) trip.findViewById(R.id.expandable_text)).getText().toString());

        addTrip(20, "later");
        // A trip far ahead is added, then the list is refreshed directly; the five-second idle
        // runs any delayed work the refresh posts.
        trips.refreshContent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("the refreshed list", () -> scrolledToEnd(list) == 12);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedCallsStopTheSpinner() throws Exception {
        addTrip(2, "kept");
        TravelCalendarListActivity trips = openTrips();
        // With the stored token made stale, both the delete and the later refresh are expected to
        // fail on the server.
        trips.getSharedPreferences("myprefs", 0).edit().putString("client_token", "stale").commit();
        TestSupport.rowPage(list(trips), 0, 1).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitForAnswers();
        // After each failed call the loading bar must be hidden, not left showing.
        assertNotEquals(View.VISIBLE, trips.findViewById(R.id.loading_template).getVisibility());
        trips.refreshContent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitForAnswers();
        assertNotEquals(View.VISIBLE, trips.findViewById(R.id.loading_template).getVisibility());
    }

    @Test
    public void aRowOrMyTripWithOneAgeIsDrawn() throws Exception {
        TravelCalendarListActivity trips = openTrips();
        // Two rows are built straight from CustomMarker values, each with a one-element age list,
        // and neither shows anything in the male age field.
        CustomAdapterCustomMarkerTravelCalendarList rows = new CustomAdapterCustomMarkerTravelCalendarList(trips, Arrays.asList(
                new CustomMarker(new LatLng(40, -74), "him", "", 0, "1", "[34]", "3", "0", "", ""),
                new CustomMarker(new LatLng(40, -74), "them", "", 2, "2", "[30]", "3", "0", "", "")));
        assertEquals("", ((TextView) rows.getView(0, null, list(trips)).findViewById(R.id.age_male)).getText().toString());
        assertEquals("", ((TextView) rows.getView(1, null, list(trips)).findViewById(R.id.age_male)).getText().toString());

        // my own trip's card, as a man with one age
        trips.getSharedPreferences("myprefs", 0).edit().putInt("gender", 0).commit();
        // instantiateItem on a throwaway ViewPager returns the card view, whose text puts the
        // single age 34 on the Age line.
        View trip = (View) new TravelCalendarPagerAdapter(trips, Arrays.asList(new TravelList(1, -74, "Newark",
                Arrays.asList(34), 3, "away", "", 40))).instantiateItem(new ViewPager(trips), 0);
        assertEquals("away\nAge: 34\nLocation Newark", ((TextView) trip.findViewById(R.id.expandable_text)).getText().toString());
    }

    @Test
    public void addsATripWithItsPlaceAndDates() throws Exception {
        TravelCalendarListActivity trips = openTrips();
        // A new account has no trips, so the no-results message shows first.
        assertEquals(trips.getString(R.string.app_noresults), ((TextView) trips.findViewById(R.id.not_results)).getText().toString());
        // The create item opens the form for a result, so the list screen learns when it comes
        // back.
        shadowOf(trips).clickMenuItem(R.id.item_create_speed_dating);
        Intent createIntent = shadowOf(trips).getNextStartedActivityForResult().intent;
        CreateTravelCalendarActivity create = Robolectric.buildActivity(CreateTravelCalendarActivity.class, createIntent).setup().get();

        create.findViewById(R.id.map).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("CITY", "Boston").putExtra("STATE", "MA").putExtra("COUNTRY", "US")
                        .putExtra("LATITUDE", "42.36").putExtra("LONGITUDE", "-71.06")
                        .putExtra("LOCATION", "Boston, MA, US").putExtra("POSTALCODE", ""));
        // The date picker opens twice: pass 0 taps day(3) for the start and pass 1 taps day(6) for
        // the end, and each calendar's result goes back to the form with its own code and data.
        for (int end = 0; end < 2; end++) {
            create.findViewById(end == 0 ? R.id.date_from : R.id.date_to).performClick();
            Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
            Calendar_SelectionActivity calendar = Robolectric.buildActivity(Calendar_SelectionActivity.class, pick).setup().get();
            tap(calendar, day(end == 0 ? 3 : 6));
            shadowOf(create).receiveResult(pick, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        }
        assertEquals(day(6), ((TextView) create.findViewById(R.id.lbl_date_to)).getText().toString());
        EditText text = (EditText) create.findViewById(R.id.personal_text);
        text.setText("Conference & sights");
        ViewGroup form = (ViewGroup) text.getParent();
        // The submit control is the last child of the personal text's parent.
        form.getChildAt(form.getChildCount() - 1).performClick();
        waitUntil("the new trip", create::isFinishing);
        assertEquals("Your trip is added.", ShadowToast.getTextOfLatestToast());

        // Handing the form's result to the list screen makes it load again, and it should then
        // hold one trip.
        shadowOf(trips).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitUntil("the trip in the list", () -> list(trips).getAdapter() != null && list(trips).getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        View trip = TestSupport.rowPage(list(trips), 0, 0);
        assertEquals(day(3) + " to " + day(6), ((TextView) trip.findViewById(R.id.days_speedDating)).getText().toString());
        // No birth date is set in this test, and the card shows Age: 0.
        assertEquals("Conference & sights\nAge: 0\nLocation Boston, MA, US",
                ((TextView) trip.findViewById(R.id.expandable_text)).getText().toString());
    }

    @Test
    public void deletesATripFromItsRow() throws Exception {
        addTrip(2, "gone");
        addTrip(4, "kept");
        TravelCalendarListActivity trips = openTrips();
        ListView list = list(trips);
        // The view rowPage gives for row 0, page 1 holds the delete button; deleting the first
        // trip leaves only the one starting day(4).
        TestSupport.rowPage(list, 0, 1).findViewById(R.id.btn_delete).performClick();
        waitUntil("the list without the trip", () -> list.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day(4) + " to " + day(6),
                ((TextView) TestSupport.rowPage(list, 0, 0).findViewById(R.id.days_speedDating)).getText().toString());
        // The server agrees that one trip remains.
        assertEquals(1, TestSupport.api("travel_calendar_list?client_token=" + token)
                .getJSONObject("info").getJSONArray("travel_list").length());
    }

    @Test
    public void aTripDeletedElsewhereIsRefusedAndTheListStaysUsable() throws Exception {
        addTrip(2, "twice");
        TravelCalendarListActivity trips = openTrips();
        int id = TestSupport.api("travel_calendar_list?client_token=" + token).getJSONObject("info")
                .getJSONArray("travel_list").getJSONObject(0).getInt("travel_id");
        // The trip is removed through the API first, so the row's delete button asks for a trip
        // the server no longer has.
        TestSupport.api("travel_calendar_del?client_token=" + token + "&travelID=" + id);
        TestSupport.rowPage(list(trips), 0, 1).findViewById(R.id.btn_delete).performClick();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This trip is not in your calendar.", ShadowToast.getTextOfLatestToast());
        // The refusal toast shows, and the loading bar is hidden again.
        assertNotEquals(View.VISIBLE, trips.findViewById(R.id.loading_template).getVisibility());
    }
}
