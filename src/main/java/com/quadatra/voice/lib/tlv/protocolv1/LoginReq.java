/*
 * Login request under v1 code 3, carrying three strings: troopsId, token and userInfo.
 * buildLoginReq returns it empty, so each field stays null until the caller sets it.
 * GetTroopsInfoResp holds a troopsId and a token of the same types.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(3)
public class LoginReq extends TlvSignal {
    private String troopsId;
    private String token;
    private String userInfo;

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
