package com.evmeren.rxjh;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page whose address comes in the "url" extra (MainActivity.OpenUrl).
 */
public class WebActivity extends Activity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        Log.i(GameView.TAG, "WebActivity url:" + url);
        mWebView = new WebView(this);
        // links open in this view, not in a browser
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }
}
