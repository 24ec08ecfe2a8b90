/*
 * Connects a WebView page to the voice library in both directions. Methods marked
 * @JavascriptInterface take calls from page script, parse their JSON arguments into model objects
 * and forward them to QuadaTraLib or its voice file service. Results flow back through
 * messageCallback and the record and play callbacks. Each of these serializes its payload to JSON
 * and calls a named global script function through evaluateJs. attach must run first, since the
 * exposed methods use voiceLib without a null check. detach drops the WebView, so later events are
 * only logged, and it forgets the saved login.
 */
package com.quadatra.voice.lib.bridge;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quadatra.voice.lib.QuadaTraLib;
import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.model.Info;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.model.msgv1.GetTroopsListReq;
import com.quadatra.voice.lib.model.msgv1.Login;
import com.quadatra.voice.lib.model.msgv1.Logout;
import com.quadatra.voice.lib.model.msgv1.MicReq;
import com.quadatra.voice.lib.model.msgv1.ModeSettingReq;
import com.quadatra.voice.lib.model.msgv1.MultiMessage;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;

public class WebViewBridge {

    private WebView webView;

    private QuadaTraLib voiceLib;

    /**
     * The last login sent from the page, kept so that a status 3 callback can send it again. A
     * logout request and detach both clear it.
     */
    private Login pendingLogin;


    /**
     * Registers the bridge's callback with the library, so library events reach the page only
     * between attach and detach.
     */
    public void attach(WebView webView, QuadaTraLib voiceLib) {
        MLog.d("config webview");
        this.webView = webView;
        this.voiceLib = voiceLib;
        this.voiceLib.addMessageCallback(messageCallback);
    }

    public void detach() {
        this.webView = null;
        this.pendingLogin = null;
        if (this.voiceLib != null)
            this.voiceLib.removeMessageCallback(messageCallback);
    }

    /**
     * A single shared instance, so the same object passed to addMessageCallback can later be
     * passed to removeMessageCallback.
     */
    private MessageCallback messageCallback = new MessageCallback() {
        @Override
        public void onStatus(int status, Object value) {
            // Status 3: resend the remembered login
            if (status == 3 && pendingLogin != null && voiceLib != null)
                voiceLib.sendMessage(pendingLogin);
            // The value is cast to String, so any other type throws ClassCastException here.
            notifyStatus(status, (String) value);
        }

        @Override
        public void onError(int error, Object value) {
            notifyError(error, (String) value);
        }

        @Override
        public void onMessage(int messageId, Object value) {
            notifyMessage(messageId, (BaseMessage) value);
        }

        @Override
        public void onSend(boolean success, int messageId, Object value) {
            notifySend(success, messageId, (BaseMessage) value);
        }
    };


    @JavascriptInterface
    public void init(String appId, String paramsJson) {
        MLog.d("appid : " + appId + ", init  param : " + paramsJson);
        // Parses the page's settings, then forces version 1, audio format 1 and a sample size of
        // 8000, overriding whatever the JSON gave for those three fields.
        VoiceParam param = DataJsonTranslation.jsonToObject(paramsJson, VoiceParam.class);
        param.setVersion(1);
        param.setAudioFormat((byte) 1);
        param.setSampleSize(8000);
        this.voiceLib.init(CommonLib.getInstance().getContext(), appId, param);
    }

    @JavascriptInterface
    public void sendMessage(String messageId, String messageJson) {
        MLog.d("messageId : " + messageId + ", jsonMessage : " + messageJson);
        if (!TextUtils.isEmpty(messageJson)) {
            switch (Integer.valueOf(messageId)) {
                case 1:
                    // The parsed login is stored before it is sent so that status 3 can resend it.
                    // Its room id goes into the session because SignalConverter fills the room id
                    // of incoming messages from there.
                    pendingLogin = DataJsonTranslation.jsonToObject(messageJson, Login.class);
                    if (pendingLogin == null) {
                        break;
                    }
                    UserSession.getInstance().setRoomId(pendingLogin.getRoomId());
                    this.voiceLib.sendMessage(pendingLogin);
                    break;
                case 3:
                    // Clearing the saved login first stops a later status 3 from sending the login
                    // again after this logout.
                    pendingLogin = null;
                    Logout logout = DataJsonTranslation.jsonToObject(messageJson, Logout.class);
                    this.voiceLib.sendMessage(logout);
                    break;
                case 18:
                    MultiMessage multiMessage = DataJsonTranslation.jsonToObject(messageJson, MultiMessage.class);
                    this.voiceLib.sendMessage(multiMessage);
                    break;
                case 22:
                    ModeSettingReq modeSetting = DataJsonTranslation.jsonToObject(messageJson, ModeSettingReq.class);
                    if (modeSetting == null) {
                        break;
                    }
                    // The leader mode is derived from the mic mode: 0 and 1 give 0, 2 gives 1, and
                    // any other mode keeps the leader mode parsed from the JSON.
                    switch (modeSetting.getMicMode()) {
                        case 0:
                            modeSetting.setLeaderMode((byte) 0);
                            break;
                        case 1:
                            modeSetting.setLeaderMode((byte) 0);
                            break;
                        case 2:
                            modeSetting.setLeaderMode((byte) 1);
                            break;
                    }
                    this.voiceLib.sendMessage(modeSetting);
                    break;
                case 5:
                    MicReq micReq = DataJsonTranslation.jsonToObject(messageJson, MicReq.class);
                    this.voiceLib.sendMessage(micReq);
                    break;
                case 7:
                    this.voiceLib.sendMessage(DataJsonTranslation.jsonToObject(messageJson, GetTroopsListReq.class));
                    break;
            }
        } else {
            MLog.d("jsonMessage is empty");
        }

    }

    @JavascriptInterface
    public void startPush() {
        this.voiceLib.startPush();
    }

    @JavascriptInterface
    public void stopPush() {

        this.voiceLib.stopPush();
    }

    @JavascriptInterface
    public void startPull() {
        this.voiceLib.startPull();
    }


    @JavascriptInterface
    public void stopPull() {
        this.voiceLib.stopPull();
    }


    @JavascriptInterface
    public void startPull(String userId) {
        MLog.d("startPull userId : " + userId);
        this.voiceLib.startPull(userId);
    }

    @JavascriptInterface
    public void stopPull(String userId) {
        MLog.d("stopPull userId : " + userId);
        this.voiceLib.stopPull(userId);
    }


    @JavascriptInterface
    public void startVoiceRecord(String recordParams) {
        MLog.d("jsonRecordParam : " + recordParams);
        RecordParam recordParam = null;
        // An empty or null argument falls back to a default RecordParam built with mode 3.
        if (TextUtils.isEmpty(recordParams)) {
            recordParam = RecordParam.create().setMode(3)
                    .builder();
        } else {
            recordParam = DataJsonTranslation.jsonToObject(recordParams, RecordParam.class);
        }

        this.voiceLib.getVoiceFileService().startVoiceRecord(recordParam, new RecordCallback() {
            @Override
            public void onStart(RecordParam param) {
                notifyRecordStart();
            }

            @Override
            public void onFinish(VoiceFileInfo fileInfo) {
                notifyRecordFinish(fileInfo);
            }

            @Override
            public void onError(int error, String msg, RecordParam param) {
                notifyRecordError(error, msg);
            }

            // Volume updates are not forwarded to the page.
            @Override
            public void onVolume(int volumeLevel, float volumeDb) {

            }
        });
    }


    @JavascriptInterface
    public void stopVoiceRecord() {
        this.voiceLib.getVoiceFileService().stopVoiceRecord();
    }


    @JavascriptInterface
    public void startPlayVoice(String voiceFilePath) {
        MLog.d("voiceFilePath : " + voiceFilePath);
        this.voiceLib.getVoiceFileService().startPlayVoice(voiceFilePath, new PlayCallback() {
            @Override
            public void onStart() {
                notifyPlayStart();
            }

            @Override
            public void onFinish() {
                notifyPlayStop();
            }

            @Override
            public void onError(int error, String msg) {
                notifyPlayError(error, msg);
            }

            @Override
            public void onVolume(int volumeLevel, float volumeDb) {

            }
        });
    }

    @JavascriptInterface
    public void startPlayVoiceByUrl(String url) {
        MLog.d("voiceFileUrl : " + url);
        this.voiceLib.getVoiceFileService().startPlayVoiceByUrl(url, null, new PlayCallback() {
            @Override
            public void onStart() {
                notifyPlayStart();
            }

            @Override
            public void onFinish() {
                notifyPlayStop();
            }

            @Override
            public void onError(int error, String msg) {
                notifyPlayError(error, msg);
            }

            @Override
            public void onVolume(int volumeLevel, float volumeDb) {

            }
        });
    }

    @JavascriptInterface
    public void stopPlayVoice() {
        this.voiceLib.getVoiceFileService().stopPlayVoice();
    }

    /**
     * Calls a global script function by name, either with no arguments or with one string
     * argument. evaluateJavascript needs API 19 (KITKAT), so on older devices nothing is called
     * and nothing is logged.
     */
    private void evaluateJs(String method, String argument) {
        if (webView != null) {
            // A null argument means a call without arguments, e.g. onPlayStart becomes
            // javascript:onPlayStart().
            if (argument == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + method + "()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The script's return value is dropped.
                        discardResult(value);
                    }

                    public void discardResult(String discardedResult) {
                    }
                });
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Escape the argument so it stays inside the single-quoted JS string literal
                String escapedArgument = argument.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again. For example, the text it's becomes it\'s and the
                // call reads (onStatus)('it\'s').
                webView.evaluateJavascript("javascript:(" + method + ")('" + escapedArgument + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        discardResult(value);
                    }

                    public void discardResult(String discardedResult) {
                    }
                });
            }
        } else {
            // With no WebView attached, for example after detach, the event is dropped and only
            // logged.
            MLog.d("mWebView  null");
        }
    }

    private void notifyPlayStart() {
        evaluateJs("onPlayStart", null);
    }

    private void notifyPlayStop() {
        evaluateJs("onPlayStop", null);
    }

    private void notifyPlayError(int error, String errorString) {
        // An error is reported by calling onPlayStop with the code and message joined as "code :
        // message"; e.g. 5 and "busy" give "5 : busy".
        evaluateJs("onPlayStop", error + " : " + errorString);
    }

    void notifyRecordStart() {
        evaluateJs("onRecordStart", null);
    }

    void notifyRecordFinish(VoiceFileInfo fileInfo) {
        // The whole file info is serialized, so the page receives one JSON object describing the
        // recorded file.
        evaluateJs("onRecordFinish", DataJsonTranslation.objectToJson(fileInfo));
    }

    void notifyRecordError(int error, String msg) {
        // The code and message are wrapped in an Info, so the page gets one JSON object rather
        // than two arguments.
        evaluateJs("onRecordError", DataJsonTranslation.objectToJson(new Info(error, msg)));
    }

    public void notifyStatus(int status, String msg) {
        // Status codes, including the status 3 that triggers a login resend, reach the page in the
        // same Info JSON form as errors.
        evaluateJs("onStatus", DataJsonTranslation.objectToJson(new Info(status, msg)));
    }

    public void notifyError(int errorCode, String errorString) {
        evaluateJs("onError", DataJsonTranslation.objectToJson(new Info(errorCode, errorString)));
    }


    public <Msg extends BaseMessage> void notifyMessage(int messageId, Msg message) {
        // messageId is not passed to the page; onMessage receives only the message's JSON.
        evaluateJs("onMessage", DataJsonTranslation.objectToJson(message));
    }

    public <Msg extends BaseMessage> void notifySend(boolean success, int messageId, Msg message) {
        // Only the message JSON reaches onSend; the call does not include success or messageId.
        evaluateJs("onSend", DataJsonTranslation.objectToJson(message));
    }
}
