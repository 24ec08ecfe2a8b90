/*
 * Notification under v1 code 33 with an Integer changeType, a userInfo string, a yunvaId and a
 * troopsId. changeType is boxed, so it can be null as well as any int, and this class checks none
 * of the values.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(33)
public class TroopsChangeNotify extends TlvSignal {
    private Integer changeType;
    private String userInfo;
    private Long yunvaId;
    private String troopsId;

    public Integer getChangeType() {
        return changeType;
    }

    public void setChangeType(Integer changeType) {
        this.changeType = changeType;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }
}
