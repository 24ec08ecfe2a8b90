/*
 * Turns three system broadcasts into one int status code and hands it to a single callback.
 * register stores the context it is given and subscribes once; unRegister uses that stored context
 * and clears it, so register may be called again afterwards. onReceive maps headset plug,
 * Bluetooth headset connection and volume change broadcasts to codes 1/0, 2/3 and 4, logs the
 * code, and drops any other action without calling back.
 */
package com.lib.commonlib.broadcast;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lib.commonlib.utils.MLog;

/**
 * 音频设备状态监听：耳机插拔、蓝牙耳机连接、音量变化。
 * Status: 0 headset unplugged, 1 headset plugged, 2 bluetooth connected, 3 bluetooth
 * disconnected, 4 volume changed.
 */
public class AudioStatusReceiver extends BroadcastReceiver {

    public interface StatusCallback {
        void onStatus(int status);
    }

    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private StatusCallback statusCallback;
    private Context context;

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void register(Context context) {
        // A second register while still registered, or a null context, is ignored, so one
        // unRegister always matches one registration.
        if (this.context != null || context == null) {
            return;
        }
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(VOLUME_CHANGED_ACTION);
        context.registerReceiver(this, filter);
    }

    /**
     * Does nothing when the receiver was never registered.
     */
    public void unRegister() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int status;
        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
            // Any value of the state extra other than 1, including a missing extra, counts as
            // unplugged (0).
            status = intent.getIntExtra("state", 0) == 1 ? 1 : 0;
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing extra defaults to disconnected and so yields 3; connecting and
            // disconnecting states fall to the return below and report nothing.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                status = 2;
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                status = 3;
            } else {
                return;
            }
        } else if (VOLUME_CHANGED_ACTION.equals(action)) {
            status = 4;
        } else {
            return;
        }
        MLog.i("audio status : " + status);
        if (statusCallback != null) {
            statusCallback.onStatus(status);
        }
    }
}
