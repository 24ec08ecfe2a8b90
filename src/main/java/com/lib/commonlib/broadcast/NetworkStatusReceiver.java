/*
 * Reports the active network's state to one callback whenever a connectivity change broadcast
 * arrives. Nothing is reported until setEnable(true) and a callback are both set, since enable
 * starts false. register keeps the context so unRegister can detach and clear it; unRegister
 * before register does nothing.
 */
package com.lib.commonlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity changes: 0 no network, 1 wifi, 2 other network.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private NetStatusCallback netStatusCallback;
    private boolean enable;
    private Context context;

    public void setNetStatusCallback(NetStatusCallback netStatusCallback) {
        this.netStatusCallback = netStatusCallback;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void register(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegister() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!enable || netStatusCallback == null) {
            return;
        }
        // The state is read from ConnectivityManager at delivery time, not from the broadcast's
        // extras, so it reflects the network that is active now.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            netStatusCallback.onStatus(0);
        } else {
            // Any connected network that is not wifi, such as mobile, reports 2.
            netStatusCallback.onStatus(info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2);
        }
    }

    public interface NetStatusCallback {
        void onStatus(int status);
    }
}
