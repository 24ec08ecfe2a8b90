/*
 * Message with id 8 holding a result code, a text and a list of UserMicInfo entries.
 */
package com.quadatra.voice.lib.model.msgv1;

import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import java.util.List;

public class GetTroopsListResp extends BaseMessage {
    private int result;
    private String msg;
    /**
     * Null until set. The reference is kept and returned as is, so callers see an empty list and
     * an unset one differently.
     */
    private List<UserMicInfo> thirdUsers;

    @Override
    public int getMessageId() {
        return 8;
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

    public List<UserMicInfo> getThirdUsers() {
        return thirdUsers;
    }

    public void setThirdUsers(List<UserMicInfo> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }
}
