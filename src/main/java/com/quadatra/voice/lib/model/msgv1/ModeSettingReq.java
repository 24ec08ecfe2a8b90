package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;

/**
 * Message with id 22 holding a mic mode and a leader mode.
 */
public class ModeSettingReq extends BaseMessage {
    /**
     * An int, so it reads 0 when unset, while the leaderMode beside it is a boxed Byte that reads
     * null.
     */
    private int micMode;
    private Byte leaderMode;

    @Override
    public int getMessageId() {
        return 22;
    }

    public int getMicMode() {
        return micMode;
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }

    public Byte getLeaderMode() {
        return leaderMode;
    }

    public void setLeaderMode(Byte leaderMode) {
        this.leaderMode = leaderMode;
    }
}
