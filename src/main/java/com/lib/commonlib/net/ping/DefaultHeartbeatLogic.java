/*
 * Drives heartbeats with a Runnable that reposts itself on the given handler, counting ticks since
 * the last reply. setHandler and setEventCallback must come before startHeartBeat.
 */
package com.lib.commonlib.net.ping;

import android.os.Handler;

import com.lib.commonlib.net.intefaces.HeartBeatLogic;

/**
 * One heartbeat at start and every INTERVAL_MS after; MAX_MISSED ticks without a reply end it with
 * a timeout.
 */
public class DefaultHeartbeatLogic implements HeartBeatLogic {
    public static final long INTERVAL_MS = 5000;
    public static final int MAX_MISSED = 3;
    private EventCallback callback;
    private Handler handler;
    private volatile int missed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With no replies, the ticks at 0, 5 and 10 seconds raise missed to 3 and each asks
            // for a heartbeat; the tick at 15 seconds reports 0 and stops reposting.
            if (missed >= MAX_MISSED) {
                callback.onEvent(0);
                return;
            }
            missed++;
            callback.onEvent(1);
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public void setEventCallback(EventCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void startHeartBeat() {
        // Removing any pending tick first keeps a single chain running.
        stopHeartBeat();
        missed = 0;
        handler.post(tick);
    }

    @Override
    public void stopHeartBeat() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    @Override
    public void notifyRes() {
        missed = 0;
    }
}
