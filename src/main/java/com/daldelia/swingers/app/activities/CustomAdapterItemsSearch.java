/*
 * Lists search Items by their descriptions. Each getView inflates a new row. Selected items get a
 * visible check image and green text, and unselected ones keep the layout's defaults.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.models.Item.Item;

import java.util.List;

public class CustomAdapterItemsSearch extends BaseAdapter {

    private List<Item> result;
    private Context context;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;

    public CustomAdapterItemsSearch(Activity mainActivity, List<Item> prgmNameList) {

        result = prgmNameList;
        context = mainActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        RelativeLayout item;
        TextView option;
        ImageView selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so the selected look is never left over from
        // another item; this is why unselected items need no else branch.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.items_search, null);
        holder.item = (RelativeLayout) rowView.findViewById(R.id.item);
        holder.option = (TextView) rowView.findViewById(R.id.option);
        holder.selected = (ImageView) rowView.findViewById(R.id.selected);

        holder.option.setText(result.get(position).getDescription());

        // getIsSelected is read at bind time, so a change in selection shows only after the list
        // rebuilds its rows.
        if (result.get(position).getIsSelected()) {
            holder.selected.setVisibility(View.VISIBLE);
            holder.option.setTextColor(Color.parseColor("#00cc00"));
        }

        return rowView;
    }

}
