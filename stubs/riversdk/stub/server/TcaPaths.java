package riversdk.stub.server;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the platform server's TCA, role, game-button and log paths. What the platform's
 * operators configured for the game (start config, the role's float icon, popup, rating, triggers
 * and game buttons, and each trigger's check answer) comes from tca.json beside this file, with
 * "{server}" standing for this server's address. Requests missing the fields the server needs fail.
 */
public final class TcaPaths {

    private TcaPaths() {
    }

    public static void register(final StubServer server) {
        server.handle("sdkInit", params -> ok(config(server).getJSONObject("sdkInit")));
        server.handle("sdkInit/enterServer", params -> {
            if (isEmpty(params.get("serverId"))) {
                return fail("missing serverId");
            }
            JSONObject config = config(server);
            return ok(config.getJSONObject("enterServer").put("gameButton", buttons(config)));
        });
        server.handle("sdkInit/checkTca", params -> {
            if (isEmpty(params.get("eventName")) || isEmpty(params.get("sign"))) {
                return fail("missing eventName or sign");
            }
            JSONObject answer = config(server).getJSONObject("checkTca").optJSONObject(params.get("tcaActionId"));
            return answer != null ? answer : fail("unknown tcaActionId " + params.get("tcaActionId"));
        });
        server.handle("gameButton/buttonList", params -> buttons(config(server)));
        server.handle("gameButton/open", params -> isEmpty(params.get("id"))
                ? fail("missing id") : ok(new JSONObject().put("id", params.get("id"))));
        server.handle("role/createRole", params -> isEmpty(params.get("serverId")) || isEmpty(params.get("roleId"))
                ? fail("missing serverId or roleId") : ok(new JSONObject().put("roleId", params.get("roleId"))));
        server.handle("log/upload", params -> !params.containsKey("log") ? fail("missing log") : ok(new JSONObject()));
    }

    private static JSONObject config(StubServer server) throws Exception {
        try (InputStream in = TcaPaths.class.getResourceAsStream("tca.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", server.url()));
        }
    }

    private static JSONObject buttons(JSONObject config) throws Exception {
        return ok(new JSONObject().put("list", config.getJSONArray("buttons")));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("result", 1).put("msg", "").put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
