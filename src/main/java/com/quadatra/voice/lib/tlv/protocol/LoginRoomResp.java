/*
 * Room login response under code 2 on the older base. result and msg report the outcome, udpHost
 * and udpPort hold a host and port pair, and sessionId holds a session string of the same type as
 * HeartbeatReq's sessionId.
 */
package com.quadatra.voice.lib.tlv.protocol;

import com.protocol.tlv.TlvMsg;
import com.protocol.tlv.signal.TlvSignal;

@TlvMsg(2)
public class LoginRoomResp extends TlvSignal {
    /**
     * result and udpPort are primitives, so an unset value reads 0 rather than null.
     */
    private int result;
    private String msg;
    private String udpHost;
    private int udpPort;
    private String sessionId;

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

    public String getUdpHost() {
        return udpHost;
    }

    public void setUdpHost(String udpHost) {
        this.udpHost = udpHost;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
