/*
 * Contract for a connection: set parameters and callback, connect, send items of type T, query
 * state, disconnect.
 */
package com.lib.commonlib.net.intefaces;

import com.lib.commonlib.net.param.ConnectionParam;

public interface IConnect<T> {
    void connect();

    void disConnect();

    boolean isConnected();

    void sendData(T data);

    void setConfigParam(ConnectionParam param);

    ConnectionParam getConnectionParam();

    void setConnectCallBack(IConnectCallBack<T> callBack);
}
