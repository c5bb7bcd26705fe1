package riversdk.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server paths of push, hardware report, update check, config upload and the privacy
 * page. State is kept in memory: the hardware reports, the config uploads, the push token of each
 * device and the reported notification clicks, and the latest app version the stand-in holds (by
 * default 0, so every version is current; a test sets a newer one with setLatestVersionCode).
 */
public final class MiscPaths {

    private static volatile long latestVersionCode = 0;
    private static volatile boolean forceUpdate = false;

    static final List<Map<String, String>> HARDWARE_REPORTS = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<>();
    static final List<String> PUSH_CLICKS = Collections.synchronizedList(new ArrayList<>());
    static final List<Map<String, String>> PARAMS_UPLOADS = Collections.synchronizedList(new ArrayList<>());

    private MiscPaths() {
    }

    /** The version code startup_login_cv holds as the latest; an older request needs an update. */
    public static void setLatestVersionCode(long versionCode, boolean force) {
        latestVersionCode = versionCode;
        forceUpdate = force;
    }

    /** The push token last uploaded for a device id, or null. */
    public static String pushToken(String device) {
        return device == null ? null : PUSH_TOKENS.get(device);
    }

    /** The sendIds of the reported notification clicks, in order. */
    public static List<String> pushClicks() {
        return new ArrayList<>(PUSH_CLICKS);
    }

    /** The parameters of each config upload (SdkUtil.uploadParams), in order. */
    public static List<Map<String, String>> paramsUploads() {
        return new ArrayList<>(PARAMS_UPLOADS);
    }

    /** The parameters of each hardware report, in order. */
    public static List<Map<String, String>> hardwareReports() {
        return new ArrayList<>(HARDWARE_REPORTS);
    }

    public static void register(StubServer server) {
        server.handle("hardware/report", params -> {
            HARDWARE_REPORTS.add(params);
            return ok();
        });
        server.handle("startup_login_cv", params -> {
            long requested;
            try {
                requested = Long.parseLong(params.getOrDefault("versionCode", "0"));
            } catch (NumberFormatException e) {
                requested = 0;
            }
            boolean needUpdate = requested < latestVersionCode;
            JSONObject data = new JSONObject()
                    .put("needUpdate", needUpdate ? 1 : 0)
                    .put("forceUpdate", needUpdate && forceUpdate ? 1 : 0)
                    .put("latestVersionCode", latestVersionCode)
                    .put("updateUrl", needUpdate ? "market://details?id=" + params.getOrDefault("packageName", "") : "");
            return ok().put("data", data);
        });
        server.handle("push/uploadToken", params -> {
            String token = params.get("token");
            if (token == null || token.isEmpty()) {
                return new JSONObject().put("result", 0).put("msg", "token missing");
            }
            PUSH_TOKENS.put(params.getOrDefault("device", ""), token);
            return ok();
        });
        server.handle("push/click", params -> {
            String sendId = params.get("sendId");
            if (sendId == null || sendId.isEmpty()) {
                return new JSONObject().put("result", 0).put("msg", "sendId missing");
            }
            PUSH_CLICKS.add(sendId);
            return ok();
        });
        server.handle("index.php", params -> {
            if (!"receiveParams".equals(params.get("a"))) {
                return new JSONObject().put("result", 0).put("msg", "unknown action");
            }
            PARAMS_UPLOADS.add(params);
            return ok();
        });
        server.handle("web/privacy", params -> ok()
                .put("page", "privacy")
                .put("language", params.getOrDefault("language", "")));
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", 1).put("msg", "ok");
    }
}
