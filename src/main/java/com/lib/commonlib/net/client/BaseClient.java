/*
 * Shared base of the socket transports: it stores the connection parameters and callback, and
 * turns a subclass's write result into one onSend report per sendData call.
 */
package com.lib.commonlib.net.client;

import com.lib.commonlib.net.intefaces.IConnect;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.message.NetMessage;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.utils.MLog;

import java.io.IOException;

/**
 * What the TCP and UDP transports share: sendData writes on the caller's thread and reports the
 * result through onSend.
 */
public abstract class BaseClient implements IConnect<NetMessage> {
    protected ConnectionParam param;
    protected IConnectCallBack<NetMessage> callback;

    /**
     * @return false when not connected
     */
    protected abstract boolean write(byte[] bytes) throws IOException;

    @Override
    public void sendData(NetMessage data) {
        boolean ok = false;
        try {
            // An IOException is logged and reported like a refused write, as onSend(false, data)
            // on this same thread.
            ok = write(data.getBytes());
        } catch (IOException e) {
            MLog.e("send error", e);
        }
        if (callback != null) {
            // The same NetMessage that was passed in is handed back, so the callback can tell
            // which send finished.
            callback.onSend(ok, data);
        }
    }

    @Override
    public void setConfigParam(ConnectionParam param) {
        this.param = param;
    }

    @Override
    public ConnectionParam getConnectionParam() {
        return param;
    }

    @Override
    public void setConnectCallBack(IConnectCallBack<NetMessage> callBack) {
        this.callback = callBack;
    }
}
