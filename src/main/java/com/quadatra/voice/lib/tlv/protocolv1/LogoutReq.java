/*
 * Logout request under v1 code 5, naming a troopsId string and a boxed yunvaId. buildLogoutReq
 * returns it with both null.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(5)
public class LogoutReq extends TlvSignal {
    private String troopsId;
    private Long yunvaId;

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
}
