/*
 * Message with id 6 that carries a mic type byte beside a result code and a text. The byte and the
 * code default to 0 and the text to null.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class MicReqRes extends BaseMessage {
    private byte micType;
    private int result;
    private String msg;

    @Override
    public int getMessageId() {
        return 6;
    }

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
