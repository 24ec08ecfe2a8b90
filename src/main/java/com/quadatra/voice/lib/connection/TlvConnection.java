/*
 * Turns a byte-level transport, a DefaultTcpClient unless replaced, into a connection for TLV
 * signals. Outgoing signals are encoded with TlvManager; bytes the transport receives or reports
 * as sent are decoded and passed to the registered callback. A heartbeat logic object asks for
 * requests through heartbeatCallback and is told of replies, and transport status changes are
 * handled on a handler thread. Callers set the parameters and callback, then call connect.
 */
package com.quadatra.voice.lib.connection;

import android.os.Handler;

import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.net.client.DefaultTcpClient;
import com.lib.commonlib.net.intefaces.HeartBeatLogic;
import com.lib.commonlib.net.intefaces.IConnect;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.message.NetMessage;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.net.ping.DefaultHeartbeatLogic;
import com.lib.commonlib.utils.MLog;
import com.protocol.tlv.TlvManager;
import com.protocol.tlv.signal.TlvSignal;

public class TlvConnection implements IConnect<TlvSignal>, IConnectCallBack<NetMessage> {
    private IConnect<NetMessage> transport = new DefaultTcpClient();

    private IConnectCallBack<TlvSignal> callback;
    private HeartBeatLogic heartbeat;
    private Handler handler;
    private HeartbeatReq heartbeatReq;
    private boolean connectRequested =false;

    @Override
    public void onReceive(NetMessage message) {
        handleReceived(message);
    }

    @Override
    public void onSend(boolean success, NetMessage message) {
        handleSent(success, message);
    }

    @Override
    public void sendData(TlvSignal data) {
        sendSignal(data);
    }

    /**
     * heartbeatCallback is a field initializer, which Java runs before the constructor body, so it
     * is already non-null when handed over here.
     */
    public TlvConnection() {
        heartbeat = new DefaultHeartbeatLogic();
        heartbeat.setEventCallback(heartbeatCallback);
    }

    public void setTransport(IConnect<NetMessage> transport) {
        this.transport = transport;
    }

    /**
     * Used for status posts and also handed to the heartbeat logic, which gets a handler only
     * here; connect creates one just for status posts when none was set.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        heartbeat.setHandler(handler);
    }

    public void startHeartbeat(){
        heartbeat.startHeartBeat();
    }

    @Override
    public boolean isConnected() {
        return transport.isConnected();
    }

    @Override
    public void setConfigParam(ConnectionParam param) {
        transport.setConfigParam(param);
    }

    @Override
    public ConnectionParam getConnectionParam() {
        return transport.getConnectionParam();
    }

    /**
     * A handler on the library's back looper is created only if setHandler was not called, so
     * onConnectionStatus has a thread to post to.
     */
    @Override
    public void connect() {

        connectRequested = true;

        if (handler == null) {
            handler = new Handler(CommonLib.getInstance().getBackLooper());
        }

        connectTransport();
    }

    private void connectTransport() {
        transport.setConnectCallBack(this);
        transport.connect();
    }

    @Override
    public void disConnect() {
        connectRequested = false;
        disconnectTransport();
    }

    private void disconnectTransport() {
        heartbeat.stopHeartBeat();
        transport.disConnect();
    }

    @Override
    public void setConnectCallBack(IConnectCallBack callBack) {
        callback = callBack;
    }

    /**
     * When the transport is not connected nothing is encoded and the callback gets onSend(false)
     * with the original signal; otherwise the encoded bytes go out and any result the transport
     * reports returns through handleSent.
     */
    public void sendSignal(TlvSignal data) {
        if (transport.isConnected()) {
            if (data instanceof  SendMessageReq){
            }
            data.getHeader().getMsgCode().intValue();
            NetMessage message = new NetMessage(TlvManager.getInstance().encodeData(data));
            transport.sendData(message);
        }else {
            if (callback!=null){
                callback.onSend(false,data);
            }
        }
    }

    /**
     * Signals that fail to decode or lack a header are dropped silently. Code 153 is handled as a
     * heartbeat reply and notifies the heartbeat logic, and every decoded signal, heartbeat
     * replies included, then reaches the callback.
     */
    public void handleReceived(NetMessage message) {
        TlvSignal signal = TlvManager.getInstance().decode(message.getBytes());
        if (signal == null || signal.getHeader() == null) {
            return;
        }
//        如果是心跳应答，则更新心跳
        if (signal.getHeader().getMsgCode()==153){
            HeartbeatResp resp = (HeartbeatResp) signal;
            if (resp.getTimestamp()==resp.getTimestamp()){
                heartbeat.notifyRes();
            }
        }else {
            if ("TCP".equals(getConnectionParam().getType())){
            }
        }

        if (callback!=null){
            callback.onReceive(signal);
        }
    }

    /**
     * The sent bytes are decoded again so the callback receives the signal rather than raw bytes;
     * if they do not decode, no send result is reported.
     */
    public void handleSent(boolean success,NetMessage message) {
        TlvSignal signal = TlvManager.getInstance().decode(message.getBytes());
        if (signal == null || signal.getHeader() == null) {
            return;
        }

        signal.getHeader().getMsgCode().intValue();

        if (callback!=null){
            callback.onSend(success,signal);
        }
    }

    /**
     * Event 1 builds a new heartbeat request for the current transport type, adding the session id
     * for UDP; event 0 reports state 8 to the callback only on TCP, so a UDP timeout is just
     * logged.
     */
    private HeartBeatLogic.EventCallback heartbeatCallback = new HeartBeatLogic.EventCallback() {
        @Override
        public void onEvent(int eventType) {
            switch (eventType) {
                // 发送心跳请求
                case 1:
                    heartbeatReq = MessageBuilder.builderHeartbeatReq(getConnectionParam().getType());
                    if ("UDP".equals(getConnectionParam().getType())){
                        heartbeatReq.setSessionId(getConnectionParam().getSessionId());
                    }
                    sendSignal(heartbeatReq);
                    break;
                // 心跳超时
                case 0:
                    MLog.i("Type : "+getConnectionParam().getType()+" heart beat timeout ,reconnect" );
                    if ("TCP".equals(getConnectionParam().getType()) ){
                        if (callback!=null){
                            callback.onConnectionStatus(new ConnectionState(8));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The transport's status is handled on the handler's thread: state 0 over UDP starts the
     * heartbeat, state 2 stops it, and every state is then passed on to the callback.
     */
    @Override
    public void onConnectionStatus(final ConnectionState state){
        handler.post(new Runnable() {
            @Override
            public void run() {
                MLog.i("Type : "+getConnectionParam().getType()+" Connection State : "+state.connectionState);
                switch (state.connectionState){
                    case 0:
                        if ("UDP".equals(getConnectionParam().getType())){
                            startHeartbeat();
                        }
                        break;
                    case 2:
                        heartbeat.stopHeartBeat();
                        break;
                }
                callback.onConnectionStatus(state);
            }
        });

    }
}
