package com.drararia.push.activity;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the web page of a push that names no app.
 */
public class ActWebview extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setCenterView(webView);
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }
}
