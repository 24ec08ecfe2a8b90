/*
 * Lists the v1 signal classes and creates blank v1 request objects for callers to fill in.
 * builderMessageClassList returns the 24 protocolv1 classes that extend the v1 TlvSignal, each
 * with its own @TlvMsg code, and no two of them share a code. The classes of the older protocol
 * package extend a different TlvSignal and are not in that list. Every build method constructs its
 * request with its own fields unset, except the heartbeat, which is stamped with the clock.
 */
package com.quadatra.voice.lib.tlv;

import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocolv1.LoginReq;
import com.quadatra.voice.lib.tlv.protocolv1.LoginResp;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutReq;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicReq;
import com.quadatra.voice.lib.tlv.protocolv1.MicResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeSettingReq;
import com.quadatra.voice.lib.tlv.protocolv1.ModeSettingResp;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupReq;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupResp;
import com.quadatra.voice.lib.tlv.protocolv1.TroopsChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.UserStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageReq;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageReq;
import com.protocol.tlv.v1.TlvSignal;

import java.util.Arrays;
import java.util.List;

/**
 * Builds the v1 requests; each gets a fresh message id in its header.
 */
public class MessageBuilderV1 {

    /**
     * Each call builds a new list. Arrays.asList makes it fixed-size, so add or remove throws
     * UnsupportedOperationException while set still works. A new v1 signal class has to be added
     * here to appear in the returned list.
     */
    public static List<Class<? extends TlvSignal>> builderMessageClassList() {
        return Arrays.<Class<? extends TlvSignal>>asList(HeartbeatReq.class, HeartbeatResp.class, LoginReq.class,
                LoginResp.class, LogoutReq.class, LogoutResp.class, MicReq.class, MicResp.class,
                UserStateNotify.class, ModeSettingReq.class, ModeSettingResp.class, ModeChangeNotify.class,
                GetTroopsListReq.class, GetTroopsListResp.class, TroopsChangeNotify.class, MicStateNotify.class,
                ShutupReq.class, ShutupResp.class, ShutupNotify.class, TextMessageReq.class, TextMessageResp.class,
                TextMessageNotify.class, VoiceMessageReq.class, VoiceMessageNotify.class);
    }

    /**
     * Like the other build methods below, this returns a new object with none of its own fields
     * set. The caller fills in the content before sending.
     */
    public static VoiceMessageReq buildVoiceMessageReq() {
        return new VoiceMessageReq();
    }

    public static LoginReq buildLoginReq() {
        return new LoginReq();
    }

    public static LogoutReq buildLogoutReq() {
        return new LogoutReq();
    }

    public static GetTroopsListReq buildGetTroopsListReq() {
        return new GetTroopsListReq();
    }

    public static TextMessageReq buildTextMessageReq() {
        return new TextMessageReq();
    }

    public static MicReq buildMicReq() {
        return new MicReq();
    }

    public static ModeSettingReq buildModeSettingReq() {
        return new ModeSettingReq();
    }

    public static ShutupReq buildShutupReq() {
        return new ShutupReq();
    }

    /**
     * This is the only builder that fills in a field. The timestamp is System.currentTimeMillis()
     * read at build time, so a request built and then held for 5 seconds still carries the earlier
     * value.
     */
    public static HeartbeatReq buildHeartbeatReq() {
        HeartbeatReq req = new HeartbeatReq();
        req.setTimestamp(System.currentTimeMillis());
        return req;
    }
}
