/*
 * Message with id 2, the same id as msg.LoginRes. It adds a leader id, two mode bytes, a password
 * and a user id to that class's result code and text.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class LoginRes extends BaseMessage {
    private int result;
    private String msg;
    /**
     * The boxed Long and Byte fields stay null when unset, unlike the primitive result, which
     * reads 0. Unboxing a null one into long or byte throws NullPointerException.
     */
    private Long leaderId;
    private Byte leaderMode;
    private Byte mode;
    private String password;
    private String userId;

    @Override
    public int getMessageId() {
        return 2;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(Long leaderId) {
        this.leaderId = leaderId;
    }

    public Byte getLeaderMode() {
        return leaderMode;
    }

    public void setLeaderMode(Byte leaderMode) {
        this.leaderMode = leaderMode;
    }

    public Byte getMode() {
        return mode;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
