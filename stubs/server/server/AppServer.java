package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own server (https://app.example and https://demoapp.example), which is not
 * reachable from here. Run it with `java server.AppServer [port]` (default 8765) and start the app
 * or tests with -Dapp.server=http://127.0.0.1:PORT; tests can call start(port)/stop() in-process.
 * It keeps everything in memory: users by sign-in code and by token, orders, warn counts, invite
 * codes, deleted accounts, the version record and the price list. Every answer is
 * {code, message, data} with the HTTP status equal to code; an unknown token gets 401.
 * Membership is extended only by the query of an order marked paid (by the payment platform's
 * notice, POST /alipayNotify, whose address each order's info carries as notify_url), by an ad
 * reward (/updateVip, option n of 1 to 3 gives n days) or by filling in another user's invite code
 * once (/reportShare, 15 days).
 */
public class AppServer {
    static final long DAY = 24L * 60 * 60 * 1000;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final List<Price> PRICES = List.of(
            new Price(1, "月度会员", 9.9, 15, 31),
            new Price(2, "季度会员", 25.0, 45, 92),
            new Price(3, "年度会员", 68.0, 180, 366));

    static HttpServer http;
    static final Map<String, User> byCode = new HashMap<>();
    static final Map<String, User> byToken = new HashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    /** The latest version the version check answers; tests may change its fields. */
    public static Version version = new Version();

    static class User {
        String name = "微信用户", icon = "", token, access, inviteCode, otherCode = "";
        long vipEnd;
        int warnCount;
        boolean isDeleted;
    }

    static class Price {
        int type;
        String name;
        double realMoney, money;
        transient int days;

        Price(int type, String name, double realMoney, double money, int days) {
            this.type = type;
            this.name = name;
            this.realMoney = realMoney;
            this.money = money;
            this.days = days;
        }
    }

    static class Order {
        User user;
        Price price;
        boolean paid, applied;
    }

    public static class Version {
        public int versionCode = 1;
        public boolean force;
        public String desc = "";
        public List<String> whiteList = new ArrayList<>();
    }

    record Reply(int code, String message, Object data) {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("AppServer on http://127.0.0.1:" + port);
    }

    /** Starts with empty state. */
    public static void start(int port) throws IOException {
        stop();
        synchronized (AppServer.class) {
            byCode.clear();
            byToken.clear();
            orders.clear();
            version = new Version();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", AppServer::handle);
            http.start();
        }
    }

    /** Stops outside the lock, so that a request being answered can finish. */
    public static void stop() {
        HttpServer server;
        synchronized (AppServer.class) {
            server = http;
            http = null;
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** Marks the order paid: the payment platform's notice. */
    public static synchronized boolean markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order != null) order.paid = true;
        return order != null;
    }

    /** Test-only: the out_trade_no of the newest order, or null. */
    public static synchronized String lastOrder() {
        String last = null;
        for (String no : orders.keySet()) last = no;
        return last;
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement json = body.isBlank() ? null : JsonParser.parseString(body);
        if (json != null && json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        Reply reply = route(ex.getRequestURI().getPath(), params);
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Reply ok(Object data) {
        return new Reply(200, "success", data);
    }

    static synchronized Reply route(String path, Map<String, String> p) {
        switch (path) {
            case "/wxLogin":
                return login(p.get("token"));
            case "/getVersion":
                return ok(version);
            case "/alipayNotify":
                return markPaid(p.get("out_trade_no")) ? ok(null) : new Reply(404, "订单不存在", null);
        }
        User user = byToken.get(p.get("token"));
        if (user == null) return new Reply(401, "登录已失效，请重新登录", null);
        switch (path) {
            case "/getInfo":
                return ok(user);
            case "/reportAlarm":
                user.warnCount = Integer.parseInt(p.get("count"));
                return ok(user);
            case "/vipList":
                return ok(PRICES);
            case "/createAlipayOrder":
                return createOrder(user, p);
            case "/queryOrder":
                Order order = orders.get(p.get("out_trade_no"));
                if (order == null || order.user != user) return new Reply(404, "订单不存在", null);
                if (!order.paid) return new Reply(400, "订单未支付", null);
                if (!order.applied) {
                    order.applied = true;
                    extend(user, order.price.days);
                }
                return ok(user);
            case "/updateVip":
                // The watched ad's option n (1 to 3, default 1) gives n days.
                int days = p.get("type") == null ? 1 : Integer.parseInt(p.get("type"));
                if (days < 1 || days > 3) return new Reply(400, "领取失败", null);
                extend(user, days);
                return ok(user);
            case "/reportShare":
                String other = p.get("otherCode");
                if (user.inviteCode.equalsIgnoreCase(other)) return new Reply(400, "不能填写自己的邀请码", null);
                if (!user.otherCode.isEmpty()) return new Reply(400, "已填写过邀请码", null);
                for (User u : byCode.values()) {
                    if (u.inviteCode.equalsIgnoreCase(other)) {
                        user.otherCode = u.inviteCode;
                        extend(user, 15);
                        return ok(user);
                    }
                }
                return new Reply(404, "邀请码不存在", null);
            case "/delete":
                user.isDeleted = true;
                byToken.remove(user.token);
                return ok(null);
            default:
                return new Reply(404, "接口不存在", null);
        }
    }

    /** The sign-in code finds or makes the user; each login gives a new token, ending the old one. */
    static Reply login(String code) {
        if (code == null || code.isEmpty()) return new Reply(400, "登录失败", null);
        User user = byCode.get(code);
        if (user == null) {
            user = new User();
            user.access = UUID.randomUUID().toString();
            user.inviteCode = newInviteCode();
            byCode.put(code, user);
        }
        if (user.isDeleted) return new Reply(403, "账号已注销，请联系客服恢复", null);
        byToken.remove(user.token);
        user.token = UUID.randomUUID().toString();
        byToken.put(user.token, user);
        return ok(user);
    }

    static String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(chars.charAt(RANDOM.nextInt(chars.length())));
            boolean taken = false;
            for (User u : byCode.values()) taken |= u.inviteCode.contentEquals(code);
            if (!taken) return code.toString();
        }
    }

    /**
     * Creates an unpaid order for a listed plan at its price; data is the order info for payment,
     * with this server's notice address as notify_url.
     */
    static Reply createOrder(User user, Map<String, String> p) {
        Price price = null;
        for (Price pr : PRICES) if (String.valueOf(pr.type).equals(p.get("type"))) price = pr;
        if (price == null) return new Reply(400, "套餐不存在", null);
        try {
            if (Double.parseDouble(p.get("total_amount")) != price.realMoney) return new Reply(400, "金额不符", null);
        } catch (RuntimeException e) {
            return new Reply(400, "金额不符", null);
        }
        Order order = new Order();
        order.user = user;
        order.price = price;
        String no = "NB" + System.currentTimeMillis() + (1000 + RANDOM.nextInt(9000));
        orders.put(no, order);
        return ok("out_trade_no=" + no + "&total_amount=" + price.realMoney
                + "&subject=" + URLEncoder.encode(price.name, StandardCharsets.UTF_8)
                + "&notify_url=" + URLEncoder.encode("http://127.0.0.1:" + http.getAddress().getPort() + "/alipayNotify", StandardCharsets.UTF_8));
    }

    static void extend(User user, int days) {
        user.vipEnd = Math.max(System.currentTimeMillis(), user.vipEnd) + days * DAY;
    }
}
