/*
 * A message with the same appId, roomId and userId fields as Login, plus an int type. getMessageId
 * returns the constant 8 for every instance. type starts at 0, and its values have no meaning
 * defined in this class.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class LoginNotify extends BaseMessage {
    private String appId;
    private String roomId;
    private String userId;
    private int type;

    @Override
    public int getMessageId() {
        return 8;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
