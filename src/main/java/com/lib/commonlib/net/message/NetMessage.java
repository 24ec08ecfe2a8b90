package com.lib.commonlib.net.message;

/**
 * The bytes of one frame or datagram.
 */
public class NetMessage {
    private byte[] bytes;

    public NetMessage() {
    }

    public NetMessage(byte[] bytes) {
        this.bytes = bytes;
    }

    public void fromData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
