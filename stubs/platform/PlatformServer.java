// Stand-in for the game's platform servers (error log, session log, redeem credits and its admin
// page, flights): one small HTTP server on loopback. start() points the JVM's HTTP proxy
// (http.proxyHost, http.proxyPort) at it, so that requests to the hosts that the code names reach
// it; the path of the absolute request URI picks the page.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    public static final String ERROR_PAGE = "/platform/submitErrorLog.php";
    public static final String LOG_PAGE = "/platform/logToSql.php";
    public static final String ADMIN_PAGE = "/platform/admin/addRedeemCredits.php";
    public static final String REDEEM_PAGE = "/platform/v2redeemCredits.php";
    public static final String FLIGHTS_PAGE = "/alvolorFlights/getData.php";

    /** Each request as its path, a space and its raw query or body, in the order received. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Answers that take the place of a page's own, by path: only a test's own call sets them. */
    public final Map<String, String> answers = new ConcurrentHashMap<String, String>();

    // "appName uid" -> {type, amount, time in epoch seconds}
    private final Map<String, String[]> credits = new ConcurrentHashMap<String, String[]>();
    private final HttpServer server;

    public static PlatformServer start() throws IOException {
        PlatformServer platform = new PlatformServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(platform.server.getAddress().getPort()));
        return platform;
    }

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests to one page, with their raw query or body. */
    public List<String> receivedAt(String page) {
        List<String> found = new ArrayList<String>();
        synchronized (received) {
            for (String request : received) {
                if (request.startsWith(page + " ")) {
                    found.add(request.substring(page.length() + 1));
                }
            }
        }
        return found;
    }

    /** Decodes a query or form body: "a=1&b=x%20y" gives {a=1, b=x y}. */
    public static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String given = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        received.add(path + " " + given);

        String answer = answers.containsKey(path) ? answers.get(path) : answer(path, params(given));
        byte[] body = (answer == null ? "no such page" : answer).getBytes(StandardCharsets.UTF_8);
        // No connection is kept for the next request, as a server may be stopped between them.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> params) throws IOException {
        String key = params.get("appName") + " " + params.get("uid");
        switch (path) {
            case ERROR_PAGE:
            case LOG_PAGE:
                return "status=ok;;;";
            case ADMIN_PAGE:
                credits.put(key, new String[] {params.get("type"), params.get("amount"),
                        Long.toString(System.currentTimeMillis() / 1000)});
                return "status=ok;;;";
            case REDEEM_PAGE:
                String[] credit = credits.get(key);
                if (credit == null) {
                    return "Error::0000013";
                }
                String uid = params.get("uid");
                String appName = params.get("appName");
                String claimed = "0";
                String hash = md5(md5(uid) + credit[1] + appName + claimed + credit[2] + credit[0] + uid);
                return String.join(";;;", "status=ok", "uid=" + uid, "amount=" + credit[1], "appName=" + appName,
                        "claimed=" + claimed, "time=" + credit[2], "type=" + credit[0], "hash=" + hash);
            case FLIGHTS_PAGE:
                try (InputStream flight = PlatformServer.class.getResourceAsStream("flight.txt")) {
                    return new String(flight.readAllBytes(), StandardCharsets.UTF_8);
                }
            default:
                return null;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
