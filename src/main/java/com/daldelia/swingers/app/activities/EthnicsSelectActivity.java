/*
 * Shows a multi-select list of ethnicities backed by a static list that outlives any one instance
 * of the screen. The list is built with defaults the first time it is needed unless setEthnics has
 * supplied one. Each tap flips the item's selected flag and restyles the tapped row directly. Up
 * navigation hands the whole list back as the LIST extra, selected and unselected items alike, so
 * the caller must filter by isSelected.
 */
package com.daldelia.swingers.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.models.Item.Item;

import java.util.ArrayList;

public class EthnicsSelectActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Static, so selections persist while the process lives and are shared by every instance; it
     * is null until Ethnics() or setEthnics fills it.
     */
    private static ArrayList<Item> ethnics = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView=(ListView) findViewById(R.id.listView);

        if (ethnics == null) Ethnics(); // Default if never loaded.. Takes care of null.


        // The adapter is given this same list object, so the selection flags it draws come
        // straight from the static list.
        listView.setAdapter(new CustomAdapterItemsSearch(this, ethnics));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                // The toggle mutates the Item in place; set() stores the same object back, so the
                // list's size and order never change.
                if (ethnics.get(position).getIsSelected() == false){
                    Item i = ethnics.get(position);
                    i.setIsSelected(true);
                    ethnics.set(position, i);
                    // The adapter is not notified, so only this row's view is restyled: green text
                    // with the marker shown when selected, near-black text with the marker hidden
                    // otherwise.
                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    TextView txtView = (TextView) view.findViewById(R.id.option);
                    txtView.setTextColor(Color.parseColor("#00cc00"));
                } else {
                    Item i = ethnics.get(position);
                    i.setIsSelected(false);
                    ethnics.set(position, i);
                    view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                    TextView txtView = (TextView) view.findViewById(R.id.option);
                    txtView.setTextColor(Color.parseColor("#010101"));
                }

            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        Intent i = getIntent();
        // The full list goes back, including the items the user left unselected.
        i.putExtra("LIST", ethnics);
        setResult(RESULT_OK, i);

        finish();
        return super.onSupportNavigateUp();
    }


    /**
     * Builds the default entries with ids 1 to 9 in display order, with labels taken from string
     * resources in the current locale, all starting unselected.
     */
    private void Ethnics() {

        ethnics = new ArrayList<Item>();
        ethnics.add(new Item(1, getString(R.string.caucasian)));
        ethnics.add(new Item(2, getString(R.string.hispanic_latin)));
        ethnics.add(new Item(3, getString(R.string.asian)));
        ethnics.add(new Item(4, getString(R.string.african_black)));
        ethnics.add(new Item(5, getString(R.string.indian)));
        ethnics.add(new Item(6, getString(R.string.arabian)));
        ethnics.add(new Item(7, getString(R.string.middle_eastern)));
        ethnics.add(new Item(8, getString(R.string.jewish)));
        ethnics.add(new Item(9, getString(R.string.other)));

    }

    public static ArrayList<Item> getEthnics() {
        return ethnics;
    }

    /**
     * Setting a list before the screen opens makes onCreate use it and skip the defaults, which is
     * how earlier selections can be restored.
     */
    public static void setEthnics(ArrayList<Item> ethnics) {
        EthnicsSelectActivity.ethnics = ethnics;
    }
}
