/* Stand-in of the network check's config and report ("DC") servers (not the real servers, which
   are not rebuilt): on 127.0.0.5 (netcheck.example) it serves each task's SDK config, server id,
   game servers and thresholds, answers the check URL, keeps the reports it receives, and listens
   on port 7000 as the game server's port. */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetCheckServer {
    public static final int GAME_PORT = 7000;
    /** The report bodies received, in order. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    private static final Map<Integer, Map<String, Object>> tasks = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();
    private static HttpServer server;

    private NetCheckServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        putTask(1, "netcheck-sdk.example", "netcheck-game.example:" + GAME_PORT, 20, 150, 200);
        // task 2's game server port is closed
        putTask(2, "netcheck-sdk.example", "netcheck-game.example:" + (GAME_PORT + 1), 20, 150, 200);
        try {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, 5});
            server = HttpServer.create();
            server.bind(new InetSocketAddress(address, 80), 0);
            server.createContext("/netcheck/", NetCheckServer::handle);
            server.start();
            ServerSocket game = new ServerSocket(GAME_PORT, 50, address);
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try (Socket s = game.accept()) {
                        s.getOutputStream().flush();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "netcheck-game-port");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            // Another run on this machine already serves the address.
            System.err.println("netcheck server stand-in: " + e);
        }
    }

    /** Sets a task's config: its SDK domain, its game server "host:port" and its ping thresholds. */
    public static void putTask(int taskId, String domain, String gameAddress, int packetLoss, int delayAvg, int delayMax) {
        Map<String, Object> task = new HashMap<>();
        task.put("domain", domain);
        task.put("url", "http://netcheck.example/netcheck/check");
        task.put("serverIp", "netcheck.example");
        task.put("serverId", 100 + taskId);
        task.put("address", gameAddress);
        task.put("packetLoss", packetLoss);
        task.put("delayAvg", delayAvg);
        task.put("delayMax", delayMax);
        tasks.put(taskId, task);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        Object data = null;
        switch (path) {
            case "/netcheck/check":
                reply(exchange, 200, "ok");
                return;
            case "/netcheck/report":
                reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(exchange, 200, "{\"code\":0}");
                return;
            case "/netcheck/sdk_cfg": {
                Map<String, Object> task = task(query.get("task_id"));
                if (task != null) {
                    data = pick(task, "domain", "url", "serverIp");
                }
                break;
            }
            case "/netcheck/server_id": {
                Map<String, Object> task = task(query.get("task_id"));
                if (task != null) {
                    data = pick(task, "serverId");
                }
                break;
            }
            case "/netcheck/game_servers":
                for (Map<String, Object> task : tasks.values()) {
                    if (String.valueOf(task.get("serverId")).equals(query.get("server_id"))) {
                        List<Object> servers = new ArrayList<>();
                        servers.add(pick(task, "address"));
                        data = servers;
                    }
                }
                break;
            case "/netcheck/threshold": {
                Map<String, Object> task = task(query.get("id"));
                if (task != null) {
                    data = pick(task, "packetLoss", "delayAvg", "delayMax");
                }
                break;
            }
            default:
                reply(exchange, 404, "not found");
                return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", data == null ? 1 : 0);
        result.put("msg", data == null ? "no such task" : "ok");
        result.put("data", data);
        reply(exchange, 200, gson.toJson(result));
    }

    private static Map<String, Object> task(String id) {
        try {
            return tasks.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> pick(Map<String, Object> task, String... keys) {
        Map<String, Object> out = new HashMap<>();
        for (String key : keys) {
            out.put(key, task.get(key));
        }
        return out;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
