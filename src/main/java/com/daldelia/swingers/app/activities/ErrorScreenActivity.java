/*
 * Shows an error text, passed in the "error" extra, in an editable box. The user can copy that
 * text to the clipboard or close the app. Google Analytics is told when the screen starts and
 * stops.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.daldelia.swingers.app.R;

public class ErrorScreenActivity extends Activity{


    private Button copyBtn,close;
    private EditText editText;
    private ClipboardManager clipboard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error_screen);

        copyBtn = (Button) findViewById(R.id.btn_copy);
        editText = (EditText) findViewById(R.id.editText);
        close = (Button)findViewById(R.id.btn_close);
        Intent itent = getIntent();
        // A missing extra yields null, which shows as an empty box.
        editText.setText(itent.getStringExtra("error"));

        // Gets a handle to the clipboard service.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        copyBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("error",editText.getText());
                clipboard.setPrimaryClip(clip);
            }

        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ends the whole process with status 0, not just this screen, so no lifecycle
                // callbacks such as onStop run afterwards.
                System.exit(0);
            }

        });

    }

    /**
     * Google Analytics report started
     */
    @Override
    public void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    /**
     * Google Analytics report stopped
     */
    @Override
    public void onStop() {
        super.onStop();

        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

}
