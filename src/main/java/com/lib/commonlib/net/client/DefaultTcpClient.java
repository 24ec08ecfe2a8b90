/*
 * TCP client that connects and then reads length-prefixed frames on a new thread per connect call,
 * while writes run on the caller's thread. The socket field names the current connection; a reader
 * thread compares its own socket with it before changing state or reporting, so a thread left over
 * from an earlier connect or a disConnect stays silent.
 */
package com.lib.commonlib.net.client;

import com.lib.commonlib.net.message.NetMessage;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.utils.MLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * TCP transport. Each frame on the stream starts with its whole length (these 4 bytes included) as
 * a big-endian int and is handed on whole. Connects and reads on its own thread; sends on the
 * caller's. A disConnect asked for by the caller reports no state.
 */
public class DefaultTcpClient extends BaseClient {
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private volatile Socket socket;
    private volatile boolean connected;

    @Override
    public void connect() {
        // Closing the previous socket first makes its reader thread fail out of readInt, and
        // clearing the field mutes that thread's report.
        disConnect();
        final Socket current = new Socket();
        socket = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSocket(current);
            }
        }, "voice-tcp").start();
    }

    private void runSocket(Socket current) {
        try {
            current.connect(new InetSocketAddress(param.getHost(), param.getPort()), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            MLog.i("tcp connect fail : " + e.getMessage());
            report(current, 2);
            return;
        }
        // Stays false if disConnect or another connect replaced the socket during the blocking
        // connect.
        connected = socket == current;
        report(current, 0);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(current.getInputStream()));
            while (true) {
                int length = in.readInt();
                byte[] frame = new byte[length];
                // The frame keeps its length header: for a length of 10 the array holds the 4
                // header bytes, rewritten big-endian, and readFully fills the 6 bytes after them.
                ByteBuffer.wrap(frame).putInt(length);
                in.readFully(frame, 4, length - 4);
                // Runs on the reader thread; the message owns this fresh array.
                callback.onReceive(new NetMessage(frame));
            }
        } catch (IOException e) {
            if (socket == current) {
                connected = false;
            }
            report(current, 5);
        }
    }

    private void report(Socket current, int state) {
        if (socket == current && callback != null) {
            callback.onConnectionStatus(new ConnectionState(state));
        }
    }

    @Override
    public void disConnect() {
        Socket current = socket;
        socket = null;
        connected = false;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                MLog.e("tcp close error", e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    protected boolean write(byte[] bytes) throws IOException {
        Socket current = socket;
        if (!connected || current == null) {
            return false;
        }
        OutputStream out = current.getOutputStream();
        // Sends are serialized on this client so the bytes of two frames from different threads do
        // not interleave.
        synchronized (this) {
            out.write(bytes);
            out.flush();
        }
        return true;
    }
}
