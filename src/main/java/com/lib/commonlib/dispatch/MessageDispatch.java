/*
 * A process-wide fan-out of voice service events to registered MessageCallback listeners. Each
 * dispatch method may be called from any thread; it posts one Runnable to the main looper, which
 * then calls the matching callback method on every listener in registration order. Listeners sit
 * in a copy-on-write list, so adding or removing one while a dispatch runs does not disturb that
 * loop.
 */
package com.lib.commonlib.dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event to each registered callback on the main thread.
 */
public class MessageDispatch {
    private static final MessageDispatch instance = new MessageDispatch();
    private final List<MessageCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MessageDispatch getInstance() {
        return instance;
    }

    public void addMessageCallback(MessageCallback callback) {
        // A null or already registered callback is ignored, so each listener receives an event at
        // most once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeMessageCallback(MessageCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatchStatus(final int code, final String info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop sees the list as it is when the Runnable runs on the main thread, not
                // as it was when dispatchStatus was called.
                for (MessageCallback callback : callbacks) {
                    callback.onStatus(code, info);
                }
            }
        });
    }

    public void dispatchError(final int code, final String info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageCallback callback : callbacks) {
                    callback.onError(code, info);
                }
            }
        });
    }

    public void dispatchMessage(final int messageId, final Object message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageCallback callback : callbacks) {
                    callback.onMessage(messageId, message);
                }
            }
        });
    }

    /**
     * This overload reports a send outcome and reaches onSend rather than onMessage.
     */
    public void dispatchMessage(final boolean success, final int messageId, final Object message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageCallback callback : callbacks) {
                    callback.onSend(success, messageId, message);
                }
            }
        });
    }
}
