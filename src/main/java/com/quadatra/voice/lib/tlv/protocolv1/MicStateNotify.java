/*
 * Notification under v1 code 35, naming an actionType, a boxed yunvaId and a userInfo string.
 * These fields share their types with MicReq's actionType and LoginReq's userInfo, and each starts
 * null.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(35)
public class MicStateNotify extends TlvSignal {
    private String actionType;
    private Long yunvaId;
    private String userInfo;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
