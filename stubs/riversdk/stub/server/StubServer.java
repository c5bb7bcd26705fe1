package riversdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's platform server: a small HTTP server (JDK httpserver) on 127.0.0.1 at a free port, started
 * in-process by the tests and the example. Each path the SDK requests has a handler that computes its answer from the
 * request's form parameters and keeps accounts, binds and orders in memory. Unknown paths answer result 0.
 */
public final class StubServer {

    /** Answers one path: the request's parameters in, the JSON reply out. */
    public interface Handler {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a server with every path the SDK requests. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        LoginPaths.register(stub);
        PurchasePaths.register(stub);
        TcaPaths.register(stub);
        MiscPaths.register(stub);
        WebPaths.register(stub);
        stub.server.start();
        return stub;
    }

    /** The base address, for the setting RiverSDK.ServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Paths requested so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(1);
        Map<String, String> params = parse(uri.getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        requests.add(path);
        JSONObject reply;
        Handler handler = handlers.get(path);
        try {
            reply = handler != null ? handler.answer(params)
                    : new JSONObject().put("result", 0).put("msg", "unknown path " + path);
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("result", 0).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
