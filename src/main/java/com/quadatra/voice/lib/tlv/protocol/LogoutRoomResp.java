/*
 * Room logout response under code 4: an int result that reads 0 until it is set, and a msg string
 * that starts null.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.signal.TlvSignal;

@TlvMsg(4)
public class LogoutRoomResp extends TlvSignal {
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
