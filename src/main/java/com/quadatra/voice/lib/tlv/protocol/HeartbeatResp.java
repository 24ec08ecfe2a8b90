/*
 * Heartbeat response under code 153 on the older base, holding one long timestamp that reads 0
 * until it is set.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.signal.TlvSignal;

@TlvMsg(153)
public class HeartbeatResp extends TlvSignal {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
