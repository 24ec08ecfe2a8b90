/*
 * Holds the three header values of a frame, msgType, msgCode and msgId; only msgType can change
 * after construction, and TlvManager.decode builds one from the values TlvCodec reads.
 */
package com.protocol.tlv.signal;

public class TlvHeader {
    private byte msgType;
    private Integer msgCode;
    private Long msgId;

    public TlvHeader(byte msgType, Integer msgCode, Long msgId) {
        this.msgType = msgType;
        this.msgCode = msgCode;
        this.msgId = msgId;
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

    public Long getMsgId() {
        return msgId;
    }
}
