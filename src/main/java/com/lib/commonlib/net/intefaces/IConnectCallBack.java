/*
 * Receives a connection's incoming items, send outcomes and connection state changes.
 */
package com.lib.commonlib.net.intefaces;

import com.lib.commonlib.net.param.ConnectionState;

public interface IConnectCallBack<T> {
    void onReceive(T data);

    void onSend(boolean success, T data);

    void onConnectionStatus(ConnectionState state);
}
