import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's server, on localhost: java GameServer PORT IDS (e.g. 8090 1,2,3). The game's fixed
 * addresses reach it as a proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT). GET .../api/foward answers
 * its own url; a POST answers by its id: 101 keeps the posted party, 122 sends the kept party (else the posted
 * one) and the posted card ids, 180 the posted version and IDS, 181 nothing.
 */
public class GameServer implements HttpHandler {

    private final String port;
    private final String ids;
    private String kept;

    GameServer(String port, String ids) {
        this.port = port;
        this.ids = ids;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", new GameServer(args[0], args[1]));
        server.start();
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String answer = null;
        if (exchange.getRequestMethod().equals("GET")) {
            if (exchange.getRequestURI().getPath().endsWith("/api/foward")) {
                answer = "{\"url\":\"http://localhost:" + port + "/rpg1.shtml\"}";
            }
        } else {
            Map form = new HashMap();
            String[] pairs = read(exchange.getRequestBody()).split("&");
            for (int i = 0; i < pairs.length; i++) {
                int at = pairs[i].indexOf('=');
                form.put(pairs[i].substring(0, at < 0 ? pairs[i].length() : at), at < 0 ? "" : pairs[i].substring(at + 1));
            }
            String id = (String) form.get("id");
            if ("101".equals(id)) {
                kept = (String) form.get("obj");
                answer = "{}";
            } else if ("122".equals(id)) {
                answer = "{\"obj\":" + (kept != null ? kept : form.get("obj")) + ",\"cid\":[" + form.get("cid") + "]}";
            } else if ("180".equals(id)) {
                answer = "{\"ver\":" + form.get("ver") + ",\"cid\":[" + ids + "]}";
            } else if ("181".equals(id)) {
                answer = "{}";
            }
        }
        byte[] body = (answer == null ? "" : answer).getBytes("UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
