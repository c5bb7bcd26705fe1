package riversdk.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the platform server's TCA and game-button paths, answering as the platform's
 * operators would configure a game: sdkInit gives the plain start configuration (no privacy
 * prompt, no custom dialog, no triggers); sdkInit/enterServer gives the role's game buttons and one
 * trigger that hands them to the game when it reports the event "open_game_buttons";
 * sdkInit/checkTca lets a known trigger run once; gameButton/buttonList gives the role's buttons.
 */
public final class TcaPaths {

    /** The trigger that enterServer registers. */
    static final String BUTTON_EVENT = "open_game_buttons";
    static final int BUTTON_TCA_ACTION_ID = 1001;

    private TcaPaths() {
    }

    public static void register(final StubServer server) {
        server.handle("sdkInit", new StubServer.Handler() {
            @Override
            public JSONObject answer(Map<String, String> params) throws Exception {
                JSONObject data = new JSONObject()
                        .put("RULE_STYLE", 0)
                        .put("CUSTOM_DIALOG", 0)
                        .put("SDK_LOG", new JSONObject().put("result", 0));
                return ok(data);
            }
        });
        server.handle("sdkInit/enterServer", new StubServer.Handler() {
            @Override
            public JSONObject answer(Map<String, String> params) throws Exception {
                JSONObject trigger = new JSONObject()
                        .put("eventName", BUTTON_EVENT)
                        .put("eventValue", "")
                        .put("tcaAction", "gameButton")
                        .put("tcaActionId", BUTTON_TCA_ACTION_ID)
                        .put("greenChannel", false)
                        .put("lock", false);
                JSONObject data = new JSONObject()
                        .put("gameButton", ok(new JSONObject().put("list", buttons(server, params))))
                        .put("tca", new JSONObject().put("taList", new JSONArray().put(trigger)));
                return ok(data);
            }
        });
        server.handle("sdkInit/checkTca", new StubServer.Handler() {
            @Override
            public JSONObject answer(Map<String, String> params) throws Exception {
                if (isEmpty(params.get("eventName")) || isEmpty(params.get("sign"))) {
                    return fail("missing eventName or sign");
                }
                if (!String.valueOf(BUTTON_TCA_ACTION_ID).equals(params.get("tcaActionId"))) {
                    return fail("unknown tcaActionId " + params.get("tcaActionId"));
                }
                return ok(new JSONObject().put("isContinue", false));
            }
        });
        server.handle("gameButton/buttonList", new StubServer.Handler() {
            @Override
            public JSONObject answer(Map<String, String> params) throws Exception {
                return ok(new JSONObject().put("list", buttons(server, params)));
            }
        });
    }

    /** The game's buttons for the role in the request: an event page and a notice page. */
    private static JSONArray buttons(StubServer server, Map<String, String> params) throws Exception {
        String query = "?gameId=" + value(params.get("gameId")) + "&serverId=" + value(params.get("serverId"))
                + "&roleId=" + value(params.get("roleId"));
        return new JSONArray()
                .put(new JSONObject().put("id", "11").put("name", "Event").put("icon", "")
                        .put("url", server.url() + "gameButton/event" + query))
                .put(new JSONObject().put("id", "12").put("name", "Notice").put("icon", "")
                        .put("url", server.url() + "gameButton/notice" + query));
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

    private static String value(String s) {
        return s == null ? "" : java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
