/*
 * Runs a real-time voice session: it keeps a TCP link for signalling, a UDP link for audio frames,
 * and an audio engine that records and plays. init sets the server config and posts the component
 * setup to a background handler, and most later work is posted to that same handler so that it
 * runs in order. Outgoing messages become TLV signals through MessageMapper and go either to UDP
 * or to dispatchOutgoing, which handles login, logout, mic requests and mic queries locally. TCP
 * replies set loggedIn and micUp and start the UDP link and recording, while incoming UDP audio
 * feeds the engine's jitter buffer. Reconnects are driven by the connection callbacks, the network
 * receiver and reconnectTask, and all of them stop once initialized is false.
 */
package com.quadatra.voice.lib.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadatra.voice.lib.audio.VoiceEngine;
import com.quadatra.voice.lib.common.ComponentInitializer;
import com.quadatra.voice.lib.common.ResponseTimeoutImpl;
import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.config.ProductionConfig;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quadatra.voice.lib.config.TestConfig;
import com.quadatra.voice.lib.connection.TlvConnection;
import com.quadatra.voice.lib.connection.TlvSyncConnection;
import com.quadatra.voice.lib.interfaces.VoiceService;
import com.quadatra.voice.lib.model.MicInfo;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.Login;
import com.quadatra.voice.lib.model.msg.LoginRes;
import com.quadatra.voice.lib.model.msg.Logout;
import com.quadatra.voice.lib.model.msg.LogoutRes;
import com.quadatra.voice.lib.model.msg.MicReq;
import com.quadatra.voice.lib.model.msg.MicReqRes;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.timeout.ResponseTimeout;
import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.OnMicResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.quadatra.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.broadcast.NetworkStatusReceiver;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.log.LogStorage;
import com.lib.commonlib.net.client.DefaultTcpClient;
import com.lib.commonlib.net.client.DefaultUdpClient;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.PermssionUtils;
import com.lib.commonlib.utils.network.NetworkUtil;
import com.lib.commonlib.utils.network.TelephonyUtil;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioErrorCallback;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.protocol.tlv.TlvManager;
import com.protocol.tlv.signal.TlvSignal;
import com.smart.audio.SmartCodecJni;

public class VoiceServiceImpl implements VoiceService {

    /**
     * TCP connection for signalling; its events reach TcpCallback, which moves the handling onto
     * workHandler.
     */
    private TlvConnection tcpService;
    /**
     * UDP connection for audio frames and for signals whose header message type is 5; its host,
     * port and session id come from a successful login response.
     */
    private TlvSyncConnection udpService;
    /**
     * Converts between BaseMessage objects and TLV signals, and keeps pending entries that are
     * completed when the transport reports a send result.
     */
    private MessageMapper messageCodec;
    /**
     * Holds requests that wait for a server reply, keyed by message id (login 1, mic request 5);
     * timeoutListener runs when one expires.
     */
    private ResponseTimeout responseTimeout;
    private VoiceEngine audioEngine;
    private AudioParam audioParam;
    private NetworkStatusReceiver networkStatusReceiver;
    private NetStatusHandler netStatusCallback;
    /**
     * Cache of users seen sending audio; updateMicInfo fills it and message id 9 is answered from
     * it. It runs its own cleanup timer, which release stops.
     */
    private MicInfoCache micManager;
    /**
     * One SendMessageReq reused for every recorded frame, so frames don't each allocate a request;
     * only the audio data callback touches it.
     */
    private SendMessageReq cachedSendReq;
    private LogStorage logStorage;
    private VoiceParam voiceParam;
    /**
     * Handler on CommonLib's background looper; state changes and network actions are posted here
     * so they run one after another on one thread.
     */
    private Handler workHandler;
    /**
     * Main-thread handler, used only to deliver volume callbacks to the app.
     */
    private Handler mainHandler;
    private VolumeCallback volumeCallback;
    private VolumeSizeCallback volumeSizeCallback;
    /**
     * Login kept so it can be resent once TCP connects. When it is non-null, network recovery
     * triggers connectTcp. Logout, release and a login with empty ids clear it.
     */
    private Login cachedLogin;
    // 日志输出一次的标志位
    private volatile boolean formatMismatchLogged = false;
    /**
     * Set by init and cleared by release; blocks a second init and stops the reconnect paths after
     * release.
     */
    private boolean initialized = false;
    /**
     * startPush refuses to record while this is false. disconnectAll does not clear it, so a
     * successful re-login asks for the mic again.
     */
    private volatile boolean micUp = false;
    /**
     * True only after a login response with result 0. disconnectAll and a failed login clear it,
     * and mic requests and startPull require it.
     */
    private volatile boolean loggedIn = false;

    /**
     * Runs on workHandler after init has set voiceParam and workHandler, since both are read here.
     * The TLV type cache is filled before any connection is made so signals can be decoded, and
     * CodecManager is configured and initialised before VoiceEngine.init.
     */
    private void initComponents() {
        //1.tlv treety
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        //2.Tcp
        tcpService = new TlvConnection();
        tcpService.setTransport(new DefaultTcpClient());
        tcpService.setConnectCallBack(new TcpCallback());
        // Only TCP is given workHandler; no handler is set for UDP here.
        tcpService.setHandler(workHandler);
        //3.Udp
        udpService = new TlvSyncConnection();
        udpService.setTransport(new DefaultUdpClient());
        udpService.setConnectCallBack(new UdpCallback());
        // 4.ResponseTimeout
        responseTimeout = new ResponseTimeoutImpl();
        responseTimeout.setTimeoutListener(timeoutListener);
        // Started before any request can be put, so the first login timeout is tracked.
        responseTimeout.start();
        //5.message codec
        messageCodec = new MessageMapper();
        messageCodec.initPendingMessages(); // 初始化新的映射
        // 6.audio param
        audioParam = new AudioParam();
        audioParam.audioCodeFormat = voiceParam.getAudioFormat();
        audioParam.sampleSizeInHz = voiceParam.getSampleSize();
        audioParam.setStreamType(voiceParam.getStreamType());
        // Picks the frame size from the config. A sample size of 16000 with audio format 1 gives
        // 320 frames per buffer and an AEC loop count of 2; for example, 8000 with format 1 gives
        // 160 and 1. FRAMES_PER_BUFFER is static, so the choice affects every AudioParam user.
        if (voiceParam.getSampleSize() == 16000 && voiceParam.getAudioFormat() == 1) {
            AudioParam.FRAMES_PER_BUFFER = 320;
            audioParam.aecLoopCount = 2;
        } else {
            audioParam.aecLoopCount = 1;
            AudioParam.FRAMES_PER_BUFFER = 160;
        }
        MLog.i("cpu type : " + TelephonyUtil.getCpuType() + " , cpu Name : " + TelephonyUtil.getCpuName() + " ,  cpu Name 2 : " + TelephonyUtil.getCpuName2() + "_");
        // Copied after the static is set, so the instance value and the static value agree.
        audioParam.framesPerBuffer = AudioParam.FRAMES_PER_BUFFER;
        audioParam.setJniPlayRecordFlag(true);
        if (!TextUtils.isEmpty(TelephonyUtil.getCpuName2()) && TelephonyUtil.getCpuName2().equals("MT6753")) {
            MLog.i("Rtv  jni record");
            audioParam.setJniPlayRecordFlag(true);
        }
        // 7.codec param
        CodecParam codecParam = CodecManager.getInstance().getCodecParam();
        codecParam.sampleSizeInHz = voiceParam.getSampleSize();
        codecParam.audioCodeFormat = voiceParam.getAudioFormat();
        codecParam.framesPerBuffer = audioParam.framesPerBuffer;
        codecParam.aecLoopCount = audioParam.aecLoopCount;
        codecParam.jniPlayRecordFlag = audioParam.getJniPlayRecordFlag();
        CodecManager.getInstance().setCodecParam(codecParam);
        CodecManager.getInstance().setJniSoName("smartvoice");
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        // Initialised only after the parameters, library name and JNI object are set, because init
        // uses them.
        CodecManager.getInstance().init();
        //8.audio engine
        audioEngine = VoiceEngine.getInstance();
        audioEngine.setParam(audioParam);
        audioEngine.setDataCallback(audioDataCallback);
        audioEngine.setVolumeCallback(volumeLevelCallback);
        audioEngine.setVolumeSizeCallback(volumeSizeLevelCallback);
        // The recorder is fetched only after init, and audio errors are then routed to
        // audioErrorCallback.
        audioEngine.init();
        audioEngine.getRecorder().setAudioErrorCallback(audioErrorCallback);
        // 9.net status
        networkStatusReceiver = new NetworkStatusReceiver();
        netStatusCallback = new NetStatusHandler();
        networkStatusReceiver.setNetStatusCallback(netStatusCallback);
        // Registered with CommonLib's context; release unregisters it.
        networkStatusReceiver.setEnable(true);
        networkStatusReceiver.register(CommonLib.getInstance().getContext());
        micManager = new MicInfoCache();
        micManager.startCleanupTimer();
        MLog.setLogTag("RealTimeVoice");
        // File logging starts only when MLog's flag is set. Otherwise logStorage stays null, which
        // release checks.
        if (MLog.logSaveToFileFlag) {
            logStorage = new LogStorage();
            MLog.i("debug version , open log save file ");
            logStorage.setContext(CommonLib.getInstance().getContext());
            logStorage.setLogFilePath("Log");
            logStorage.setLogTag("RealTimeVoice");
            logStorage.start();
        }
    }

    @Override
    public void init(final Context context, final String userId, final VoiceParam param) {
        if (initialized) {
            MLog.i("VoiceServiceImpl  is not init");
            return;
        }
        MLog.i("voice service config : " + DataJsonTranslation.objectToJson(param));
        initialized = true;
        this.voiceParam = param;
        UserSession.getInstance().setUserId(userId);
        // server config
        switch (param.getEnv()) {
            case 0:
                ServerConfig.getInstance().setDelegate(new TestConfig());
                break;
            case 1:
                ServerConfig.getInstance().setDelegate(new ProductionConfig());
                break;
        }
        MLog.i("sdk build time : 20200407");
        ComponentInitializer.init("com.auro.core.common.Init", context, userId);
        // The handler thread must exist before its looper is read on the next line.
        CommonLib.getInstance().initHandlerThread();
        workHandler = new Handler(CommonLib.getInstance().getBackLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                MLog.i("initAction");
                initComponents();
                MessageDispatch.getInstance().dispatchStatus(3, "init finish");
            }

        });
    }

    //TCP
    private void connectTcp() {
        // Host and port come from the delegate chosen in init. The result arrives in
        // TcpCallback.onConnectionStatus, where state 0 resends cachedLogin.
        ConnectionParam connectionParam = ConnectionParam.create().
                setAddress(ServerConfig.getInstance().getHost(), ServerConfig.getInstance().getPort()).
                setType("TCP").
                build();
        MLog.d("Tcp Param : " + DataJsonTranslation.objectToJson(connectionParam));
        tcpService.setConfigParam(connectionParam);
        tcpService.connect();
    }

    @Override
    public void release() {
        MLog.i("voice service release");
        if (initialized) {
            initialized = false;
            volumeCallback = null;
            volumeSizeCallback = null;
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    MLog.i("---------------------voice service release  start--------------------");
                    micManager.stopCleanupTimer();
                    // A pending reconnectTask is removed before disconnecting, so it cannot reopen
                    // TCP afterwards.
                    cancelReconnect();
                    // 反注册广播
                    networkStatusReceiver.unRegister();
                    //释放语音引擎
                    micUp = false;
                    audioEngine.release();
                    audioEngine.setVolumeCallback(null);
                    audioEngine.setVolumeSizeCallback(null);
                    disconnectAll();
                    // Pending timeouts and codec entries are cleared after the links close, so no
                    // login resend or send result refers to the old session.
                    responseTimeout.clear();
                    messageCodec.clearPendingMessages();
                    CodecManager.getInstance().release();
                    if (logStorage != null) {
                        logStorage.stop();
                    }
                    cachedLogin = null;
                    loggedIn = false;
                    micUp = false;
                    MLog.i("--------------------voice service release  finish----------------------");
                }
            });
            CommonLib.getInstance().releaseHandlerThread();
        }
    }

    @Override
    public <Msg extends BaseMessage> void sendMessage(final Msg message) {
        // Posted to workHandler, so messages leave in the order the state changes were made. A
        // null message is ignored. Exceptions are logged and swallowed, so the caller gets no
        // error.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (message == null) {
                        return;
                    }
                    // 1. 解析 为 Tlv 包
                    TlvSignal signal = messageCodec.buildRequest(message);
                    // A header message type of 5 routes to UDP. If UDP is not connected, a failure
                    // result is dispatched under the message's id instead.
                    if (signal != null && signal.getHeader().getMsgType() == 5) { // udp
                        if (udpService != null && udpService.isConnected()) {
                            MLog.d("udp sendMessage :  " + message.getClass().getSimpleName() + " : " + DataJsonTranslation.objectToJson(message));
                            udpService.sendSignal(signal);
                        } else {
                            MLog.i("udp Net is not connect,seng fail : " + DataJsonTranslation.objectToJson(message));
                            MessageDispatch.getInstance().dispatchMessage(false, message.getMessageId(), message);
                        }
                    } else {
                        // Message id 9 is not logged, because dispatchOutgoing answers it locally.
                        if (message != null && 9 != message.getMessageId()) {
                            MLog.d("tcp sendMessage :  " + message.getClass().getSimpleName() + " : " + DataJsonTranslation.objectToJson(message));
                        }
                        dispatchOutgoing(message, signal);
                    }
                } catch (Exception e) {
                    MLog.e("sendMessage error", e);
                }
            }
        });
    }

    private void dispatchOutgoing(BaseMessage message, TlvSignal signal) {
        // Runs on workHandler. Message id 1 is login, 3 logout, 5 a mic request and 9 is answered
        // from the mic cache; any other id is sent over TCP as it is.
        switch (message.getMessageId()) {
            case 1:
                MLog.i("login");
                // Cached before validation so the connect callback can resend it; cleared again if
                // validation fails.
                cachedLogin = (Login) message;
                if (TextUtils.isEmpty(cachedLogin.getRoomId()) || TextUtils.isEmpty(cachedLogin.getUserId())) {
                    MLog.i("useId and roomId can not be null");
                    LoginRes loginRes = new LoginRes();
                    loginRes.setMessageSerialNum(cachedLogin.getMessageSerialNum());
                    // Result 10000 reports an empty room or user id without contacting the server.
                    loginRes.setResult(10000);
                    loginRes.setMsg("useId and roomId can not be null");
                    MessageDispatch.getInstance().dispatchMessage(loginRes.getMessageId(), loginRes);
                    cachedLogin = null;
                } else {
                    if (tcpService.isConnected()) {
                        tcpService.sendSignal(signal);
                        // Put after sending. Response code 2 completes it; if it expires,
                        // timeoutListener resends it.
                        responseTimeout.put(message.getMessageId(), message);
                    } else {
                        MLog.i("login , not connect ,connect first");
                        // Not sent now: when the connection reports state 0, cachedLogin goes back
                        // through sendMessage and reaches this case again.
                        connectTcp();
                    }
                }
                break;
            case 3:
                // Logout is handled locally. The signal is sent only if TCP is up, everything is
                // torn down, and result 0 is dispatched without waiting for the server.
                // cachedLogin is cleared so network recovery does not reconnect.
                Logout logout = (Logout) message;
                MLog.i("logout  disconnect net");
                micUp = false;
                cachedLogin = null;
                if (tcpService.isConnected()){
                    tcpService.sendSignal(signal);
                }
                responseTimeout.cancelAll();
                stopPull();
                stopPush();
                disconnectAll();
                LogoutRes logoutRes = new LogoutRes();
                logoutRes.setResult(0);
                logoutRes.setMessageSerialNum(logout.getMessageSerialNum());
                logoutRes.setMsg("logout success");
                MessageDispatch.getInstance().dispatchMessage(logoutRes.getMessageId(), logoutRes);
                break;
            case 5:
                MicReq micReq = (MicReq) message;
                if (loggedIn) {
                    // Mic type 0 is handled before the server answers: recording stops, the user
                    // leaves the cache and success is reported, and the signal is still sent
                    // afterwards.
                    if (micReq.getMicType() == 0) { // mic down
                        MLog.i("mic down");
                        micUp = false;
                        stopPush();
                        micManager.removeMicInfo(micReq.getUserId());
                        MicReqRes micReqRes = new MicReqRes();
                        micReqRes.setMicType((byte) 0);
                        micReqRes.setMessageSerialNum(micReq.getMessageSerialNum());
                        micReqRes.setResult(0);
                        micReqRes.setMsg("mic down success");
                        MessageDispatch.getInstance().dispatchMessage(micReqRes.getMessageId(), micReqRes);
                    } else { // mic up
                        // Any other mic type waits for response code 22, which completes id 5, or
                        // for the timeout.
                        responseTimeout.put(message.getMessageId(), message);
                    }
                    tcpService.sendSignal(signal);
                } else {
                    // Without a successful login, result 10004 is dispatched and nothing is sent.
                    MLog.i("have not login,please login first");
                    MicReqRes micReqRes = new MicReqRes();
                    micReqRes.setMicType(micReq.getMicType());
                    micReqRes.setMessageSerialNum(micReq.getMessageSerialNum());
                    micReqRes.setResult(10004);
                    micReqRes.setMsg("have not login,please login first");
                    MessageDispatch.getInstance().dispatchMessage(micReqRes.getMessageId(), micReqRes);
                }
                break;
            case 9:
                // The reply goes out under id 16, built from the mic cache without any network
                // call.
                MessageDispatch.getInstance().dispatchMessage(16, micManager.buildMicQueryList());
                break;
            default:
                tcpService.sendSignal(signal);
                break;
        }
    }

    /**
     * Receives TCP events. onReceive moves the work to workHandler, and send results complete
     * codec entries directly.
     */
    private class TcpCallback implements IConnectCallBack {
        @Override
        public void onReceive(Object message) {
            handleTcpSignal((TlvSignal) message);
        }

        @Override
        public void onSend(boolean result, Object message) {
            reportTcpSendResult(result, (TlvSignal) message);
        }

        @Override
        public void onConnectionStatus(ConnectionState state) {
            MLog.i(" Connection State : " + state.connectionState);
            switch (state.connectionState) {
                case 0:
                    if (cachedLogin != null) {
                        MLog.i("cacheLogin != null, login");
                        sendMessage(cachedLogin);
                    } else {
                        MLog.i("cacheLogin == null, callback connect server success");
                        MessageDispatch.getInstance().dispatchStatus(3, "connect server success");
                    }
                    break;
                case 2:
                case 5:
                case 8:
                    if (initialized) {
                        disconnectAll();
                        // A fixed 5 s delay. If the network is down at that point, reconnectTcp
                        // falls back to the 10 s reconnectTask.
                        workHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reconnectTcp();
                            }
                        }, 5000);
                    } else {
                        MLog.i("no init,not reconnect");
                    }
                    break;
            }
        }

        public void handleTcpSignal(final TlvSignal tlvSignal) {
            // Posted to workHandler. The header code picks the local action, then dispatchReceived
            // forwards the signal to the app. Code 4 and a mic-down reply under code 22 return
            // early, so the app is not notified of those.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (tlvSignal != null) {
                            switch (tlvSignal.getHeader().getMsgCode()) {
                                case 2:
                                    // Completing id 1 before handling the reply keeps the timeout
                                    // from resending a login that has been answered.
                                    responseTimeout.complete(1);
                                    LoginRoomResp loginRoomResp = (LoginRoomResp) tlvSignal;
                                    handleLoginRoomResp(loginRoomResp);
                                    break;
                                case 4:
                                    MLog.i("logout success");
                                    return;
                                case 22:
                                    OnMicResp onMicResp = (OnMicResp) tlvSignal;
                                    responseTimeout.complete(5);
                                    // micUp is set before startPush because startPush refuses to
                                    // record while it is false.
                                    if (onMicResp.getMicType() == 1) { // up
                                        micUp = true;
                                        startPush();
                                    } else {
                                        // Not forwarded: the app already got a local result when
                                        // the mic-down request was sent.
                                        MLog.i("receive server OnMicResp  mic down");
                                        return;
                                    }
                                    break;
                                case 9:
                                    // Code 9 is read as LogoutRoomNotify: that user's playback
                                    // buffer is disabled and the user is dropped from the cache
                                    // before the signal is forwarded.
                                    LogoutRoomNotify logoutRoomNotify = (LogoutRoomNotify) tlvSignal;
                                    stopPull(logoutRoomNotify.getUserId());
                                    micManager.removeMicInfo(logoutRoomNotify.getUserId());
                                    break;
                                case 7:
                                    // Code 7 is read as LoginRoomNotify: the joining user's
                                    // playback buffer is enabled.
                                    LoginRoomNotify loginRoomNotify = (LoginRoomNotify) tlvSignal;
                                    startPull(loginRoomNotify.getUserId());
                                    break;
                            }
                            dispatchReceived(tlvSignal);
                        }
                    } catch (Exception e) {
                        MLog.e("voice service error", e);
                    }
                }
            });
        }

        public void reportTcpSendResult(boolean result, TlvSignal signal) {
            // Keyed by header message id; a signal without a header or id is ignored.
            if (signal != null && signal.getHeader() != null && signal.getHeader().getMsgId() != null) {
                messageCodec.completePending(signal.getHeader().getMsgId(), result);
            }
        }
    }

    /**
     * Receives UDP events; audio is handled on the calling thread, not posted to workHandler.
     */
    private class UdpCallback implements IConnectCallBack {
        @Override
        public void onReceive(Object message) {
            handleAudioSignal((TlvSignal) message);
        }

        @Override
        public void onSend(boolean result, Object message) {
            reportUdpSendResult(result, (TlvSignal) message);
        }

        @Override
        public void onConnectionStatus(ConnectionState state) {
            switch (state.connectionState) {
                case 2:
                case 5:
                    if (initialized) {
                        MLog.i("Udp reconnect");
                        udpService.disConnect();
                        udpService.connect();
                    }
                    break;
            }
        }

        public void handleAudioSignal(TlvSignal tlvSignal) {
            // Only header code 5 is handled. msgType 0 is treated as audio; other types are parsed
            // and dispatched as messages.
            if (tlvSignal != null) {
                int msgCode = tlvSignal.getHeader().getMsgCode();
                if (msgCode == 5) {
                    SendMessageReq sendMsgReq = (SendMessageReq) tlvSignal;
                    if (sendMsgReq.getMsgType() == 0) {
                        // A frame is kept only if its sample rate and encode type equal the local
                        // audioParam. For example, with a local 16000 and format 1, a 8000 frame
                        // is dropped. The buffer object comes from the engine's jitter buffer
                        // pool.
                        if (sendMsgReq.getSampleRate() == audioParam.sampleSizeInHz && sendMsgReq.getVoiceEncodeType() == audioParam.audioCodeFormat) {
                            ByteAudioData audioData = (ByteAudioData) audioEngine.getJitterBuffer().obtain();
                            audioData.setData(sendMsgReq.getMsgBody());
                            audioData.setContext(sendMsgReq.getUserId());
                            audioData.setTimeStamp(sendMsgReq.getTimestemp());
                            // Power arrives as a string. For example, "0.37" becomes 0.37f and the
                            // level becomes (int) 3.7 = 3. If parsing fails, the level is still
                            // derived from whatever power value the object holds.
                            if (sendMsgReq.getAgvPower() != null) {
                                try {
                                    audioData.setAgvPower(Float.valueOf(sendMsgReq.getAgvPower()));
                                } catch (NumberFormatException e) {
                                    // ignore
                                }
                                audioData.setLevel((int) (audioData.getAgvPower() * 10));
                            }
                            audioData.setSampleRate(sendMsgReq.getSampleRate());
                            audioData.setVoiceEncodeType(sendMsgReq.getVoiceEncodeType());
                            audioEngine.pushData(audioData);
                            // Adds the sender to the mic cache on its first frame.
                            updateMicInfo(sendMsgReq);
                            formatMismatchLogged = false;
                        } else {
                            // Status 5 is dispatched once for each run of mismatched frames.
                            if (!formatMismatchLogged) {
                                MLog.i("audio simaple rate or format not match");
                                MessageDispatch.getInstance().dispatchStatus(5, "audio simaple rate or format not match");
                            }
                            formatMismatchLogged = true;
                        }
                    } else {
                        dispatchReceived(tlvSignal);
                    }
                }
            }
        }

        public void reportUdpSendResult(boolean result, TlvSignal signal) {
            // Only SendMessageReq is handled. Audio frames (msgType 0) are skipped; other types
            // complete their codec entry by header message id.
            if (signal instanceof SendMessageReq) {
                SendMessageReq req = (SendMessageReq) signal;
                if (req == null || req.getHeader() == null || req.getHeader().getMsgId() == null) {
                    return;
                }
                if (req.getMsgType() == 0) { // 语音不处理
                    return;
                }
                messageCodec.completePending(req.getHeader().getMsgId(), result);
            }
        }
    }

    /**
     * Posts the engine's volume level to the main thread. The app callback is read when the post
     * runs, so one cleared by release in the meantime is skipped.
     */
    private VolumeCallback volumeLevelCallback = new  VolumeCallback() {
        @Override
        public void onVolumeLevel(final String context, final int level) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (volumeCallback != null) {
                            volumeCallback.onVolumeLevel(context, level);
                        }
                    }
                });
            } else {
                MLog.i("mainHandler is null");
            }
        }
    };

    /**
     * Same main-thread hand-off as volumeLevelCallback, but for the float size value.
     */
    private VolumeSizeCallback volumeSizeLevelCallback = new VolumeSizeCallback() {
        @Override
        public void onVolumeLevel(final String context, final float size) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (volumeSizeCallback != null) {
                            volumeSizeCallback.onVolumeLevel(context, size);
                        }
                    }
                });
            } else {
                MLog.i("mainHandler is null");
            }
        }
    };

    @Override
    public void startPush() {
        if (audioEngine != null) {
            audioEngine.setUserId(UserSession.getInstance().getUserId());
            if (PermssionUtils.isHadRecordPermision(CommonLib.getInstance().getContext())) {
                if(micUp){
                    MLog.i("startPush");
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            audioEngine.getRecorder().start();
                        }
                    });
                }else{
                    MLog.i("not mic up,cannot start push");
                }
            } else {
                MLog.i("had not recrord aduio permission,please request first");
                MessageDispatch.getInstance().dispatchError(10006, "had not recrord audio permission,please request first");
            }
        }
    }

    @Override
    public void stopPush() {
        if (audioEngine != null) {
            if (PermssionUtils.isHadRecordPermision(CommonLib.getInstance().getContext())) {
                MLog.i("stopPush");
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        audioEngine.getRecorder().stop();
                    }
                });
            } else {
                MLog.i("had not recrord aduio permission,please request first");
                MessageDispatch.getInstance().dispatchError(10006, "had not recrord audio permission,please request first");
            }
        }
    }

    @Override
    public void startPull() {
        if (audioEngine != null && loggedIn) {
            MLog.i("startPull");
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    audioEngine.startPlay();
                }
            });
        }else{
            MLog.i("no login, not start pull");
        }
    }

    @Override
    public void stopPull() {
        if (audioEngine != null) {
            MLog.i("stopPull");
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    audioEngine.stopPlay();
                }
            });
        }
    }

    @Override
    public void startPull(String userId) {
        if (audioEngine != null) {
            MLog.i("start pull : " + userId);
            audioEngine.enableBuffer(userId);
        }
    }

    @Override
    public void stopPull(String userId) {
        if (audioEngine != null) {
            MLog.i("stop pull : " + userId);
            audioEngine.disableBuffer(userId);
        }
    }

    @Override
    public void setVolumeCallback(VolumeCallback callback) {
        this.volumeCallback = callback;
    }

    @Override
    public void setVolumeSizeCallback(VolumeSizeCallback callback) {
        this.volumeSizeCallback = callback;
    }

    /**
     * Runs on workHandler after the login timeout has been completed. On result 0 it sets
     * loggedIn, starts playback, clears stale buffers, starts the TCP heartbeat and connects UDP
     * with the host, port and session from the response. On any other result only loggedIn is
     * cleared; the caller still forwards the response.
     */
    private void handleLoginRoomResp(LoginRoomResp resp){
        if (resp.getResult() == 0) {
            loggedIn = true;
            MLog.i("login success ,start play");
            audioEngine.startPlay();
            audioEngine.clearBuffers();
            tcpService.startHeartbeat();
            // udp
            ConnectionParam connectionParam = ConnectionParam.create().
                    setAddress(resp.getUdpHost(), resp.getUdpPort()).
                    setType("UDP").
                    setSessionId(resp.getSessionId()).
                    build();
            MLog.d("Udp Param : " + DataJsonTranslation.objectToJson(connectionParam));
            udpService.setConfigParam(connectionParam);
            udpService.connect();
            // micUp survives disconnectAll, so after a link loss and re-login the mic is requested
            // again. Logout and release clear micUp, so neither reaches this branch.
            if (micUp) {
                MLog.i("forward is mic up status, recover mic up");
                requestMic((byte) 1);
            }
        } else {
            loggedIn = false;
            MLog.i("login fail : " + resp.getMsg());
        }
    }

    private void requestMic(byte micType) {
        // Builds the request from UserSession and sends it through sendMessage, so it passes the
        // same login check and timeout as an app request.
        MicReq req = new MicReq();
        req.setMicType(micType);
        req.setAppId(UserSession.getInstance().getAppId());
        req.setRoomId(UserSession.getInstance().getRoomId());
        req.setUserId(UserSession.getInstance().getUserId());
        sendMessage(req);
    }

    private void reconnectTcp() {
        // Acts only while initialized. With no network it schedules reconnectTask, which calls
        // this again every 10 s until the network returns or release runs. It reuses the config
        // set by the last connectTcp.
        if (initialized) {
            if (NetworkUtil.isNetworkConnected(CommonLib.getInstance().getContext())) {
                MLog.i("tcp reconnect");
                tcpService.connect();
            } else {
                MLog.i("net is not connected ,not reconnect");
                scheduleReconnect();
            }
        } else {
            MLog.i("no init,not reconnect");
        }
    }

    private void scheduleReconnect() {
        MLog.i("delayConnect");
        // Always posts the same Runnable so that cancelReconnect can remove it.
        workHandler.postDelayed(reconnectTask, 10000);
    }

    private void cancelReconnect() {
        MLog.i("cancerDelayConnect");
        workHandler.removeCallbacks(reconnectTask);
    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            reconnectTcp();
        }
    };

    private void dispatchReceived(TlvSignal tlvSignal) {
        // Signals that parseResponse maps to null are dropped without notifying the app.
        if (messageCodec != null) {
            BaseMessage baseMessage = messageCodec.parseResponse(tlvSignal);
            if (baseMessage != null) {
                MLog.d("receive message :  " + baseMessage.getClass().getSimpleName() + " : " + DataJsonTranslation.objectToJson(baseMessage));
                MessageDispatch.getInstance().dispatchMessage(baseMessage.getMessageId(), baseMessage);
            }
        }
    }

    private void updateMicInfo(SendMessageReq req) {
        // Adds the user only if absent, with mic status 1; existing entries are not changed here.
        MicInfo info = micManager.getMicInfo(req.getUserId());
        if (info == null) {
            info = new MicInfo();
            info.setMicStatus(1);
            info.setRoomId(req.getRoomId());
            info.setUserId(req.getUserId());
            micManager.putMicInfo(info);
        }
    }

    private void disconnectAll() {
        // Cancels timeouts first so no login resend fires after the links close. Clears loggedIn
        // but neither micUp nor cachedLogin, so a later reconnect can restore both.
        responseTimeout.cancelAll();
        loggedIn = false;
        if (tcpService.isConnected()) {
            tcpService.disConnect();
        } else {
            MLog.i("tcpNetServic is not connected");
        }
        if (udpService.isConnected()) {
            udpService.disConnect();
        } else {
            MLog.i("udpNetService is not connected");
        }
    }

    @Override
    public void adjustUserVolume(String userId, float rate) {
        if (initialized && audioEngine!=null) {
            audioEngine.setUserVolume(userId, rate);
        }
    }

    /**
     * On a login timeout (id 1) it reports 10001 and resends the same message. That resend re-arms
     * the timeout when TCP is up, or connects first, and it repeats until a reply arrives or
     * cancelAll runs. A mic timeout (id 5) reports 10001 without retrying; other ids are only
     * logged.
     */
    private ResponseTimeout.TimeoutListener timeoutListener = new ResponseTimeout.TimeoutListener() {
        @Override
        public <Msg extends BaseMessage> void onTimeout(int serverMessageId, Msg message) {
            MLog.i("time out message : " + message.getClass().getSimpleName() + " : " + DataJsonTranslation.objectToJson(message));
            switch (message.getMessageId()) {
                case 1:
                    MLog.i("login time out");
                    Login lastLogin = (Login) message;
                    LoginRes loginRes = new LoginRes();
                    loginRes.setMessageSerialNum(lastLogin.getMessageSerialNum());
                    loginRes.setResult(10001);
                    loginRes.setMsg("login time out, login again");
                    MessageDispatch.getInstance().dispatchMessage(loginRes.getMessageId(), loginRes);
                    sendMessage(message);
                    break;
                case 5:
                    MLog.i("mic req time out");
                    MicReq micReq = (MicReq) message;
                    MicReqRes errorMsg = new MicReqRes();
                    errorMsg.setMicType(micReq.getMicType());
                    errorMsg.setMessageSerialNum(micReq.getMessageSerialNum());
                    errorMsg.setResult(10001);
                    errorMsg.setMsg("mic req time out");
                    MessageDispatch.getInstance().dispatchMessage(errorMsg.getMessageId(), errorMsg);
                    break;
            }
        }
    };

    /**
     * Network status 0 drops both links. Status 1 or 2 reconnects only if TCP is down and a login
     * is cached. Other statuses are only logged.
     */
    private class NetStatusHandler implements NetworkStatusReceiver.NetStatusCallback {
        @Override
        public void onStatus(final int status) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    MLog.i("cur net status : " + status);
                    switch (status) {
                        case 0:
                            disconnectAll();
                            break;
                        case 1:
                        case 2:
                            if (!tcpService.isConnected() && cachedLogin != null) {
                                connectTcp();
                            } else {
                                MLog.i("tcpNetService.isConnected()");
                            }
                            break;
                    }
                }
            });
        }
    }

    private AudioDataCallback audioDataCallback = new AudioDataCallback() {
        // Only type 4 frames are sent. The cached request is refilled for each frame, and the ext
        // fields are reset each time. If UDP is not connected the frame is dropped.
        @Override
        public void onData(int type, Object data, int size) {
            if (type == 4) {
                ByteAudioData byteAudioData = (ByteAudioData) data;
                if (cachedSendReq == null) {
                    cachedSendReq = MessageBuilder.builderSendMessageReq();
                }
                cachedSendReq.setRoomId(UserSession.getInstance().getRoomId());
                cachedSendReq.setUserId(UserSession.getInstance().getUserId());
                cachedSendReq.setMsgType((byte) 0);
                cachedSendReq.setMsgBody(byteAudioData.getData());
                cachedSendReq.setSampleRate(byteAudioData.getSampleRate());
                cachedSendReq.setVoiceEncodeType(byteAudioData.getVoiceEncodeType());
                cachedSendReq.setTimestemp(byteAudioData.getTimeStamp());
                // Sent as a string; the receiving side parses it back with Float.valueOf.
                cachedSendReq.setAgvPower(String.valueOf(byteAudioData.getAgvPower()));
                cachedSendReq.setExt1(null);
                cachedSendReq.setExt2("");
                if (udpService != null && udpService.isConnected()) {
                    udpService.sendSignal(cachedSendReq);
                    updateMicInfo(cachedSendReq);
                }
            }
        }
    };

    /**
     * Recorder errors are forwarded as error 10006 with the engine's message.
     */
    private AudioErrorCallback audioErrorCallback = new AudioErrorCallback() {
        @Override
        public void onError(int errorCode, String errorMsg) {
            MLog.e("audioErrorCallback : " + errorMsg);
            MessageDispatch.getInstance().dispatchError(10006, errorMsg);
        }
    };
}
