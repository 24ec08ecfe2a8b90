package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Message with id 20 holding app, room and user ids, a text, an Integer state, a troops id and an
 * Integer type.
 */
public class UserStateNotify extends BaseMessage {
    private String appId;
    private String roomId;
    private String userId;
    private String msg;
    /**
     * Both state and type are boxed, so null marks them unset. Code that compares either one with
     * an int unboxes it and throws NullPointerException on null.
     */
    private Integer state;
    private String troopsId;
    private Integer type;

    @Override
    public int getMessageId() {
        return 20;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getTroopsId() {
        return troopsId;
    }

    public void setTroopsId(String troopsId) {
        this.troopsId = troopsId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
