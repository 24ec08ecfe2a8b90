/*
 * Response under code 22, next to OnMicReq's code 21, returning a micType byte along with the int
 * result and msg. Both primitives read 0 when unset.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.signal.TlvSignal;

@TlvMsg(22)
public class OnMicResp extends TlvSignal {
    private byte micType;
    private int result;
    private String msg;

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }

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
}
