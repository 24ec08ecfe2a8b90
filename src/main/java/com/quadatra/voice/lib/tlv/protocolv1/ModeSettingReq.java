/*
 * Request under v1 code 21 with a boxed Byte mode and leaderMode, a yunvaId and a nickname.
 * Because mode and leaderMode are boxed they can be null, and unboxing a null one throws
 * NullPointerException. buildModeSettingReq returns all four fields null.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(21)
public class ModeSettingReq extends TlvSignal {
    private Byte mode;
    private Long yunvaId;
    private String nickname;
    private Byte leaderMode;

    public Byte getMode() {
        return mode;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Byte getLeaderMode() {
        return leaderMode;
    }

    public void setLeaderMode(Byte leaderMode) {
        this.leaderMode = leaderMode;
    }
}
