package com.quadatra.voice.lib.model.msg.base;

/**
 * A message of the voice service; the id tells its kind, the serial number the signal it travels
 * in.
 */
public abstract class BaseMessage {
    private long messageSerialNum;

    public abstract int getMessageId();

    public long getMessageSerialNum() {
        return messageSerialNum;
    }

    public void setMessageSerialNum(long messageSerialNum) {
        this.messageSerialNum = messageSerialNum;
    }
}
