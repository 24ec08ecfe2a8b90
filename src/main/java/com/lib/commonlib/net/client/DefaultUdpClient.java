/*
 * UDP client whose connect binds a local socket to one remote address and reports success at once,
 * since no handshake takes place. A reader thread per connect hands each datagram on as its own
 * NetMessage; writes go out on the caller's thread. The socket field marks the live socket, and a
 * reader whose socket was replaced or closed by disConnect reports nothing.
 */
package com.lib.commonlib.net.client;

import com.lib.commonlib.net.message.NetMessage;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.utils.MLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * UDP transport, one datagram a message. Receives on its own thread; sends on the caller's, before
 * returning, so a reused NetMessage is safe. A disConnect asked for by the caller reports no state.
 */
public class DefaultUdpClient extends BaseClient {
    private volatile DatagramSocket socket;

    @Override
    public void connect() {
        disConnect();
        try {
            final DatagramSocket current = new DatagramSocket();
            // Connecting a datagram socket fixes the peer, so send needs no address and receive
            // accepts only that peer's datagrams.
            current.connect(new InetSocketAddress(param.getHost(), param.getPort()));
            socket = current;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(current);
                }
            }, "voice-udp").start();
            callback.onConnectionStatus(new ConnectionState(0));
        } catch (IOException e) {
            MLog.i("udp connect fail : " + e.getMessage());
            callback.onConnectionStatus(new ConnectionState(2));
        }
    }

    private void receive(DatagramSocket current) {
        byte[] buffer = new byte[65535];
        try {
            while (true) {
                // A new packet each pass restores its length to the full buffer, since receive
                // shrinks it to the last datagram's size.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                current.receive(packet);
                // Copying just the datagram's length lets the buffer be reused; a 100-byte
                // datagram yields a 100-byte message.
                callback.onReceive(new NetMessage(Arrays.copyOf(buffer, packet.getLength())));
            }
        } catch (IOException e) {
            if (socket == current) {
                socket = null;
                callback.onConnectionStatus(new ConnectionState(5));
            }
        }
    }

    @Override
    public void disConnect() {
        DatagramSocket current = socket;
        socket = null;
        if (current != null) {
            current.close();
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null;
    }

    @Override
    protected boolean write(byte[] bytes) throws IOException {
        DatagramSocket current = socket;
        if (current == null) {
            return false;
        }
        current.send(new DatagramPacket(bytes, bytes.length));
        return true;
    }
}
