/*
 * Request under v1 code 15 carrying an actionType string with a troopsId and a yunvaId. actionType
 * is free text that this class does not check. MicResp (code 16) and MicStateNotify (code 35)
 * carry a String field of the same name.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(15)
public class MicReq extends TlvSignal {
    private String actionType;
    private String troopsId;
    private Long yunvaId;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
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
}
