package local.stub.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's assert (crash report) server, listening on 127.0.0.1 only. A POST to
 * /assertserver/submit with the form fields devicetype, deviceid and content is kept in
 * {@link #reports} (decoded) and answered 200. Start: {@code new AssertServer(18082)}; tests pass 0
 * for any free port.
 */
public class AssertServer implements HttpHandler {
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
    private final HttpServer server;

    public AssertServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/assertserver/submit", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AssertServer(18082);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            ex.close();
            return;
        }
        Map<String, String> report = new TreeMap<String, String>();
        for (String field : new String(ex.getRequestBody().readAllBytes(), "US-ASCII").split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                report.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        reports.add(report);
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }
}
