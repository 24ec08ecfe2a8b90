package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Message with id 35 carrying an action type, a user id and a nested UserInfo. All three are
 * references, so each is null until set, and unboxing an unset action type to int throws
 * NullPointerException.
 */
public class MicStateNotify extends BaseMessage {
    private Integer actionType;
    private String userId;
    private UserInfo userInfo;

    @Override
    public int getMessageId() {
        return 35;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
