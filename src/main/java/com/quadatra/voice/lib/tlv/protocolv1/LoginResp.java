/*
 * Login response under v1 code 4. result is a primitive int that reads 0 when unset. leaderId,
 * leaderMode and mode are boxed and stay null when absent, so unboxing one of them while it is
 * null throws NullPointerException.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(4)
public class LoginResp extends TlvSignal {
    private int result;
    private String msg;
    private Long leaderId;
    /**
     * leaderMode and mode have the same Byte type and names as the fields in ModeSettingReq and
     * ModeChangeNotify.
     */
    private Byte leaderMode;
    private Byte mode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(Long leaderId) {
        this.leaderId = leaderId;
    }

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
}
