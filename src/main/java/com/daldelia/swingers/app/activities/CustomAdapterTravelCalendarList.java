/*
 * Backs the travel calendar list, where each row is a ViewPager holding a trip and an options copy
 * of it. Row views are recycled through a holder kept in the view tag. Each bind builds a new
 * TravelCalendarPagerAdapter from the owning TravelCalendarListActivity and the two-entry list.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.TravelCalendar.TravelList;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterTravelCalendarList extends BaseAdapter {

    public class Holder {
        ViewPager viewPager;
    }

    private List<TravelList> result;
    private Context context;
    private static LayoutInflater inflater = null;
    private Utils utils = new Utils();
    private TravelCalendarListActivity activity;

    /**
     * The activity serves both as the inflater's context and as the owner passed to every page
     * adapter.
     */
    public CustomAdapterTravelCalendarList(TravelCalendarListActivity activity, List<TravelList> travelLists) {
        result = travelLists;
        context = activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    public int getCount() {
        return result.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final TravelList travelList = result.get(position);

        Holder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.travel_calendar_row_list, null);
            holder = new Holder();
            holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);

            convertView.setTag(holder);
        } else {

            holder = (Holder) convertView.getTag();
        }

        // Each row pages between the trip itself and a copy showing its options
        travelList.setIsOptions(false);
        // The copy is built from id, longitude, location, age, distance, travel details, date
        // range and latitude; the constructor takes longitude second and latitude last.
        final TravelList travelListTemp = new TravelList(travelList.getId(), travelList.getLon(), travelList.getLocation(),
                travelList.getAge(), travelList.getHow_far(), travelList.getTravel_details(),
                travelList.getDate_range(), travelList.getLat());
        travelListTemp.setIsOptions(true);

        // Trip first, options copy second, giving the pager its two pages.
        List<TravelList> itemRow = new ArrayList<>();
        itemRow.add(travelList);
        itemRow.add(travelListTemp);

        // Replacing the adapter on every bind makes a recycled row show the current trip.
        final TravelCalendarPagerAdapter itemsAdapter = new TravelCalendarPagerAdapter(activity, itemRow);
        holder.viewPager.setAdapter(itemsAdapter);

        return convertView;
    }
}
