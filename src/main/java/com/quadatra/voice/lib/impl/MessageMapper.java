/*
 * Converts outgoing client messages into TLV request signals and incoming TLV signals back into
 * client message objects, and tracks each sent request until its outcome is reported. buildRequest
 * stamps each outgoing message with the msgId from its freshly built request header and stores it
 * in pendingMessages under that number. completePending later removes the message by that same
 * number and hands it to MessageDispatch with a success flag. parseResponse only builds new
 * objects from a signal's fields and never touches the pending map. initPendingMessages has to run
 * first: buildRequest does nothing until then, and completePending expects the map to exist.
 */
package com.quadatra.voice.lib.impl;

import android.text.TextUtils;

import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.model.msg.Login;
import com.quadatra.voice.lib.model.msg.LoginNotify;
import com.quadatra.voice.lib.model.msg.LoginRes;
import com.quadatra.voice.lib.model.msg.Logout;
import com.quadatra.voice.lib.model.msg.LogoutNotify;
import com.quadatra.voice.lib.model.msg.LogoutRes;
import com.quadatra.voice.lib.model.msg.MicReq;
import com.quadatra.voice.lib.model.msg.MicReqRes;
import com.quadatra.voice.lib.model.msg.MultiMessage;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomResp;
import com.quadatra.voice.lib.tlv.protocol.OnMicReq;
import com.quadatra.voice.lib.tlv.protocol.OnMicResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.quadatra.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.protocol.tlv.signal.TlvSignal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageMapper {

    /**
     * Requests still waiting for an outcome, keyed by their serial number. This is a concurrent
     * map that stays null until initPendingMessages creates it.
     */
    private Map<Long, BaseMessage> pendingMessages;

    /**
     * Creates the map only once, so calling this again keeps any pending entries.
     */
    public void initPendingMessages() {
        if (pendingMessages == null) {
            pendingMessages = new ConcurrentHashMap<>();
        }
    }

    /**
     * Drops every pending entry without dispatching it, so a later completePending for one of
     * those numbers finds nothing and does nothing.
     */
    public void clearPendingMessages() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }

    /**
     * Returns null before initialisation. It also returns null for any message id other than 1, 3,
     * 5 or 18, and nothing is cached in that case. Each branch casts to the subclass that matches
     * the id, so a message whose id and class disagree throws ClassCastException.
     */
    public TlvSignal buildRequest(BaseMessage message) {
        if (pendingMessages == null) {
            return null;
        }
        TlvSignal tlvSignal = null;
        switch (message.getMessageId()) {
            case 1: {
                Login login = (Login) message;
                // 缓存用户基础信息
                UserSession.getInstance().setAppId(login.getAppId());
                UserSession.getInstance().setRoomId(login.getRoomId());
                UserSession.getInstance().setUserId(login.getUserId());
                // Only room and user ids go into the request; the app id is kept just in the
                // session.
                LoginRoomReq req = MessageBuilder.builderLoginRoomReq();
                req.setRoomId(login.getRoomId());
                req.setUserId(login.getUserId());
                // The request header's msgId becomes this message's serial number, and it is the
                // key that completePending must later receive to find and dispatch this login.
                login.setMessageSerialNum(req.getHeader().getMsgId());
                pendingMessages.put(login.getMessageSerialNum(), login);
                tlvSignal = req;
                break;
            }
            case 3: {
                Logout logout = (Logout) message;
                LogoutRoomReq req = MessageBuilder.builderLogoutRoomReq();
                req.setRoomId(logout.getRoomId());
                req.setUserId(logout.getUserId());
                logout.setMessageSerialNum(req.getHeader().getMsgId());
                pendingMessages.put(logout.getMessageSerialNum(), logout);
                tlvSignal = req;
                break;
            }
            case 5:
                MicReq micReq = (MicReq) message;
                // Only the mic type is passed to the request; no room or user ids are set here.
                OnMicReq onMicReq = MessageBuilder.builderMicReq(micReq.getMicType());
                micReq.setMessageSerialNum(onMicReq.getHeader().getMsgId());
                pendingMessages.put(micReq.getMessageSerialNum(), micReq);
                tlvSignal = onMicReq;
                break;
            case 18: {
                MultiMessage multiMessage = (MultiMessage) message;
                SendMessageReq req = MessageBuilder.builderSendMessageReq();
                req.setMsgType(multiMessage.getMsgType());
                // Text longer than 1024 characters is cut to its first 1024 and written back into
                // the caller's own message object. For example, 1500 characters become 1024, while
                // null or empty text is left as it is.
                if (!TextUtils.isEmpty(multiMessage.getTextMsg()) && multiMessage.getTextMsg().length() > 1024) {
                    multiMessage.setTextMsg(multiMessage.getTextMsg().substring(0, 1024));
                }
                req.setTextMsg(multiMessage.getTextMsg());
                req.setMsgBody(multiMessage.getMsgBody());
                req.setVoiceUrl(multiMessage.getVoiceUrl());
                req.setExt1(multiMessage.getExt1());
                req.setExt2(multiMessage.getExt2());
                req.setExt3(multiMessage.getExt3());
                req.setVoiceDuration(multiMessage.getVoiceDuration());
                // Same keying rule as the other branches: the header msgId is the pending key.
                multiMessage.setMessageSerialNum(req.getHeader().getMsgId());
                pendingMessages.put(multiMessage.getMessageSerialNum(), multiMessage);
                tlvSignal = req;
                break;
            }
        }
        return tlvSignal;
    }

    /**
     * Removal by key means a second completion for the same number, or an unknown number,
     * dispatches nothing. The dispatch uses the original request's message id and object, not
     * anything from the response.
     */
    public void completePending(long messageSerialNum, boolean isOk) {
        BaseMessage message = pendingMessages.remove(messageSerialNum);
        if (message != null) {
            MessageDispatch.getInstance().dispatchMessage(isOk, message.getMessageId(), message);
        }
    }

    /**
     * Returns null for a null signal or any msgCode not listed. These codes are not the request
     * ids used in buildRequest: a login reply is 2, a logout reply 4, a mic reply 22, a chat
     * message 5, a login notice 7 and a logout notice 9. Every result carries the header msgId as
     * its serial number, which is the same kind of key that completePending looks up.
     */
    public BaseMessage parseResponse(TlvSignal tlvSignal) {
        BaseMessage baseMessage = null;
        if (tlvSignal != null) {
            switch (tlvSignal.getHeader().getMsgCode()) {
                case 2:
                    LoginRoomResp loginResp = (LoginRoomResp) tlvSignal;
                    LoginRes loginRes = new LoginRes();
                    loginRes.setMsg(loginResp.getMsg());
                    loginRes.setResult(loginResp.getResult());
                    loginRes.setMessageSerialNum(loginResp.getHeader().getMsgId());
                    baseMessage = loginRes;
                    break;
                case 4:
                    LogoutRoomResp logoutResp = (LogoutRoomResp) tlvSignal;
                    LogoutRes logoutRes = new LogoutRes();
                    logoutRes.setResult(logoutResp.getResult());
                    logoutRes.setMsg(logoutResp.getMsg());
                    logoutRes.setMessageSerialNum(logoutResp.getHeader().getMsgId());
                    baseMessage = logoutRes;
                    break;
                case 22:
                    OnMicResp onMicResp = (OnMicResp) tlvSignal;
                    MicReqRes micReqRes = new MicReqRes();
                    micReqRes.setMicType(onMicResp.getMicType());
                    micReqRes.setMsg(onMicResp.getMsg());
                    micReqRes.setResult(onMicResp.getResult());
                    micReqRes.setMessageSerialNum(onMicResp.getHeader().getMsgId());
                    baseMessage = micReqRes;
                    break;
                // Incoming code 5 is read as a SendMessageReq, the same class built for outgoing
                // id 18. Unlike the outgoing path, it also copies app, user and room ids and
                // applies no 1024-character cut.
                case 5:
                    SendMessageReq sendMessageReq = (SendMessageReq) tlvSignal;
                    MultiMessage multiMessage = new MultiMessage();
                    multiMessage.setAppId(sendMessageReq.getAppId());
                    multiMessage.setUserId(sendMessageReq.getUserId());
                    multiMessage.setRoomId(sendMessageReq.getRoomId());
                    multiMessage.setMsgType(sendMessageReq.getMsgType());
                    multiMessage.setMsgBody(sendMessageReq.getMsgBody());
                    multiMessage.setTextMsg(sendMessageReq.getTextMsg());
                    multiMessage.setVoiceUrl(sendMessageReq.getVoiceUrl());
                    multiMessage.setExt1(sendMessageReq.getExt1());
                    multiMessage.setExt2(sendMessageReq.getExt2());
                    multiMessage.setExt3(sendMessageReq.getExt3());
                    multiMessage.setVoiceDuration(sendMessageReq.getVoiceDuration());
                    multiMessage.setMessageSerialNum(sendMessageReq.getHeader().getMsgId());
                    baseMessage = multiMessage;
                    break;
                case 9:
                    LogoutRoomNotify logoutRoomNotify = (LogoutRoomNotify) tlvSignal;
                    LogoutNotify logoutNotify = new LogoutNotify();
                    logoutNotify.setAppId(logoutRoomNotify.getAppId());
                    logoutNotify.setRoomId(logoutRoomNotify.getRoomId());
                    logoutNotify.setUserId(logoutRoomNotify.getUserId());
                    logoutNotify.setMessageSerialNum(logoutRoomNotify.getHeader().getMsgId());
                    baseMessage = logoutNotify;
                    break;
                case 7:
                    LoginRoomNotify loginRoomNotify = (LoginRoomNotify) tlvSignal;
                    LoginNotify loginNotify = new LoginNotify();
                    // The login notice also carries a type, which the logout notice does not.
                    loginNotify.setType(loginRoomNotify.getType());
                    loginNotify.setAppId(loginRoomNotify.getAppId());
                    loginNotify.setRoomId(loginRoomNotify.getRoomId());
                    loginNotify.setUserId(loginRoomNotify.getUserId());
                    loginNotify.setMessageSerialNum(loginRoomNotify.getHeader().getMsgId());
                    baseMessage = loginNotify;
                    break;
            }
        }
        return baseMessage;
    }

}
