/*
 * Implements the voice service: it builds the audio engine and codec, a TLV-over-TCP connection
 * and a network-state receiver, then drives a two-step login. A Login message first goes through
 * an HTTP request. The GetTroopsInfoResp from that request supplies host, port, troops id and
 * token; the service then connects over TCP and sends a LoginReq, and a successful LoginRes starts
 * the heartbeat and playback. Outgoing app messages and most incoming server messages are handled
 * on the background handler, while captured frames go straight from the engine callback to the
 * socket and incoming voice packets go straight into the engine. Shared fields such as
 * pendingLogin, troopsInfo, loggedIn and the mode fields tie these paths together, and init must
 * run before any other call.
 */
package com.quadatra.voice.lib.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadatra.voice.lib.common.ComponentInitializer;
import com.quadatra.voice.lib.common.UserSession;
import com.quadatra.voice.lib.config.ProductionConfig;
import com.quadatra.voice.lib.config.ServerConfig;
import com.quadatra.voice.lib.config.TestConfig;
import com.quadatra.voice.lib.audio.VoiceEngine;
import com.quadatra.voice.lib.connection.TlvV1Connection;
import com.quadatra.voice.lib.interfaces.VoiceService;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.quadatra.voice.lib.model.msgv1.Login;
import com.quadatra.voice.lib.model.msgv1.LoginRes;
import com.quadatra.voice.lib.model.msgv1.LogoutRes;
import com.quadatra.voice.lib.model.msgv1.MicReq;
import com.quadatra.voice.lib.model.msgv1.MicReqRes;
import com.quadatra.voice.lib.model.msgv1.ModeChangeNotify;
import com.quadatra.voice.lib.model.msgv1.UserMicInfo;
import com.quadatra.voice.lib.tlv.MessageBuilderV1;
import com.quadatra.voice.lib.tlv.protocolv1.LoginReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsInfoResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageReq;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.broadcast.NetworkStatusReceiver;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.log.LogStorage;
import com.lib.commonlib.net.IpUtils;
import com.lib.commonlib.net.client.DefaultTcpClient;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.PermssionUtils;
import com.lib.commonlib.utils.network.NetworkUtil;
import com.norletix.audio.buffer.AudioBufferJavaImplNew;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.codec.config.CodecParam;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.protocol.tlv.v1.TlvManagerV1;
import com.protocol.tlv.v1.TlvSignal;
import com.smart.audio.SmartCodecJni;

public class VoiceServiceImpl implements VoiceService {

    /**
     * Set at the end of init and cleared first in release; login retries and the reconnect path
     * check it so work queued before release does not restart login or reconnect afterwards.
     */
    private boolean initialized = false;
    /**
     * Created lazily on the first registration and reused for every retry.
     */
    private LoginRequester loginRequester;
    private TlvV1Connection tcpNetService;
    private volatile boolean active = false;
    private SignalConverter messageParser;
    private MessageSender messageEncoder;
    private Handler backHandler;
    private Handler mainHandler;
    /**
     * The last accepted Login request; kept across retries and network recovery so login can be
     * repeated without the caller resending it, and required by sendLoginMessage.
     */
    private Login pendingLogin;
    /**
     * Result of the latest HTTP registration; supplies the troops id and token for the TCP
     * LoginReq.
     */
    private GetTroopsInfoResp troopsInfo;
    private VoiceEngine audioEngine;
    private AudioParam audioParam;
    private LogStorage logStorage;
    private NetworkStatusReceiver networkReceiver;
    private NetStatusListener netStatusListener;
    /**
     * mode, leaderMode and leaderUserId mirror the server's state and are written by a successful
     * LoginRes and by each ModeChangeNotify.
     */
    private int mode = 0;
    private Byte leaderMode = (byte) 0;
    private String leaderUserId;
    /**
     * Written on the background handler but read by public methods such as startPull on the
     * caller's thread; loggedIn gates mic requests and playback.
     */
    private volatile boolean micOn = false;
    private volatile boolean loggedIn = false;
    /**
     * Listener set by the app; reached only through volumeLevelCallback, which re-posts to the
     * main thread.
     */
    private VolumeCallback volumeCallback;
    private VoiceParam voiceParam;

    public VoiceServiceImpl() {

    }

    /**
     * One request object is reused for every captured frame and created on first use; each frame
     * overwrites its payload, troops id and YunvaId before sending.
     */
    private VoiceMessageReq voiceMessageReq;

    private AudioDataCallback audioDataCallback = new AudioDataCallback() {
        @Override
        public void onData(int type, Object data, int size) {
            // Only callback type 4 is handled; every other type is ignored.
            if (type == 4) {
                ByteAudioData audioData = (ByteAudioData) data;
                if (voiceMessageReq == null) {
                    voiceMessageReq = MessageBuilderV1.buildVoiceMessageReq();
                }
                voiceMessageReq.setMsg(audioData.getData());
                voiceMessageReq.setTroopsId(UserSession.getInstance().getTroopsId());
                voiceMessageReq.setYunvaId(Long.valueOf(UserSession.getInstance().getYunvaId()));
                voiceMessageReq.setExpand("");
                // Frames are dropped, not queued, while the TCP link is down.
                if (tcpNetService.isConnected()) {
                    tcpNetService.sendSignal(voiceMessageReq);
                }
            }
        }
    };

    private VolumeCallback volumeLevelCallback = new VolumeCallback() {
        @Override
        public void onVolumeLevel(final String userId, final int volume) {
            // Levels are re-posted to the main looper, so the app's callback always runs on the
            // main thread and sees whichever listener is set at delivery time.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (volumeCallback != null) {
                        volumeCallback.onVolumeLevel(userId, volume);
                    }
                }
            });
        }
    };

    @Override
    public void init(Context context, String appId, VoiceParam param) {
        MLog.i("voice service config : " + DataJsonTranslation.objectToJson(param));
        voiceParam = param;
        UserSession.getInstance().setAppId(appId);
        // Registers MessageBuilderV1's message class list with the TLV manager before any
        // connection exists.
        TlvManagerV1.getInstance().addTypeMetaCache(MessageBuilderV1.builderMessageClassList());
        // Env 0 selects the test server config and 1 the production one; any other value leaves
        // the ServerConfig delegate as it was.
        switch (param.getEnv()) {
            case 0:
                ServerConfig.getInstance().setDelegate(new TestConfig());
                break;
            case 1:
                ServerConfig.getInstance().setDelegate(new ProductionConfig());
                break;
            default:
                break;
        }
        // Order matters: the handler thread must exist before backHandler takes its looper, and
        // both handlers must exist before initComponents hands backHandler to the connection.
        ComponentInitializer.initialize(context, appId);
        CommonLib.getInstance().initHandlerThread();
        backHandler = new Handler(CommonLib.getInstance().getBackLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        initComponents();
        // The flag is set only after every component exists; release relies on it to know the
        // handlers, receiver and engine are non-null.
        initialized = true;
        MessageDispatch.getInstance().dispatchStatus(2, "init finish");
    }

    private void initComponents() {
        //setup audio
        audioParam = new AudioParam();
        audioParam.audioCodeFormat = 1;
        // Capture runs at 8000 Hz with 160 frames per buffer, so each buffer holds 160 / 8000 = 20
        // ms of audio.
        audioParam.sampleSizeInHz = 8000;
        audioParam.setStreamType(voiceParam.getStreamType());
        audioParam.aecLoopCount = 1;
        // FRAMES_PER_BUFFER is static, so this assignment changes the value for every AudioParam,
        // not only this one.
        AudioParam.FRAMES_PER_BUFFER = 160;
        audioParam.framesPerBuffer = AudioParam.FRAMES_PER_BUFFER;
        // The codec gets the same rate, format, buffer size and loop count as the engine so both
        // agree on frame size; it must be configured before CodecManager.init.
        CodecParam codecParam = CodecManager.getInstance().getCodecParam();
        codecParam.sampleSizeInHz = audioParam.sampleSizeInHz;
        codecParam.audioCodeFormat = audioParam.audioCodeFormat;
        codecParam.framesPerBuffer = audioParam.framesPerBuffer;
        codecParam.aecLoopCount = audioParam.aecLoopCount;
        CodecManager.getInstance().setCodecParam(codecParam);
        CodecManager.getInstance().setJniSoName("smartvoice");
        CodecManager.getInstance().setCodecJni(new SmartCodecJni());
        CodecManager.getInstance().init();
        // The engine receives its parameters, both callbacks and a jitter buffer before its own
        // init call.
        audioEngine = VoiceEngine.getInstance();
        audioEngine.setParam(audioParam);
        audioEngine.setDataCallback(audioDataCallback);
        audioEngine.setVolumeCallback(volumeLevelCallback);
        audioEngine.setJitterBuffer(new AudioBufferJavaImplNew());
        audioEngine.init();
        //setup tcpNetService
        messageParser = new SignalConverter();
        messageEncoder = new MessageSender();
        messageEncoder.initPending();
        // The connection reports through ConnectCallbackImpl and is given backHandler.
        tcpNetService = new TlvV1Connection();
        tcpNetService.setTransport(new DefaultTcpClient());
        tcpNetService.setConnectCallBack(new ConnectCallbackImpl());
        tcpNetService.setHandler(backHandler);
        // Network changes reach NetStatusListener, which either disconnects or starts registration
        // again.
        networkReceiver = new NetworkStatusReceiver();
        netStatusListener = new NetStatusListener();
        networkReceiver.setNetStatusCallback(netStatusListener);
        networkReceiver.setEnable(true);
        networkReceiver.register(CommonLib.getInstance().getContext());
        //setup log
        MLog.setLogTag("RealTimeVoice");
        // Log files are written under the "Log" path of the app context with the same tag that
        // MLog uses.
        logStorage = new LogStorage();
        logStorage.setContext(CommonLib.getInstance().getContext());
        logStorage.setLogFilePath("Log");
        logStorage.setLogTag("RealTimeVoice");
    }

    @Override
    public void release() {
        // Nothing happens unless init completed, so repeated release calls do nothing.
        if (initialized) {
            initialized = false;
            // Queued runnables, including a pending 4 s login retry, are dropped first so none of
            // them runs against released components.
            backHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacksAndMessages(null);
            networkReceiver.unRegister();
            audioEngine.release();
            audioEngine.setVolumeCallback(null);
            tcpNetService.disConnect();
            messageEncoder.clearPending();
            logStorage.stop();
            // loggedIn and micOn are reset so a later init starts logged out with the mic off.
            loggedIn = false;
            micOn = false;
            // The codec and the handler thread are released last, after the engine and connection
            // have been shut down.
            CodecManager.getInstance().release();
            CommonLib.getInstance().releaseHandlerThread();
        }
    }

    @Override
    public <Msg extends BaseMessage> void sendMessage(final Msg message) {
        // Every outgoing message is handled on the background handler in posting order; init must
        // have run first because backHandler is only created there.
        backHandler.post(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    return;
                }
                // Id 1 is cast to Login, 5 to MicReq, and 3 stops capture; each cast is made
                // without a type check.
                switch (message.getMessageId()) {
                    case 1:
                        pendingLogin = (Login) message;
                        // Both room id and user id are required; otherwise a LoginRes with result
                        // 10000 and the request's serial number is dispatched and the pending
                        // login is cleared.
                        if (TextUtils.isEmpty(pendingLogin.getRoomId()) || TextUtils.isEmpty(pendingLogin.getUserId())) {
                            MLog.i("useId and roomId can not be null");
                            LoginRes loginRes = new LoginRes();
                            loginRes.setMessageSerialNum(pendingLogin.getMessageSerialNum());
                            loginRes.setResult(10000);
                            loginRes.setMsg("useId and roomId can not be null");
                            MessageDispatch.getInstance().dispatchMessage(loginRes.getMessageId(), loginRes);
                            pendingLogin = null;
                        } else {
                            // With no network, pendingLogin stays set and status 7 is dispatched,
                            // so NetStatusListener starts registration once status 1 or 2 arrives.
                            if (NetworkUtil.isNetworkConnected(CommonLib.getInstance().getContext())) {
                                doRegister((Login) message);
                            } else {
                                MLog.i("net is not connected, login fail");
                                MessageDispatch.getInstance().dispatchStatus(7, "net is not connected, login fail");
                            }
                        }
                        break;
                    case 5:
                        MicReq micReq = (MicReq) message;
                        // Before login, the request is answered locally with result 10004, keeping
                        // its mic type and serial number, and never reaches the server.
                        if (!loggedIn) {
                            MLog.i("have not login,please login first");
                            MicReqRes micReqRes = new MicReqRes();
                            micReqRes.setMicType(micReq.getMicType());
                            micReqRes.setMessageSerialNum(micReq.getMessageSerialNum());
                            micReqRes.setResult(10004);
                            micReqRes.setMsg("have not login,please login first");
                            MessageDispatch.getInstance().dispatchMessage(micReqRes.getMessageId(), micReqRes);
                            return;
                        }
                        // Mic down is applied and confirmed locally before the server answers; the
                        // request is still sent, and the server's MicReqRes later passes through
                        // case 6 of onReceive. Mic up starts nothing here; capture begins only
                        // when a successful reply with mic type 1 arrives.
                        if (micReq.getMicType().byteValue() == 0) {
                            MLog.i("mic down");
                            micOn = false;
                            stopPush();
                            MicReqRes micReqRes = new MicReqRes();
                            micReqRes.setMicType((byte) 0);
                            micReqRes.setMessageSerialNum(micReq.getMessageSerialNum());
                            micReqRes.setResult(0);
                            micReqRes.setMsg("mic down success");
                            MessageDispatch.getInstance().dispatchMessage(micReqRes.getMessageId(), micReqRes);
                        }
                        tcpNetService.sendSignal(messageEncoder.toSignal(message));
                        break;
                    // Case 3 stops capture and then falls into default, so the message is still
                    // encoded and sent.
                    case 3:
                        stopPush();
                    default:
                        TlvSignal signal = messageEncoder.toSignal(message);
                        MLog.i("Name :" + message.getClass().getSimpleName() + ", sendMessage  : " + DataJsonTranslation.objectToJson(message));
                        tcpNetService.sendSignal(signal);
                }
            }
        });
    }

    private void doRegister(final Login register) {
        MLog.d("doRegister");
        // The requester is built once and reused by every retry and network recovery.
        if (loginRequester == null) {
            loginRequester = new LoginRequester();
        }
        loginRequester.request(register, new HttpRequestCallback() {
            @Override
            public void onResult(Object message) {
                MLog.d("doRegister  onResult : " + DataJsonTranslation.objectToJson(message));
                // The HTTP step yields either a LoginRes or a GetTroopsInfoResp; a LoginRes is
                // forwarded to listeners under id 2, and while a login is still pending the
                // request's password and user id are cleared and a retry is scheduled.
                if (message instanceof LoginRes) {
                    MessageDispatch.getInstance().dispatchMessage(2, message);
                    if (pendingLogin != null && initialized) {
                        MLog.i("login fail ,clear userId and password,login again");
                        register.setPassword(null);
                        register.setUserId(null);
                        retryRegister();
                    }
                } else if (message instanceof GetTroopsInfoResp && initialized) {
                    GetTroopsInfoResp troopsInfo = (GetTroopsInfoResp) message;
                    UserSession.getInstance().setTroopsId(troopsInfo.getTroopsId());
                    VoiceServiceImpl.this.troopsInfo = troopsInfo;
                    onTroopsInfo(troopsInfo);
                }
            }


            @Override
            public void onError(Exception e) {
                MLog.e("doRegister onError ", e);
                // A failed request is reported as a LoginRes with result -1 and the exception
                // text, then retried, so while a login is pending, the service is initialized and
                // the network is up, failures repeat every 4 s.
                LoginRes loginRes = new LoginRes();
                loginRes.setResult(-1);
                loginRes.setMsg(e.getMessage());
                MessageDispatch.getInstance().dispatchMessage(2, loginRes);
                retryRegister();
            }
        });
    }

    private void retryRegister() {
        // The retry runs 4 * 1000 = 4000 ms later on the background handler, checks the network
        // again at that moment, and uses whatever pendingLogin holds then rather than the request
        // that failed.
        if (pendingLogin != null && initialized) {
            backHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil.isNetworkConnected(CommonLib.getInstance().getContext())) {
                        MLog.i(" delayDoRegisterAgain");
                        doRegister(pendingLogin);
                    } else {
                        MLog.i("net is not connected, can not register");
                        MessageDispatch.getInstance().dispatchStatus(7, "net is not connected, can not register");
                    }
                }
            }, 4 * 1000);
        }
    }

    private void onTroopsInfo(GetTroopsInfoResp troopsInfo) {
        // The engine's buffers are cleared whenever troops info arrives, even if the host then
        // fails validation.
        audioEngine.clearBuffers();
        // The host must be a non-empty IPv4 address; otherwise error 2 is dispatched and no
        // connection is attempted.
        if (TextUtils.isEmpty(troopsInfo.getHost())) {
            MessageDispatch.getInstance().dispatchError(2, "ip address is empty");
            return;
        }else if (!IpUtils.checkIsIpv4(troopsInfo.getHost())){
            MessageDispatch.getInstance().dispatchError(2,"ip address format error");
            return;
        }

        // If the new host differs from the one the link was set up with, the link is closed so the
        // branch below reconnects. For example, with old host A and new host B, disconnect runs,
        // isConnected is false, and connectTcp(B, port) follows. With the same host and a live
        // link, login goes out on the existing connection.
        if (tcpNetService.getConnectionParam() != null && !troopsInfo.getHost().equals(tcpNetService.getConnectionParam().getHost())) {
            MLog.i("ip address change,  disconnect");
            tcpNetService.disConnect();
        }
        // When a new connection is opened, login is sent later from onConnectionStatus state 0.
        if (tcpNetService.isConnected()) {
            sendLoginMessage();
        } else {
            connectTcp(troopsInfo.getHost(), troopsInfo.getPort().intValue());
        }
    }

    private void sendLoginMessage() {
        MLog.d("sendLoginMessage");
        // Both the pending Login and troops info are needed; before HTTP registration finishes
        // only a log line is written.
        if (pendingLogin != null && troopsInfo != null) {
            LoginReq loginReq = MessageBuilderV1.buildLoginReq();
            loginReq.setTroopsId(troopsInfo.getTroopsId());
            loginReq.setToken(troopsInfo.getToken());
            // The user info travels as JSON: the login's user id as YunvaId, with uid and nickname
            // added only when getThirdUser is non-null; the action type stays null.
            UserMicInfo sendInfo = new UserMicInfo();
            sendInfo.setActionType(null);
            sendInfo.setYunvaId(pendingLogin.getUserId());
            if (pendingLogin.getThirdUser() != null) {
                sendInfo.setUid(pendingLogin.getThirdUser().getUid());
                sendInfo.setNickname(pendingLogin.getThirdUser().getNickname());
            }
            loginReq.setUserInfo(DataJsonTranslation.objectToJson(sendInfo));
            tcpNetService.sendSignal(loginReq);
        } else {
            MLog.i("have not register");
        }
    }

    private void connectTcp(String host, int port) {
        // Only host and port vary; the transport type is always TCP.
        ConnectionParam connectionParam = ConnectionParam.create().setAddress(host, port).setType("TCP").build();
        MLog.d("Tcp Param : " + DataJsonTranslation.objectToJson(connectionParam));
        tcpNetService.setConfigParam(connectionParam);
        tcpNetService.connect();
    }

    @Override
    public void startPush() {
        if (audioEngine != null) {
            // Capture needs the record-audio permission; without it status 6 is dispatched and
            // nothing starts. The engine is tagged with the session's YunvaId before recording
            // begins.
            if (PermssionUtils.isHadRecordPermision(CommonLib.getInstance().getContext())) {
                audioEngine.setUserId(UserSession.getInstance().getYunvaId());
                audioEngine.getRecorder().start();
            } else {
                MLog.i("had not recrord aduio permission,please request first");
                MessageDispatch.getInstance().dispatchStatus(6, "had not recrord aduio permission,please request first");
            }
        }
    }

    @Override
    public void stopPush() {
        if (audioEngine != null) {
            audioEngine.getRecorder().stop();
        }
    }

    @Override
    public void startPull() {
        // Playback starts only after a successful login, and the start itself runs on the
        // background handler rather than the caller's thread.
        if (audioEngine != null && loggedIn) {
            MLog.i("startPull");
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    audioEngine.startPlay();
                }
            });
        } else {
            MLog.i("no login, not start pull");
        }
    }

    @Override
    public void stopPull() {
        // The player is stopped directly on the caller's thread, unlike startPull.
        if (audioEngine != null) {
            audioEngine.getPlayer().stop();
        }
    }

    @Override
    public void startPull(String userId) {
        // Per-user pulls only enable or disable that user's buffer in the engine; they neither
        // start nor stop the player.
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
    public void setVolumeCallback(VolumeCallback volumeCallback) {
        this.volumeCallback = volumeCallback;
    }

    @Override
    public void setVolumeSizeCallback(VolumeSizeCallback volumeSizeCallback) {

    }

    @Override
    public void adjustUserVolume(String userId, float volume) {

    }

    private class NetStatusListener implements NetworkStatusReceiver.NetStatusCallback {

        @Override
        public void onStatus(final int status) {
            // Status changes are handled on the background handler so they are ordered with sends
            // and server responses.
            backHandler.post(new Runnable() {
                @Override
                public void run() {
                    MLog.i("cur net status : " + status);
                    switch (status) {
                        // Status 0 drops the TCP link; 1 and 2 re-run HTTP registration when no
                        // link is up and a login is pending, which leads to reconnect and login
                        // through onTroopsInfo. Other values are ignored.
                        case 0:
                            disconnectTcp();
                            break;
                        case 1:
                        case 2:
                            if (!tcpNetService.isConnected()) {
                                if (pendingLogin != null) {
                                    doRegister(pendingLogin);
                                }
                            } else {
                                MLog.i("onStatus tcpNetService isConnected");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void onLoginResult(LoginRes loginRes) {
        // Heartbeats begin only once the server has accepted the login, and playback starts
        // together with them.
        tcpNetService.startHeartbeat();
        startPull();
    }

    private void disconnectTcp() {
        // Disconnecting is skipped when no link is up, so repeated calls only log.
        if (tcpNetService.isConnected()) {
            tcpNetService.disConnect();
        } else {
            MLog.i("tcpNetServic is not connected");
        }
    }

    private class ConnectCallbackImpl implements IConnectCallBack {

        @Override
        public void onReceive(Object data) {
            // Voice packets go to the engine directly from this callback; every other signal is
            // converted here and handled on the background handler.
            TlvSignal signal = (TlvSignal) data;
            if (signal == null) {
                MLog.i("onReceive messageReceived == null");
                return;
            }
            // 4104 is the heartbeat response, nothing to handle
            if (signal.getHeader().getMsgCode().intValue() == 4104) {
                return;
            }
            if (signal instanceof VoiceMessageNotify) {
                VoiceMessageNotify voiceMessageNotify = (VoiceMessageNotify) signal;
                // Each packet fills an object obtained from the jitter buffer. It is marked as
                // encode type 1 at 8000 Hz to match the capture settings and is tagged with the
                // sender's YunvaId as a string.
                ByteAudioData audioData = (ByteAudioData) audioEngine.getJitterBuffer().obtain();
                audioData.setData(voiceMessageNotify.getMsg());
                audioData.setVoiceEncodeType((byte) 1);
                audioData.setContext(String.valueOf(voiceMessageNotify.getYunvaId()));
                audioData.setSampleRate(8000);
                audioEngine.pushData(audioData);
            } else {
                MLog.d(signal.getClass().getSimpleName() + " onReceive \uff1a " + DataJsonTranslation.objectToJson(signal));
                // A null conversion result is skipped inside the posted task, so it is never
                // dispatched.
                final BaseMessage baseMessage = messageParser.toMessage(signal);
                MLog.d("onReceive message : " + DataJsonTranslation.objectToJson(baseMessage));
                backHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (baseMessage == null) {
                            return;
                        }
                        // Local state is updated first; every message, recognised or not, is then
                        // dispatched to listeners under its own id.
                        switch (baseMessage.getMessageId()) {
                            case 2:
                                LoginRes loginRes = (LoginRes) baseMessage;
                                // loggedIn is set before onLoginResult so that its startPull call
                                // passes the login check; a missing leader mode is stored as 0. A
                                // failed login changes no state and is only dispatched.
                                if (loginRes.getResult() == 0) {
                                    MLog.i("login success");
                                    loggedIn = true;
                                    VoiceServiceImpl.this.onLoginResult(loginRes);
                                    mode = loginRes.getMode().byteValue();
                                    leaderMode = loginRes.getLeaderMode() == null ? (byte) 0 : loginRes.getLeaderMode().byteValue();
                                    leaderUserId = String.valueOf(loginRes.getLeaderId());
                                }
                                break;
                            case 4:
                                LogoutRes logoutRes = (LogoutRes) baseMessage;
                                if (logoutRes.getResult() == 0) {
                                    MLog.i("logout success");
                                }
                                break;
                            case 6:
                                MicReqRes micReqRes = (MicReqRes) baseMessage;
                                if (micReqRes.getResult() == 0) {
                                    // Only a successful reply changes capture: mic type 1 starts
                                    // it and any other type stops it.
                                    if (micReqRes.getMicType().byteValue() == 1) {
                                        startPush();
                                    } else {
                                        stopPush();
                                    }
                                }
                                break;
                            case 25:
                                ModeChangeNotify modeChangeNotify = (ModeChangeNotify) baseMessage;
                                mode = modeChangeNotify.getMode().byteValue();
                                // The leader id is kept only while leader mode is 1; a null or
                                // different leader mode clears it, and leaderMode itself may
                                // become null.
                                leaderMode = modeChangeNotify.getLeaderMode();
                                if (modeChangeNotify.getLeaderMode() != null && modeChangeNotify.getLeaderMode().byteValue() == 1) {
                                    leaderUserId = modeChangeNotify.getUserId();
                                } else {
                                    leaderUserId = null;
                                }
                                break;
                        }
                        MessageDispatch.getInstance().dispatchMessage(baseMessage.getMessageId(), baseMessage);
                    }
                });
            }
        }

        @Override
        public void onSend(boolean result, Object data) {
            TlvSignal signal = (TlvSignal) data;
            // Each send result is passed to the encoder by the header's message id; signals
            // without a header or id are ignored.
            if (signal != null && signal.getHeader() != null && signal.getHeader().getMessageId() != null) {
                messageEncoder.onAck(signal.getHeader().getMessageId().longValue(), result);
            }
        }

        @Override
        public void onConnectionStatus(ConnectionState state) {
            MLog.i(" Connection State : " + state.connectionState);
            // State 0 sends login, which only goes out once registration has finished, and reports
            // status 3; states 2, 5 and 8 close the link and reconnect when the network is up.
            // Other states only log.
            switch (state.connectionState) {
                case 0:
                    sendLoginMessage();
                    MessageDispatch.getInstance().dispatchStatus(3, "connect server success");
                    break;
                case 2:
                case 5:
                case 8:
                    // After release these states are ignored so the service does not reconnect.
                    if (!initialized) {
                        break;
                    }
                    disconnectTcp();
                    if (NetworkUtil.isNetworkConnected(CommonLib.getInstance().getContext())) {
                        MLog.i("tcp reconnect");
                        // The reconnect is immediate, with no delay or attempt limit in this
                        // method.
                        tcpNetService.connect();
                    } else {
                        MLog.i("net is not connected ,not reconnect");
                    }
                    break;
            }
        }
    }


}
