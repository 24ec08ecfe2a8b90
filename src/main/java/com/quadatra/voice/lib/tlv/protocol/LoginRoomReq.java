/*
 * Room login request under code 1 on the older TlvSignal base, naming the app, room and user as
 * strings. Each field starts null and stays null until its setter runs.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.signal.TlvSignal;

@TlvMsg(1)
public class LoginRoomReq extends TlvSignal {
    private String appId;
    private String roomId;
    private String userId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
