/* A stand-in of the account SDK's account and order server (not the real server). It answers the
   form POSTs of ApiService at api.sdk.example (https 443, on the loopback address stubs/hosts
   gives it) from what it is sent, with the envelope {code, message, message_type, error_info,
   result}: guests, players, phone codes, binds, recover codes, roles and orders are kept in
   memory. Signed requests are checked as the client signs them (values in key order, then the
   sign key, SHA-256); the sign key goes out in the config under the client's transport key.
   Codes meant for a phone are not sent anywhere: they wait in an outbox, read by
   GET /sms/<locale>-<mobile>; a player's last role report, by GET /role/<player id>. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AccountServer {
    /** The key requests are signed with; the config hands it to the client. */
    public static final String SIGN_KEY = "standin-sign-key-1001";
    /** The client's transport key for the sign key (CryptoUtil). */
    private static final String TRANSPORT_KEY = "easdk-config-key";
    /** The server's name in the code: bound at the address the hosts mapping gives it. */
    private static final String HOST = "api.sdk.example";
    private static final String BASE = "https://api.sdk.example";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean started;

    private static final class Player {
        String id, recoverCode, username, avatar, account;
        boolean isNew = true;
    }

    private static final class Account {
        String id, type, username, avatar, password;
        final List<Player> players = new ArrayList<>();
        final List<Map<String, Object>> thirds = new ArrayList<>();
    }

    private static final class Order {
        String id, player, product, money, currency, payType, status = "unpay";
        long created = System.currentTimeMillis();
    }

    /**
     * Accounts, players, orders and avatars live only in these maps and lists, so they go when the
     * process ends. Accounts, players and orders all draw their ids from the one nextId counter,
     * and order ids get an SO prefix.
     */
    private static final Map<String, Account> accounts = new HashMap<>();
    /** "type:external id" (ge:device, au:locale-mobile, fb:id, google:id) to the account id. */
    private static final Map<String, String> identities = new HashMap<>();
    private static final Map<String, Player> players = new HashMap<>();
    private static final Map<String, String> lastAccountOfDevice = new HashMap<>();
    private static final Map<String, String> tempPasswords = new HashMap<>();
    private static final Map<String, String> outbox = new HashMap<>();
    private static final Map<String, Map<String, String>> roles = new HashMap<>();
    private static final List<Order> orders = new ArrayList<>();
    private static final List<byte[]> avatars = new ArrayList<>();
    private static long nextId = 10000000;

    private AccountServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(OneSdkServer.sslContext()));
            https.bind(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
            https.createContext("/", AccountServer::handle);
            https.start();
        } catch (IOException | GeneralSecurityException e) {
            // Another run on this machine may already serve the address.
            System.err.println("account server stand-in: " + e);
        }
    }

    /**
     * The last code "sent" by SMS to this phone number, or null, read from the outbox of the
     * server that answers (it may run in another process on this machine).
     */
    public static String sentCode(String locale, String mobile) throws IOException {
        return read("/sms/" + locale + "-" + mobile);
    }

    /** The fields of the player's last role report (/v5/set_info) as JSON, or null, read as sentCode reads. */
    public static String roleReport(String playerId) throws IOException {
        return read("/role/" + playerId);
    }

    private static String read(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            connection.disconnect();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] answer;
        synchronized (AccountServer.class) {
            answer = respond(exchange, path, body);
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static byte[] respond(HttpExchange exchange, String path, byte[] body) {
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/avatar/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                return avatar(path);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/sms/")) {
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                String code = outbox.get(path.substring(5));
                return code == null ? null : code.getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/role/")) {
                Map<String, String> role = roles.get(path.substring(6));
                return role == null ? null : GSON.toJson(role).getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                // Every other GET, such as the announcement, privacy or customer-service address
                // from the config, gets the same placeholder page, whose heading is just the path.
                return ("<html><body><h3>" + path.substring(1) + "</h3><p>Terms of the game's accounts.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/v5/upload_avatar")) {
                return json(uploadAvatar(exchange.getRequestHeaders().getFirst("Content-Type"), body));
            }
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            Map<String, Object> reply = path.equals("/v5/get_config") ? config()
                    : !signed(form) ? fail(1001, "Signature check failed", "toast")
                    : answer(path, form);
            return reply == null ? null : json(reply);
        } catch (RuntimeException e) {
            // A request without the fields its endpoint needs.
            return json(fail(1002, "Bad request", "toast"));
        }
    }

    private static Map<String, Object> answer(String path, Map<String, String> f) {
        switch (path) {
            case "/v5/device/get_device_state": return deviceState(f.get("device_id"));
            case "/v5/users/login/guest": return guestLogin(f.get("device_id"));
            case "/v5/users/player_login": return playerLogin(f);
            case "/v5/users/get_tmp": return tempPassword(f.get("locale"), f.get("mobile"));
            case "/v5/users/login/phone": return phoneLogin(f);
            case "/v5/users/login/third": return thirdLogin(f);
            case "/v5/users/bind": return bind(f);
            case "/v5/getVerificationCode": return verificationCode(f.get("locale"), f.get("mobile"));
            case "/v5/users/update_mobile": return updateMobile(f);
            case "/v5/users/update_pswd": return updatePassword(f);
            case "/v5/users/get_info": return userInfo(f);
            case "/v5/users/update_info": return updateInfo(f);
            case "/v5/set_info": return setInfo(f);
            case "/v5/players/recover": return recover(f);
            case "/v5/updateRecoverCode": return resetRecoverCode(f);
            case "/v5/users/delete": return deletePlayer(f.get("player_id"));
            case "/v5/locations_list": return locations();
            case "/v5/order/get_all_orders": return orderList(f);
            case "/v5/order/pwrd/sdk/android/init":
            case "/v5/order/pwrd/apw/init": return createOrder(f, path.contains("/apw/"));
            case "/v5/order/pwrd/sdk/android/confirm":
            case "/v5/order/pwrd/sdk/android/confirm_no_order_id":
            case "/v5/order/pwrd/apw/confirm": return confirmOrder(f);
            default: return null;
        }
    }

    // ---- the API

    private static Map<String, Object> config() {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("cleanPrivacyFlage", false);
        config.put("times", System.currentTimeMillis());
        config.put("announcement_url", BASE + "/announcement.html");
        config.put("privacy", BASE + "/privacy.html");
        config.put("urlCustomerService", BASE + "/customer_service.html");
        config.put("upload_url", BASE + "/v5/upload_avatar");
        config.put("android_is_show_log", false);
        config.put("key", encryptSignKey());
        config.put("loginView", map("auShow", true));
        config.put("menu_state_open", true);
        config.put("menu_state_coord", "center_right");
        // The AIHelp settings and the version data are fixed placeholder values, whatever the
        // client sends.
        config.put("AIHelp", map("aiHelpAppId", "standin", "aiHelpAppSecret", "standin", "aiHelpDomain", "aihelp.example",
                "language", "en", "showVip", false));
        config.put("version_data", map("message", "A new version is out.", "update_url", BASE + "/game.apk",
                "lowest_version_code", 1));
        return ok(config);
    }

    private static Map<String, Object> deviceState(String device) {
        Account account = accounts.get(lastAccountOfDevice.get(device));
        if (account == null) {
            return ok(map("login_state", "none", "login_type", "none", "player_list", new ArrayList<>()));
        }
        return ok(loginBean(account, account.type));
    }

    private static Map<String, Object> guestLogin(String device) {
        Account account = accounts.get(identities.get("ge:" + device));
        if (account == null) {
            account = newAccount("ge", "ge:" + device);
            newPlayer(account);
        }
        return ok(loginBean(account, "ge"));
    }

    private static Map<String, Object> playerLogin(Map<String, String> f) {
        Account account = accounts.get(f.get("login_id"));
        Player player = players.get(f.get("player_id"));
        if (account == null || player == null || !account.id.equals(player.account)) {
            return fail(2001, "This player is not in the account.", "toast");
        }
        player.isNew = false;
        lastAccountOfDevice.put(f.get("device_id"), account.id);
        return ok(map("player_id", player.id, "server_authcode", token()));
    }

    private static Map<String, Object> tempPassword(String locale, String mobile) {
        // The temporary password is returned in the reply itself rather than sent by SMS.
        // phoneLogin then takes its SHA-256 hex digest as the password, once, before removing it.
        String code = digits(6);
        tempPasswords.put(locale + "-" + mobile, code);
        return ok(map("sms", code));
    }

    private static Map<String, Object> phoneLogin(Map<String, String> f) {
        String phone = f.get("locale") + "-" + f.get("mobile");
        String code = tempPasswords.get(phone);
        Account account = accounts.get(identities.get("au:" + phone));
        String password = f.get("password");
        boolean match = (code != null && sha256(code).equals(password))
                || (account != null && password.equals(account.password));
        if (!match) {
            return fail(2002, "The phone number or password is wrong.", "toast");
        }
        tempPasswords.remove(phone);
        if ("bind".equals(f.get("client_action"))) {
            return ok(map("login_id", phone, "login_type", "au", "username", f.get("mobile"),
                    "player_list", new ArrayList<>()));
        }
        if (account == null) {
            account = newAccount("au", "au:" + phone);
            account.username = f.get("mobile");
            newPlayer(account);
        }
        return ok(loginBean(account, "au"));
    }

    private static Map<String, Object> thirdLogin(Map<String, String> f) {
        String type = f.get("third_type");
        Account account = accounts.get(identities.get(type + ":" + f.get("third_id")));
        if (account == null) {
            account = newAccount(type, type + ":" + f.get("third_id"));
            account.username = f.get("third_username");
            account.avatar = f.get("third_avatar");
            account.thirds.add(map("third_type", type, "third_id", f.get("third_id"), "third_username", f.get("third_username")));
            newPlayer(account);
        }
        return ok(loginBean(account, type));
    }

    /** Binds identity B (levelb_*) to account A, named by its login id or one of its player ids. */
    private static Map<String, Object> bind(Map<String, String> f) {
        Account account = accounts.get(f.get("levela_id"));
        if (account == null && players.containsKey(f.get("levela_id"))) {
            account = accounts.get(players.get(f.get("levela_id")).account);
        }
        if (account == null) {
            return fail(2004, "The account to bind to does not exist.", "toast");
        }
        String type = f.get("levelb_type");
        String key = type + ":" + f.get("levelb_id");
        Account bound = accounts.get(identities.get(key));
        if (bound != null && bound != account && !bound.players.isEmpty()) {
            // A login that has players already: A's players join them there, and the device goes on in it.
            for (Player player : account.players) {
                player.account = bound.id;
            }
            bound.players.addAll(account.players);
            account.players.clear();
            lastAccountOfDevice.put(f.get("device_id"), bound.id);
            return ok(loginBean(bound, type));
        }
        identities.put(key, account.id);
        if (!"au".equals(type)) {
            account.thirds.add(map("third_type", type, "third_id", f.get("levelb_id"), "third_username", f.get("levelb_name")));
        }
        if (account.username == null || account.username.isEmpty()) {
            account.username = f.get("levelb_name");
        }
        account.type = type;
        return ok(loginBean(account, type));
    }

    private static Map<String, Object> verificationCode(String locale, String mobile) {
        outbox.put(locale + "-" + mobile, digits(6));
        return ok(new LinkedHashMap<>());
    }

    private static Map<String, Object> updateMobile(Map<String, String> f) {
        String oldPhone = f.get("old_phone_locale") + "-" + f.get("old_phone");
        String newPhone = f.get("new_phone_locale") + "-" + f.get("new_phone");
        String accountId = identities.get("au:" + oldPhone);
        if (!f.get("old_phone_smsCode").equals(outbox.get(oldPhone))
                || !f.get("new_phone_smsCode").equals(outbox.get(newPhone))) {
            return fail(2005, "The verification code is wrong.", "alert");
        }
        if (accountId == null || identities.containsKey("au:" + newPhone)) {
            return fail(2006, "The phone number can't be changed.", "alert");
        }
        identities.remove("au:" + oldPhone);
        identities.put("au:" + newPhone, accountId);
        Account account = accounts.get(accountId);
        if (f.get("old_phone").equals(account.username)) {
            // an account named by its phone number is named by the new one
            account.username = f.get("new_phone");
        }
        outbox.remove(oldPhone);
        outbox.remove(newPhone);
        return ok(null);
    }

    private static Map<String, Object> updatePassword(Map<String, String> f) {
        Account account = accounts.get(f.get("login_id"));
        if (account == null) {
            return fail(2004, "The account does not exist.", "toast");
        }
        if (account.password != null && !account.password.equals(f.get("old_pswd"))) {
            return fail(2007, "The old password is wrong.", "toast");
        }
        account.password = f.get("password");
        return ok(null);
    }

    private static Map<String, Object> userInfo(Map<String, String> f) {
        Account account = accounts.get(f.get("login_id"));
        if (account == null) {
            return fail(2004, "The account does not exist.", "toast");
        }
        return ok(loginBean(account, f.get("login_type")));
    }

    private static Map<String, Object> updateInfo(Map<String, String> f) {
        Account account = accounts.get(f.get("login_id"));
        if (account == null) {
            return fail(2004, "The account does not exist.", "toast");
        }
        if (f.containsKey("avatar")) {
            account.avatar = f.get("avatar");
        }
        if (f.containsKey("username")) {
            account.username = f.get("username");
        }
        return ok(null);
    }

    private static Map<String, Object> setInfo(Map<String, String> f) {
        if (!players.containsKey(f.get("player_id"))) {
            return fail(2001, "The player does not exist.", "toast");
        }
        roles.put(f.get("player_id"), f);
        return ok(null);
    }

    private static Map<String, Object> recover(Map<String, String> f) {
        Player player = players.get(f.get("player_id"));
        if (player == null || !player.recoverCode.equals(f.get("code"))) {
            return fail(2008, "The player ID or recover code is wrong.", "toast");
        }
        Account account = accounts.get(player.account);
        identities.put("ge:" + f.get("device_id"), account.id);
        Map<String, Object> bean = loginBean(account, "ge");
        bean.put("player_list", Arrays.asList(playerBean(player)));
        return ok(bean);
    }

    private static Map<String, Object> resetRecoverCode(Map<String, String> f) {
        Player player = players.get(f.get("player_id"));
        if (player == null) {
            return fail(2001, "The player does not exist.", "toast");
        }
        player.recoverCode = digits(8);
        return ok(map("recover_code", player.recoverCode));
    }

    private static Map<String, Object> deletePlayer(String playerId) {
        Player player = players.remove(playerId);
        if (player == null) {
            return fail(2001, "The player does not exist.", "toast");
        }
        accounts.get(player.account).players.remove(player);
        return ok(null);
    }

    private static Map<String, Object> locations() {
        List<Object> list = new ArrayList<>();
        // This is a fixed list of eight regions with their calling codes, the same on every
        // request.
        String[][] regions = {{"Taiwan", "886"}, {"Hong Kong", "852"}, {"Macau", "853"}, {"Japan", "81"},
                {"Korea", "82"}, {"Singapore", "65"}, {"Malaysia", "60"}, {"United States", "1"}};
        for (String[] region : regions) {
            list.add(map("name", region[0], "num", region[1]));
        }
        return ok(map("location_list", list));
    }

    /** type "done" lists paid orders, any other type the rest; extra is the offset ("{}" first). */
    private static Map<String, Object> orderList(Map<String, String> f) {
        int offset = f.get("extra").matches("[0-9]+") ? Integer.parseInt(f.get("extra")) : 0;
        int limit = f.get("limit").matches("[0-9]+") ? Integer.parseInt(f.get("limit")) : 10;
        boolean done = "done".equals(f.get("type"));
        List<Object> page = new ArrayList<>();
        int seen = 0;
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.player.equals(f.get("player_id")) && done == "done".equals(order.status)) {
                if (seen++ >= offset && page.size() < limit) {
                    page.add(map("order_id", order.id, "create_time", String.valueOf(order.created),
                            "product_money", order.money, "status", order.status));
                }
            }
        }
        return ok(map("order_list", page, "extra_for_next_request", String.valueOf(offset + page.size())));
    }

    private static Map<String, Object> createOrder(Map<String, String> f, boolean apw) {
        if (!players.containsKey(f.get("player_id"))) {
            return fail(2001, "The player does not exist.", "toast");
        }
        Order order = new Order();
        order.id = "SO" + (nextId++);
        order.player = f.get("player_id");
        order.product = f.get("product_id");
        order.payType = f.get("pay_type");
        order.money = apw ? f.get("product_price_amount") : f.get("product_price");
        order.currency = apw ? "CNY" : f.get("product_price_currency");
        orders.add(order);
        // For WeChat the appid and partnerid are placeholders, and sign is SHA-256 of the order id
        // followed by SIGN_KEY. Any other pay type gets an out_trade_no, total_amount and subject
        // query string instead.
        String resultStr = "wechat".equals(order.payType)
                ? "appid=standin&partnerid=standin&prepayid=" + order.id + "&noncestr=" + token()
                + "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay&sign=" + sha256(order.id + SIGN_KEY)
                : "out_trade_no=" + order.id + "&total_amount=" + order.money + "&subject=" + f.get("product_price_title");
        return ok(map("order_id", order.id, "resultStr", resultStr));
    }

    /** Marks the order paid; without an order id, the player's last unpaid order of the receipt's product. */
    private static Map<String, Object> confirmOrder(Map<String, String> f) {
        Order found = null;
        String product = null;
        // Only productId is read from a JSON receipt. Nothing else in it is checked, and no store
        // or WeChat is asked, so a matching order is marked done on request alone.
        if (f.containsKey("an_receipt_data") && f.get("an_receipt_data").startsWith("{")) {
            JsonObject receipt = JsonParser.parseString(f.get("an_receipt_data")).getAsJsonObject();
            product = receipt.has("productId") ? receipt.get("productId").getAsString() : null;
        }
        for (Order order : orders) {
            if (order.player.equals(f.get("player_id")) && (f.containsKey("order_id")
                    ? order.id.equals(f.get("order_id")) : "unpay".equals(order.status) && order.product.equals(product))) {
                found = order;
            }
        }
        if (found == null) {
            return fail(3001, "The order does not exist.", "toast");
        }
        found.status = "done";
        // The country is always TW here, whatever the player or the order.
        return ok(map("product_money", found.money, "product_money_currency", found.currency,
                "product_id", found.product, "country", "TW", "pay_type", found.payType));
    }

    private static Map<String, Object> uploadAvatar(String contentType, byte[] body) {
        String boundary = contentType == null ? null : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] image = boundary == null ? null : filePart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        if (image == null) {
            return fail(2009, "No image was sent.", "toast");
        }
        avatars.add(image);
        // The image is kept in memory, and its URL is its index in the list. For example, the
        // first upload is served at /avatar/0.png.
        return ok(map("imgId", BASE + "/avatar/" + (avatars.size() - 1) + ".png"));
    }

    private static byte[] avatar(String path) {
        String n = path.replaceAll("\\D", "");
        return n.isEmpty() || Integer.parseInt(n) >= avatars.size() ? null : avatars.get(Integer.parseInt(n));
    }

    // ---- helpers

    private static Account newAccount(String type, String identity) {
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        account.type = type;
        accounts.put(account.id, account);
        identities.put(identity, account.id);
        return account;
    }

    private static void newPlayer(Account account) {
        Player player = new Player();
        player.id = String.valueOf(nextId++);
        player.recoverCode = digits(8);
        player.account = account.id;
        account.players.add(player);
        players.put(player.id, player);
    }

    private static Map<String, Object> loginBean(Account account, String type) {
        List<Object> list = new ArrayList<>();
        for (Player player : account.players) {
            list.add(playerBean(player));
        }
        return map("login_id", account.id, "login_type", type == null ? account.type : type,
                "username", account.username, "avatar", account.avatar, "login_state", "none",
                "login_tips", "", "player_list", list, "thirds", account.thirds);
    }

    private static Map<String, Object> playerBean(Player player) {
        return map("player_id", player.id, "recover_code", player.recoverCode, "is_newuser", player.isNew ? "1" : "0",
                "username", player.username == null ? "Player " + player.id : player.username, "avatar", player.avatar);
    }

    /** The client's signature: every value but encrypt's, in key order, then the sign key. */
    private static boolean signed(Map<String, String> form) {
        String sign = form.get("encrypt");
        if (sign == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(form).entrySet()) {
            if (!entry.getKey().equals("encrypt") && !"null".equalsIgnoreCase(entry.getValue())) {
                text.append(entry.getValue());
            }
        }
        return sign.equals(sha256(text.append(SIGN_KEY).toString()));
    }

    private static String encryptSignKey() {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TRANSPORT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(SIGN_KEY.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] filePart(byte[] body, byte[] boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(mark))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"avatar\"")) {
                String data = part.substring(head + 4);
                return data.substring(0, Math.max(0, data.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, Object> ok(Object result) {
        return map("code", 0, "message", "", "message_type", "", "error_info", "", "result", result);
    }

    private static Map<String, Object> fail(int code, String message, String messageType) {
        return map("code", code, "message", message, "message_type", messageType, "error_info", message, "result", null);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static byte[] json(Map<String, Object> reply) {
        return GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
