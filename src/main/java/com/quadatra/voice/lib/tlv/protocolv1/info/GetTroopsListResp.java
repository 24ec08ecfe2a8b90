/*
 * Response under v1 code 32, returning an int result, a msg and thirdUsers as a List of strings.
 * The setter keeps the caller's list itself, so later changes to that list show through
 * getThirdUsers. The field is null until it is set.
 */
package com.quadatra.voice.lib.tlv.protocolv1.info;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;
import java.util.List;

@TlvMsg(32)
public class GetTroopsListResp extends TlvSignal {
    private int result;
    private String msg;
    private List<String> thirdUsers;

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

    public List<String> getThirdUsers() {
        return thirdUsers;
    }

    public void setThirdUsers(List<String> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }
}
