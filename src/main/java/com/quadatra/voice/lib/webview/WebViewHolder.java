/*
 * Wraps one WebView; release stops loading, clears its cache including disk files and its history,
 * then destroys it, so it cannot be used again.
 */
package com.quadatra.voice.lib.webview;

import android.webkit.WebView;

public class WebViewHolder {

    private WebView webView;

    public WebViewHolder(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }


    public void release(){
        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

}
