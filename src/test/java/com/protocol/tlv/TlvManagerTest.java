/*
 * Round-trips messages through the two TLV managers, each after registering its builder's class
 * list. With the first manager, a send-message request keeps its header type and id, byte body,
 * negative long and non-ASCII text, and an unset string comes back null. With the second, a string
 * list and a byte field survive, and an unset boxed field comes back null. A frame cut to 10
 * bytes, or one with byte 8 set to 99, decodes to null.
 */
package com.protocol.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.protocol.tlv.v1.TlvManagerV1;
import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.MessageBuilderV1;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocolv1.LoginResp;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListResp;

import org.junit.Test;

import java.util.Arrays;

public class TlvManagerTest {

    @Test
    public void signalsSurviveEncodingWithHeaderNullsAndLists() {
        // Class metadata is registered at the start of each test, so decode works whichever test
        // runs first.
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        SendMessageReq req = MessageBuilder.builderSendMessageReq();
        req.setMsgBody(new byte[]{1, 2, 3});
        // A negative value shows that signed longs survive encoding.
        req.setTimestemp(-5L);
        // Non-ASCII text exercises multi-byte string encoding.
        req.setTextMsg("语音");
        SendMessageReq back = (SendMessageReq) TlvManager.getInstance().decode(TlvManager.getInstance().encodeData(req));
        // Type 5 comes from builderSendMessageReq and is not set here.
        assertEquals(5, back.getHeader().getMsgType());
        assertEquals(req.getHeader().getMsgId(), back.getHeader().getMsgId());
        assertArrayEquals(new byte[]{1, 2, 3}, back.getMsgBody());
        assertEquals(-5L, back.getTimestemp());
        assertEquals("语音", back.getTextMsg());
        assertNull(back.getVoiceUrl());

        TlvManagerV1.getInstance().addTypeMetaCache(MessageBuilderV1.builderMessageClassList());
        GetTroopsListResp list = new GetTroopsListResp();
        list.setThirdUsers(Arrays.asList("a", "b"));
        LoginResp login = new LoginResp();
        login.setMode((byte) 2);
        assertEquals(Arrays.asList("a", "b"), ((GetTroopsListResp) TlvManagerV1.getInstance()
                .decode(TlvManagerV1.getInstance().encodeData(list))).getThirdUsers());
        LoginResp loginBack = (LoginResp) TlvManagerV1.getInstance().decode(TlvManagerV1.getInstance().encodeData(login));
        // getMode returns a boxed value, and an unset one comes back null, as getLeaderMode shows.
        assertEquals(2, loginBack.getMode().intValue());
        assertNull(loginBack.getLeaderMode());
    }

    @Test
    public void truncatedOrUnknownFramesDecodeToNull() {
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        byte[] frame = TlvManager.getInstance().encodeData(MessageBuilder.builderLoginRoomReq());
        // Keeps only the first 10 bytes of the frame.
        assertNull(TlvManager.getInstance().decode(Arrays.copyOf(frame, 10)));
        frame[8] = 99;
        assertNull(TlvManager.getInstance().decode(frame));
    }
}
