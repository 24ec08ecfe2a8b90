/*
 * Message with id 18 that holds a sender's app, room and user ids, a type byte, a raw byte body, a
 * text, a voice URL with a duration, and three extra strings. Every member is a plain value holder
 * with no checks: unset references read null and unset numbers read 0.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class MultiMessage extends BaseMessage {
    private String appId;
    private String roomId;
    private String userId;
    private byte msgType;
    /**
     * The array is stored and returned as the same reference, with no copy. Later writes into it
     * through either side change what this message holds.
     */
    private byte[] msgBody;
    private String textMsg;
    private String voiceUrl;
    private String ext1;
    private String ext2;
    private String ext3;
    /**
     * No unit is fixed here, and an unset value reads 0.
     */
    private long voiceDuration;

    @Override
    public int getMessageId() {
        return 18;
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

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public byte[] getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(byte[] msgBody) {
        this.msgBody = msgBody;
    }

    public String getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }
}
