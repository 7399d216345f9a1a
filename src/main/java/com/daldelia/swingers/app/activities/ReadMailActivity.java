package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.helper.MailBoxDeleteHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Inbox.MailBox;

/**
 * Shows a mail of the inbox: sender, date, subject and the body (the server's read page in a
 * WebView), and replies to, forwards or deletes it. The inbox starts it for a result with the mail
 * under "mail_id"; after a delete it answers DELETED = 1, so the inbox reloads.
 */
public class ReadMailActivity extends AppCompatActivity {

    private MailBox mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_mail);
        // Reads the "myprefs" file and "client_token" key by their literal names.
        SharedPreferences sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // The inbox must pass a MailBox under Utils.MAIL_ID; without it mail is null and the next
        // lines throw.
        mail = (MailBox) getIntent().getSerializableExtra(Utils.MAIL_ID);

        ((TextView) findViewById(R.id.account_id)).setText(mail.getAccount_id());
        ((TextView) findViewById(R.id.date)).setText(mail.getMail_date());
        ((TextView) findViewById(R.id.subject)).setText(mail.getSubject());

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            // links in the mail do not navigate away from it
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        // The body page is fetched with the token in the query, so the WebView needs no other
        // login.
        webView.loadUrl(getString(R.string.api_url) + "mailbox_read?client_token="
                + sharedpreferences.getString("client_token", null) + "&MailID=" + mail.getMail_id());

        findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeMail(0);
            }
        });
        findViewById(R.id.btn_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeMail(1);
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen happens in onSuccessDeleted, not here.
                new MailBoxDeleteHelper(ReadMailActivity.this).deleteMail(mail.getMail_id());
            }
        });
    }

    // WriteMailActivity reads the mail under "mail_box"; ACTION 0 replies, 1 forwards.
    private void writeMail(int action) {
        Intent intent = new Intent(this, WriteMailActivity.class);
        intent.putExtra(Utils.MAIL_BOX, mail);
        intent.putExtra("ACTION", action);
        // This mail stays open underneath, so Back from the writer returns to it.
        startActivity(intent);
    }

    public void onSuccessDeleted() {
        // Only a delete gives RESULT_OK; leaving with Back gives RESULT_CANCELED, and the inbox
        // does not reload.
        setResult(RESULT_OK, new Intent().putExtra("DELETED", 1));
        finish();
    }
}
