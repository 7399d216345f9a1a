/*
 * Shows a list of swinger-status options for multi-select and returns the whole list to the
 * caller. The list lives in a static field, so selections carry over to later openings of the
 * screen within the same process, and it is built from string resources only when that field is
 * null. Each tap flips an item's selected flag and updates its row's mark and text color. Up
 * navigation puts the list in the starting intent under "LIST" and returns RESULT_OK. The static
 * getter and setter let other code read or replace the same list.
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

public class LookingForSelectActivity extends AppCompatActivity {

    private static ArrayList<Item> lookingFor;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);

        // Building the list only when it is null keeps earlier selections; passing null to
        // setLookingFor forces a fresh list.
        if(lookingFor == null){
            LookingFor();
        }

        listView.setAdapter(new CustomAdapterItemsSearch(this, lookingFor));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The same Item object is changed and stored back at its index, so the static list
                // and the row view stay in step.
                if(!lookingFor.get(position).getIsSelected()){
                    Item i  = lookingFor.get(position);
                    i.setIsSelected(true);
                    lookingFor.set(position, i);
                    view.findViewById(R.id.selected).setVisibility(view.VISIBLE);
                    TextView t = (TextView)view.findViewById(R.id.option);
                    t.setTextColor(Color.parseColor("#00cc00"));
                }else{
                    Item i  = lookingFor.get(position);
                    i.setIsSelected(false);
                    lookingFor.set(position, i);
                    view.findViewById(R.id.selected).setVisibility(view.INVISIBLE);
                    TextView t = (TextView)view.findViewById(R.id.option);
                    t.setTextColor(Color.parseColor("#010101"));

                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The intent that started this screen is reused as the result data, carrying the full list
        // with both selected and unselected items.
        Intent i = getIntent();
        // Send back the updated list
        i.putExtra("LIST", lookingFor);
        setResult(RESULT_OK, i);
        // Finishes before calling the superclass, so the result is set and the screen closes
        // whatever that call returns.
        finish();
        return super.onSupportNavigateUp();
    }

    private void LookingFor() {

        // Rows appear in the order they are added; the numeric ids are not in display order, so
        // readers must match items by id, not by position.
        lookingFor      = new ArrayList<Item>();
        lookingFor.add(new Item(3, getString(R.string.sdc_swingst1)));
        lookingFor.add(new Item(5, getString(R.string.sdc_swingst10)));
        lookingFor.add(new Item(4, getString(R.string.sdc_swingst7)));
        lookingFor.add(new Item(1, getString(R.string.sdc_swingst2)));
        lookingFor.add(new Item(2, getString(R.string.sdc_swingst6)));
        lookingFor.add(new Item(6, getString(R.string.sdc_swingst3)));
        lookingFor.add(new Item(13, getString(R.string.sdc_swingst13)));
        lookingFor.add(new Item(7, getString(R.string.sdc_swingst4)));
        lookingFor.add(new Item(8, getString(R.string.sdc_swingst5)));
        lookingFor.add(new Item(9, getString(R.string.sdc_swingst8)));
        lookingFor.add(new Item(10, getString(R.string.sdc_swingst9)));
        lookingFor.add(new Item(11, getString(R.string.sdc_swingst11)));
        lookingFor.add(new Item(12, getString(R.string.sdc_swingst12)));

    }

    public static ArrayList<Item> getLookingFor() {
        return lookingFor;
    }

    public static void setLookingFor(ArrayList<Item> lookingFor) {
        LookingForSelectActivity.lookingFor = lookingFor;
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

}
