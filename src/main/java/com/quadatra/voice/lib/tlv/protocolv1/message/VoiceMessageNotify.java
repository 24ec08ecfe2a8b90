/*
 * Notification under v1 code 0x100A (4106 in decimal) carrying raw msg bytes and a yunvaId. The
 * setter keeps the caller's array, not a copy.
 */
package com.quadatra.voice.lib.tlv.protocolv1.message;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(0x100A)
public class VoiceMessageNotify extends TlvSignal {
    private byte[] msg;
    private Long yunvaId;

    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }
}
