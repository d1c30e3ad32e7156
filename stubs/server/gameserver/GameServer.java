/*
 * Stand-in for the game's server, which can't be had here: a small JDK HttpServer on a loopback
 * port that answers on any path and tells requests apart by their fields. A login (third_id) gets
 * code "0" and a userinfo with a user id that stays the same for the same third_id. A pay check
 * (purchase_token) is refused as unpaid, unless code among the tests sets confirmPayments.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    /** The form fields of each request, in the order they came. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public volatile boolean confirmPayments;
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app's game.server setting. */
    public String address() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        requests.add(fields);
        JSONObject reply = new JSONObject();
        try {
            if (fields.containsKey("third_id")) {
                String userId = UUID.nameUUIDFromBytes(fields.get("third_id").getBytes(StandardCharsets.UTF_8)).toString();
                JSONObject userinfo = new JSONObject().put("user_id", userId).put("third_name", fields.get("third_name"));
                reply.put("code", "0").put("result", new JSONObject().put("userinfo", userinfo));
            } else if (fields.containsKey("purchase_token") && confirmPayments) {
                reply.put("code", "0").put("result", new JSONObject().put("order_id", fields.get("order_id")));
            } else if (fields.containsKey("purchase_token")) {
                reply.put("code", "1").put("reason", "order not paid");
            } else {
                reply.put("code", "1").put("reason", "unknown request");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
