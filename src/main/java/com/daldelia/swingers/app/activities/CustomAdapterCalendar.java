package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CalendarCollection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The month grid of Calendar_SelectionActivity: whole weeks from Sunday that cover the month, so
 * the first row may start with days of the previous month and the last row end with days of the
 * next one. Days in the selected list are highlighted.
 */
public class CustomAdapterCalendar extends BaseAdapter {

    /**
     * Same teal as setSelected uses, so a highlight from a tap matches one rebuilt by getView.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#80cbc4");

    /**
     * One "MM/dd/yyyy" per grid cell, in grid order.
     */
    public static List<String> day_string;

    private Context context;
    private GregorianCalendar month;
    private ArrayList<CalendarCollection> selected;
    /**
     * Locale.US keeps the digits ASCII, which getView's split and parseInt rely on, and the
     * strings equal CalendarCollection.date.
     */
    private DateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    public CustomAdapterCalendar(Context context, GregorianCalendar month, ArrayList<CalendarCollection> selected) {
        this.context = context;
        this.month = month;
        this.selected = selected;
        refreshDays();
    }

    public int getCount() {
        return day_string.size();
    }

    public Object getItem(int position) {
        return day_string.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.calendar_day, parent, false));
        String[] date = day_string.get(position).split("/");
        // date[1] is the day of month; parseInt drops the leading zero, so "03/05/2024" shows 5.
        cell.setText(String.valueOf(Integer.parseInt(date[1])));
        // Days of the neighbouring months are grey.
        cell.setTextColor(Integer.parseInt(date[0]) == month.get(GregorianCalendar.MONTH) + 1
                ? Color.parseColor("#212121") : Color.parseColor("#9e9e9e"));
        boolean isSelected = false;
        // Matches exact "MM/dd/yyyy" strings, so selected dates need the same zero-padding to be
        // highlighted.
        for (CalendarCollection item : selected) {
            isSelected |= item.date.equals(day_string.get(position));
        }
        cell.setSelected(isSelected);
        cell.setBackgroundColor(isSelected ? SELECTED_COLOR : Color.TRANSPARENT);
        return cell;
    }

    /**
     * Toggles the highlight of a day's cell.
     */
    public void setSelected(View view, int position) {
        // Changes only the view; the selected list is untouched, so the next getView for this cell
        // goes by the list again.
        view.setSelected(!view.isSelected());
        view.setBackgroundColor(view.isSelected() ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    /**
     * The date a cell stands for, as the picker keeps it: "MM/dd/yyyy".
     */
    public String getPositionList(String date, Activity activity) {
        return date;
    }

    /**
     * Rebuilds day_string for the month the calendar shows now.
     */
    public void refreshDays() {
        // day_string is static, so every instance shows the month of the latest refreshDays.
        day_string = new ArrayList<String>();
        // Works on a copy so moving back to the grid's first Sunday leaves month as it is.
        GregorianCalendar day = (GregorianCalendar) month.clone();
        day.set(GregorianCalendar.DAY_OF_MONTH, 1);
        // Sunday gives 0 and Saturday 6: the number of previous-month days in the first row.
        int leading = day.get(GregorianCalendar.DAY_OF_WEEK) - GregorianCalendar.SUNDAY;
        // Rounds up to whole weeks: a month starting on Wednesday (3) with 31 days gives (3 + 31 +
        // 6) / 7 * 7 = 35 cells.
        int cells = (leading + day.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) + 6) / 7 * 7;
        // Can cross into the previous month or year; the calendar handles the carry.
        day.add(GregorianCalendar.DAY_OF_MONTH, -leading);
        for (int i = 0; i < cells; i++) {
            day_string.add(df.format(day.getTime()));
            day.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }
    }
}
