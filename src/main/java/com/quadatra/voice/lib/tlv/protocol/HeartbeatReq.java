/*
 * Heartbeat request under code 152 on the older TlvSignal base, carrying only a session id string.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.signal.TlvSignal;

@TlvMsg(152)
public class HeartbeatReq extends TlvSignal {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
