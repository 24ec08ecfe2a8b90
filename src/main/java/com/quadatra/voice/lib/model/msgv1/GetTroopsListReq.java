/*
 * Message with id 7 that has no fields of its own.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class GetTroopsListReq extends BaseMessage {

    @Override
    public int getMessageId() {
        return 7;
    }
}
