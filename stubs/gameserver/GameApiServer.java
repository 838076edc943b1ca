// Stand-in for the Douyu game SDK's sign-in and API server: the /v1/game/... endpoints that
// com.evmeto.gamesdk.http.DouyuApi and the H5 sign-in page call.
package gameserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In-memory game API server on 127.0.0.1. Answers are {"code":..,"msg":..,"data":{..}}: code 0 is
 * success, 901 an access token whose short term is over (the SDK refreshes it), 902 one whose long
 * term is over or that this server never issued (the SDK drops it), 1001 a bad sign-in code, 1002 a
 * bad signature. Every API request must carry app_id and a sign made as the SDK's
 * SdkUtils.buildSignature makes it, with the key the SDK was built with.
 *
 * The H5 sign-in page is /v1/game/authorize: a form that signs a user in and hands the page's code
 * to the SDK through dysdk.Js_call_Java_Oauth. The code is good once, for /v1/game/token.
 * Alone: java -cp target/classes:<fastjson jar> gameserver.GameApiServer [port]
 */
public class GameApiServer {

    static final int OK = 0;
    static final int TOKEN_SHORT_OVERDUE = 901;
    static final int TOKEN_LONG_OVERDUE = 902;
    static final int BAD_CODE = 1001;
    static final int BAD_SIGN = 1002;

    enum TokenState { VALID, SHORT_OVERDUE, LONG_OVERDUE }

    static final class Token {
        final String accessToken;
        final String openid;
        final String sid;
        volatile TokenState state = TokenState.VALID;

        Token(String accessToken, String openid, String sid) {
            this.accessToken = accessToken;
            this.openid = openid;
            this.sid = sid;
        }
    }

    private final int requestedPort;
    private final String signKey;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> openids = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> positions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private volatile String ballSwitch = "0";
    private volatile String ballUrl = "";

    public GameApiServer(int port) {
        this(port, "YOUR_SIGN_KEY");
    }

    public GameApiServer(int port, String signKey) {
        this.requestedPort = port;
        this.signKey = signKey;
    }

    public GameApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- what the server's operators and its users do (tests act them out) ----

    /** uid signs in on the authorize page; returns the one-time code the page hands to the SDK. */
    public String signIn(String uid) {
        String code = hex(8);
        codes.put(code, uid);
        return code;
    }

    /** uid signs in and its code is exchanged at once: {"access_token", "openid"}. */
    public JSONObject issueTokens(String uid) {
        return tokenData(issue(uid));
    }

    /** The access token's short term runs out: API calls answer 901 until it is refreshed. */
    public void expireShort(String accessToken) {
        tokens.get(accessToken).state = TokenState.SHORT_OVERDUE;
    }

    /** The access token's long term runs out: API calls and refreshes answer 902. */
    public void expireLong(String accessToken) {
        tokens.get(accessToken).state = TokenState.LONG_OVERDUE;
    }

    /** The float ball's switch ("1" on) and the page it opens. */
    public void setBallSwitch(String on, String url) {
        ballSwitch = on;
        ballUrl = url;
    }

    /** A promotion position (1 bubble, 2 splash, 4 exit dialog) and its details. */
    public void setPosition(int posId, String posName, JSONArray details) {
        JSONObject pos = new JSONObject();
        pos.put("posid", String.valueOf(posId));
        pos.put("posname", posName);
        pos.put("details", details);
        positions.put(posId, pos);
    }

    /** Serves bytes (e.g. a promotion image) at the returned URL. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return url() + "/files/" + name;
    }

    /** How many times path was asked for. */
    public int calls(String path) {
        AtomicInteger n = calls.get(path);
        return n == null ? 0 : n.get();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            calls.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring("/files/".length()));
                if (data == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", data);
                }
                return;
            }
            if ("/v1/game/authorize".equals(path)) {
                authorizePage(exchange, params);
                return;
            }
            JSONObject answer;
            if (!path.startsWith("/v1/game/")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            } else if (isEmpty(params.get("app_id")) || !signOf(params).equals(params.get("sign"))) {
                answer = answer(BAD_SIGN, "签名错误", null);
            } else {
                answer = api(path, params);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> params) {
        switch (path) {
            case "/v1/game/token": {
                String uid = params.get("code") == null ? null : codes.remove(params.get("code"));
                if (uid == null) {
                    return answer(BAD_CODE, "授权码无效", null);
                }
                Token token = issue(uid);
                JSONObject data = tokenData(token);
                data.put("sid", token.sid);
                data.put("phone_status", "1");
                return answer(OK, "", data);
            }
            case "/v1/game/refreshToken": {
                Token token = tokens.get(nonNull(params.get("access_token")));
                if (token == null || token.state == TokenState.LONG_OVERDUE
                        || !token.openid.equals(params.get("openid"))) {
                    return answer(TOKEN_LONG_OVERDUE, "登录已过期", null);
                }
                // a refresh renews the token's short term; the token itself stays the same
                token.state = TokenState.VALID;
                return answer(OK, "", tokenData(token));
            }
            case "/v1/game/sid": {
                JSONObject refused = refuse(params);
                if (refused != null) {
                    return refused;
                }
                JSONObject data = new JSONObject();
                data.put("sid", tokens.get(params.get("access_token")).sid);
                return answer(OK, "", data);
            }
            case "/v1/game/ballSwitch": {
                JSONObject refused = refuse(params);
                if (refused != null) {
                    return refused;
                }
                JSONObject data = new JSONObject();
                data.put("ballSwitch3", ballSwitch);
                data.put("ballUrl3", ballUrl);
                return answer(OK, "", data);
            }
            case "/v1/game/popularize": {
                int posId;
                try {
                    posId = Integer.parseInt(nonNull(params.get("posid")));
                } catch (NumberFormatException e) {
                    return answer(1, "posid无效", null);
                }
                JSONObject pos = positions.get(posId);
                if (pos == null) {
                    pos = new JSONObject();
                    pos.put("posid", String.valueOf(posId));
                    pos.put("posname", "");
                    pos.put("details", new JSONArray());
                }
                return answer(OK, "", pos);
            }
            default:
                return null;
        }
    }

    /** null for a valid access token, else the 901 or 902 answer. */
    private JSONObject refuse(Map<String, String> params) {
        Token token = tokens.get(nonNull(params.get("access_token")));
        if (token == null || token.state == TokenState.LONG_OVERDUE) {
            return answer(TOKEN_LONG_OVERDUE, "登录已过期", null);
        }
        if (token.state == TokenState.SHORT_OVERDUE) {
            return answer(TOKEN_SHORT_OVERDUE, "access_token已过期", null);
        }
        return null;
    }

    private Token issue(String uid) {
        String openid = openids.computeIfAbsent(uid, k -> hex(12));
        Token token = new Token(hex(16), openid, hex(8));
        tokens.put(token.accessToken, token);
        return token;
    }

    private static JSONObject tokenData(Token token) {
        JSONObject data = new JSONObject();
        data.put("access_token", token.accessToken);
        data.put("openid", token.openid);
        return data;
    }

    /** The sign-in page; a posted uid signs in and the page hands its code to the SDK. */
    private void authorizePage(HttpExchange exchange, Map<String, String> params) throws IOException {
        String html;
        String uid = params.get("uid");
        if ("POST".equals(exchange.getRequestMethod()) && !isEmpty(uid)) {
            html = "<html><body><script>dysdk.Js_call_Java_Oauth('" + signIn(uid) + "');</script></body></html>";
        } else {
            html = "<html><body><form method=\"post\" action=\"/v1/game/authorize\">"
                    + "<input name=\"uid\"/><input type=\"submit\" value=\"登录\"/></form></body></html>";
        }
        send(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** As SdkUtils.buildSignature: sorted k=v joined by &, then &key=, MD5, upper case. */
    private String signOf(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(params.get(key));
        }
        sb.append("&key=").append(signKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(int code, String msg, JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** A query or form body's fields, decoded, in their order (the other stand-ins parse theirs here too). */
    public static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static void main(String[] args) throws IOException {
        GameApiServer server = new GameApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("game API stand-in on " + server.url());
    }
}
