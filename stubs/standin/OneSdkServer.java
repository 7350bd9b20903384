/* A stand-in of the OneSDK login and order server (not the real server). It answers the OneSDK
   core's encrypted POSTs on 127.0.0.3 (https 443 and http 80, as DownloadParams' URLs imply): a
   login gets a user id and a fresh token for the channel user it names, an order gets a new order
   id. Bodies use the core's scheme: AES/ECB/PKCS5Padding under the MD5 of the app key, in Base64. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OneSdkServer {
    /** The app key the game's OneSDK init passes (OneIntlSDK.COMMON_APPKEY). */
    static final String APP_KEY = "YOUR_APP_KEY";
    private static final String HOST = "127.0.0.3";
    private static final Gson GSON = new Gson();
    private static final AtomicLong ORDERS = new AtomicLong();
    private static boolean started;

    private OneSdkServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            InetAddress host = InetAddress.getByName(HOST);
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            serve(https, new InetSocketAddress(host, 443));
            serve(HttpServer.create(), new InetSocketAddress(host, 80));
        } catch (IOException | GeneralSecurityException e) {
            System.err.println("OneSDK server stand-in: " + e);
        }
    }

    private static void serve(HttpServer server, InetSocketAddress address) {
        server.createContext("/", OneSdkServer::handle);
        if (!bind(server, address)) {
            // Another run on this machine serves the address for now; take over when it ends.
            Thread retry = new Thread(() -> {
                while (!bind(server, address)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "onesdk-server-bind");
            retry.setDaemon(true);
            retry.start();
        }
    }

    private static boolean bind(HttpServer server, InetSocketAddress address) {
        try {
            server.bind(address, 0);
            server.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/tls/standin-key.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject request = JsonParser.parseString(new String(
                    crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(in.readAllBytes())),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Object> reply;
            if (path.endsWith("/user/login")) {
                reply = login(request);
            } else if (path.endsWith("/create_order") || path.endsWith("/preBilling")) {
                reply = order(request);
            } else {
                reply = null;
                status = 404;
            }
            if (reply != null) {
                answer = Base64.getEncoder().encode(
                        crypt(Cipher.ENCRYPT_MODE, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8)));
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static Map<String, Object> login(JsonObject request) {
        String uid = text(request, "channelUid");
        if (uid.isEmpty() || text(request, "channelToken").isEmpty()) {
            return reply(1001, "channelUid and channelToken are required");
        }
        Map<String, Object> reply = reply(0, "ok");
        reply.put("userId", text(request, "channelId") + "_" + uid);
        reply.put("token", UUID.randomUUID().toString());
        return reply;
    }

    private static Map<String, Object> order(JsonObject request) {
        JsonElement price = request.get("price");
        if (text(request, "orderNum").isEmpty() || text(request, "productId").isEmpty()
                || price == null || price.getAsInt() <= 0) {
            return reply(1002, "orderNum, productId and a positive price are required");
        }
        Map<String, Object> reply = reply(0, "ok");
        reply.put("orderId", "OS" + System.currentTimeMillis() + ORDERS.incrementAndGet());
        return reply;
    }

    private static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("MD5").digest(APP_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
