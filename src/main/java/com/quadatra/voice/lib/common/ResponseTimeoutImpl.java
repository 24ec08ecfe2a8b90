/*
 * Keeps one pending Runnable per message id on a Handler bound to the back looper. put arms the
 * Runnable, complete disarms it, and a task that fires removes itself before calling the listener.
 * start must run first, because put, complete and cancelAll all use the handler.
 */
package com.quadatra.voice.lib.common;

import android.os.Handler;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.timeout.ResponseTimeout;
import com.lib.commonlib.CommonLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the back looper: a request not completed within TIMEOUT_MS is handed to the listener.
 */
public class ResponseTimeoutImpl implements ResponseTimeout {
    public static final long TIMEOUT_MS = 10000;
    private TimeoutListener listener;
    private Handler handler;
    /**
     * Maps a message id to its armed task; it is read and changed only under this object's lock.
     */
    private final Map<Integer, Runnable> pending = new HashMap<>();

    @Override
    public void setTimeoutListener(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        handler = new Handler(CommonLib.getInstance().getBackLooper());
    }

    @Override
    public synchronized void put(final int messageId, final BaseMessage message) {
        // Putting an id again first cancels its earlier task, so only the newest message for an id
        // can time out; for example, put(5, a) then put(5, b) leaves only b's task armed.
        complete(messageId);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (ResponseTimeoutImpl.this) {
                    // A task that was replaced or completed just before it ran finds a different
                    // entry or none, and it does nothing.
                    if (pending.get(messageId) != this) {
                        return;
                    }
                    pending.remove(messageId);
                }
                // The listener is called after the lock is released, on the back looper thread.
                if (listener != null) {
                    listener.onTimeout(messageId, message);
                }
            }
        };
        pending.put(messageId, task);
        handler.postDelayed(task, TIMEOUT_MS);
    }

    @Override
    public synchronized void complete(int messageId) {
        Runnable task = pending.remove(messageId);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    @Override
    public synchronized void cancelAll() {
        for (Runnable task : pending.values()) {
            handler.removeCallbacks(task);
        }
        pending.clear();
    }

    @Override
    public void clear() {
        // clear also drops the listener, so tasks armed by a later put time out silently until
        // setTimeoutListener is called again.
        cancelAll();
        listener = null;
    }
}
