package com.protocol.tlv.v1;

public class TlvHeader {
    private byte msgType;
    private Integer msgCode;
    private Long messageId;

    public TlvHeader(byte msgType, Integer msgCode, Long messageId) {
        this.msgType = msgType;
        this.msgCode = msgCode;
        this.messageId = messageId;
    }

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public Integer getMsgCode() {
        return msgCode;
    }

    public Long getMessageId() {
        return messageId;
    }
}
