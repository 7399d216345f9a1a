/*
 * Lets the user reply to, forward or write a mail about a MailBox passed in the Intent, then posts
 * the text to the API's mailbox_write endpoint. onCreate reads the "ACTION" extra to set the title
 * and whether the forward-target spinner is shown, fills the recipient and subject from the
 * MailBox, and shows the original mail in a WebView loaded from mailbox_read. The send button
 * calls sendMail, whose Volley request reports back to onResponse or onErrorResponse on this same
 * object. The mailBox field is shared state: onItemSelected rewrites its recipient and DB_ID
 * before sendMail reads them.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.ExceptionHandler;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Inbox.MailBox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteMailActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener, AdapterView.OnItemSelectedListener{

    private String TAG = WriteMailActivity.class.getSimpleName();
    private Utils utils = new Utils();
    private SharedPreferences sharedpreferences;
    /**
     * Set once in onCreate from the Intent; forwarding then changes its account and DB_ID in
     * place, so sendMail uses the last spinner choice.
     */
    private MailBox mailBox;
    private EditText message;
    private WebView webView;
    private ImageView spinner_img;
    private Spinner spinner;
    private TextView mailTo, loading_text;
    private TextView subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the handler for every thread in the process each time this screen is created,
        // not just for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_write_mail);
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        final View mView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(mView);
        actionBar.setDisplayShowCustomEnabled(true);


        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMail();
            }
        });

        TextView title = (TextView) mView.findViewById(R.id.title_bar);
        mailTo = (TextView) findViewById(R.id.mail_to);
        subject = (EditText) findViewById(R.id.subject);
        webView = (WebView) findViewById(R.id.webview);
        message = (EditText) findViewById(R.id.message);
        loading_text = (TextView) findViewById(R.id.loading);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner_img = (ImageView) findViewById(R.id.spinner_img);
        spinner_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick opens the dropdown directly, so tapping the image acts like tapping
                // the spinner.
                spinner.performClick();
                spinner.setVisibility(View.VISIBLE);
            }
        });
        spinner.setOnItemSelectedListener(this);
        int action;
        MailBox mailBoxParam;

        // get any arguments passed to the activity
        final Intent intent = getIntent();

        // A missing or null extra leaves mailBoxParam null, which makes the screen close further
        // down.
        if (intent.getSerializableExtra("mail_box") != null)
            mailBoxParam = (MailBox)intent.getSerializableExtra("mail_box");
        else
            mailBoxParam = null;

        // With no "ACTION" extra the default 0 selects reply mode; values other than 0, 1 or 2
        // match no case, leaving the layout's title and spinner visibility as they are.
        action = intent.getIntExtra("ACTION",0);

        switch (action) {
            case 0:
                title.setText(getString(R.string.reply));
                spinner.setVisibility(View.GONE);
                spinner_img.setVisibility(View.GONE);
                break;
            case 1:
                title.setText(getString(R.string.forward));
                spinner.setVisibility(View.VISIBLE);
                spinner_img.setVisibility(View.VISIBLE);
                // The forward_array labels must match the keys in buildAccounts exactly, because
                // onItemSelected uses the label as the lookup key.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.forward_array, R.layout.spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                break;
            case 2:
                title.setText(R.string.new_mail);
                spinner.setVisibility(View.GONE);
                spinner_img.setVisibility(View.GONE);
                break;
        }

        if (mailBoxParam != null)
            mailBox = mailBoxParam;
        else {
            // The return is needed because every later step dereferences mailBox; the title and
            // spinner have already been set by this point.
            finish();
            return;
        }

        mailTo.setText(mailBox.getAccount_id());
        subject.setText(mailBox.getSubject());
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {
            // Returning true keeps link taps inside the loaded mail from navigating the WebView
            // away.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // Consume the event to prevent default handling
            }

            public void onPageStarted(WebView view, String url, Bitmap icon) {
                // Page has started loading, let's show our loading indicator
                utils.showProgressBar(WriteMailActivity.this);
            }

            public void onPageFinished(WebView view, String url) {
                // Page has finished loading, hide our loading indicator
                utils.hideProgressBar(WriteMailActivity.this);
            }

        };

        webView.setWebViewClient(webViewClient);
        webView.setVerticalScrollBarEnabled(true);
        final StringBuilder urlBuilder = new StringBuilder();
        // The token from the preferences and the mail id go in the query string, so the page shows
        // the mail being answered or forwarded.
        urlBuilder.append(getString(R.string.api_url))
                .append("mailbox_read?")
                .append("client_token=")
                .append(sharedpreferences.getString("client_token", null))
                .append("&MailID=")
                .append(mailBox.getMail_id());
        webView.loadUrl(urlBuilder.toString());
    }

    public void sendMail() {
        // Only an empty message is rejected; a message of spaces passes this check and is sent.
        if (message.getText().toString().equals("")) {
            utils.showToastMessage(this, R.string.app_type_message);
        } else {
            loading_text.setText(getString(R.string.app_sending));
            utils.showProgressBar(this);
            ServiceController serviceController = new ServiceController();
            HashMap<String, String> header = new HashMap<>();
            // The same fields go both in params and in the query string below, so the server gets
            // them either way.
            Map<String, String> params = new HashMap<>();
            params.put("client_token", sharedpreferences.getString("client_token", null));
            params.put("DB_ID", "" + mailBox.getDb_id());
            params.put("subject", subject.getText().toString());
            params.put("message", message.getText().toString());
            StringBuilder url = new StringBuilder();
            try {
                // URLEncoder uses form encoding, so a subject "Hi there & bye" becomes
                // "Hi+there+%26+bye" and the ampersand cannot split the query.
                url.append(getString(R.string.api_url))
                        .append("mailbox_write?")
                        .append("client_token=")
                        .append(sharedpreferences.getString("client_token", null))
                        .append("&DB_ID=")
                        .append(mailBox.getDb_id())
                        .append("&subject=")
                        .append(URLEncoder.encode(subject.getText().toString(), "UTF-8"))
                        .append("&message=")
                        .append(URLEncoder.encode(message.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.toString());
                LoggerApiHelper.getInstance().logException(e, this);
            }
            // This activity is both listener and error listener, so the outcome arrives in
            // onResponse or onErrorResponse.
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, params, header, this, this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The progress bar is hidden first so it never stays on screen after a failure.
        utils.hideProgressBar(this);
        //capta os erros http ex: - 401
        if (error.networkResponse != null) {
            // A 401 goes to utils.checkLocal, and any other status shows a generic error. A null
            // networkResponse means no HTTP reply came back, so the connectivity message is shown.
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(this, getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
        }
        // The screen closes on every error path, so whatever the user typed is discarded.
        finish();
    }

    @Override
    public void onResponse(JSONObject response) {
        utils.hideProgressBar(this);
        try {
            // The toast and finish only happen when checkErrorMessages returns true; otherwise the
            // screen stays open.
            if (utils.checkErrorMessages(this, response)) {
                // If "info" or its "message" is missing, getJSONObject or getString throws, the
                // exception is only logged, and the screen stays open.
                String message = response.getJSONObject("info").getString("message");
                utils.showToastMessage(this, message);
                finish();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, this);
        }

    }

    /**
     * Fixed table from forward-target label to the DB_ID that sendMail posts; it is rebuilt on
     * each selection.
     */
    private Map<String, Integer> buildAccounts() {
        Map<String, Integer> accounts = new HashMap<>();
        accounts.put("ACCOUNTING", 208233);
        accounts.put("HELPDESK", 7161);
        accounts.put("PARTY", 77854);
        accounts.put("PARTYNL", 2959955);
        accounts.put("SUPPORT", 3732410);
        accounts.put("TRAVEL", 88742);
        accounts.put("WEBMASTER", 3697431);
        return accounts;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner was filled from a string-array resource, so each item can be cast to String.
        String val = (String)parent.getItemAtPosition(position);
        Map<String, Integer> accounts = buildAccounts();
        // Android spinners usually report a selection as soon as their adapter is laid out, so
        // forward mode can start with the first label's account already applied. A choice of
        // "HELPDESK" sets DB_ID to 7161 and the recipient text to "HELPDESK".
        mailBox.setDb_id(accounts.get(val));
        mailBox.setAccount_id(val);
        mailTo.setText(mailBox.getAccount_id());
        // The spinner is hidden after each choice, and tapping spinner_img shows and opens it
        // again.
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics counts the time this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
