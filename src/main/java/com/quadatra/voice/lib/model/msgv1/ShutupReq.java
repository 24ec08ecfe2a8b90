package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Message with id 36 holding a type code, a target user id, a timeout and a message type code. All
 * are boxed or String values and are null until set.
 */
public class ShutupReq extends BaseMessage {
    private Integer type;
    private String targetUserId;
    /**
     * No unit or range is enforced: any Integer, including null or a negative value, is stored as
     * passed.
     */
    private Integer timeout;
    private Integer msgType;

    @Override
    public int getMessageId() {
        return 36;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }
}
