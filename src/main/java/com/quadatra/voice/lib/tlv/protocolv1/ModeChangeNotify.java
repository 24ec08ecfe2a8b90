/*
 * Notification under v1 code 23 with the same four fields as ModeSettingReq (code 21), declared in
 * another order: leaderMode, mode, nickname and yunvaId. All four are reference types, so each
 * reads null rather than 0 when unset.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(23)
public class ModeChangeNotify extends TlvSignal {
    private Byte leaderMode;
    private Byte mode;
    private String nickname;
    private Long yunvaId;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }
}
