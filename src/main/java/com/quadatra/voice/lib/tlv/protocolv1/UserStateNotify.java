/*
 * Notification under v1 code 19 carrying a yunvaId, a msg string, Integer state and type fields,
 * and a troopsId. The responses use a primitive int result, but state and type here are boxed and
 * stay null when absent. This class lists no allowed values for them.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(19)
public class UserStateNotify extends TlvSignal {
    private Long yunvaId;
    private String msg;
    private Integer state;
    private String troopsId;
    private Integer type;

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
