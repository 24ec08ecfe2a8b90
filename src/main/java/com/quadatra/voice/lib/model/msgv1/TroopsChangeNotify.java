package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Message with id 33 carrying a change type, a nested UserInfo, a user id and a troops id.
 */
public class TroopsChangeNotify extends BaseMessage {
    private Integer changeType;
    /**
     * Held by reference and null until set. The userId beside it is a separate field, and nothing
     * here keeps it equal to this object's uid.
     */
    private UserInfo userInfo;
    private String userId;
    private String troopsId;

    @Override
    public int getMessageId() {
        return 33;
    }

    public Integer getChangeType() {
        return changeType;
    }

    public void setChangeType(Integer changeType) {
        this.changeType = changeType;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }
}
