/*
 * Stand-in for the SDK's backend server: a small HTTP server on 127.0.0.1 that answers the
 * "<domain>voyage/..." API the SDK calls (init, login, guest binding, account closing, events,
 * roles, anti-addiction, products and orders). Every answer is HTTP 200 JSON
 * {"code","message","traceId","result"}; results are computed from the request and from state kept
 * in memory. What a real server is configured with (the registered packages with their signing
 * certificates' md5, the init config answer and the product catalogue) comes from a settings file,
 * stubs/backend-settings.json by default.
 */
package com.dalvatra.voyage.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class BackendServer {

    private static final String CONFIG_RESOURCE = "/assets/boom-config.properties";
    private static final String SETTINGS_PROPERTY = "voyage.backend.settings";
    private static final String DEFAULT_SETTINGS = "stubs/backend-settings.json";

    static final int CODE_SIGNATURE_INVALID = -500;
    static final int CODE_BAD_REQUEST = 400;
    static final int CODE_TOKEN_INVALID = 401;
    static final int CODE_NOT_FOUND = 404;
    static final int CODE_GUEST_NOT_FOUND = 20001;
    static final int CODE_ALREADY_BOUND = 20002;
    static final int CODE_ACCOUNT_CLOSING = 30037;
    static final int CODE_PRODUCT_NOT_FOUND = 90001;
    static final int CODE_ORDER_NOT_FOUND = 90002;
    static final int CODE_ALREADY_VERIFIED = 90100;

    private final List<String> requestLog = new CopyOnWriteArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject initConfig;
    private final JsonObject packages;
    private final Map<String, Product> products = new LinkedHashMap<>();

    // In-memory state
    private final Map<String, Account> accounts = new HashMap<>();          // openId -> account
    private final Map<String, String> tokens = new HashMap<>();             // login token -> openId
    private final Map<String, String> closingTokens = new HashMap<>();      // tokens revoked by closing -> openId
    private final Map<String, String> guests = new HashMap<>();             // guest uniqueId -> openId
    private final Set<String> retiredGuests = new HashSet<>();              // uniqueIds bound to a provider
    private final Map<String, String> identities = new HashMap<>();         // "provider:token" -> openId
    private final Map<String, String> traces = new HashMap<>();             // continue-login traceId -> openId
    private final Set<String> securityTokens = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();              // orderNo -> order
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, int[]> antiAddiction = new HashMap<>();       // openId -> {count, seconds}
    private long orderSeq;

    private static final class Account {
        final String openId = UUID.randomUUID().toString().replace("-", "");
        final Set<String> tokens = new HashSet<>();
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>(); // roleId -> role
        boolean closing;
        long closedTime;
        Long pendingClosedTime;   // from logout/check, until logout/complete
    }

    private static final class Product {
        String productId;
        String productName;
        int productType;
        String thirdProductId;
        int thirdType;
    }

    private static final class Order {
        String cpOrderNo;
        long createTime;
        String openId;
        String orderNo;
        int orderStatus;
        long payTime;
        String productId;
        int productCount = 1;
        int purchaseChannel = 1;
    }

    /** One answer: code 0 is success; traceId is a new uuid unless the handler sets one. */
    private static final class Reply {
        final int code;
        final String message;
        final Object result;
        String traceId = UUID.randomUUID().toString();

        Reply(int code, String message, Object result) {
            this.code = code;
            this.message = message;
            this.result = result;
        }
    }

    private static Reply ok(Object result) {
        return new Reply(0, "success", result);
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }

    private BackendServer(int port, Path settings) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(settings, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        initConfig = root.getAsJsonObject("config");
        packages = root.getAsJsonObject("packages");
        for (JsonElement e : root.getAsJsonArray("products")) {
            Product p = gson.fromJson(e, Product.class);
            products.put(p.productId, p);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Starts on the configured port with the settings file named by -Dvoyage.backend.settings or the default. */
    public static BackendServer start() throws IOException {
        return start(Paths.get(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS)));
    }

    public static BackendServer start(Path settings) throws IOException {
        return new BackendServer(configuredPort(), settings);
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces entry {@code name} of the init config answer (null removes it); returns the entry it replaced. */
    public synchronized JsonElement putConfig(String name, JsonElement value) {
        JsonElement replaced = initConfig.remove(name);
        if (value != null) initConfig.add(name, value);
        return replaced;
    }

    /** The request log: one line a request, "METHOD path {params} voyage-client-token=…". */
    public List<String> requests() {
        return requestLog;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend listening on 127.0.0.1:" + configuredPort());
        Thread.currentThread().join();
    }

    /** The port of domain.normal in the SDK's own config. */
    static int configuredPort() throws IOException {
        Properties props = new Properties();
        try (InputStream in = BackendServer.class.getResourceAsStream(CONFIG_RESOURCE)) {
            if (in == null) throw new IOException(CONFIG_RESOURCE + " not on the class path");
            props.load(in);
        }
        return URI.create(props.getProperty("domain.normal")).getPort();
    }

    // ---------------------------------------------------------------- transport

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> params = new LinkedHashMap<>(parseForm(ex.getRequestURI().getRawQuery()));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                params.putAll(parseJson(body));
            } else {
                params.putAll(parseForm(body));
            }
            String token = ex.getRequestHeaders().getFirst("voyage-client-token");
            String line = ex.getRequestMethod() + " " + path + " " + params + " voyage-client-token=" + token;
            System.out.println(line);
            requestLog.add(line);

            Reply reply;
            int at = path.indexOf("/voyage/");
            String prefix = at < 0 ? null : path.substring(0, at);
            if (prefix == null || !(prefix.isEmpty() || prefix.equals("/sandbox"))) {
                reply = fail(CODE_NOT_FOUND, "unknown path");
            } else {
                String api = path.substring(at + "/voyage/".length()).replaceAll("/$", "");
                reply = handle(api, params, token);
            }

            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", reply.code);
            json.put("message", reply.message);
            json.put("traceId", reply.traceId);
            json.put("result", reply.result);
            byte[] out = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, String> parseJson(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        if (body.isBlank()) return map;
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return map;
    }

    // ---------------------------------------------------------------- API

    private synchronized Reply handle(String api, Map<String, String> p, String token) {
        switch (api) {
            case "client/init/android": return initAndroid(p);
            case "client/security/activate": return activate();
            case "client/init/config": return ok(initConfig);
            case "client/security/guest/check": return ok(!retiredGuests.contains(p.get("uniqueId")));
            case "client/security/guest/login": return guestLogin(p);
            case "client/security/login": return autoLogin(token);
            case "client/security/login/google": return providerLogin("google", p);
            case "client/security/login/facebook": return providerLogin("facebook", p);
            case "client/security/login/line": return providerLogin("line", p);
            case "client/security/login/continue": return continueLogin(p);
            case "client/security/guest/bound/google": return bind("google", p);
            case "client/security/guest/bound/facebook": return bind("facebook", p);
            case "client/security/guest/bound/line": return bind("line", p);
            case "client/security/logout/check": return logoutCheck(p, token);
            case "client/security/logout/complete": return logoutComplete(p, token);
            case "client/security/logout": return logout(token);
            case "client/data": events.add(p); return ok(true);
            case "client/data/roleInfo": return roleInfo(p, token);
            case "client/antiAddiction/active": return antiAddictionActive(p);
            case "client/recharge/product/check": return productCheck(p);
            case "client/recharge/order/create": return orderCreate(p, token);
            case "client/recharge/google/verify": return googleVerify(p);
            case "client/recharge/order/query": return orderQuery(p);
            default: return fail(CODE_NOT_FOUND, "unknown path");
        }
    }

    /** The package must be registered with the signature it is signed with. */
    private Reply initAndroid(Map<String, String> p) {
        JsonElement registered = packages.get(String.valueOf(p.get("packageName")));
        if (registered == null || !registered.getAsString().equals(p.get("signature"))) {
            return fail(CODE_SIGNATURE_INVALID, "package signature invalid");
        }
        return ok(true);
    }

    private Reply activate() {
        String securityToken = UUID.randomUUID().toString().replace("-", "");
        securityTokens.add(securityToken);
        return ok(securityToken);
    }

    private Reply guestLogin(Map<String, String> p) {
        String uniqueId = p.get("uniqueId");
        if (isEmpty(uniqueId)) return fail(CODE_BAD_REQUEST, "uniqueId required");
        Account account = accounts.get(guests.get(uniqueId));
        boolean register = account == null;
        if (register) {
            account = newAccount();
            guests.put(uniqueId, account.openId);
        }
        return login(account, register, p);
    }

    private Reply autoLogin(String token) {
        String openId = token == null ? null : tokens.get(token);
        if (openId == null) {
            // a token revoked by closing still names its account, which answers "closing"
            String closed = token == null ? null : closingTokens.get(token);
            if (closed == null) return fail(CODE_TOKEN_INVALID, "token invalid");
            return closingRefusal(accounts.get(closed));
        }
        Account account = accounts.get(openId);
        if (account.closing) return closingRefusal(account);
        return ok(loginRes(account, token, false));
    }

    private Reply providerLogin(String provider, Map<String, String> p) {
        String providerToken = p.get("token");
        if (isEmpty(providerToken)) return fail(CODE_BAD_REQUEST, "token required");
        String key = provider + ":" + providerToken;
        Account account = accounts.get(identities.get(key));
        boolean register = account == null;
        if (register) {
            account = newAccount();
            identities.put(key, account.openId);
        }
        return login(account, register, p);
    }

    /** Logs in with a fresh token, unless the account is closing and the caller does not cancel it. */
    private Reply login(Account account, boolean register, Map<String, String> p) {
        if (account.closing) {
            if (!"true".equals(p.get("cancelClosing"))) return closingRefusal(account);
            cancelClosing(account);
        }
        return ok(loginRes(account, issueToken(account), register));
    }

    private Reply closingRefusal(Account account) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(account.closedTime));
        Reply reply = fail(CODE_ACCOUNT_CLOSING, "<font color='red'>Account closing</font> on <b>" + day
                + "</b>: log in again to cancel");
        traces.put(reply.traceId, account.openId);
        return reply;
    }

    private Reply continueLogin(Map<String, String> p) {
        String openId = traces.remove(p.get("traceId"));
        if (openId == null) return fail(CODE_NOT_FOUND, "trace not found");
        Account account = accounts.get(openId);
        cancelClosing(account);
        return ok(loginRes(account, issueToken(account), false));
    }

    private Reply bind(String provider, Map<String, String> p) {
        String providerToken = p.get("token");
        if (isEmpty(providerToken)) return fail(CODE_BAD_REQUEST, "token required");
        String uniqueId = p.get("uniqueId");
        String openId = uniqueId == null ? null : guests.get(uniqueId);
        if (openId == null) return fail(CODE_GUEST_NOT_FOUND, "guest not found");
        String key = provider + ":" + providerToken;
        String owner = identities.get(key);
        if (owner != null && !owner.equals(openId)) return fail(CODE_ALREADY_BOUND, "already bound");
        identities.put(key, openId);
        retiredGuests.add(uniqueId);
        return ok(true);
    }

    private Reply logoutCheck(Map<String, String> p, String token) {
        Account account = loggedIn(token);
        if (account == null) return fail(CODE_TOKEN_INVALID, "token invalid");
        int waitingDays = parseInt(p.get("waitingDays"));
        long closedTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(waitingDays);
        account.pendingClosedTime = closedTime;
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("closedTime", closedTime);
        res.put("waitingDays", waitingDays);
        return ok(res);
    }

    private Reply logoutComplete(Map<String, String> p, String token) {
        Account account = loggedIn(token);
        if (account == null) return fail(CODE_TOKEN_INVALID, "token invalid");
        if ("false".equals(p.get("cancel"))) {
            account.closing = true;
            account.closedTime = account.pendingClosedTime != null
                    ? account.pendingClosedTime : System.currentTimeMillis();
            for (String t : account.tokens) {
                tokens.remove(t);
                closingTokens.put(t, account.openId);
            }
            account.tokens.clear();
        }
        account.pendingClosedTime = null;
        return ok(true);
    }

    private Reply logout(String token) {
        Account account = loggedIn(token);
        if (account == null) return fail(CODE_TOKEN_INVALID, "token invalid");
        tokens.remove(token);
        account.tokens.remove(token);
        return ok(true);
    }

    private Reply roleInfo(Map<String, String> p, String token) {
        Account account = loggedIn(token);
        if (account == null) return fail(CODE_TOKEN_INVALID, "token invalid");
        account.roles.put(p.get("roleId"), p);
        return ok(true);
    }

    private Reply antiAddictionActive(Map<String, String> p) {
        String openId = p.get("openId");
        int interval = parseInt(p.get("interval"));
        int[] counted = antiAddiction.computeIfAbsent(openId, k -> new int[2]);
        counted[0]++;
        counted[1] += interval;
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("openId", openId);
        res.put("count", counted[0]);
        res.put("interval", interval);
        res.put("activeSeconds", counted[1]);
        return ok(res);
    }

    private Reply productCheck(Map<String, String> p) {
        Product product = products.get(p.get("productId"));
        return product == null ? fail(CODE_PRODUCT_NOT_FOUND, "product not found") : ok(product);
    }

    private Reply orderCreate(Map<String, String> p, String token) {
        Account account = loggedIn(token);
        if (account == null) return fail(CODE_TOKEN_INVALID, "token invalid");
        if (!products.containsKey(p.get("productId"))) return fail(CODE_PRODUCT_NOT_FOUND, "product not found");
        Order order = new Order();
        order.cpOrderNo = p.get("cpOrderNo");
        order.createTime = System.currentTimeMillis();
        order.openId = account.openId;
        order.orderNo = String.format("VO%d%04d", order.createTime, ++orderSeq % 10000);
        order.productId = p.get("productId");
        orders.put(order.orderNo, order);
        return ok(order);
    }

    private Reply googleVerify(Map<String, String> p) {
        Order order = orders.get(p.get("orderNo"));
        if (order == null) return fail(CODE_ORDER_NOT_FOUND, "order not found");
        String purchaseToken = p.get("purchaseToken");
        if (order.orderStatus == 1 || usedPurchaseTokens.contains(purchaseToken)) {
            return new Reply(CODE_ALREADY_VERIFIED, "order already verified", true);
        }
        usedPurchaseTokens.add(purchaseToken);
        order.orderStatus = 1;
        order.payTime = System.currentTimeMillis();
        return ok(true);
    }

    private Reply orderQuery(Map<String, String> p) {
        String cpOrderNo = p.get("cpOrderNo");
        for (Order order : orders.values()) {
            if (order.cpOrderNo != null && order.cpOrderNo.equals(cpOrderNo)) return ok(order.orderStatus == 1);
        }
        return fail(CODE_ORDER_NOT_FOUND, "order not found");
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount() {
        Account account = new Account();
        accounts.put(account.openId, account);
        return account;
    }

    private String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.openId);
        account.tokens.add(token);
        return token;
    }

    private void cancelClosing(Account account) {
        account.closing = false;
        account.closedTime = 0;
        traces.values().removeIf(account.openId::equals);
        closingTokens.values().removeIf(account.openId::equals);
    }

    /** The account of a valid login token, or null. */
    private Account loggedIn(String token) {
        String openId = token == null ? null : tokens.get(token);
        return openId == null ? null : accounts.get(openId);
    }

    private static Map<String, Object> loginRes(Account account, String token, boolean register) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("openId", account.openId);
        res.put("token", token);
        res.put("register", register);
        return res;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
