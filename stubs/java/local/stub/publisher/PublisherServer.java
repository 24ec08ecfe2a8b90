package local.stub.publisher;

import com.android.billingclient.api.BillingClient;
import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talsaren.android.TalsaRenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the publisher's HTTP API server (player register and sessions, agreements, friends'
 * ids, account cancel, rewards, member key, configuration and version, pay marks, purchase
 * verification and credit, purchase log upload, the web user centre), listening on 127.0.0.1 only.
 * It also stands in for the T-store's receipt check (/tstore/digitalsignconfirm.iap, manifest
 * meta-data tstore.check.url), answered from the T-store plugin stand-in's sales.
 * It serves every route that TalsaRenURLMessage builds from meta-data talsaren.api.url. State is
 * kept in memory while it runs; answers are computed from the requests. Requests sent as tickets
 * (TalsaRenTicket) have their signature checked and get signed ticket answers, made the way the
 * client checks them. A test may make a route answer a given failure code through {@link #refuse}.
 * Start: {@code new PublisherServer(18081)}; tests pass 0 for any free port.
 */
public class PublisherServer implements HttpHandler {

    static final String APP_KEY = "LEMON";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    /** Route path to the code it answers instead of doing its work; set by tests. */
    public final Map<String, Integer> refuse = new ConcurrentHashMap<String, Integer>();
    /** Configuration sent to the SDK at init (mode, version, T-store and event settings). */
    public final Map<String, String> config = new ConcurrentHashMap<String, String>();
    /** Signing key shared with the client (TalsaRen.KEY). */
    public String key = "";

    /** Players by publisher uid. */
    public final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
    /** Open pay marks by pay_ext; credited orders by store order id. */
    public final Map<String, Map<String, String>> marks = new ConcurrentHashMap<String, Map<String, String>>();
    public final Map<String, Map<String, String>> credits = new ConcurrentHashMap<String, Map<String, String>>();
    /** Uploaded files by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Set<String> rewarded = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> memberKeys = new ConcurrentHashMap<String, String>();
    private int seq = 10000;

    private final HttpServer server;

    public static class Player {
        public String uid, mobId, productId, userName, token, password = "";
        public long cancelledAt;
    }

    public PublisherServer(int port) throws IOException {
        config.put("ZaldaNoORNot", "0");
        config.put("latest_version", "1.0");
        config.put("down_url", "");
        config.put("event_id", "invite_reward");
        config.put("kakao_gameshop_mode", "sandbox");
        config.put("LemonLogMode", "0");
        config.put("TstoreAppId", "OA00000001");
        config.put("Tstore_Pay_Environment", "development");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PublisherServer s = new PublisherServer(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        System.out.println("publisher stand-in on " + s.baseUrl());
    }

    private synchronized String next() {
        return String.valueOf(++seq);
    }

    /** A request: its path, its parameters, and the ticket uid when it came as a ticket. */
    static class Req {
        String path;
        Map<String, String> p = new HashMap<String, String>();
        String ticketUid;
        boolean ticketBad;
        byte[] body;
        String contentType;
        HttpExchange ex;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    /** An answer of a route: code, message and data, or a raw body. */
    static class Ans {
        int code;
        String msg;
        JSONObject data;
        String raw;
        String type = "application/json; charset=utf-8";

        Ans(int code, String msg, JSONObject data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        static Ans raw(String body) {
            Ans a = new Ans(0, "", null);
            a.raw = body;
            return a;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.path = ex.getRequestURI().getPath();
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = ex.getRequestBody().readAllBytes();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        if (r.contentType == null || !r.contentType.startsWith("multipart/")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
        }
        if (r.p.containsKey("ticket")) {
            openTicket(r);
        }
        Ans a;
        try {
            Integer refused = refuse.get(r.path);
            if (r.ticketBad) {
                a = new Ans(130, "ticket sign error", null);
            } else if (refused != null) {
                a = new Ans(refused, "refused", null);
            } else {
                a = route(r);
            }
        } catch (Exception e) {
            a = new Ans(300, "server error " + e, null);
        }
        if (a == null) {
            send(ex, 404, "text/plain", "no such route " + r.path);
        } else if (a.raw != null) {
            send(ex, 200, a.type, a.raw);
        } else if (r.ticketUid != null) {
            send(ex, 200, a.type, ticketAnswer(r.ticketUid, a));
        } else {
            JSONObject o = new JSONObject();
            try {
                o.put("code", a.code).put("message", a.msg).put("data", a.data == null ? new JSONObject() : a.data);
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(ex, 200, a.type, o.toString());
        }
    }

    /** Checks a ticket as TalsaRenTicket makes it and takes its parameters. */
    private void openTicket(Req r) {
        String t = r.p.get("ticket");
        try {
            JSONObject j = new JSONObject(t);
            r.ticketUid = j.optString("uid", "");
            String mark = "\"ticket_sdata\":";
            int start = t.indexOf(mark) + mark.length();
            String raw = t.substring(start, t.lastIndexOf('}'));
            String cert = TalsaRenUtil.md5(APP_KEY + APP_SECRET + r.ticketUid);
            if (!TalsaRenUtil.md5(cert + raw).equals(j.optString("ticket_sign"))) {
                r.ticketBad = true;
                return;
            }
            JSONObject data = j.getJSONObject("ticket_sdata").getJSONObject("data");
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String k = it.next();
                r.p.put(k, data.isNull(k) ? "" : data.getString(k));
            }
        } catch (Exception e) {
            r.ticketBad = true;
        }
    }

    /** A signed ticket answer: its sdata text is followed at once by the sign, as the client cuts it. */
    static String ticketAnswer(String uid, Ans a) {
        String cert = TalsaRenUtil.md5(APP_KEY + APP_SECRET + uid);
        String sdata = "{\"data\":" + (a.data == null || a.data.length() == 0 ? "[]" : a.data.toString()) + "}";
        String sign = a.code == 130 ? "" : TalsaRenUtil.md5(cert + sdata + a.code + a.msg);
        return "{\"ticket\":{\"code\":" + a.code + ",\"msg\":" + JSONObject.quote(a.msg)
                + ",\"ticket_sdata\":" + sdata + ",\"ticket_sign\":\"" + sign + "\"}}";
    }

    private Ans route(Req r) throws Exception {
        String p = r.path;
        if (p.equals("/sdk/config")) return config(r);
        if (p.equals("/sdk/notice")) return notice(r);
        if (p.equals("/user/agree")) return agree(r);
        if (p.equals("/user/register")) return register(r);
        if (p.equals("/user/change_pwd")) return changePwd(r);
        if (p.equals("/kakao/cancel")) return cancel(r);
        if (p.equals("/kakao/getuid")) return getUid(r);
        if (p.equals("/kakao/friends")) return friends(r);
        if (p.equals("/kakao/reward")) return reward(r);
        if (p.equals("/web/usercenter")) return userCenter(r);
        if (p.equals("/pay/mark")) return payMark(r);
        if (p.equals("/pay/google")) return payGoogle(r);
        if (p.startsWith("/pay/google_verify")) return googleVerify(r);
        if (p.equals("/pay/tstore")) return payTstore(r);
        if (p.equals("/tstore/digitalsignconfirm.iap")) return tstoreReceiptCheck(r);
        if (p.equals("/log/upload")) return upload(r);
        if (p.startsWith("/files/")) return file(r);
        if (p.endsWith("/player/memberKey/get")) return memberKey(r);
        return null;
    }

    /** The player whose session token is sign, or null. */
    private Player session(String uid, String sign) {
        Player pl = players.get(uid);
        return pl != null && pl.token != null && pl.token.equals(sign) ? pl : null;
    }

    private Player byMobId(String productId, String mobId) {
        for (Player pl : players.values()) {
            if (pl.mobId.equals(mobId) && pl.productId.equals(productId)) {
                return pl;
            }
        }
        return null;
    }

    private static Ans rawCode(int code, String msg) throws Exception {
        return Ans.raw(new JSONObject().put("code", code).put("message", msg).toString());
    }

    private Ans config(Req r) throws Exception {
        if (r.get("product_id").isEmpty() && r.get("gameId").isEmpty()) {
            return new Ans(101, "product_id missing", null);
        }
        JSONObject d = new JSONObject();
        for (Map.Entry<String, String> e : config.entrySet()) {
            d.put(e.getKey(), e.getValue());
        }
        return new Ans(0, "ok", d);
    }

    private Ans notice(Req r) throws Exception {
        String text = config.get("notice");
        if (text == null || text.isEmpty()) {
            return new Ans(1, "no notice", null);
        }
        return new Ans(0, "ok", new JSONObject().put("title", "Notice " + r.get("lang")).put("content", text));
    }

    private Ans agree(Req r) throws Exception {
        String lang = r.get("lang");
        JSONObject o = new JSONObject();
        String[] names = {"Terms of service", "Privacy policy", "Operation policy"};
        for (int i = 0; i < 3; i++) {
            o.put("a" + (i + 1), new JSONObject().put("title", names[i] + " (" + lang + ")")
                    .put("content", "<p>" + names[i] + " of game " + r.get("gameId") + "</p>")
                    .put("modify_time", Integer.parseInt(config.containsKey("agree_time") ? config.get("agree_time") : "20260101")));
        }
        return Ans.raw(o.toString());
    }

    private Ans register(Req r) throws Exception {
        String mobId = r.get("mob_id");
        if (mobId.isEmpty() || r.get("access_token").isEmpty()) {
            return new Ans(101, "mob_id or access_token missing", null);
        }
        if (!TalsaRenUtil.md5(mobId + r.get("game_code") + key).equals(r.get("sign"))) {
            return new Ans(102, "sign error", null);
        }
        Player pl;
        synchronized (players) {
            pl = byMobId(r.get("product_id"), mobId);
            if (pl == null) {
                pl = new Player();
                pl.uid = next();
                pl.mobId = mobId;
                pl.productId = r.get("product_id");
                pl.userName = r.get("expand_mark") + "_" + mobId;
                players.put(pl.uid, pl);
            }
        }
        pl.token = TalsaRenUtil.md5(pl.uid + ":" + r.get("access_token") + ":" + System.nanoTime());
        return new Ans(0, "ok", new JSONObject().put("user_id", pl.uid).put("user_name", pl.userName)
                .put("lockstatus", pl.cancelledAt > 0 ? "1" : "0").put("sign", pl.token));
    }

    private Ans changePwd(Req r) throws Exception {
        for (Player pl : players.values()) {
            if (pl.userName.equals(r.get("username")) && r.get("sign").equals(pl.token)) {
                if (!pl.password.equals(r.get("oldpwd"))) {
                    return rawCode(2, "old password wrong");
                }
                pl.password = r.get("password");
                return rawCode(0, "password changed");
            }
        }
        return rawCode(1, "no session for " + r.get("username"));
    }

    private Ans cancel(Req r) throws Exception {
        Player pl = session(r.get("userId"), r.get("token"));
        if (pl == null || !pl.mobId.equals(r.get("mob_id"))) {
            return rawCode(1, "no session");
        }
        if (!TalsaRenUtil.md5(r.get("mob_id") + r.get("gameCode") + key).equals(r.get("sign"))) {
            return rawCode(102, "sign error");
        }
        pl.cancelledAt = System.currentTimeMillis();
        pl.token = null;
        return rawCode(0, "account deleted in 7 days");
    }

    private Ans getUid(Req r) throws Exception {
        String ids = r.get("kakaouids");
        if (!TalsaRenUtil.md5(r.get("user_id") + ids + r.get("timestamp") + key).equals(r.get("sign"))) {
            return new Ans(102, "sign error", null);
        }
        JSONObject d = new JSONObject();
        for (String id : ids.split(",")) {
            Player pl = byMobId(r.get("product_id"), id.trim());
            if (pl != null) {
                d.put(id.trim(), new JSONObject().put("user_id", pl.uid));
            }
        }
        return new Ans(0, "ok", d);
    }

    private Ans friends(Req r) throws Exception {
        Player me = session(r.get("user_id"), r.get("sign"));
        if (me == null) {
            return new Ans(1, "no session", null);
        }
        JSONObject d = new JSONObject();
        for (String id : r.get("uids").split(",")) {
            Player pl = players.get(id.trim());
            if (pl != null && pl.productId.equals(me.productId) && pl.cancelledAt == 0) {
                d.put(pl.uid, new JSONObject().put("user_id", pl.uid));
            }
        }
        return new Ans(0, "ok", d);
    }

    private Ans reward(Req r) throws Exception {
        if (session(r.get("user_id"), r.get("sign")) == null) {
            return rawCode(1, "no session");
        }
        if (!r.get("event_code").equals(config.get("event_id"))) {
            return rawCode(404, "no such event");
        }
        return rewarded.add(r.get("user_id") + "/" + r.get("event_code")) ? rawCode(200, "rewarded")
                : rawCode(300, "already rewarded");
    }

    private Ans userCenter(Req r) {
        Ans a;
        if (session(r.get("uid"), r.get("token")) == null) {
            a = Ans.raw("<html><body><p>login required</p>"
                    + "<button onclick=\"_script_2_java_.doClose()\">Close</button></body></html>");
        } else if ("/pay/mpay".equals(r.get("jumpto"))) {
            String oid = "W" + next();
            Map<String, String> o = new HashMap<String, String>(r.p);
            o.put("amount", String.valueOf(IapPlugin.PRICE));
            marks.put(oid, o);
            String order = "{\"oid\":\"" + oid + "\",\"amount\":\"" + IapPlugin.PRICE + "\",\"currency\":\"KRW\"}";
            a = Ans.raw("<html><body><h3>" + esc(r.get("item")) + " " + IapPlugin.PRICE + " KRW</h3>"
                    + "<button onclick='_script_2_java_.doFinish(" + JSONObject.quote(order).replace("'", "&#39;") + ")'>Pay</button>"
                    + "<button onclick=\"_script_2_java_.doClose()\">Close</button></body></html>");
        } else {
            a = Ans.raw("<html><body><p>user " + esc(r.get("uid")) + "</p>"
                    + "<button onclick=\"_script_2_java_.doClose()\">Close</button></body></html>");
        }
        a.type = "text/html; charset=utf-8";
        return a;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Ans payMark(Req r) {
        if (session(r.get("uid"), r.get("sign")) == null) {
            return new Ans(1, "no session", null);
        }
        if (r.get("pay_ext").isEmpty() || r.get("item").isEmpty()) {
            return new Ans(101, "pay_ext or item missing", null);
        }
        marks.put(r.get("pay_ext"), new HashMap<String, String>(r.p));
        return new Ans(0, "marked", null);
    }

    /** Verifies a Google Play purchase and credits its order once. */
    private Ans payGoogle(Req r) throws Exception {
        if (session(r.get("uid"), r.get("sign")) == null) {
            return new Ans(1, "no session", null);
        }
        String orderId = r.get("orderId");
        // tokenOf is not part of Google Play Billing's BillingClient. Here the expected token is
        // derived from the order id, item and package name, whereas Google Play purchase tokens
        // are opaque strings that Google issues.
        if (orderId.isEmpty() || !BillingClient.tokenOf(orderId, r.get("item"), r.get("package_name")).equals(r.get("token"))) {
            return new Ans(104, "purchase token invalid", null);
        }
        return credit(orderId, r);
    }

    private Ans credit(String orderId, Req r) throws Exception {
        synchronized (credits) {
            if (credits.containsKey(orderId)) {
                return new Ans(0, "already credited", new JSONObject().put("orderId", orderId));
            }
            credits.put(orderId, new HashMap<String, String>(r.p));
        }
        marks.remove(r.get("pay_ext"));
        return new Ans(0, "credited", new JSONObject().put("orderId", orderId).put("pay_ext", r.get("pay_ext")));
    }

    private Ans googleVerify(Req r) throws Exception {
        for (Map.Entry<String, Map<String, String>> e : credits.entrySet()) {
            if (r.get("token").equals(e.getValue().get("token")) && r.get("item").equals(e.getValue().get("item"))) {
                return rawCode(0, "purchased " + e.getKey());
            }
        }
        return rawCode(104, "purchase unknown");
    }

    /** Verifies a T-store receipt and credits its transaction once. */
    private Ans payTstore(Req r) throws Exception {
        if (session(r.get("user_id"), r.get("token")) == null) {
            return rawCode(1, "no session");
        }
        String txid = r.get("orderId");
        if (txid.isEmpty() || !IapPlugin.receiptOf(txid, r.get("appid"), r.get("item")).equals(r.get("signdata"))) {
            return rawCode(104, "receipt invalid");
        }
        Ans a = credit(txid, r);
        return rawCode(a.code, a.msg);
    }

    /**
     * The T-store's own receipt check (not the publisher's): the posted appid, txid and signdata
     * against the receipt that the store made for that transaction; a match answers the sale.
     */
    private Ans tstoreReceiptCheck(Req r) throws Exception {
        JSONObject q = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
        JSONObject sale = IapPlugin.sold.get(q.optString("txid"));
        boolean valid = sale != null && q.optString("signdata").equals(IapPlugin.receiptOf(q.optString("txid"), q.optString("appid"), sale.getString("product_id")));
        JSONObject product = valid ? sale : new JSONObject().put("appid", q.optString("appid"));
        return Ans.raw(new JSONObject().put("status", valid ? 0 : 9).put("detail", valid ? "0000" : "9100").put("message", valid ? "valid receipt" : "invalid receipt")
                .put("count", valid ? 1 : 0).put("product", new JSONArray().put(product)).toString());
    }

    /** Takes the first file part of a multipart upload. */
    private Ans upload(Req r) throws Exception {
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return new Ans(101, "not multipart", null);
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delim = "--" + ct.substring(b + 9).trim();
        for (String part : body.split(java.util.regex.Pattern.quote(delim))) {
            int fn = part.indexOf("filename=\"");
            int head = part.indexOf("\r\n\r\n");
            if (fn < 0 || head < 0) {
                continue;
            }
            String name = part.substring(fn + 10, part.indexOf('"', fn + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            return new Ans(0, "uploaded", new JSONObject().put("file_link", baseUrl() + "/files/" + name));
        }
        return new Ans(101, "no file", null);
    }

    private Ans file(Req r) {
        byte[] f = files.get(r.path.substring("/files/".length()));
        if (f == null) {
            return null;
        }
        Ans a = Ans.raw(new String(f, StandardCharsets.ISO_8859_1));
        a.type = "application/octet-stream";
        return a;
    }

    private Ans memberKey(Req r) throws Exception {
        String playerId = r.ex.getRequestHeaders().getFirst("playerId");
        if (playerId == null) {
            playerId = r.get("playerId");
        }
        if (playerId.isEmpty()) {
            return rawCode(400, "playerId missing");
        }
        String k = memberKeys.get(playerId);
        if (k == null) {
            k = TalsaRenUtil.md5(playerId + ":" + next());
            memberKeys.put(playerId, k);
        }
        return Ans.raw(new JSONObject().put("memberKey", k).toString());
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(type.startsWith("application/octet") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
