/*
 * Message with id 16 that holds a list of MicInfo entries. The list is null until set and is
 * stored and returned as the same reference.
 */
package com.quadatra.voice.lib.model.msg;

import com.quadatra.voice.lib.model.MicInfo;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import java.util.List;

public class MicQueryListRes extends BaseMessage {
    private List<MicInfo> micInfoList;

    @Override
    public int getMessageId() {
        return 16;
    }

    public List<MicInfo> getMicInfoList() {
        return micInfoList;
    }

    public void setMicInfoList(List<MicInfo> micInfoList) {
        this.micInfoList = micInfoList;
    }
}
