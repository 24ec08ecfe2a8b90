/*
 * Notification under v1 code 0x1015 (4117 in decimal), far from ShutupReq's 36 and ShutupResp's
 * 37. It holds the same four boxed fields as ShutupReq in another order, and each is null until it
 * is set.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(0x1015)
public class ShutupNotify extends TlvSignal {
    private Integer msgType;
    private Long targetYunvaId;
    private Integer timeout;
    private Integer type;

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Long getTargetYunvaId() {
        return targetYunvaId;
    }

    public void setTargetYunvaId(Long targetYunvaId) {
        this.targetYunvaId = targetYunvaId;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
