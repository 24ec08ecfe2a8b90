/*
 * Message with id 3 that names an app, a room and a user by string ids. All three are null until
 * set, and nothing here checks their values.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class Logout extends BaseMessage {
    private String appId;
    private String roomId;
    private String userId;

    @Override
    public int getMessageId() {
        return 3;
    }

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
