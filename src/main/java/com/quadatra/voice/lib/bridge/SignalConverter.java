/*
 * Converts incoming TLV signals into the app-level message objects that the rest of the library
 * dispatches. toMessage switches on the header's msg code, casts the signal to the matching
 * protocol class and copies its fields into a new model object. Room, app, password and user ids
 * come from the shared UserSession where the signal does not carry them. Nested JSON strings in
 * some signals are parsed with DataJsonTranslation into UserMicInfo or UserInfo objects. A null
 * signal or an unlisted code yields null, which callers must treat as nothing to deliver.
 */
package com.quadatra.voice.lib.bridge;

import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.model.msgv1.LoginRes;
import com.quadatra.voice.lib.model.msgv1.LogoutRes;
import com.quadatra.voice.lib.model.msgv1.MessageRes;
import com.quadatra.voice.lib.model.msgv1.MicReqRes;
import com.quadatra.voice.lib.model.msgv1.ModeSettingReqRes;
import com.quadatra.voice.lib.model.msgv1.MultiMessage;
import com.quadatra.voice.lib.model.msgv1.UserInfo;
import com.quadatra.voice.lib.model.msgv1.UserMicInfo;
import com.quadatra.voice.lib.tlv.protocolv1.LoginResp;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeSettingResp;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupResp;
import com.quadatra.voice.lib.tlv.protocolv1.TroopsChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.UserStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageResp;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.protocol.tlv.v1.TlvSignal;

import java.util.ArrayList;
import java.util.List;

public class SignalConverter {

    /**
     * Each case's cast assumes the msg code matches the signal's concrete class. A mismatch throws
     * ClassCastException rather than returning null.
     */
    public BaseMessage toMessage(TlvSignal tlvSignal) {
        if (tlvSignal != null) {
            switch (tlvSignal.getHeader().getMsgCode()) {

                case 4:
                    LoginResp loginResp = ((LoginResp) tlvSignal);
                    LoginRes loginRes = new LoginRes();
                    loginRes.setMsg(loginResp.getMsg());
                    loginRes.setResult(loginResp.getResult());
                    loginRes.setLeaderId(loginResp.getLeaderId());
                    loginRes.setLeaderMode(loginResp.getLeaderMode());
                    loginRes.setMode(loginResp.getMode());
                    // Password and user id are read from the local session, not from the response,
                    // so they reflect whatever the session held when the reply arrived.
                    loginRes.setPassword(UserSession.getInstance().getPassword());
                    loginRes.setUserId(UserSession.getInstance().getUserId());
                    return loginRes;

                case 6:
                    LogoutResp logoutResp = ((LogoutResp) tlvSignal);
                    LogoutRes logoutRes = new LogoutRes();
                    logoutRes.setMsg(logoutResp.getMsg());
                    logoutRes.setResult(logoutResp.getResult());
                    return logoutRes;

                case 4105:
                    TextMessageNotify textMessageNotify = ((TextMessageNotify) tlvSignal);
                    MultiMessage multiMessageNotify = new MultiMessage();
                    // The message type is derived from which fields are present. Text with rich
                    // text gives 3, text alone gives 1, and rich text alone gives 2; e.g. a notify
                    // with text "hi" and a voice url gets type 3. When both are null no type is
                    // set and the model keeps its default.
                    if (textMessageNotify.getText() != null) {
                        if (textMessageNotify.getRichText() != null)
                            multiMessageNotify.setMsgType((byte) 3);
                        else
                            multiMessageNotify.setMsgType((byte) 1);
                    } else if (textMessageNotify.getRichText() != null) {
                        multiMessageNotify.setMsgType((byte) 2);
                    }
                    // The signal carries no room id, so it is taken from the session, where
                    // WebViewBridge stores the room id of the login request.
                    multiMessageNotify.setRoomId(UserSession.getInstance().getRoomId());
                    multiMessageNotify.setTextMsg(textMessageNotify.getText());
                    multiMessageNotify.setVoiceUrl(textMessageNotify.getRichText());
                    // The expand field is copied into ext2 here, while outgoing messages in
                    // MessageSender read their expand value from ext3.
                    multiMessageNotify.setExt2(textMessageNotify.getExpand());
                    // The numeric sender id becomes a String, the form user ids take in the model
                    // classes; e.g. 1024 becomes "1024".
                    multiMessageNotify.setUserId(String.valueOf(textMessageNotify.getYunvaId()));
                    return multiMessageNotify;

                case 4102:
                    TextMessageResp textMessageResp = ((TextMessageResp) tlvSignal);
                    MessageRes messageRes = new MessageRes();
                    messageRes.setMsg(textMessageResp.getMsg());
                    messageRes.setResult(textMessageResp.getResult());
                    return messageRes;

                case 19:
                    UserStateNotify notify = ((UserStateNotify) tlvSignal);
                    com.quadatra.voice.lib.model.msgv1.UserStateNotify stateNotify = new com.quadatra.voice.lib.model.msgv1.UserStateNotify();
                    // App and room ids come from the session, while the user id, state, troops id
                    // and type come from the signal.
                    stateNotify.setAppId(UserSession.getInstance().getAppId());
                    stateNotify.setRoomId(UserSession.getInstance().getRoomId());
                    stateNotify.setUserId(String.valueOf(notify.getYunvaId()));
                    stateNotify.setMsg(notify.getMsg());
                    stateNotify.setState(notify.getState());
                    stateNotify.setTroopsId(notify.getTroopsId());
                    stateNotify.setType(notify.getType());
                    return stateNotify;

                case 32:
                    GetTroopsListResp troopsListResp = ((GetTroopsListResp) tlvSignal);
                    com.quadatra.voice.lib.model.msgv1.GetTroopsListResp listRes = new com.quadatra.voice.lib.model.msgv1.GetTroopsListResp();
                    listRes.setMsg(troopsListResp.getMsg());
                    listRes.setResult(troopsListResp.getResult());
                    // The list is created even when the signal has no third users, so the model
                    // always receives a non-null list, which is empty in that case.
                    List<UserMicInfo> userMicInfoList = new ArrayList<>();
                    if (troopsListResp.getThirdUsers() != null) {
                        for (String thirdUser : troopsListResp.getThirdUsers()) {
                            // Each entry is a separate JSON string, and whatever jsonToObject
                            // returns for it is added without a check.
                            UserMicInfo userMicInfo = DataJsonTranslation.jsonToObject(thirdUser, UserMicInfo.class);
                            userMicInfoList.add(userMicInfo);
                        }
                    }
                    listRes.setThirdUsers(userMicInfoList);
                    return listRes;

                case 35:
                    MicStateNotify micStateNotify = ((MicStateNotify) tlvSignal);
                    com.quadatra.voice.lib.model.msgv1.MicStateNotify micStateMessage = new com.quadatra.voice.lib.model.msgv1.MicStateNotify();
                    // Integer.valueOf throws NumberFormatException when the action type string is
                    // null or not a decimal number.
                    micStateMessage.setActionType(Integer.valueOf(micStateNotify.getActionType()));
                    micStateMessage.setUserId(String.valueOf(micStateNotify.getYunvaId()));
                    // The user details arrive as a JSON string and are parsed into a UserInfo
                    // object.
                    UserInfo userInfo = DataJsonTranslation.jsonToObject(micStateNotify.getUserInfo(), UserInfo.class);
                    micStateMessage.setUserInfo(userInfo);
                    return micStateMessage;

                case 16:
                    MicResp micResp = ((MicResp) tlvSignal);
                    MicReqRes micReqRes = new MicReqRes();
                    micReqRes.setResult(micResp.getResult());
                    micReqRes.setMsg(micResp.getMsg());
                    // Only the exact string "1" maps to mic type 1. Any other value maps to 0,
                    // including null, since equals returns false for it; e.g. "2" gives 0.
                    if (String.valueOf(1).equals(micResp.getActionType()))
                        micReqRes.setMicType((byte) 1);
                    else
                        micReqRes.setMicType((byte) 0);
                    return micReqRes;

                case 37:
                    ShutupResp shutupResp = (ShutupResp) tlvSignal;
                    com.quadatra.voice.lib.model.msgv1.ShutupResp shutupRes = new com.quadatra.voice.lib.model.msgv1.ShutupResp();
                    // This response and the shutup notify copy the header message id into the
                    // serial number, as MessageSender does for outgoing requests.
                    shutupRes.setMessageSerialNum(shutupResp.getHeader().getMessageId());
                    shutupRes.setMsg(shutupResp.getMsg());
                    shutupRes.setResult(shutupResp.getResult());
                    return shutupRes;

                case 4117:
                    ShutupNotify shutupNotify = (ShutupNotify) tlvSignal;
                    com.quadatra.voice.lib.model.msgv1.ShutupNotify shutupNotifyMessage = new com.quadatra.voice.lib.model.msgv1.ShutupNotify();
                    shutupNotifyMessage.setMsgType(shutupNotify.getMsgType());
                    shutupNotifyMessage.setTargetUserId(String.valueOf(shutupNotify.getTargetYunvaId()));
                    shutupNotifyMessage.setTimeout(shutupNotify.getTimeout());
                    shutupNotifyMessage.setType(shutupNotify.getType());
                    shutupNotifyMessage.setMessageSerialNum(shutupNotify.getHeader().getMessageId());
                    return shutupNotifyMessage;

                case 23:
                    ModeChangeNotify modeChangeNotify = (ModeChangeNotify) tlvSignal;
                    com.quadatra.voice.lib.model.msgv1.ModeChangeNotify micModeChangeNotify = new com.quadatra.voice.lib.model.msgv1.ModeChangeNotify();
                    micModeChangeNotify.setLeaderMode(modeChangeNotify.getLeaderMode());
                    micModeChangeNotify.setMode(modeChangeNotify.getMode());
                    micModeChangeNotify.setNickname(modeChangeNotify.getNickname());
                    // The user id is converted from the signal's number to a String, as in the
                    // other notifies.
                    micModeChangeNotify.setUserId(String.valueOf(modeChangeNotify.getYunvaId()));
                    return micModeChangeNotify;

                case 22:
                    ModeSettingResp modeSettingResp = (ModeSettingResp) tlvSignal;
                    ModeSettingReqRes micModeSettingReqRes = new ModeSettingReqRes();
                    micModeSettingReqRes.setMsg(modeSettingResp.getMsg());
                    micModeSettingReqRes.setResult(modeSettingResp.getResult());
                    return micModeSettingReqRes;

                case 33:
                    TroopsChangeNotify troopsChangeNotify = (TroopsChangeNotify) tlvSignal;
                    com.quadatra.voice.lib.model.msgv1.TroopsChangeNotify troopsChangeMessage = new com.quadatra.voice.lib.model.msgv1.TroopsChangeNotify();
                    troopsChangeMessage.setChangeType(troopsChangeNotify.getChangeType());
                    // The changed user's details arrive as a JSON string and are parsed into a
                    // UserInfo, the same way as in the mic state notify.
                    UserInfo changedUserInfo = DataJsonTranslation.jsonToObject(troopsChangeNotify.getUserInfo(), UserInfo.class);
                    troopsChangeMessage.setUserInfo(changedUserInfo);
                    troopsChangeMessage.setUserId(String.valueOf(troopsChangeNotify.getYunvaId()));
                    troopsChangeMessage.setTroopsId(troopsChangeNotify.getTroopsId());
                    return troopsChangeMessage;

                // Codes not listed here produce null, so a new signal type needs its own case here
                // before it can reach callers.
                default:
                    return null;
            }
        }
        return null;
    }

}
