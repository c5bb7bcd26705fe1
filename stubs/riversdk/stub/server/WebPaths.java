package riversdk.stub.server;

import org.json.JSONObject;

/**
 * Stand-in for the platform server's SDK web pages: each page address answers a plain page naming
 * itself, in the language asked for. The user center needs the login parameters (uid, token).
 */
public final class WebPaths {

    private static final String[] PAGES = {"notice", "faq", "chat", "helper", "user", "naver", "fbsocial", "popup", "center", "feedback", "event"};

    private WebPaths() {
    }

    public static void register(StubServer server) {
        for (final String page : PAGES) {
            server.handle("web/" + page, params -> {
                if ("user".equals(page) && (params.getOrDefault("uid", "").isEmpty()
                        || params.getOrDefault("token", "").isEmpty())) {
                    return new JSONObject().put("result", 0).put("msg", "not logged in");
                }
                return new JSONObject().put("result", 1).put("page", page)
                        .put("language", params.getOrDefault("language", ""))
                        .put("uid", params.getOrDefault("uid", ""));
            });
        }
    }
}
