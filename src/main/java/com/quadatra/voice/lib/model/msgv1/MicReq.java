/*
 * Message with id 5 holding only a boxed mic type, which stays null, not 0, until set.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class MicReq extends BaseMessage {
    private Byte micType;

    @Override
    public int getMessageId() {
        return 5;
    }

    public Byte getMicType() {
        return micType;
    }

    public void setMicType(Byte micType) {
        this.micType = micType;
    }
}
