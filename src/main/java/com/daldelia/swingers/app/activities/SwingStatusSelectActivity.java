/*
 * Lets the user toggle a fixed set of swing status options and hands the whole list back to the
 * caller when navigating up. The options live in a static list, built once from string resources
 * and reused by every later instance, so selections persist between visits while the process
 * lives. The static getter and setter let other code read or replace that list. Each tap flips the
 * item's selected flag and restyles the tapped row directly.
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

/**
 * Seleccion de item
 */
public class SwingStatusSelectActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Shared by all instances; it is only rebuilt when null, so a list set through setSwingStatus
     * is shown as given.
     */
    private static ArrayList<Item> swingStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView=(ListView)findViewById(R.id.listView);

        if(swingStatus==null){
            SwingStatus();
        }
        listView.setAdapter(new CustomAdapterItemsSearch(this, swingStatus));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long id) {
                // The row view is restyled in place, green with the check mark shown when selected
                // and near-black with it hidden when cleared, instead of reloading the adapter.
                if(!swingStatus.get(position).getIsSelected()) {
                    Item item=swingStatus.get(position);
                    item.setIsSelected(true);
                    swingStatus.set(position,item);

                    v.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    TextView option=(TextView)v.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#00cc00"));
                }else{
                    Item item=swingStatus.get(position);
                    item.setIsSelected(false);
                    swingStatus.set(position,item);

                    v.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                    TextView option=(TextView)v.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#010101"));
                }
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        Intent i = getIntent();
        // The list with its selection flags goes on the intent as "LIST" with RESULT_OK; leaving
        // with the back button skips this.
        i.putExtra("LIST", swingStatus);
        setResult(RESULT_OK, i);
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Display order is the order added here, not the id order; each id stays paired with its own
     * string resource.
     */
    private void SwingStatus() {
        swingStatus = new ArrayList<Item>();
        swingStatus.add(new Item(1, getString(R.string.sdc_swingst1)));
        swingStatus.add(new Item(10, getString(R.string.sdc_swingst10)));
        swingStatus.add(new Item(7, getString(R.string.sdc_swingst7)));
        swingStatus.add(new Item(2, getString(R.string.sdc_swingst2)));
        swingStatus.add(new Item(6, getString(R.string.sdc_swingst6)));
        swingStatus.add(new Item(3, getString(R.string.sdc_swingst3)));
        swingStatus.add(new Item(13,getString(R.string.sdc_swingst13)));
        swingStatus.add(new Item(4, getString(R.string.sdc_swingst4)));
        swingStatus.add(new Item(5, getString(R.string.sdc_swingst5)));
        swingStatus.add(new Item(8, getString(R.string.sdc_swingst8)));
        swingStatus.add(new Item(9, getString(R.string.sdc_swingst9)));
        swingStatus.add(new Item(11, getString(R.string.sdc_swingst11)));
        swingStatus.add(new Item(12, getString(R.string.sdc_swingst12)));
    }

    public static ArrayList<Item> getSwingStatus() {
        return swingStatus;
    }

    public static void setSwingStatus(ArrayList<Item> swingStatus) {
        SwingStatusSelectActivity.swingStatus=swingStatus;
    }
}
