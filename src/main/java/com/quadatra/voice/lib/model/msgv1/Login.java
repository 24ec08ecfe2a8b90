/*
 * Message with id 1 that carries a room id, a user id, a password string and a nested UserInfo. It
 * has no app id field.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class Login extends BaseMessage {
    private String roomId;
    private String userId;
    private String password;
    /**
     * Held by reference and null until set. When it is null, no uid or nickname goes with the
     * login.
     */
    private UserInfo thirdUser;

    @Override
    public int getMessageId() {
        return 1;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserInfo getThirdUser() {
        return thirdUser;
    }

    public void setThirdUser(UserInfo thirdUser) {
        this.thirdUser = thirdUser;
    }
}
