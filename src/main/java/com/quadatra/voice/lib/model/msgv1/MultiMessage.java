/*
 * Message with id 18, the same id as msg.MultiMessage, but with fewer fields: room and user ids, a
 * type byte, a text, a voice URL and two extra strings.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

public class MultiMessage extends BaseMessage {
    private String roomId;
    private String userId;
    private byte msgType;
    private String textMsg;
    private String voiceUrl;
    /**
     * Only ext2 and ext3 exist here, with no ext1, no raw body and no voice duration. Data copied
     * from msg.MultiMessage has nowhere to put those.
     */
    private String ext2;
    private String ext3;

    @Override
    public int getMessageId() {
        return 18;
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
}
