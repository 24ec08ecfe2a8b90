package com.lib.commonlib.dispatch;

/**
 * Events of the voice service, delivered on the main thread.
 */
public interface MessageCallback {
    void onStatus(int code, Object info);

    void onError(int code, Object info);

    void onMessage(int messageId, Object message);

    void onSend(boolean success, int messageId, Object message);
}
