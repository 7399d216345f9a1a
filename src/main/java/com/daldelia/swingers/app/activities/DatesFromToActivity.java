/*
 * Lets the user choose a "from" and a "to" date by launching Calendar_SelectionActivity with
 * request codes 1 and 2. The FROM_KEY extra tells that screen which end is being picked. The
 * chosen dates live in the static lists CalendarCollection.date_from and date_to, which this
 * screen reads in onStart to fill its two labels. Results coming back through onActivityResult
 * update the labels from the lists in the returned intent. Up navigation returns both static lists
 * to the caller as the FROM and TO extras.
 */
package com.daldelia.swingers.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.CalendarCollection;
import com.daldelia.swingers.app.helper.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class DatesFromToActivity extends AppCompatActivity {

    private RelativeLayout date_from,date_to;
    private TextView lbl_date_from,lbl_date_to;
    private List<CalendarCollection> calendarDays = new ArrayList<CalendarCollection>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Installs the handler for every thread in the process, not just this screen, and it is
        // replaced each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.dates_from_to_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        date_from = (RelativeLayout) findViewById(R.id.date_from);
        date_to = (RelativeLayout) findViewById(R.id.date_to);

        lbl_date_from = (TextView) findViewById(R.id.lbl_date_from);
        lbl_date_to = (TextView) findViewById(R.id.lbl_date_to);

        date_from.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                goCalendarDateFrom();

            }

        });

        date_to.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                goCalendarDateTo();

            }

        });

    }

    private void goCalendarDateFrom() {

        Intent intent = new Intent(getApplicationContext(), Calendar_SelectionActivity.class);
        intent.putExtra("FROM_KEY", 1);
        // Request code 1 is what onActivityResult matches to update the "from" label;
        // goCalendarDateTo uses 2 for the "to" label.
        startActivityForResult(intent,1);

    }

    private void goCalendarDateTo() {

        Intent intent = new Intent(getApplicationContext(), Calendar_SelectionActivity.class);
        intent.putExtra("FROM_KEY", 2);
        startActivityForResult(intent,2);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the first entry of each list is shown; a null or empty list leaves the label as it
        // was.
        if (CalendarCollection.date_from!= null) {
            if (CalendarCollection.date_from.size() > 0) lbl_date_from.setText(CalendarCollection.date_from.get(0).date);
        }

        if (CalendarCollection.date_to != null) {
            if (CalendarCollection.date_to.size() > 0) lbl_date_to.setText(CalendarCollection.date_to.get(0).date);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {

        Intent i = getIntent();
        // Returns the static lists rather than calendarDays, so the caller gets whatever the
        // calendar screen stored there, even if no result came back here.
        i.putExtra("FROM", CalendarCollection.date_from);
        i.putExtra("TO", CalendarCollection.date_to);
        setResult(RESULT_OK, i);
        finish();

        // finish() has already ended the activity, and the base call still runs for its default up
        // handling.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // data is only read when the result is RESULT_OK; a non-null list with no entries clears
        // the label, while a missing extra leaves it unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                calendarDays = (List<CalendarCollection>) data.getSerializableExtra("FROM");
                if (calendarDays != null) {
                    if (calendarDays.size() > 0)
                        lbl_date_from.setText(calendarDays.get(0).date);
                    else
                        lbl_date_from.setText("");
                }


            }
        }

        // A separate check rather than an else, handled the same way for the "to" date under the
        // TO key.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {

                calendarDays = (List<CalendarCollection>) data.getSerializableExtra("TO");
                if (calendarDays != null) {
                    if (calendarDays.size() > 0)
                        lbl_date_to.setText(calendarDays.get(0).date);
                    else
                        lbl_date_to.setText("");
                }


            }
        }


    }

}
