/*
 * Lets the user toggle languages from a fixed list of nine and sends the marked list back to the
 * caller. The list lives in a static field, so Language() builds it once and the selections carry
 * over when the screen is opened again; the static getter and setter let other code read or
 * replace it. Each tap flips an item's flag and restyles its row in place, and the up button
 * returns the list as the "LIST" extra with RESULT_OK.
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

public class LanguageSelectActivity extends AppCompatActivity {

    private ListView listView = null;
    /**
     * Shared by every instance of the screen; null means not yet built, which makes onCreate build
     * the default list.
     */
    private static ArrayList<Item> language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        // The up arrow leads to onSupportNavigateUp, which is where the result is sent back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listView);

        if(language == null){
            Language();
        }
        listView.setAdapter(new CustomAdapterItemsSearch(this, language));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tapped row is restyled directly rather than through the adapter; the same
                // item object is changed and stored back at its position.
                if (!language.get(position).getIsSelected()) {
                    Item item = language.get(position);
                    item.setIsSelected(true);
                    language.set(position, item);
                    // A selected row shows the "selected" view with green text, and a deselected
                    // row hides it and uses near-black text.
                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    TextView option = (TextView) view.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#00cc00"));
                } else {
                    Item item = language.get(position);
                    item.setIsSelected(false);
                    language.set(position, item);
                    view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                    TextView option = (TextView) view.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#010101"));
                }
            }
        });

    }

    public boolean onSupportNavigateUp() {
        Intent i = getIntent();
        // The shared list, with its current selections, goes back to the caller through the
        // original intent.
        i.putExtra("LIST", language);
        setResult(RESULT_OK, i);
        finish();
        return super.onSupportNavigateUp();
    }

    private void  Language()
    {
        // Ids run 1 to 9 in display order, and the names come from string resources in the locale
        // active when the list is first built.
        language = new ArrayList<>();
        language.add(new Item(1, getString(R.string.dutch) ));
        language.add(new Item(2, getString(R.string.german) ));
        language.add(new Item(3, getString(R.string.french) ));
        language.add(new Item(4, getString(R.string.spanish) ));
        language.add(new Item(5, getString(R.string.italian) ));
        language.add(new Item(6, getString(R.string.english) ));
        language.add(new Item(7, getString(R.string.portuguese) ));
        language.add(new Item(8, getString(R.string.norwegian) ));
        language.add(new Item(9, getString(R.string.turkish) ));
    }

    public static ArrayList<Item> getLanguage() {
        return language;
    }

    public static void setLanguage(ArrayList<Item> language) {
        LanguageSelectActivity.language = language;
    }

}
