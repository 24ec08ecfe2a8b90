/*
 * Request under v1 code 36 naming a target by targetYunvaId, with Integer type, timeout and
 * msgType. All four fields are boxed, so null and 0 stay distinct. This class enforces no range or
 * unit for timeout.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(36)
public class ShutupReq extends TlvSignal {
    private Integer type;
    private Long targetYunvaId;
    private Integer timeout;
    private Integer msgType;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }
}
