package com.protocol.tlv.signal;

import com.protocol.tlv.TlvCodec;
import com.protocol.tlv.TlvMsg;

/**
 * Base of the signals; a new signal gets the code and type of its TlvMsg and a fresh msgId.
 */
public class TlvSignal {
    private transient TlvHeader header;

    public TlvSignal() {
        TlvMsg meta = TlvCodec.meta(getClass());
        header = new TlvHeader(meta.type(), meta.value(), TlvCodec.nextMsgId());
    }

    public TlvHeader getHeader() {
        return header;
    }

    public void setHeader(TlvHeader header) {
        this.header = header;
    }
}
