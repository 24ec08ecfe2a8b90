/*
 * Turns outgoing app-level messages into TLV request signals and remembers the ones waiting for a
 * reply. toSignal builds a request through MessageBuilderV1 and fills it from the shared
 * UserSession. For most message ids it also copies the request header's message id into the
 * message as its serial number and stores the message under that number in pendingMessages. onAck
 * later removes the entry by that same number and hands the message and its success flag to
 * MessageDispatch. initPending must run before either method: while the map is null, toSignal
 * returns null for every message.
 */
package com.quadatra.voice.lib.bridge;

import android.text.TextUtils;

import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.model.msgv1.Logout;
import com.quadatra.voice.lib.model.msgv1.MicReq;
import com.quadatra.voice.lib.model.msgv1.ModeSettingReq;
import com.quadatra.voice.lib.model.msgv1.MultiMessage;
import com.quadatra.voice.lib.tlv.MessageBuilderV1;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutReq;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListReq;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageReq;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.protocol.tlv.v1.TlvSignal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageSender {

    /**
     * Messages that have been sent but not yet acknowledged, keyed by the header message id of the
     * signal that carried them. It is a ConcurrentHashMap, so puts from toSignal and removes from
     * onAck need no extra locking.
     */
    private Map<Long, BaseMessage> pendingMessages;

    /**
     * Creates the map only once. Later calls keep the existing entries, so calling it again does
     * not lose pending messages.
     */
    public void initPending() {
        if (null == pendingMessages)
            pendingMessages = new ConcurrentHashMap<>();
    }

    /**
     * Drops all pending messages without dispatching them, so acks that arrive for them later find
     * nothing in onAck. The map itself stays, so toSignal keeps working.
     */
    public void clearPending() {
        if (null != pendingMessages)
            pendingMessages.clear();
    }

    /**
     * Returns null when the message id is not handled here or when a message sub-type is unknown;
     * callers must treat null as nothing to send.
     */
    public TlvSignal toSignal(BaseMessage message) {
        if (pendingMessages == null)
            return null;

        switch (message.getMessageId()) {

            case 3:
                Logout logout = (Logout) message;
                LogoutReq logoutReq = MessageBuilderV1.buildLogoutReq();
                logoutReq.setTroopsId(UserSession.getInstance().getTroopsId());
                // Long.valueOf throws NumberFormatException if the session user id is null or not
                // a number. Only the id 22 branch checks for an empty id first.
                logoutReq.setYunvaId(Long.valueOf(UserSession.getInstance().getUserId()));
                logout.setMessageSerialNum(logoutReq.getHeader().getMessageId());
                pendingMessages.put(logout.getMessageSerialNum(), logout);
                return logoutReq;

            // This request and the id 36 request are returned without a pending entry, so onAck
            // finds nothing to dispatch for their acks.
            case 7:
                GetTroopsListReq getTroopsListReq = MessageBuilderV1.buildGetTroopsListReq();
                getTroopsListReq.setTroopsId(UserSession.getInstance().getTroopsId());
                getTroopsListReq.setYunvaId(Long.valueOf(UserSession.getInstance().getUserId()));
                return getTroopsListReq;

            case 18:
                MultiMessage multiMessage = (MultiMessage) message;
                TextMessageReq textMessageReq = MessageBuilderV1.buildTextMessageReq();
                multiMessage.setMessageSerialNum(textMessageReq.getHeader().getMessageId());
                pendingMessages.put(multiMessage.getMessageSerialNum(), multiMessage);
                // msgType decides which fields carry content. Type 1 sends text only and sets rich
                // text to null, type 2 sends the voice url as rich text and sets text to null, and
                // type 3 sends both.
                switch (multiMessage.getMsgType()) {

                    case 1:
                        textMessageReq.setText(multiMessage.getTextMsg());
                        textMessageReq.setExpand(multiMessage.getExt3());
                        textMessageReq.setTroopsId(UserSession.getInstance().getTroopsId());
                        textMessageReq.setYunvaId(Long.valueOf(UserSession.getInstance().getUserId()));
                        textMessageReq.setRichText(null);
                        return textMessageReq;

                    case 2:
                        textMessageReq.setText(null);
                        textMessageReq.setExpand(multiMessage.getExt3());
                        textMessageReq.setTroopsId(UserSession.getInstance().getTroopsId());
                        textMessageReq.setYunvaId(Long.valueOf(UserSession.getInstance().getUserId()));
                        textMessageReq.setRichText(multiMessage.getVoiceUrl());
                        return textMessageReq;

                    case 3:
                        textMessageReq.setText(multiMessage.getTextMsg());
                        textMessageReq.setExpand(multiMessage.getExt3());
                        textMessageReq.setTroopsId(UserSession.getInstance().getTroopsId());
                        textMessageReq.setYunvaId(Long.valueOf(UserSession.getInstance().getUserId()));
                        textMessageReq.setRichText(multiMessage.getVoiceUrl());
                        return textMessageReq;
                }
                return null;

            case 5:
                MicReq micReq = (MicReq) message;
                com.quadatra.voice.lib.tlv.protocolv1.MicReq micSignal = MessageBuilderV1.buildMicReq();
                // The mic type is sent as its decimal string, e.g. 1 becomes "1". SignalConverter
                // maps a response action type of "1" back to mic type 1.
                micSignal.setActionType(micReq.getMicType() + "");
                micSignal.setTroopsId(UserSession.getInstance().getTroopsId());
                micSignal.setYunvaId(Long.valueOf(UserSession.getInstance().getUserId()));
                micReq.setMessageSerialNum(micSignal.getHeader().getMessageId());
                pendingMessages.put(micReq.getMessageSerialNum(), micReq);
                return micSignal;

            case 22:
                // Returns null instead of building the request when the session has no user id.
                // TextUtils.isEmpty covers both null and "", so Long.valueOf below never sees an
                // empty id.
                if (TextUtils.isEmpty(UserSession.getInstance().getUserId()))
                    return null;
                ModeSettingReq modeSettingReq = (ModeSettingReq) message;
                com.quadatra.voice.lib.tlv.protocolv1.ModeSettingReq modeSettingSignal = MessageBuilderV1.buildModeSettingReq();
                modeSettingSignal.setMode((byte) modeSettingReq.getMicMode());
                modeSettingSignal.setYunvaId(Long.valueOf(UserSession.getInstance().getUserId()));
                modeSettingSignal.setNickname(UserSession.getInstance().getNickname());
                modeSettingSignal.setLeaderMode(modeSettingReq.getLeaderMode());
                modeSettingSignal.setNickname(UserSession.getInstance().getNickname());
                modeSettingReq.setMessageSerialNum(modeSettingSignal.getHeader().getMessageId());
                pendingMessages.put(modeSettingReq.getMessageSerialNum(), modeSettingReq);
                return modeSettingSignal;

            case 36:
                ShutupReq shutupReq = MessageBuilderV1.buildShutupReq();
                com.quadatra.voice.lib.model.msgv1.ShutupReq shutupMessage = (com.quadatra.voice.lib.model.msgv1.ShutupReq) message;
                shutupReq.setType(shutupMessage.getType());
                shutupReq.setTargetYunvaId(Long.valueOf(shutupMessage.getTargetUserId()));
                shutupReq.setTimeout(shutupMessage.getTimeout());
                shutupReq.setMsgType(shutupMessage.getMsgType());
                return shutupReq;

        }
        return null;
    }

    /**
     * Looks up the message by the id taken from the ack. An unknown or already-acknowledged id
     * removes nothing and dispatches nothing, so duplicate acks are ignored. initPending must have
     * run first, since the map is read here without a null check.
     */
    public void onAck(long messageId, boolean success) {
        BaseMessage message = pendingMessages.remove(messageId);
        if (message != null)
            MessageDispatch.getInstance().dispatchMessage(success, message.getMessageId(), message);
    }

}
