/*
 * Reports whether the active network is connected, using the Context given at construction.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测
 */
public class TalsaRenConnectionDetector {

    private Context context;

    public TalsaRenConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network still connecting all
        // give false.
        return info != null && info.isConnected();
    }
}
