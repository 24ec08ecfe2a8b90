/*
 * Turns a byte-level transport, a DefaultTcpClient unless replaced, into a connection for TLV
 * signals from the v1 protocol package, encoding with TlvManagerV1 and decoding received and sent
 * bytes for the callback. Heartbeat requests come from heartbeatCallback, and replies are consumed
 * here instead of being forwarded. The heartbeat starts only when startHeartbeat is called and
 * needs the handler from setHandler; status changes are handled on the handler's thread.
 */
package com.quadatra.voice.lib.connection;

import android.os.Handler;

import com.quadatra.voice.lib.tlv.MessageBuilderV1;
import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatResp;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.net.client.DefaultTcpClient;
import com.lib.commonlib.net.intefaces.HeartBeatLogic;
import com.lib.commonlib.net.intefaces.IConnect;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.message.NetMessage;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.net.ping.DefaultHeartbeatLogic;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.protocol.tlv.v1.TlvManagerV1;
import com.protocol.tlv.v1.TlvSignal;

public class TlvV1Connection implements IConnect<TlvSignal>, IConnectCallBack<NetMessage> {
    private IConnect<NetMessage> transport = new DefaultTcpClient();

    private IConnectCallBack<TlvSignal> callback;
    private HeartBeatLogic heartbeat;
    private Handler handler;
    private HeartbeatReq heartbeatReq;
    private boolean connectRequested = false;

    private NetMessage sendMessage;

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

    public TlvV1Connection() {
        heartbeat = new DefaultHeartbeatLogic();
        heartbeat.setEventCallback(heartbeatCallback);
    }

    public void setTransport(IConnect<NetMessage> transport) {
        this.transport = transport;
    }

    /**
     * The only way the heartbeat logic gets a handler; connect creates one only for status posts
     * if none was set.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        heartbeat.setHandler(handler);
    }

    public void startHeartbeat() {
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

    public void sendSignal(TlvSignal data) {
        // The lock keeps each refill of the shared sendMessage together with its sendData. A null
        // signal takes the failure path, so the callback can receive onSend(false, null).
        synchronized (this) {
            if (transport.isConnected() && data != null) {
                int msgCode = data.getMsgCode();
                // Codes 1 and 0x1007 are sent without a JSON log line; every other code is logged
                // with the signal's class name.
                if (msgCode != 1 && msgCode != 0x1007) {
                    MLog.d(data.getClass().getSimpleName() + "  sendData ： " + DataJsonTranslation.objectToJson(data));
                }
                // Created empty once and refilled with fromData on every send, so all sends share
                // one object.
                if (sendMessage == null) {
                    sendMessage = new NetMessage();
                }
                sendMessage.fromData(TlvManagerV1.getInstance().encodeData(data));
                transport.sendData(sendMessage);
            } else {
                if (callback != null) {
                    callback.onSend(false, data);
                }
            }
        }
    }

    public void handleReceived(NetMessage message) {
        TlvSignal signal = TlvManagerV1.getInstance().decode(message.getBytes());
        if (signal == null || signal.getHeader() == null) {
            return;
        }
        // Code 2 is the heartbeat reply: it notifies the heartbeat logic and is not passed on,
        // while every other code goes to the callback; undecodable or headerless input was already
        // dropped above.
        switch (signal.getHeader().getMsgCode()) {
            // 心跳应答
            case 2:
                HeartbeatResp resp = (HeartbeatResp) signal;
                heartbeat.notifyRes();
                break;
            default:
                if (callback != null) {
                    callback.onReceive(signal);
                }
                break;
        }

    }

    /**
     * Re-decodes the sent bytes so the callback gets a signal; bytes that fail to decode produce
     * no send report.
     */
    public void handleSent(boolean success, NetMessage message) {
        TlvSignal signal = TlvManagerV1.getInstance().decode(message.getBytes());
        if (signal == null || signal.getHeader() == null) {
            return;
        }

        signal.getHeader().getMsgCode().intValue();

        if (callback != null) {
            callback.onSend(success, signal);
        }
    }

    /**
     * Initialized with the fields, before the constructor registers it. Event 1 sends a new
     * request with no session id; event 0 reports state 8 whatever the transport type.
     */
    private HeartBeatLogic.EventCallback heartbeatCallback = new HeartBeatLogic.EventCallback() {
        @Override
        public void onEvent(int eventType) {
            switch (eventType) {
                // 发送心跳请求
                case 1:
                    heartbeatReq = MessageBuilderV1.buildHeartbeatReq();
                    sendSignal(heartbeatReq);
                    break;
                // 心跳超时
                case 0:
                    MLog.i("Type : " + getConnectionParam().getType() + " heart beat timeout ,reconnect");
                    callback.onConnectionStatus(new ConnectionState(8));
                    break;
            }
        }
    };

    /**
     * Only state 2 changes the heartbeat here, stopping it; state 0 does not start it. Every state
     * then reaches the callback on the handler's thread.
     */
    @Override
    public void onConnectionStatus(final ConnectionState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MLog.i("Type : " + getConnectionParam().getType() + " Connection State : " + state.connectionState);
                switch (state.connectionState) {
                    case 2:
                        heartbeat.stopHeartBeat();
                        break;
                }
                callback.onConnectionStatus(state);
            }
        });

    }
}
