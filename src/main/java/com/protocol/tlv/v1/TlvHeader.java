package com.protocol.tlv.v1;

/**
 * The v1 header: the same values, its msgId read as messageId.
 */
public class TlvHeader extends com.protocol.tlv.signal.TlvHeader {

    public TlvHeader(byte msgType, Integer msgCode, Long messageId) {
        super(msgType, msgCode, messageId);
    }

    public Long getMessageId() {
        return getMsgId();
    }
}
