/*
 * Joins a room as a second member over the same TLV protocol the library speaks. A TCP login
 * returns the relay's UDP port and a session id, and a UDP heartbeat with that id must be answered
 * before the constructor returns. TCP carries signalling frames, and the connected UDP socket
 * carries voice frames both ways. Each read times out after 5 s, so a missing frame fails the test
 * instead of hanging it.
 */
package com.quadatra.voice.lib;

import com.protocol.tlv.TlvCodec;
import com.protocol.tlv.TlvManager;
import com.protocol.tlv.signal.TlvSignal;
import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/** A second room member for the tests, speaking the protocol directly. */
class RoomClient {
    final Socket tcp;
    final DataInputStream in;
    final DatagramSocket udp = new DatagramSocket();
    final String userId;

    RoomClient(int tcpPort, String roomId, String userId) throws IOException {
        this.userId = userId;
        // Registers the message classes with the shared TlvManager so that decode yields typed
        // signals.
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        tcp = new Socket("127.0.0.1", tcpPort);
        tcp.setSoTimeout(5000);
        udp.setSoTimeout(5000);
        in = new DataInputStream(tcp.getInputStream());
        LoginRoomReq req = MessageBuilder.builderLoginRoomReq();
        req.setRoomId(roomId);
        req.setUserId(userId);
        send(req);
        LoginRoomResp resp = (LoginRoomResp) read();
        // Connecting makes the relay the only peer, so sendUdp needs no address and receiveUdp
        // ignores other senders.
        udp.connect(new InetSocketAddress("127.0.0.1", resp.getUdpPort()));
        HeartbeatReq heartbeat = MessageBuilder.builderHeartbeatReq("UDP");
        heartbeat.setSessionId(resp.getSessionId());
        sendUdp(heartbeat);
        // The answer is discarded. Waiting for it means the relay has seen this socket before
        // tests expect voice on it.
        receiveUdp();
    }

    void send(TlvSignal signal) throws IOException {
        tcp.getOutputStream().write(TlvManager.getInstance().encodeData(signal));
    }

    TlvSignal read() throws IOException {
        byte[] frame = TlvCodec.readFrame(in);
        return TlvManager.getInstance().decode(frame);
    }

    void sendUdp(TlvSignal signal) throws IOException {
        byte[] bytes = TlvManager.getInstance().encodeData(signal);
        udp.send(new DatagramPacket(bytes, bytes.length));
    }

    TlvSignal receiveUdp() throws IOException {
        // 65535 bytes fits any UDP datagram, and the copy trims it to the received length before
        // decoding.
        byte[] buffer = new byte[65535];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        udp.receive(packet);
        return TlvManager.getInstance().decode(Arrays.copyOf(buffer, packet.getLength()));
    }

    void close() throws IOException {
        tcp.close();
        udp.close();
    }
}
