/*
 * Shows the site page at Utils.WEB_SITE in a WebView that is the activity's whole content.
 */
package com.daldelia.swingers.app.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.daldelia.swingers.app.helper.Utils;

/**
 * The EULA and terms of service, read on the site.
 */
public class ViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is built in code, so no layout file is needed.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Utils.WEB_SITE);
    }
}
