/*
 * Shows each CalendarCollection as one row by setting its date string on the row's TextView.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CalendarCollection;

import java.util.ArrayList;

/**
 * Lists the picked dates of Calendar_SelectionActivity, one "MM/dd/yyyy" per row.
 */
public class CustomAdapterListDates extends ArrayAdapter<CalendarCollection> {

    public CustomAdapterListDates(Context context, int resource, ArrayList<CalendarCollection> dates) {
        // R.id.date names the TextView inside the resource layout that ArrayAdapter fills in.
        super(context, resource, R.id.date, dates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter would show the item's toString(), so the row's text is replaced with the
        // CalendarCollection's date field.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).date);
        return row;
    }
}
