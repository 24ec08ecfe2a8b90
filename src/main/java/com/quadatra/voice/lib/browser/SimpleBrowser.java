/*
 * Drives a WebView browser panel from tagged buttons and the back key. onClick maps a view's
 * string tag 1 to 5 onto back, forward, reload, share and quit, and goBack falls through to quit
 * when there is no history. quit releases the WebView and removes its container from the window,
 * after which webViewHolder is null, so the navigation methods must not be called again.
 */
package com.quadatra.voice.lib.browser;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quadatra.voice.lib.webview.ViewRemover;
import com.quadatra.voice.lib.webview.WebViewHolder;
import com.lib.commonlib.utils.MLog;

public class SimpleBrowser implements View.OnClickListener, View.OnKeyListener {

    private Activity activity;

    private WebViewHolder webViewHolder;
    private ViewGroup container;
    private ViewRemover viewRemover;



    public void quitBrowser(){
        MLog.i("quitBrowser");
        quit();
        activity = null;
    }

    public void goBack() {
        MLog.d("simple browser goback");

        if(webViewHolder.getWebView().canGoBack()){
            webViewHolder.getWebView().goBack();
        }else {
            quit();
        }
    }

    public void goForward() {
        if(webViewHolder.getWebView().canGoForward()){
            MLog.d("simple browser goForward");
            webViewHolder.getWebView().goForward();
        }
    }

    public void reload() {
        MLog.d("simple browser reload");
        webViewHolder.getWebView().reload();
    }

    /**
     * The argument is ignored; the page currently shown is shared as plain text through a chooser.
     */
    public void shareUrl(String url) {

        MLog.d("simple browser share cur url : " + webViewHolder.getWebView().getUrl());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, webViewHolder.getWebView().getUrl());
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    public void quit() {
        MLog.d("simple browser quit");
        // The null check makes quit safe to repeat, as onKey and goBack may both reach it.
        if (webViewHolder!=null) {

            webViewHolder.release();
            viewRemover.removeView(container);
            container = null;
            viewRemover = null;
            webViewHolder =null;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag must be a numeric string: unknown numbers do nothing, and a non-numeric tag
        // throws NumberFormatException.
        switch (Integer.valueOf((String)v.getTag())){
            case  1: // back
                goBack();
                break;
            case  2: // forward
                goForward();
                break;
            case  3: // refresh
                reload();
                break;
            case  4: // share
                shareUrl(null);
                break;
            case  5: // quit
                quit();
                break;
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                MLog.i("SimpleBrowser webview on key back");
                quit();
                return true;
        }
        return false;
    }


}
