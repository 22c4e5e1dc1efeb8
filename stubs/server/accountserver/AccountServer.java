/*
 * Every request reaches the synchronized handle method, so the maps and counters shared by all
 * calls change under one lock. For /account, whatever the method, it reads the token from the raw
 * query and returns HTML. Any other path first has its body parsed as JSON, with an empty body
 * counting as {}, so bad JSON gives 400 even on an unknown path. The Bearer token then resolves to
 * an account, and answer picks the call by path. A Failure becomes a JSON error with its own
 * status, and a missing or unknown token becomes a 401 from signedIn.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's account server: a small working replacement on the JDK's HTTP server,
 * bound to loopback, keeping accounts, access tokens, coins, orders and credited purchase tokens
 * in memory. It answers the calls of com.IxmeRex.sdk_android.apis (POST, JSON, the access token as
 * "Authorization: Bearer") with {"code":0,"data":{...}} or {"code":status,"message":"..."}, and
 * serves the account page at GET /account?token=...
 * It cannot verify Google or Facebook tokens: it takes the token it is given as the account's key.
 * Usernames are unique, the generated ones of guest, Google and Facebook accounts included.
 * A product or recharge is worth as many coins as the last group of digits in its id. A purchase
 * reported again is answered as credited, and adds nothing.
 * Start, after mvn -q test-compile (port 8765 unless given):
 * mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=accountserver.AccountServer -Dexec.args=8765
 */
public class AccountServer {
    private static final Pattern LAST_DIGITS = Pattern.compile("(\\d+)\\D*$");

    private static class Account {
        int id;
        String username;
        String password;
        String email = "";
        boolean linked;
        long coins;
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final InetSocketAddress address;
    private HttpServer server;
    private final Map<String, Account> accountsByKey = new HashMap<>();
    private final Map<String, Account> accountsByUsername = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<Integer, Account> ordersById = new HashMap<>();
    private final Map<Integer, String> orderProducts = new HashMap<>();
    private final Set<String> creditedPurchaseTokens = new HashSet<>();
    private int lastUserId = 100000;
    private int lastOrderId;
    private int lastTransactionId;

    public AccountServer(int port) throws IOException {
        address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        start();
    }

    /**
     * Serves again after stop(), with the same accounts.
     */
    public void start() throws IOException {
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new AccountServer(port);
        System.out.println("Account server stand-in on http://localhost:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            if (path.equals("/account")) {
                String query = exchange.getRequestURI().getRawQuery();
                String token = query != null && query.startsWith("token=") ? URLDecoder.decode(query.substring(6), "UTF-8") : "";
                send(exchange, 200, "text/html", page(signedIn(accountsByToken.get(token))));
                return;
            }
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            Account account = auth != null && auth.startsWith("Bearer ") ? accountsByToken.get(auth.substring(7)) : null;
            JSONObject data = answer(path, request, account);
            send(exchange, 200, "application/json", new JSONObject().put("code", 0).put("data", data).toString());
        } catch (Failure f) {
            sendError(exchange, f.status, f.getMessage());
        } catch (JSONException e) {
            sendError(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private JSONObject answer(String path, JSONObject request, Account account) throws JSONException, Failure {
        switch (path) {
            case "/login":
                return login(request);
            case "/user/info":
                return new JSONObject().put("user", user(signedIn(account)));
            case "/user/link":
                return link(signedIn(account), request.getString("username"), request.getString("password"));
            case "/coin/balance":
                return new JSONObject().put("balance", signedIn(account).coins);
            case "/pay/game":
                return payGame(signedIn(account), request.getString("recharge_id"));
            case "/inapp/create":
                return createOrder(signedIn(account), request.getString("product_id"));
            case "/inapp/success":
                return creditPurchase(signedIn(account), request.getInt("verify_order_id"), request.getString("purchase_token"));
            default:
                throw new Failure(404, "Unknown call " + path);
        }
    }

    private JSONObject login(JSONObject request) throws JSONException, Failure {
        String type = request.getString("type");
        String key = request.optString("account");
        if (key.isEmpty()) {
            throw new Failure(400, "No account given");
        }
        Account account;
        if (type.equals("NEXT_ID")) {
            account = accountsByUsername.get(key);
            if (account == null || !account.linked || !account.password.equals(request.optString("password"))) {
                throw new Failure(401, "Wrong username or password");
            }
        } else if (type.equals("GUEST") || type.equals("GOOGLE") || type.equals("FACEBOOK")) {
            account = accountsByKey.get(type + ":" + key);
            if (account == null) {
                account = new Account();
                account.id = ++lastUserId;
                account.username = type.toLowerCase() + "_" + account.id;
                accountsByKey.put(type + ":" + key, account);
                accountsByUsername.put(account.username, account);
            }
        } else {
            throw new Failure(400, "Unknown login type " + type);
        }
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        return new JSONObject().put("access_token", token).put("user", user(account));
    }

    private JSONObject link(Account account, String username, String password) throws JSONException, Failure {
        if (account.linked) {
            throw new Failure(409, "This account is already linked to a Next ID");
        }
        Account holder = accountsByUsername.get(username);
        if (holder != null && holder != account) {
            throw new Failure(409, "Username " + username + " is taken");
        }
        accountsByUsername.remove(account.username);
        account.username = username;
        account.password = password;
        account.linked = true;
        accountsByUsername.put(username, account);
        return new JSONObject().put("user", user(account));
    }

    private JSONObject payGame(Account account, String rechargeId) throws JSONException, Failure {
        long price = coinsOf(rechargeId);
        if (price <= 0) {
            throw new Failure(400, "Unknown recharge " + rechargeId);
        }
        if (account.coins < price) {
            throw new Failure(402, "Not enough coins: " + account.coins + " of " + price);
        }
        account.coins -= price;
        return new JSONObject().put("transaction_id", "TX" + (++lastTransactionId));
    }

    private JSONObject createOrder(Account account, String productId) throws JSONException, Failure {
        if (coinsOf(productId) <= 0) {
            throw new Failure(400, "Unknown product " + productId);
        }
        int orderId = ++lastOrderId;
        ordersById.put(orderId, account);
        orderProducts.put(orderId, productId);
        return new JSONObject().put("verify_order_id", orderId).put("message", "Order " + orderId + " created");
    }

    private JSONObject creditPurchase(Account account, int orderId, String purchaseToken) throws JSONException, Failure {
        if (ordersById.get(orderId) != account) {
            throw new Failure(404, "Unknown order " + orderId);
        }
        if (!creditedPurchaseTokens.add(purchaseToken)) {
            return new JSONObject().put("message", "This purchase is already credited");
        }
        long coins = coinsOf(orderProducts.get(orderId));
        account.coins += coins;
        return new JSONObject().put("message", coins + " coins added");
    }

    private static long coinsOf(String id) {
        Matcher m = LAST_DIGITS.matcher(id);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static Account signedIn(Account account) throws Failure {
        if (account == null) {
            throw new Failure(401, "Invalid access token");
        }
        return account;
    }

    private static JSONObject user(Account account) throws JSONException {
        return new JSONObject().put("user_id", account.id).put("username", account.username)
                .put("email", account.email).put("link_next_id", account.linked);
    }

    private static String page(Account account) {
        String name = account.username.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Account</title></head><body>"
                + "<h1>" + name + "</h1><p>UID: " + account.id + "</p><p>Coins: " + account.coins + "</p></body></html>";
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        try {
            send(exchange, status, "application/json", new JSONObject().put("code", status).put("message", message).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        return text.isEmpty() ? "{}" : text;
    }
}
