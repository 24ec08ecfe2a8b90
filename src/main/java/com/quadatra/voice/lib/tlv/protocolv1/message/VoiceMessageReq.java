/*
 * Request under v1 code 0x1007 (4103 in decimal) carrying raw msg bytes with a troopsId, a yunvaId
 * and an expand string. The setter keeps the caller's array itself, so refilling that buffer
 * before the request is encoded changes what it sends.
 */
package com.quadatra.voice.lib.tlv.protocolv1.message;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(0x1007)
public class VoiceMessageReq extends TlvSignal {
    private byte[] msg;
    private String troopsId;
    private Long yunvaId;
    private String expand;

    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String expand) {
        this.expand = expand;
    }
}
