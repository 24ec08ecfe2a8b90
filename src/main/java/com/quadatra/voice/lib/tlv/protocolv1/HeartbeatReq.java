/*
 * Heartbeat request under v1 code 1, holding one long timestamp that
 * MessageBuilderV1.buildHeartbeatReq fills with the current epoch milliseconds.
 */
package com.quadatra.voice.lib.tlv.protocolv1;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.v1.TlvSignal;

@TlvMsg(1)
public class HeartbeatReq extends TlvSignal {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
