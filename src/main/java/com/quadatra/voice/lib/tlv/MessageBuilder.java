/*
 * Builds outgoing v2 signal objects from the current UserSession and returns the fixed list of
 * signal classes it knows. Each builder reads the session singleton at call time, so the session
 * must already hold the ids the builder needs. Login and logout requests take only the app id; the
 * mic and send-message requests also copy the room and user ids.
 */
package com.quadatra.voice.lib.tlv;

import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomResp;
import com.quadatra.voice.lib.tlv.protocol.OnMicReq;
import com.quadatra.voice.lib.tlv.protocol.OnMicResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.quadatra.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.protocol.tlv.signal.TlvSignal;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the v2 requests; each gets a fresh msgId in its header.
 */
public class MessageBuilder {

    public static List<Class<? extends TlvSignal>> builderMessageClassList() {
        // Arrays.asList returns a fixed-size list of these 11 classes. Entries can be replaced,
        // but add or remove throws UnsupportedOperationException.
        return Arrays.<Class<? extends TlvSignal>>asList(LoginRoomReq.class, LoginRoomResp.class,
                LogoutRoomReq.class, LogoutRoomResp.class, SendMessageReq.class, LoginRoomNotify.class,
                LogoutRoomNotify.class, OnMicReq.class, OnMicResp.class, HeartbeatReq.class, HeartbeatResp.class);
    }

    public static LoginRoomReq builderLoginRoomReq() {
        LoginRoomReq req = new LoginRoomReq();
        req.setAppId(UserSession.getInstance().getAppId());
        return req;
    }

    public static LogoutRoomReq builderLogoutRoomReq() {
        LogoutRoomReq req = new LogoutRoomReq();
        req.setAppId(UserSession.getInstance().getAppId());
        return req;
    }

    public static OnMicReq builderMicReq(byte micType) {
        OnMicReq req = new OnMicReq();
        req.setAppId(UserSession.getInstance().getAppId());
        req.setRoomId(UserSession.getInstance().getRoomId());
        req.setUserId(UserSession.getInstance().getUserId());
        // The mic type byte is copied as passed, with no check.
        req.setMicType(micType);
        return req;
    }

    public static SendMessageReq builderSendMessageReq() {
        SendMessageReq req = new SendMessageReq();
        req.setAppId(UserSession.getInstance().getAppId());
        req.setRoomId(UserSession.getInstance().getRoomId());
        req.setUserId(UserSession.getInstance().getUserId());
        return req;
    }

    /**
     * A UDP heartbeat carries header type 5 like the other UDP signals.
     */
    public static HeartbeatReq builderHeartbeatReq(String connType) {
        HeartbeatReq req = new HeartbeatReq();
        // The match is exact and case-sensitive, and a null connType fails it. Any other value
        // leaves the header type as the request was built.
        if ("UDP".equals(connType)) {
            req.getHeader().setMsgType((byte) 5);
        }
        return req;
    }
}
