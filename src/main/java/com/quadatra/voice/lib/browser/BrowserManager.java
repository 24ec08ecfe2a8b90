/*
 * Shuts down the browser UI: quit first closes any SimpleBrowser, then releases the held WebView,
 * removes it from its window and drops every reference it holds.
 */
package com.quadatra.voice.lib.browser;

import android.app.Activity;

import com.quadatra.voice.lib.webview.ViewRemover;
import com.quadatra.voice.lib.webview.WebViewHolder;
import com.lib.commonlib.utils.MLog;

public class BrowserManager {
    private SimpleBrowser browser;
    private WebViewHolder webViewHolder;
    private ViewRemover viewRemover;
    private Activity activity;


    public void quit(){
        closeBrowser();

        if(webViewHolder!=null){
            MLog.i("quitRobotChartUi");
            webViewHolder.release();
            viewRemover.removeView(webViewHolder.getWebView());
            webViewHolder = null;
            viewRemover = null;
        }
        activity =null;
    }


    /**
     * Ends only the SimpleBrowser and leaves the web view holder alone.
     */
    public void closeBrowser(){
        if(browser!= null){
            browser.quitBrowser();
            browser = null;
        }
    }
}
