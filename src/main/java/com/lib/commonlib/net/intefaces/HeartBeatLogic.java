package com.lib.commonlib.net.intefaces;

import android.os.Handler;

/**
 * Ticks on a handler: event 1 asks for a heartbeat to be sent, event 0 reports that replies
 * stopped.
 */
public interface HeartBeatLogic {
    void setEventCallback(EventCallback callback);

    void setHandler(Handler handler);

    void startHeartBeat();

    void stopHeartBeat();

    void notifyRes();

    interface EventCallback {
        void onEvent(int type);
    }
}
