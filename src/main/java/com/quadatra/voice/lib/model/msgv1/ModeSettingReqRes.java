package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Message with id 23 holding only a result code and a text, which default to 0 and null until set.
 */
public class ModeSettingReqRes extends BaseMessage {
    private int result;
    private String msg;

    @Override
    public int getMessageId() {
        return 23;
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
