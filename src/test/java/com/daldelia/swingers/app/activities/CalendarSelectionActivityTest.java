/*
 * Robolectric tests of Calendar_SelectionActivity in two modes. With no extra it collects several
 * days into a list and returns them under "DAYS" when navigating up. A FROM_KEY extra of 1 or 2
 * makes one accepted tap finish the screen with that day under "FROM" or "TO". The tests drive the
 * screen only through its month buttons and grid taps. day() builds dates relative to today in
 * MM/dd/yyyy, the form CustomAdapterCalendar.day_string holds, and tap() finds a cell by its index
 * in that list. CalendarCollection keeps picks in static fields, so they are cleared before each
 * test, and the default uncaught exception handler is put back after it.
 */
package com.daldelia.swingers.app.activities;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CalendarCollection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarSelectionActivityTest {

    /**
     * Captured before each test and restored after it, so a handler set while an activity runs
     * does not carry over into the next test.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void forgetEarlierPicks() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // These static fields outlive any activity instance; without resetting them, days picked
        // in one test would still count in the next.
        CalendarCollection.date_collection_arr = null;
        CalendarCollection.date_from = null;
        CalendarCollection.date_to = null;
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** A day counted from today, as the calendar writes it. */
    static String day(int fromToday) {
        // Calendar.add rolls month and year as needed, so day(-1) on the 1st of March gives the
        // last day of February; Locale.US keeps the digits ASCII under any default locale.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
    }

    /** Pages the calendar to the day's month with its buttons, then taps the day. */
    static void tap(Calendar_SelectionActivity calendar, String date) {
        // The date is MM/dd/yyyy: chars 0-1 are the 1-based month, hence the -1 to match
        // Calendar.MONTH, and chars 6 onward are the year.
        int month = Integer.parseInt(date.substring(0, 2)) - 1;
        int year = Integer.parseInt(date.substring(6));
        // Months are compared as year*12+month so the loop can step across year ends; e.g. from
        // December 2024 (24299) to February 2025 (24301) it clicks next twice, and each click is
        // expected to move cal_month by one month.
        while (calendar.cal_month.get(Calendar.YEAR) * 12 + calendar.cal_month.get(Calendar.MONTH) != year * 12 + month) {
            boolean later = calendar.cal_month.get(Calendar.YEAR) * 12 + calendar.cal_month.get(Calendar.MONTH) < year * 12 + month;
            calendar.findViewById(later ? R.id.Ib_next : R.id.ib_prev).performClick();
        }
        GridView grid = (GridView) calendar.findViewById(R.id.gv_calendar);
        // The shadow lays the adapter's items out as child views; without this the grid has no
        // children to click.
        shadowOf(grid).populateItems();
        // The day is found by string equality, so the date must match the adapter's format exactly
        // or indexOf gives -1.
        int position = CustomAdapterCalendar.day_string.indexOf(date);
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, position);
    }

    /**
     * Reads the serializable extra under key as a list of CalendarCollection and keeps each
     * entry's date string, in list order.
     */
    static List<String> picked(Intent result, String key) {
        List<String> dates = new ArrayList<String>();
        for (CalendarCollection day : (List<CalendarCollection>) result.getSerializableExtra(key)) {
            dates.add(day.date);
        }
        return dates;
    }

    @Test
    public void picksUpToFourDaysAcrossMonthsButNoPastDay() {
        Calendar_SelectionActivity calendar = Robolectric.setupActivity(Calendar_SelectionActivity.class);
        // Yesterday is tapped first; the final result leaves it out, so a past day is not
        // accepted.
        tap(calendar, day(-1));
        tap(calendar, day(0));
        // GregorianCalendar lets month 12 roll over, so December plus one formats as "01"; the
        // year 2000 only carries the month.
        String nextMonth = new SimpleDateFormat("MM", Locale.US).format(new GregorianCalendar(2000,
                Calendar.getInstance().get(Calendar.MONTH) + 1, 1).getTime());
        // When next month is January it belongs to next year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + (nextMonth.equals("01") ? 1 : 0));
        for (String d : new String[]{"15", "16", "17", "18"}) {
            tap(calendar, nextMonth + "/" + d + "/" + year);
        }
        ListView list = (ListView) calendar.findViewById(R.id.lv_android);
        // Today plus the 15th, 16th and 17th give four rows; neither yesterday nor the 18th was
        // added, which the final result also shows.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(((GridView) calendar.findViewById(R.id.gv_calendar)).getChildAt(
                CustomAdapterCalendar.day_string.indexOf(nextMonth + "/16/" + year)).isSelected());

        // a picked day is dropped again by a second tap
        tap(calendar, nextMonth + "/16/" + year);
        assertEquals(3, list.getCount());
        // Navigating up is expected to set RESULT_OK with the remaining days under "DAYS", in list
        // order.
        calendar.onSupportNavigateUp();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        assertEquals(Arrays.asList(day(0), nextMonth + "/15/" + year, nextMonth + "/17/" + year),
                picked(shadowOf(calendar).getResultIntent(), "DAYS"));
    }

    @Test
    public void refusesAToDayBeforeTheFromDay() {
        // Each activity gets its own copy of this intent, with FROM_KEY 1 for the start day or 2
        // for the end day.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Calendar_SelectionActivity.class);
        Calendar_SelectionActivity from = Robolectric.buildActivity(Calendar_SelectionActivity.class,
                new Intent(intent).putExtra("FROM_KEY", 1)).setup().get();
        tap(from, day(10));
        assertTrue(from.isFinishing());
        assertEquals(Arrays.asList(day(10)), picked(shadowOf(from).getResultIntent(), "FROM"));

        Calendar_SelectionActivity to = Robolectric.buildActivity(Calendar_SelectionActivity.class,
                new Intent(intent).putExtra("FROM_KEY", 2)).setup().get();
        // The to-screen gets no from day in its intent, yet day 9 must be refused because it comes
        // before the day 10 picked on the from-screen; day 12 is then accepted.
        tap(to, day(9));
        assertFalse(to.isFinishing());
        tap(to, day(12));
        assertTrue(to.isFinishing());
        assertEquals(Arrays.asList(day(12)), picked(shadowOf(to).getResultIntent(), "TO"));
    }

    @Test
    public void picksAFromDayAfterTheMultiDayPickerWasUsed() {
        // A multi-day picker is set up first and left open; a from-screen opened afterwards must
        // still finish on one tap.
        Robolectric.setupActivity(Calendar_SelectionActivity.class);
        Calendar_SelectionActivity from = Robolectric.buildActivity(Calendar_SelectionActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), Calendar_SelectionActivity.class).putExtra("FROM_KEY", 1)).setup().get();
        tap(from, day(10));
        assertTrue(from.isFinishing());
        assertEquals(Arrays.asList(day(10)), picked(shadowOf(from).getResultIntent(), "FROM"));
    }

    @Test
    public void pagesMonthByMonthFromTheLastDayOfAMonth() {
        Calendar_SelectionActivity calendar = Robolectric.setupActivity(Calendar_SelectionActivity.class);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        TextView month = (TextView) calendar.findViewById(R.id.tv_month);
        // cal_month is set to the 31st, a day February lacks, so paging forward from January 31 or
        // back from March 31 must still land on February rather than skipping a month.
        calendar.cal_month.set(year, Calendar.JANUARY, 31);
        calendar.findViewById(R.id.Ib_next).performClick();
        assertEquals("February " + year, month.getText().toString());
        calendar.cal_month.set(year, Calendar.MARCH, 31);
        calendar.findViewById(R.id.ib_prev).performClick();
        assertEquals("February " + year, month.getText().toString());
    }
}
