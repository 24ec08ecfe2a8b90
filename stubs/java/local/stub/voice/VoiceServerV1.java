package local.stub.voice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.protocol.tlv.TlvCodec;
import com.protocol.tlv.v1.TlvHeader;
import com.protocol.tlv.v1.TlvManagerV1;
import com.protocol.tlv.v1.TlvSignal;
import com.quadatra.voice.lib.tlv.MessageBuilderV1;
import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatReq;
import com.quadatra.voice.lib.tlv.protocolv1.HeartbeatResp;
import com.quadatra.voice.lib.tlv.protocolv1.LoginReq;
import com.quadatra.voice.lib.tlv.protocolv1.LoginResp;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutReq;
import com.quadatra.voice.lib.tlv.protocolv1.LogoutResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicReq;
import com.quadatra.voice.lib.tlv.protocolv1.MicResp;
import com.quadatra.voice.lib.tlv.protocolv1.MicStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ModeSettingReq;
import com.quadatra.voice.lib.tlv.protocolv1.ModeSettingResp;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupNotify;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupReq;
import com.quadatra.voice.lib.tlv.protocolv1.ShutupResp;
import com.quadatra.voice.lib.tlv.protocolv1.TroopsChangeNotify;
import com.quadatra.voice.lib.tlv.protocolv1.UserStateNotify;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListReq;
import com.quadatra.voice.lib.tlv.protocolv1.info.GetTroopsListResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageReq;
import com.quadatra.voice.lib.tlv.protocolv1.message.TextMessageResp;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageNotify;
import com.quadatra.voice.lib.tlv.protocolv1.message.VoiceMessageReq;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the version 1 voice servers, on 127.0.0.1 only. The index (HTTP POST of the login as
 * JSON) gives the user a numeric id and a token for the troop named by the room id, with the troops
 * server's host and port. The troops server (TCP, v1 TLV format of com.protocol.tlv) takes the login
 * with that token and answers and relays from what it is sent: mic, mode setting, shutup, troop
 * list, text and voice messages; members hear of joins, leaves and drops. Troops live in memory.
 * Start: {@code new VoiceServerV1(18093, 18094)}; tests pass 0 for any free ports.
 */
public class VoiceServerV1 implements HttpHandler {

    static class Ticket {
        long yunvaId;
        String troopsId;
    }

    static class Member {
        long yunvaId;
        String troopsId;
        String userInfo;
        OutputStream out;
    }

    static class Troop {
        byte mode;
        byte leaderMode;
        Long leaderId;
    }

    private final HttpServer index;
    private final ServerSocket tcp;
    private final Map<String, Long> yunvaIds = new ConcurrentHashMap<String, Long>();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<String, Ticket>();
    private final Map<Socket, Member> members = new ConcurrentHashMap<Socket, Member>();
    private final Map<String, Troop> troops = new ConcurrentHashMap<String, Troop>();
    private final AtomicLong ids = new AtomicLong(100000);

    public VoiceServerV1(int indexPort, int tcpPort) throws IOException {
        TlvManagerV1.getInstance().addTypeMetaCache(MessageBuilderV1.builderMessageClassList());
        InetAddress local = InetAddress.getByName("127.0.0.1");
        index = HttpServer.create(new InetSocketAddress(local, indexPort), 0);
        index.createContext("/", this);
        index.start();
        tcp = new ServerSocket(tcpPort, 50, local);
        VoiceServer.thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    public String getIndexUrl() {
        return "http://127.0.0.1:" + index.getAddress().getPort() + "/index";
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public void close() throws IOException {
        index.stop(0);
        tcp.close();
        for (Socket socket : members.keySet()) {
            socket.close();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject login = JsonParser.parseString(new String(VoiceFileServer.readAll(exchange.getRequestBody()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (!login.has("roomId") || !login.has("userId")) {
            answer.addProperty("result", 1);
            answer.addProperty("msg", "roomId and userId are needed");
        } else {
            String key = login.get("appId") + "/" + login.get("userId").getAsString();
            if (!yunvaIds.containsKey(key)) {
                yunvaIds.put(key, ids.incrementAndGet());
            }
            Ticket ticket = new Ticket();
            ticket.yunvaId = yunvaIds.get(key);
            ticket.troopsId = login.get("roomId").getAsString();
            String token = UUID.randomUUID().toString();
            tickets.put(token, ticket);
            answer.addProperty("result", 0);
            answer.addProperty("msg", "ok");
            answer.addProperty("yunvaId", String.valueOf(ticket.yunvaId));
            answer.addProperty("host", "127.0.0.1");
            answer.addProperty("port", getTcpPort());
            answer.addProperty("troopsId", ticket.troopsId);
            answer.addProperty("token", token);
        }
        VoiceFileServer.answer(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void acceptLoop() {
        try {
            while (true) {
                final Socket socket = tcp.accept();
                VoiceServer.thread(new Runnable() {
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
                TlvSignal signal = TlvManagerV1.getInstance().decode(frame);
                if (signal != null) {
                    handle(socket, member, signal);
                }
            }
        } catch (IOException e) {
            // connection gone
        }
        if (members.remove(socket) != null) {
            UserStateNotify notify = new UserStateNotify();
            notify.setYunvaId(member.yunvaId);
            notify.setTroopsId(member.troopsId);
            notify.setState(0);
            notify.setType(1);
            notify.setMsg("offline");
            sendToTroop(member, notify);
        }
    }

    private void handle(Socket socket, Member member, TlvSignal signal) {
        long id = signal.getHeader().getMessageId();
        if (signal instanceof HeartbeatReq) {
            HeartbeatResp resp = new HeartbeatResp();
            resp.setTimestamp(System.currentTimeMillis());
            send(member, resp, id);
        } else if (signal instanceof LoginReq) {
            login(socket, member, (LoginReq) signal, id);
        } else if (!members.containsKey(socket)) {
            return;
        } else if (signal instanceof LogoutReq) {
            LogoutResp resp = new LogoutResp();
            resp.setMsg("logout success");
            send(member, resp, id);
            members.remove(socket);
            sendToTroop(member, troopsChange(member, 2));
        } else if (signal instanceof MicReq) {
            MicResp resp = new MicResp();
            resp.setActionType(((MicReq) signal).getActionType());
            resp.setMsg("mic success");
            send(member, resp, id);
            MicStateNotify notify = new MicStateNotify();
            notify.setActionType(resp.getActionType());
            notify.setYunvaId(member.yunvaId);
            notify.setUserInfo(member.userInfo);
            sendToTroop(member, notify);
        } else if (signal instanceof ModeSettingReq) {
            ModeSettingReq req = (ModeSettingReq) signal;
            Troop troop = troops.get(member.troopsId);
            troop.mode = req.getMode();
            troop.leaderMode = req.getLeaderMode() == null ? 0 : req.getLeaderMode();
            troop.leaderId = troop.leaderMode == 1 ? member.yunvaId : null;
            ModeSettingResp resp = new ModeSettingResp();
            resp.setMsg("mode setting success");
            send(member, resp, id);
            ModeChangeNotify notify = new ModeChangeNotify();
            notify.setMode(troop.mode);
            notify.setLeaderMode(troop.leaderMode);
            notify.setNickname(req.getNickname());
            notify.setYunvaId(member.yunvaId);
            sendToTroop(member, notify);
        } else if (signal instanceof ShutupReq) {
            ShutupReq req = (ShutupReq) signal;
            ShutupResp resp = new ShutupResp();
            resp.setMsg("shutup success");
            send(member, resp, id);
            ShutupNotify notify = new ShutupNotify();
            notify.setMsgType(req.getMsgType());
            notify.setTargetYunvaId(req.getTargetYunvaId());
            notify.setTimeout(req.getTimeout());
            notify.setType(req.getType());
            sendToTroop(member, notify);
        } else if (signal instanceof GetTroopsListReq) {
            GetTroopsListResp resp = new GetTroopsListResp();
            List<String> users = new ArrayList<String>();
            for (Member other : members.values()) {
                if (other.troopsId.equals(member.troopsId)) {
                    users.add(other.userInfo);
                }
            }
            resp.setMsg("ok");
            resp.setThirdUsers(users);
            send(member, resp, id);
        } else if (signal instanceof TextMessageReq) {
            TextMessageReq req = (TextMessageReq) signal;
            TextMessageResp resp = new TextMessageResp();
            resp.setMsg("send success");
            send(member, resp, id);
            TextMessageNotify notify = new TextMessageNotify();
            notify.setText(req.getText());
            notify.setRichText(req.getRichText());
            notify.setExpand(req.getExpand());
            notify.setYunvaId(member.yunvaId);
            sendToTroop(member, notify);
        } else if (signal instanceof VoiceMessageReq) {
            VoiceMessageNotify notify = new VoiceMessageNotify();
            notify.setMsg(((VoiceMessageReq) signal).getMsg());
            notify.setYunvaId(member.yunvaId);
            sendToTroop(member, notify);
        }
    }

    private void login(Socket socket, Member member, LoginReq req, long id) {
        Ticket ticket = tickets.get(req.getToken());
        LoginResp resp = new LoginResp();
        if (ticket == null || !ticket.troopsId.equals(req.getTroopsId())) {
            resp.setResult(1);
            resp.setMsg("token error");
            send(member, resp, id);
            return;
        }
        boolean rejoin = members.containsKey(socket);
        member.yunvaId = ticket.yunvaId;
        member.troopsId = ticket.troopsId;
        member.userInfo = req.getUserInfo();
        if (!troops.containsKey(member.troopsId)) {
            troops.put(member.troopsId, new Troop());
        }
        members.put(socket, member);
        Troop troop = troops.get(member.troopsId);
        resp.setMsg("login success");
        resp.setLeaderId(troop.leaderId);
        resp.setLeaderMode(troop.leaderMode);
        resp.setMode(troop.mode);
        send(member, resp, id);
        if (!rejoin) {
            sendToTroop(member, troopsChange(member, 1));
        }
    }

    private TroopsChangeNotify troopsChange(Member member, int changeType) {
        TroopsChangeNotify notify = new TroopsChangeNotify();
        notify.setChangeType(changeType);
        notify.setUserInfo(member.userInfo);
        notify.setYunvaId(member.yunvaId);
        notify.setTroopsId(member.troopsId);
        return notify;
    }

    private void send(Member member, TlvSignal signal, long id) {
        signal.setHeader(new TlvHeader(signal.getHeader().getMsgType(), signal.getHeader().getMsgCode(), id));
        byte[] bytes = TlvManagerV1.getInstance().encodeData(signal);
        try {
            synchronized (member) {
                member.out.write(bytes);
                member.out.flush();
            }
        } catch (IOException e) {
            // the reader of that member ends it
        }
    }

    private void sendToTroop(Member from, TlvSignal signal) {
        for (Member member : members.values()) {
            if (member != from && member.troopsId.equals(from.troopsId)) {
                send(member, signal, signal.getHeader().getMessageId());
            }
        }
    }
}
