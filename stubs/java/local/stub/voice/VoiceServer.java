package local.stub.voice;

import com.protocol.tlv.TlvCodec;
import com.protocol.tlv.TlvManager;
import com.protocol.tlv.signal.TlvHeader;
import com.protocol.tlv.signal.TlvSignal;
import com.quadatra.voice.lib.tlv.MessageBuilder;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocol.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomResp;
import com.quadatra.voice.lib.tlv.protocol.OnMicReq;
import com.quadatra.voice.lib.tlv.protocol.OnMicResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.quadatra.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.quadatra.voice.lib.tlv.protocol.notify.LogoutRoomNotify;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the voice chat server (version 2 protocol), on 127.0.0.1 only, speaking the TLV
 * format of com.protocol.tlv. TCP: a login to a room is answered with the UDP host, port and a
 * session id, and the other members of the room are told of it; logout (or a dropped connection)
 * likewise; mic requests and heartbeats are answered. UDP: a heartbeat with the session id binds
 * the member's address; voice frames and room messages are relayed to the other bound members of
 * the room. Start: {@code new VoiceServer(18090, 18091)}; tests pass 0 for any free ports.
 */
public class VoiceServer {

    static class Member {
        String appId;
        String roomId;
        String userId;
        String sessionId;
        OutputStream out;
        volatile SocketAddress udpAddress;
    }

    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final Map<Socket, Member> members = new ConcurrentHashMap<Socket, Member>();
    private final AtomicLong sessions = new AtomicLong(1000);

    public VoiceServer(int tcpPort, int udpPort) throws IOException {
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        InetAddress local = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(tcpPort, 50, local);
        udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
        thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        thread(new Runnable() {
            @Override
            public void run() {
                udpLoop();
            }
        });
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public void close() throws IOException {
        tcp.close();
        udp.close();
        for (Socket socket : members.keySet()) {
            socket.close();
        }
    }

    static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "voice-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        try {
            while (true) {
                final Socket socket = tcp.accept();
                thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        Member member = new Member();
        try {
            member.out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                byte[] frame = TlvCodec.readFrame(in);
                TlvSignal signal = TlvManager.getInstance().decode(frame);
                if (signal != null) {
                    handle(socket, member, signal);
                }
            }
        } catch (IOException e) {
            // connection gone
        }
        if (members.remove(socket) != null) {
            notifyLogout(member);
        }
        try {
            socket.close();
        } catch (IOException e) {
            // closed
        }
    }

    private void handle(Socket socket, Member member, TlvSignal signal) throws IOException {
        long msgId = signal.getHeader().getMsgId();
        if (signal instanceof LoginRoomReq) {
            LoginRoomReq req = (LoginRoomReq) signal;
            member.appId = req.getAppId();
            member.roomId = req.getRoomId();
            member.userId = req.getUserId();
            member.sessionId = String.valueOf(sessions.incrementAndGet());
            members.put(socket, member);
            LoginRoomResp resp = new LoginRoomResp();
            resp.setResult(0);
            resp.setMsg("login success");
            resp.setUdpHost("127.0.0.1");
            resp.setUdpPort(getUdpPort());
            resp.setSessionId(member.sessionId);
            send(member, resp, msgId);
            LoginRoomNotify notify = new LoginRoomNotify();
            notify.setAppId(member.appId);
            notify.setRoomId(member.roomId);
            notify.setUserId(member.userId);
            notify.setType(1);
            sendToRoom(member, notify);
        } else if (signal instanceof LogoutRoomReq) {
            LogoutRoomResp resp = new LogoutRoomResp();
            resp.setResult(0);
            resp.setMsg("logout success");
            send(member, resp, msgId);
            if (members.remove(socket) != null) {
                notifyLogout(member);
            }
        } else if (signal instanceof OnMicReq) {
            OnMicResp resp = new OnMicResp();
            resp.setMicType(((OnMicReq) signal).getMicType());
            boolean in = members.containsKey(socket);
            resp.setResult(in ? 0 : 10004);
            resp.setMsg(in ? "mic success" : "have not login");
            send(member, resp, msgId);
        } else if (signal instanceof HeartbeatReq) {
            HeartbeatResp resp = new HeartbeatResp();
            resp.setTimestamp(System.currentTimeMillis());
            send(member, resp, msgId);
        }
    }

    private void notifyLogout(Member member) {
        LogoutRoomNotify notify = new LogoutRoomNotify();
        notify.setAppId(member.appId);
        notify.setRoomId(member.roomId);
        notify.setUserId(member.userId);
        sendToRoom(member, notify);
    }

    private void send(Member member, TlvSignal signal, long msgId) {
        signal.setHeader(new TlvHeader(signal.getHeader().getMsgType(), signal.getHeader().getMsgCode(), msgId));
        byte[] bytes = TlvManager.getInstance().encodeData(signal);
        try {
            synchronized (member) {
                member.out.write(bytes);
                member.out.flush();
            }
        } catch (IOException e) {
            // the reader of that member ends it
        }
    }

    private void sendToRoom(Member from, TlvSignal signal) {
        for (Member member : members.values()) {
            if (member != from && member.roomId != null && member.roomId.equals(from.roomId)) {
                send(member, signal, signal.getHeader().getMsgId());
            }
        }
    }

    private void udpLoop() {
        byte[] buffer = new byte[65535];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                TlvSignal signal = TlvManager.getInstance().decode(Arrays.copyOf(buffer, packet.getLength()));
                if (signal instanceof HeartbeatReq) {
                    for (Member member : members.values()) {
                        if (member.sessionId != null && member.sessionId.equals(((HeartbeatReq) signal).getSessionId())) {
                            member.udpAddress = packet.getSocketAddress();
                            HeartbeatResp resp = new HeartbeatResp();
                            resp.setTimestamp(System.currentTimeMillis());
                            resp.setHeader(new TlvHeader((byte) 5, resp.getHeader().getMsgCode(), signal.getHeader().getMsgId()));
                            byte[] bytes = TlvManager.getInstance().encodeData(resp);
                            udp.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                        }
                    }
                } else if (signal instanceof SendMessageReq) {
                    relay(packet, (SendMessageReq) signal);
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void relay(DatagramPacket packet, SendMessageReq req) throws IOException {
        Member from = null;
        for (Member member : members.values()) {
            if (packet.getSocketAddress().equals(member.udpAddress)) {
                from = member;
            }
        }
        if (from == null) {
            return;
        }
        for (Member member : members.values()) {
            if (member != from && member.udpAddress != null && from.roomId.equals(member.roomId)) {
                udp.send(new DatagramPacket(packet.getData(), packet.getLength(), member.udpAddress));
            }
        }
    }
}
