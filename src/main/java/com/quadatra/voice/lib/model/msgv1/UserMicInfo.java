/*
 * Plain holder with no message id, used as the element type of the list in GetTroopsListResp. It
 * keeps an action type, a yunvaId, a uid and a nickname, all as strings.
 */
package com.quadatra.voice.lib.model.msgv1;

public class UserMicInfo {
    /**
     * A String here, whereas MicStateNotify keeps its actionType as an Integer.
     */
    private String actionType;
    private String yunvaId;
    private String uid;
    private String nickname;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(String yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
