package com.lib.commonlib.net.param;

/**
 * 0 connected, 2 connect failed, 5 connection lost, 8 heartbeat timed out.
 */
public class ConnectionState {
    public int connectionState;

    public ConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }
}
