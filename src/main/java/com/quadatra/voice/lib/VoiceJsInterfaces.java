/*
 * Connects a page in a WebView to QuadaTraLib in both directions. The page calls the
 * @JavascriptInterface methods, which parse JSON arguments into model objects with
 * DataJsonTranslation and forward them to the library or its voice file service. Events flow back
 * through one MessageCallback registered in config and through per-call record and play callbacks;
 * each is serialised to JSON and passed to callJs, which evaluates a global page function of fixed
 * name. config must run before any page call, and release drops the WebView so later events are
 * only logged. The last Login is kept so it can be resent on status 3.
 */
package com.quadatra.voice.lib;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.interfaces.PlayCallback;
import com.quadatra.voice.lib.interfaces.RecordCallback;
import com.quadatra.voice.lib.model.Info;
import com.quadatra.voice.lib.model.RecordParam;
import com.quadatra.voice.lib.model.VoiceFileInfo;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.Login;
import com.quadatra.voice.lib.model.msg.Logout;
import com.quadatra.voice.lib.model.msg.MicReq;
import com.quadatra.voice.lib.model.msg.MultiMessage;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;

public class VoiceJsInterfaces {
    /**
     * Last Login parsed from the page; cleared by a logout request or by release, so a status 3
     * after logout resends nothing.
     */
    private Login login;
    private WebView webView;
    private QuadaTraLib quadaTraLib;
    /**
     * Held in a field so the same object is added in config and removed in release. Each handler
     * casts its payload, so info must be a String and message a BaseMessage, or a
     * ClassCastException is thrown.
     */
    private MessageCallback messageCallback = new MessageCallback() {
        @Override
        public void onStatus(int code, Object info) {
            // Status 3: re-send the pending login
            if (code == 3 && login != null) {
                if (quadaTraLib != null) {
                    quadaTraLib.sendMessage(login);
                }
            }
            // The page receives status 3 as well, after the resend call.
            notifyStatus(code, (String) info);
        }

        @Override
        public void onError(int code, Object info) {
            notifyError(code, (String) info);
        }

        @Override
        public void onMessage(int version, Object message) {
            notifyMessage(version, (BaseMessage) message);
        }

        @Override
        public void onSend(boolean status, int error, Object message) {
            notifySend(status, error, (BaseMessage) message);
        }
    };

    /**
     * Must run before any page call, because the JS methods use quadaTraLib without a null
     * check.
     */
    public void config(WebView webView, QuadaTraLib quadaTraLib) {
        MLog.d("config webview");
        this.webView = webView;
        this.quadaTraLib = quadaTraLib;
        this.quadaTraLib.addMessageCallback(messageCallback);
    }

    /**
     * quadaTraLib is kept. Events arriving after release find webView null and are only logged.
     */
    public void release() {
        webView = null;
        login = null;
        if (this.quadaTraLib != null) {
            this.quadaTraLib.removeMessageCallback(messageCallback);
        }
    }

    /**
     * Calls from the page arrive on the WebView's bridge thread, not the main thread.
     */
    @JavascriptInterface
    public void init(String appId, String jsonVoiceParam) {
        MLog.d("appid : " + appId + ", init  param : " + jsonVoiceParam);
        // If this yields null, QuadaTraLib.init falls back to the default VoiceParam.
        VoiceParam voiceParam = DataJsonTranslation.jsonToObject(jsonVoiceParam, VoiceParam.class);
        // The context comes from CommonLib, which configWebView set; a repeated init while
        // initialised is ignored by QuadaTraLib.
        quadaTraLib.init(CommonLib.getInstance().getContext(), appId, voiceParam);
    }


    @JavascriptInterface
    public void sendMessage(String messageType, String jsonMessage) {
        MLog.d("messageId : " + messageType + ", jsonMessage : " + jsonMessage);
        if (TextUtils.isEmpty(jsonMessage)) {
            MLog.d("jsonMessage is empty");
            return;
        }
        // messageType must be a decimal integer string; anything else, including null, makes
        // Integer.valueOf throw into the page call. Types 1, 3, 5 and 18 are handled and any other
        // is ignored.
        switch (Integer.valueOf(messageType)) {
            case 1:
                // Assigned before the null check, so an unparsable login also clears any earlier
                // one.
                login = DataJsonTranslation.jsonToObject(jsonMessage, Login.class);
                if (login == null) {
                    break;
                }
                // The room id is recorded in UserSession before the login is sent.
                UserSession.getInstance().setRoomId(login.getRoomId());
                quadaTraLib.sendMessage(login);
                break;
            case 3:
                // Cleared before the logout is sent, so a status 3 arriving during logout does not
                // log in again.
                login = null;
                Logout logout = DataJsonTranslation.jsonToObject(jsonMessage, Logout.class);
                quadaTraLib.sendMessage(logout);
                break;
            case 5:
                MicReq micReq = DataJsonTranslation.jsonToObject(jsonMessage, MicReq.class);
                quadaTraLib.sendMessage(micReq);
                break;
            case 18:
                MultiMessage multiMessage = DataJsonTranslation.jsonToObject(jsonMessage, MultiMessage.class);
                quadaTraLib.sendMessage(multiMessage);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void startPush() {
        quadaTraLib.startPush();
    }


    @JavascriptInterface
    public void stopPush() {
        quadaTraLib.stopPush();
    }

    @JavascriptInterface
    public void startPull() {
        quadaTraLib.startPull();
    }

    @JavascriptInterface
    public void stopPull() {
        quadaTraLib.stopPull();
    }

    @JavascriptInterface
    public void startPull(String peerUserId) {
        MLog.d("startPull userId : " + peerUserId);
        quadaTraLib.startPull(peerUserId);
    }

    @JavascriptInterface
    public void stopPull(String peerUserId) {
        MLog.d("stopPull userId : " + peerUserId);
        quadaTraLib.stopPull(peerUserId);
    }

    @JavascriptInterface
    public void startVoiceRecord(String jsonRecordParam) {
        MLog.d("jsonRecordParam : " + jsonRecordParam);
        RecordParam recordParam = null;
        if (TextUtils.isEmpty(jsonRecordParam)) {
            // An empty argument uses a RecordParam built with mode 3; otherwise the JSON is parsed
            // as given.
            recordParam = RecordParam.create().setMode(3).builder();
        } else {
            recordParam = DataJsonTranslation.jsonToObject(jsonRecordParam, RecordParam.class);
        }
        // Throws RuntimeException into the page call when QuadaTraLib has not been initialised.
        quadaTraLib.getVoiceFileService().startVoiceRecord(recordParam, new RecordCallback() {
            @Override
            public void onStart(RecordParam recordParam) {
                notifyRecordStart();
            }

            @Override
            public void onFinish(VoiceFileInfo voiceFile) {
                notifyRecordFinish(voiceFile);
            }

            @Override
            public void onError(int code, String message, RecordParam recordParam) {
                notifyRecordError(code, message);
            }

            // Volume updates are not passed to the page, here or in the play callbacks.
            @Override
            public void onVolume(int volumeLevel, float volumeDb) {

            }
        });
    }

    @JavascriptInterface
    public void stopVoiceRecord() {
        quadaTraLib.getVoiceFileService().stopVoiceRecord();
    }

    @JavascriptInterface
    public void startPlayVoice(String voiceFilePath) {
        MLog.d("voiceFilePath : " + voiceFilePath);
        // Play start maps to onPlayStart, finish to onPlayStop, and errors to onPlayStop with an
        // error string.
        quadaTraLib.getVoiceFileService().startPlayVoice(voiceFilePath, new PlayCallback() {
            @Override
            public void onStart() {
                notifyPlayStart();
            }

            @Override
            public void onFinish() {
                notifyPlayStop();
            }

            @Override
            public void onError(int code, String message) {
                notifyPlayError(code, message);
            }

            @Override
            public void onVolume(int volumeLevel, float volumeDb) {

            }
        });
    }

    @JavascriptInterface
    public void startPlayVoiceByUrl(String voiceFileUrl) {
        MLog.d("voiceFileUrl : " + voiceFileUrl);
        // Same mapping as startPlayVoice; the second argument is passed as null.
        quadaTraLib.getVoiceFileService().startPlayVoiceByUrl(voiceFileUrl, null, new PlayCallback() {
            @Override
            public void onStart() {
                notifyPlayStart();
            }

            @Override
            public void onFinish() {
                notifyPlayStop();
            }

            @Override
            public void onError(int code, String message) {
                notifyPlayError(code, message);
            }

            @Override
            public void onVolume(int volumeLevel, float volumeDb) {

            }
        });
    }

    @JavascriptInterface
    public void stopPlayVoice() {
        quadaTraLib.getVoiceFileService().stopPlayVoice();
    }

    /**
     * Below API 19 neither branch runs, so the event is dropped without a log entry. The value
     * returned by the evaluated script is received and ignored.
     */
    private void callJs(String functionName, String params) {
        if (webView != null) {
            // With no params the page function is called with no arguments, e.g.
            // javascript:onPlayStart().
            if (params == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + functionName + "()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        handleResult(value);
                    }

                    public void handleResult(String result) {

                    }
                });
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Escape for a single-quoted JavaScript string literal
                String escapedParams = params.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are doubled before quotes and line breaks are escaped, so the
                // backslashes those escapes add are not doubled again. Example: params
                // {"a":"it's"} becomes javascript:(onStatus)('{"a":"it\'s"}'), and the page
                // function receives the original JSON text as its single string argument.
                webView.evaluateJavascript("javascript:" + "(" + functionName + ")" + "('" + escapedParams + "')",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                handleResult(value);
                            }

                            public void handleResult(String result) {

                            }
                        });
            }
        } else {
            // Events that come before config or after release end here.
            MLog.d("mWebView  null");
        }
    }


    private void notifyPlayStart() {
        callJs("onPlayStart", null);
    }

    private void notifyPlayStop() {
        callJs("onPlayStop", null);
    }

    /**
     * Errors reach onPlayStop with a "code : message" string, e.g. code 7 and "busy" give "7 :
     * busy", while a normal stop calls it with no argument.
     */
    private void notifyPlayError(int errorCode, String errorMsg) {
        callJs("onPlayStop", errorCode + " : " + errorMsg);
    }

    void notifyRecordStart() {
        callJs("onRecordStart", null);
    }

    /**
     * The page gets the VoiceFileInfo serialised as JSON.
     */
    void notifyRecordFinish(VoiceFileInfo voiceFile) {
        callJs("onRecordFinish", DataJsonTranslation.objectToJson(voiceFile));
    }

    void notifyRecordError(int errorCode, String errorMsg) {
        // Code and message are wrapped in Info and serialised, the same shape that notifyStatus
        // and notifyError send.
        callJs("onRecordError", DataJsonTranslation.objectToJson(new Info(errorCode, errorMsg)));
    }

    public void notifyStatus(int code, String info) {
        callJs("onStatus", DataJsonTranslation.objectToJson(new Info(code, info)));
    }

    public void notifyError(int error, String info) {
        callJs("onError", DataJsonTranslation.objectToJson(new Info(error, info)));
    }

    /**
     * Only the message JSON reaches the page; version is not sent.
     */
    public <Msg extends BaseMessage> void notifyMessage(int version, Msg message) {
        callJs("onMessage", DataJsonTranslation.objectToJson(message));
    }

    /**
     * success and error are not sent, so onSend receives just the message JSON for both outcomes.
     */
    public <Msg extends BaseMessage> void notifySend(boolean success, int error, Msg message) {
        callJs("onSend", DataJsonTranslation.objectToJson(message));
    }
}
