/*
 * Presents a fixed list of "looking for" choices as a toggleable ListView and hands their selected
 * state back to the caller. The list lives in a static field, so LookingFor builds it only the
 * first time it is found null, and later openings in the same process show the earlier selections.
 * Taps flip each Item's selected flag and restyle the tapped row in place. Navigating up puts the
 * whole list into the launching intent as the "LIST" extra with RESULT_OK. The static getter and
 * setter read or replace that same shared list.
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.models.Item.Item;

import java.util.ArrayList;

public class SearchingForSelectActivity extends AppCompatActivity {

    /**
     * Shared by every instance and kept for the life of the process; null until the first onCreate
     * or a setLookingFor call.
     */
    private static ArrayList<Item> lookingFor;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listView);
        // Skipped when the list already exists, which keeps earlier selections instead of
        // rebuilding every entry unselected.
        if(lookingFor == null){//Inicializa o array - LookingFor - com os values
            LookingFor();
        }
        listView.setAdapter(new CustomAdapterItemsSearch(this, lookingFor));//Carrega a lista
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Se ainda não selected altera para selected
                if(!lookingFor.get(position).getIsSelected()){
                    // Only the tapped row view is restyled here; the adapter is not asked to
                    // redraw, so the marker and text color change on that one row.
                    Item i = lookingFor.get(position);
                    i.setIsSelected(true);
                    lookingFor.set(position,i);
                    view.findViewById(R.id.selected).setVisibility(View.VISIBLE);
                    TextView option = view.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#00cc00"));
                }else{//Altera para not selected
                    Item i = lookingFor.get(position);
                    i.setIsSelected(false);
                    lookingFor.set(position,i);
                    view.findViewById(R.id.selected).setVisibility(View.INVISIBLE);
                    TextView option = view.findViewById(R.id.option);
                    option.setTextColor(Color.parseColor("#010101"));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onSupportNavigateUp(){
        //Retorna os dados da lista selecionada
        Intent intent = getIntent();
        // The intent that started this activity is reused as the result, so the caller receives
        // the full list, selected and unselected entries alike, under "LIST".
        intent.putExtra("LIST",lookingFor);
        setResult(RESULT_OK,intent);
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Entries are added in display order, not id order: the first row carries id 3 and the last
     * carries id 12, so a row's position does not equal its id.
     */
    private void LookingFor(){
        lookingFor = new ArrayList<>();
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
        SearchingForSelectActivity.lookingFor = lookingFor;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
