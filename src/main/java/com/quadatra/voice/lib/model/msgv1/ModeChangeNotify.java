package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Message with id 25 holding two mode bytes, a nickname and a user id.
 */
public class ModeChangeNotify extends BaseMessage {
    /**
     * Both modes are boxed Bytes, so null means unset and must be checked before unboxing. Nothing
     * here ties the two values together.
     */
    private Byte mode;
    private Byte leaderMode;
    private String nickname;
    private String userId;

    @Override
    public int getMessageId() {
        return 25;
    }

    public Byte getMode() {
        return mode;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public Byte getLeaderMode() {
        return leaderMode;
    }

    public void setLeaderMode(Byte leaderMode) {
        this.leaderMode = leaderMode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
