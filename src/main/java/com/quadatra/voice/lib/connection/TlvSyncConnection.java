/*
 * Turns a byte-level transport, a DefaultTcpClient unless replaced, into a connection for TLV
 * signals, encoding outgoing signals with TlvManager and decoding received and sent bytes for the
 * callback. Sends are synchronized and refill one reused NetMessage. The heartbeat logic requests
 * heartbeats through heartbeatCallback and hears of replies; connect supplies both the status
 * handler and the heartbeat's handler, and status changes are handled on that handler's thread.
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
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.protocol.tlv.TlvManager;
import com.protocol.tlv.signal.TlvSignal;

public class TlvSyncConnection implements IConnect<TlvSignal>, IConnectCallBack<NetMessage> {
    private IConnect<NetMessage> transport = new DefaultTcpClient();

    private IConnectCallBack<TlvSignal> callback;
    private HeartBeatLogic heartbeat;
    private Handler handler;
    private HeartbeatReq heartbeatReq;
    private boolean connectRequested = false;

    /**
     * Created on the first connected send and refilled with fromData on every later one, so all
     * sends share this one object.
     */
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

    public TlvSyncConnection() {
        heartbeat = new DefaultHeartbeatLogic();
        heartbeat.setEventCallback(heartbeatCallback);
    }

    public void setTransport(IConnect<NetMessage> transport) {
        this.transport = transport;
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

        // Both handlers are created only on the first connect and run on the library's back
        // looper; the heartbeat gets its own Handler instance rather than sharing the status one.
        if (handler == null) {
            handler = new Handler(CommonLib.getInstance().getBackLooper());
            heartbeat.setHandler(new Handler(CommonLib.getInstance().getBackLooper()));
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
     * Synchronized so that one call's refill of the shared sendMessage and its sendData run
     * together, with no other call refilling it in between; when disconnected nothing is encoded
     * and the callback gets onSend(false) with the original signal.
     */
    public synchronized void sendSignal(TlvSignal data) {
        if (transport.isConnected()) {
            if (data instanceof SendMessageReq) {
            }
            data.getHeader().getMsgCode().intValue();
            if (sendMessage == null) {
                sendMessage = new NetMessage(TlvManager.getInstance().encodeData(data));
            } else {
                sendMessage.fromData(TlvManager.getInstance().encodeData(data));
            }
            transport.sendData(sendMessage);
        } else {
            if (callback != null) {
                callback.onSend(false, data);
            }
        }
    }

    public void handleReceived(NetMessage message) {
        TlvSignal signal = TlvManager.getInstance().decode(message.getBytes());
        // Over TCP each decode result is logged as JSON, and this happens before the null and
        // header check below.
        if ("TCP".equals(getConnectionParam().getType())) {
            MLog.d("onReceive ： " + DataJsonTranslation.objectToJson(signal));
        }
        // Undecodable or headerless signals stop here. A signal with code 153 is then treated as a
        // heartbeat reply and notifies the heartbeat logic, yet still reaches the callback like
        // every other signal.
        if (signal == null || signal.getHeader() == null) {
            return;
        }
//        如果是心跳应答，则更新心跳
        if (signal.getHeader().getMsgCode() == 153) {
            HeartbeatResp resp = (HeartbeatResp) signal;
            if (resp.getTimestamp() == resp.getTimestamp()) {
                heartbeat.notifyRes();
            }
        }

        if (callback != null) {
            callback.onReceive(signal);
        }
    }

    /**
     * Decodes the sent bytes back into a signal for the callback; bytes that do not decode produce
     * no send report.
     */
    public void handleSent(boolean success, NetMessage message) {
        TlvSignal signal = TlvManager.getInstance().decode(message.getBytes());
        if (signal == null || signal.getHeader() == null) {
            return;
        }

        signal.getHeader().getMsgCode().intValue();

        if (callback != null) {
            callback.onSend(success, signal);
        }
    }

    /**
     * A field initializer, so it exists before the constructor registers it. Event 1 sends a fresh
     * request, with the session id on UDP; event 0 reports state 8 only on TCP, and a UDP timeout
     * is only logged.
     */
    private HeartBeatLogic.EventCallback heartbeatCallback = new HeartBeatLogic.EventCallback() {
        @Override
        public void onEvent(int eventType) {
            switch (eventType) {
                // 发送心跳请求
                case 1:
                    heartbeatReq = MessageBuilder.builderHeartbeatReq(getConnectionParam().getType());
                    if ("UDP".equals(getConnectionParam().getType())) {
                        heartbeatReq.setSessionId(getConnectionParam().getSessionId());
                    }
                    sendSignal(heartbeatReq);
                    break;
                // 心跳超时
                case 0:
                    MLog.i("Type : " + getConnectionParam().getType() + " heart beat timeout ,reconnect");
                    if ("TCP".equals(getConnectionParam().getType())) {
                        if (callback != null) {
                            callback.onConnectionStatus(new ConnectionState(8));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Handled on the handler's thread: state 0 over UDP starts the heartbeat, states 2 and 5 both
     * stop it, and every state then reaches the callback. Needs connect first, as only connect
     * creates the handler.
     */
    @Override
    public void onConnectionStatus(final ConnectionState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MLog.i("Type : " + getConnectionParam().getType() + " Connection State : " + state.connectionState);
                switch (state.connectionState) {
                    case 0:
                        if ("UDP".equals(getConnectionParam().getType())) {
                            startHeartbeat();
                        }
                        break;
                    case 2:
                    case 5:
                        heartbeat.stopHeartBeat();
                        break;
                }
                callback.onConnectionStatus(state);
            }
        });

    }
}
