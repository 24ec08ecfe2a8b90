/*
 * Response under v1 code 22, with an int result that reads 0 when unset and a msg string that
 * starts null.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(22)
public class ModeSettingResp extends TlvSignal {
    private int result;
    private String msg;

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
