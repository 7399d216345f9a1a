/*
 * Shows a multi-select list of fetish options backed by a static list that outlives any one
 * instance of the screen. It works the same way as the ethnicity picker. On first use the defaults
 * are built, unless setFetish has already supplied a list. Each tap flips the item's selected flag
 * and restyles only the tapped row. Up navigation returns the complete list as the LIST extra for
 * the caller to read the flags from.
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

public class FetishesSelectActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Static, so choices survive closing and reopening the screen within the same process and are
     * shared by all instances; it is null until Fetish() or setFetish fills it.
     */
    private static ArrayList<Item> fetish = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView=(ListView) findViewById(R.id.listView);

        if (fetish == null) Fetish(); // Default if never loaded.. Takes care of null.

        // The adapter shares this list object, so flag changes made in the click handler are the
        // ones it uses whenever it draws rows again.
        listView.setAdapter(new CustomAdapterItemsSearch(this, fetish));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                // The flag is flipped on the existing Item; set() puts the same object back, so
                // positions keep matching the adapter's rows.
                if (fetish.get(position).getIsSelected() == false){
                    Item i = fetish.get(position);
                    i.setIsSelected(true);
                    fetish.set(position, i);
                    // Only the tapped view is updated directly, without notifying the adapter: a
                    // visible marker and green text mean selected, a hidden marker and near-black
                    // text mean not selected.
                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    TextView txtView = (TextView) view.findViewById(R.id.option);
                    txtView.setTextColor(Color.parseColor("#00cc00"));
                } else {
                    Item i = fetish.get(position);
                    i.setIsSelected(false);
                    fetish.set(position, i);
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
        // Every item is returned, not just the selected ones, so the receiver must check
        // isSelected on each.
        i.putExtra("LIST", fetish);
        setResult(RESULT_OK, i);

        finish();
        return super.onSupportNavigateUp();
    }


    /**
     * Builds the default entries with ids 1 to 17 in display order, with labels from string
     * resources, each starting unselected.
     */
    private void Fetish() {

        fetish = new ArrayList<Item>();
        fetish.add(new Item(1, getString(R.string.bondage_dicipline)));
        fetish.add(new Item(2, getString(R.string.candle_wax)));
        fetish.add(new Item(3, getString(R.string.cyber_sex)));
        fetish.add(new Item(4, getString(R.string.dp)));
        fetish.add(new Item(5, getString(R.string.erotic_email_or_pictures)));
        fetish.add(new Item(6, getString(R.string.fetish_various)));
        fetish.add(new Item(7, getString(R.string.phone_sex)));
        fetish.add(new Item(8, getString(R.string.porn)));
        fetish.add(new Item(9, getString(R.string.role_playing)));
        fetish.add(new Item(10, getString(R.string.rubber_latex)));
        fetish.add(new Item(11, getString(R.string.s_m)));
        fetish.add(new Item(12, getString(R.string.toys_play)));
        fetish.add(new Item(13, getString(R.string.underwear)));
        fetish.add(new Item(14, getString(R.string.videos)));
        fetish.add(new Item(15, getString(R.string.water_sports)));
        fetish.add(new Item(16, getString(R.string.web_cams)));
        fetish.add(new Item(17, getString(R.string.xxx_anything_goes)));

    }

    /**
     * Returns the live static list, possibly null, so changes made through it show up in this
     * screen.
     */
    public static ArrayList<Item> getFetish() {
        return fetish;
    }

    /**
     * Replacing the list before the screen opens makes onCreate show it instead of the defaults;
     * passing null makes the next onCreate rebuild them.
     */
    public static void setFetish(ArrayList<Item> fetish) {
        FetishesSelectActivity.fetish = fetish;
    }
}
