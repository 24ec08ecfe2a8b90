package com.quadatra.voice.lib.timeout;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Watches requests that wait for a server answer, one per message id.
 */
public interface ResponseTimeout {
    void setTimeoutListener(TimeoutListener listener);

    void start();

    void put(int messageId, BaseMessage message);

    void complete(int messageId);

    void cancelAll();

    void clear();

    interface TimeoutListener {
        <Msg extends BaseMessage> void onTimeout(int serverMessageId, Msg message);
    }
}
