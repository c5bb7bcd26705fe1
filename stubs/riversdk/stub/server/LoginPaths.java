package riversdk.stub.server;

import com.lanrato.riversdk.core.model.GameConfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in server paths of login, bind and unbind (global/login, global/bind).
 * <p>
 * Accounts are kept in memory. Each login way finds its account by an identity: the guest by the
 * device, a third party by the credential that names its user (Facebook business token, Google
 * id token, Twitter auth token, LINE and Naver access token, Huawei player id, VK user id), DMM by
 * the DMM user id. A third-party login or bind links that identity to the account and sets its bind flag.
 * <p>
 * Every request's sign is checked (MD5 hex of the fields in the SDK's order + gameCode + timeStamp
 * + secret key): a bad sign is refused with result 0 "sign error", as is a bind or unbind whose
 * uid and loginToken do not name a live session, and a bind of an identity linked to another
 * account. A login answers data {USER_ID, LOGIN_TOKEN, LOGIN_NAME, DISPLAY_NAME, SIGN, TIMESTAMP,
 * CACHE_TOKEN} plus the bind fields; a bind or unbind answers data with the bind fields
 * (IS_BIND_GP, GP_NAME, GP_ACCOUNT, ... IS_BIND_HW, HUAWEI_NAME, HUAWEI_ACCOUNT, ... VK_ACCOUNT).
 * The secret key is the SDK's SECRETKEY setting unless a test
 * sets another with {@link #setSecretKey(String)}.
 */
public final class LoginPaths {

    /** Bind field prefixes of a platform: {flag key, name key, account key}. */
    private static final Map<String, String[]> BIND_KEYS = new LinkedHashMap<>();

    static {
        BIND_KEYS.put("google", new String[]{"IS_BIND_GP", "GP_NAME", "GP_ACCOUNT"});
        BIND_KEYS.put("facebook", new String[]{"IS_BIND_FB", "FB_NAME", "FB_ACCOUNT"});
        BIND_KEYS.put("twitter", new String[]{"IS_BIND_TW", "TW_NAME", "TW_ACCOUNT"});
        BIND_KEYS.put("line", new String[]{"IS_BIND_LINE", "LINE_NAME", "LINE_ACCOUNT"});
        BIND_KEYS.put("naver", new String[]{"IS_BIND_NAVER", "NAVER_NAME", "NAVER_ACCOUNT"});
        BIND_KEYS.put("hw_login", new String[]{"IS_BIND_HW", "HUAWEI_NAME", "HUAWEI_ACCOUNT"});
        BIND_KEYS.put("vk", new String[]{"IS_BIND_VK", "VK_NAME", "VK_ACCOUNT"});
    }

    private static volatile String secretKey;

    private static final AtomicLong nextUid = new AtomicLong(100000);
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> uidByIdentity = new HashMap<>();

    private LoginPaths() {
    }

    /** One SDK account. */
    private static final class Account {
        final String uid;
        String loginName;
        String loginToken;
        String cacheToken;
        /** platform -> {identity, name, account} */
        final Map<String, String[]> binds = new HashMap<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    /** The secret key the signs are checked with (default: the SECRETKEY setting). */
    public static void setSecretKey(String key) {
        secretKey = key;
    }

    /** Forgets every account. */
    public static synchronized void reset() {
        accounts.clear();
        uidByIdentity.clear();
    }

    public static void register(StubServer server) {
        server.handle("guest/sdk_login", p -> {
            if (!signed(p, p.get("device"))) {
                return refuse("sign error");
            }
            return login("guest:" + p.get("device"), null, null);
        });
        server.handle("dmm_emulator_login/emulator_login", p -> {
            if (!signed(p, p.get("dmmGamesIdSignature") + p.get("dmmUserId"))) {
                return refuse("sign error");
            }
            return login("dmm:" + p.get("dmmUserId"), null, null);
        });
        server.handle("login/cache_login", p -> {
            if (!signed(p, p.get("uid") + p.get("cacheToken"))) {
                return refuse("sign error");
            }
            synchronized (LoginPaths.class) {
                Account account = accounts.get(p.get("uid"));
                if (account == null || account.cacheToken == null || !account.cacheToken.equals(p.get("cacheToken"))) {
                    return refuse("cache expired");
                }
                return answerLogin(account);
            }
        });

        // third-party logins: the sign fields are those BaseLoginManager sends for the platform
        server.handle("facebook/sdk_login", p -> {
            if (!signed(p, p.get("appId") + p.get("businessToken") + p.get("accessToken"))) {
                return refuse("sign error");
            }
            return login("facebook:" + p.get("businessToken"), "facebook", p.get("businessToken"));
        });
        server.handle("google/sdk_login", p -> {
            if (!signed(p, p.get("code") + p.get("idToken"))) {
                return refuse("sign error");
            }
            return login("google:" + p.get("idToken"), "google", p.get("idToken"));
        });
        server.handle("twitter/sdk_login", p -> {
            if (!signed(p, p.get("authToken") + p.get("authSecret"))) {
                return refuse("sign error");
            }
            return login("twitter:" + p.get("authToken"), "twitter", p.get("authToken"));
        });
        server.handle("line/sdk_login", p -> {
            if (!signed(p, p.get("accessToken"))) {
                return refuse("sign error");
            }
            return login("line:" + p.get("accessToken"), "line", p.get("accessToken"));
        });
        server.handle("naver/sdk_login", p -> {
            if (!signed(p, p.get("accessToken"))) {
                return refuse("sign error");
            }
            return login("naver:" + p.get("accessToken"), "naver", p.get("accessToken"));
        });
        server.handle("hw_login/sdk_login", p -> {
            if (!signed(p, p.get("appId") + p.get("ts") + p.get("playerId") + p.get("playerLevel") + p.get("playerSign"))) {
                return refuse("sign error");
            }
            return login("hw_login:" + p.get("playerId"), "hw_login", p.get("playerId"));
        });
        server.handle("vk/sdk_login", p -> {
            if (!signed(p, p.get("vkUid"))) {
                return refuse("sign error");
            }
            return login("vk:" + p.get("vkUid"), "vk", p.get("vkUid"));
        });

        // binds: the sign fields come before uid + loginToken (GlobalBindManagerImpl)
        server.handle("google/sdk_bind", p -> bind(p, "google", p.get("idToken"), p.get("code") + p.get("idToken")));
        server.handle("facebook/sdk_bind", p -> bind(p, "facebook", p.get("businessToken"),
                p.get("appId") + p.get("businessToken") + p.get("accessToken")));
        server.handle("twitter/sdk_bind", p -> bind(p, "twitter", p.get("authToken"), p.get("authToken") + p.get("authSecret")));
        server.handle("line/sdk_bind", p -> bind(p, "line", p.get("accessToken"), p.get("accessToken")));
        server.handle("naver/sdk_bind", p -> bind(p, "naver", p.get("accessToken"), p.get("accessToken")));
        server.handle("vk/sdk_bind", p -> bind(p, "vk", p.get("vkUid"), p.get("vkUid")));
        // A Huawei app id that the SDK could not read is left out of the request and signed as "null".
        server.handle("hw_login/sdk_bind", p -> bind(p, "hw_login", p.get("playerId"),
                p.getOrDefault("appId", "null") + p.get("ts") + p.get("playerId") + p.get("playerLevel") + p.get("playerSign")));

        for (String platform : new String[]{"google", "facebook", "twitter", "line", "naver", "hw_login", "vk"}) {
            server.handle(platform + "/sdk_unbind", p -> unbind(p, platform));
        }
    }

    private static synchronized JSONObject login(String identity, String platform, String platformIdentity) throws Exception {
        String uid = uidByIdentity.get(identity);
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            account = new Account(String.valueOf(nextUid.incrementAndGet()));
            account.loginName = "user" + account.uid;
            accounts.put(account.uid, account);
            uidByIdentity.put(identity, account.uid);
        }
        if (platform != null) {
            account.binds.put(platform, new String[]{platformIdentity, platformName(platform, platformIdentity), platformIdentity});
        }
        return answerLogin(account);
    }

    private static JSONObject answerLogin(Account account) throws Exception {
        account.loginToken = UUID.randomUUID().toString().replace("-", "");
        account.cacheToken = UUID.randomUUID().toString().replace("-", "");
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
        JSONObject data = bindFields(account);
        data.put("USER_ID", account.uid);
        data.put("LOGIN_TOKEN", account.loginToken);
        data.put("LOGIN_NAME", account.loginName);
        data.put("DISPLAY_NAME", account.loginName);
        data.put("TIMESTAMP", timeStamp);
        data.put("SIGN", md5(account.uid + timeStamp + secret()));
        data.put("CACHE_TOKEN", account.cacheToken);
        return new JSONObject().put("result", 1).put("msg", "success").put("data", data);
    }

    private static synchronized JSONObject bind(Map<String, String> p, String platform, String identity, String signHead) throws Exception {
        if (!signed(p, signHead + p.get("uid") + p.get("loginToken"))) {
            return refuse("sign error");
        }
        Account account = session(p);
        if (account == null) {
            return refuse("login expired");
        }
        String key = platform + ":" + identity;
        String owner = uidByIdentity.get(key);
        if (owner != null && !owner.equals(account.uid)) {
            return refuse("this account is already bound to another user");
        }
        String[] old = account.binds.get(platform);
        if (old != null && !old[0].equals(identity)) {
            uidByIdentity.remove(platform + ":" + old[0]);
        }
        uidByIdentity.put(key, account.uid);
        account.binds.put(platform, new String[]{identity, platformName(platform, identity), identity});
        return new JSONObject().put("result", 1).put("msg", "success").put("data", bindFields(account));
    }

    private static synchronized JSONObject unbind(Map<String, String> p, String platform) throws Exception {
        if (!signed(p, p.get("uid") + p.get("loginToken"))) {
            return refuse("sign error");
        }
        Account account = session(p);
        if (account == null) {
            return refuse("login expired");
        }
        String[] bound = account.binds.remove(platform);
        if (bound == null) {
            return refuse("not bound");
        }
        uidByIdentity.remove(platform + ":" + bound[0]);
        return new JSONObject().put("result", 1).put("msg", "success").put("data", bindFields(account));
    }

    private static Account session(Map<String, String> p) {
        Account account = accounts.get(p.get("uid"));
        return account != null && account.loginToken != null && account.loginToken.equals(p.get("loginToken")) ? account : null;
    }

    private static JSONObject bindFields(Account account) throws Exception {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String[]> entry : BIND_KEYS.entrySet()) {
            String[] bind = account.binds.get(entry.getKey());
            data.put(entry.getValue()[0], bind == null ? "0" : "1");
            data.put(entry.getValue()[1], bind == null ? "" : bind[1]);
            data.put(entry.getValue()[2], bind == null ? "" : bind[2]);
        }
        return data;
    }

    private static String platformName(String platform, String identity) {
        String tail = identity == null ? "" : identity.substring(Math.max(0, identity.length() - 4));
        return platform + " user " + tail;
    }

    private static boolean signed(Map<String, String> p, String head) {
        String expected = md5(head + p.get("gameCode") + p.get("timeStamp") + secret());
        return expected.equals(p.get("sign"));
    }

    private static JSONObject refuse(String msg) throws Exception {
        return new JSONObject().put("result", 0).put("msg", msg);
    }

    private static String secret() {
        return secretKey != null ? secretKey : GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
