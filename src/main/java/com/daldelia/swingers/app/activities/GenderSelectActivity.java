/*
 * Shows the gender options as a tappable list where each tap toggles an item's selected flag and
 * restyles its row. The list lives in a static field built once, so ticks persist across launches
 * while the class stays loaded, and FilterFragment reads it through getGender. Leaving through up
 * navigation returns the list under 'LIST' with RESULT_OK.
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

public class GenderSelectActivity extends AppCompatActivity {

    private static ArrayList<Item> gender;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);

        // Built only when null, so earlier ticks are kept on later launches.
        if (gender == null) {

            Gender();

        }

        listView.setAdapter(new CustomAdapterItemsSearch(this, gender));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Toggles the flag and restyles the row in place: tick shown with highlight text
                // color when selected, hidden with dark text when not.
                if (!gender.get(position).getIsSelected()) {
                    Item item = gender.get(position);
                    item.setIsSelected(true);
                    gender.set(position, item);

                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);

                    TextView option = (TextView) view.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#00cc00"));
                } else {
                    Item item = gender.get(position);
                    item.setIsSelected(false);
                    gender.set(position, item);

                    view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);

                    TextView option = (TextView) view.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#010101"));
                }

            }
        });

    }

    @Override
    public boolean onSupportNavigateUp(){

        // The launching intent is reused as the result that carries the list.
        Intent output = getIntent();

        output.putExtra("LIST", gender);

        setResult(RESULT_OK, output);
        finish();

        return super.onSupportNavigateUp();
    }

    /**
     * These ids are what FilterFragment sends as the gender parameter: couples 2, females 1, males
     * 0.
     */
    private void Gender () {

        gender = new ArrayList<>();
        gender.add(new Item(2, getString(R.string.couples)));
        gender.add(new Item(1, getString(R.string.females)));
        gender.add(new Item(0, getString(R.string.males)));

    }

    public static ArrayList<Item> getGender() {
        return gender;
    }

    /**
     * Replaces the shared list that onCreate shows and getGender returns; setting null makes the
     * next onCreate rebuild the defaults.
     */
    public static void setGender(ArrayList<Item> gender) {
        GenderSelectActivity.gender = gender;
    }

}
