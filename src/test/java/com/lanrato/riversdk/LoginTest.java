/*
 * Robolectric tests of the SDK's login surface, driven through the global RiverSDKApi, the Unity
 * bridge SqUtil and the login dialogs. They assert on callback answers, on what GlobalLoginDao
 * stores and on which server path was requested last. The helpers turn each kind of outcome into a
 * value: login calls a sqSDK<way>Login method by reflection and waits for its Answer, unityLogin
 * collects the first login message AndroidToUnity records after a call, and loginView waits for
 * the login dialog and hands back its button container. Tests share state through the dao's stored
 * login type and cache and through the request log of TestSdk.server(), so lastPath only means
 * something right after the login it checks.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.eyugame.mysdk.AndroidToUnity;
import com.lanrato.riversdk.TestSdk.Answer;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.account.dao.LoginDao;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.global.login.bind.GlobalBaseLoginManager;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.GlobalLoginDialog;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import riversdk.stub.server.LoginPaths;
import thirdparty.facebook.sdk.wrapper.core.FacebookSdk;
import thirdparty.signin.sdk.wrapper.core.SignInAuthHandler;

/** J02-J06: auto, guest and third-party login, the login view and the session; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept as a field so the failure test can save, clear and later restore whatever callback is
     * registered in the LOGIN slot.
     */
    private static final SDKCallbackInstance.SDKCallbackType LOGIN = SDKCallbackInstance.SDKCallbackType.LOGIN;
    private AtlasPluginDemoActivity activity;
    private RiverSDKApi sdk;
    /**
     * The same store the SDK reads: writing the last login type or server cache here decides which
     * path the next auto login takes.
     */
    private final GlobalLoginDao dao = GlobalLoginDao.getInstance();

    @Before
    public void setUp() throws Exception {
        // Every test works on the activity TestSdk.start() returns and on the API instance for the
        // "global" key.
        activity = TestSdk.start();
        sdk = RiverSDKApi.getInstance("global");
    }

    /** Calls sqSDK<way>Login and waits for its answer. */
    private Answer login(String way) throws Exception {
        Answer answer = new Answer();
        // The method name is built from the way, so "Guest" calls sqSDKGuestLogin(Activity,
        // SDKCallback); an unknown way throws NoSuchMethodException, and anything the call throws
        // arrives wrapped in InvocationTargetException.
        RiverSDKApi.class.getMethod("sqSDK" + way + "Login", Activity.class, SDKCallback.class).invoke(sdk, activity, answer);
        return answer.await();
    }

    /** Runs the call and returns the first login message Unity gets after it. */
    private static String[] unityLogin(Runnable call) {
        // Only messages past this index count, so a login message left by an earlier call or test
        // is never taken as this call's answer.
        int before = AndroidToUnity.messages().size();
        call.run();
        assertTrue("no login message", TestSdk.await(() -> AndroidToUnity.messages().stream().skip(before).anyMatch(m -> m[0].startsWith("login"))));
        // The first matching entry is returned; index 0 holds the message name and index 1 the
        // JSON payload the tests parse.
        return AndroidToUnity.messages().stream().skip(before).filter(m -> m[0].startsWith("login")).findFirst().get();
    }

    private static String lastPath() throws Exception {
        List<String> paths = TestSdk.server().requests();
        // The newest entry of the server's request log; an empty log throws
        // IndexOutOfBoundsException.
        return paths.get(paths.size() - 1);
    }

    /** Presents the login view and returns its button list. */
    private ViewGroup loginView(Answer answer) {
        sdk.sqSDKPresentLoginView(activity, answer);
        assertTrue("login view", TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof GlobalLoginDialog));
        // The buttons are looked up in the latest dialog by the resource name ll_login_buttons, so
        // the wait above must have seen the login dialog first.
        return ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(activity, "ll_login_buttons"));
    }

    @Test
    public void unityAutoLoginIsAGuestFirstThenTheSameUserFromTheServerCache() throws Exception {
        // With no last login type stored, the auto login has no remembered way and logs in as a
        // guest.
        dao.setLastLoginUserType(activity, UserType.NULL_TYPE);
        SqUtil.Init(activity);
        JSONObject first = new JSONObject(unityLogin(SqUtil::sqSDKAutoLogin)[1]);
        assertEquals("guest/sdk_login", lastPath());
        // The second auto login reuses the server cache the first one left, so it requests
        // login/cache_login and answers the same userId.
        JSONObject second = new JSONObject(unityLogin(SqUtil::sqSDKAutoLogin)[1]);
        assertEquals("login/cache_login", lastPath());
        assertEquals("autoLogin", first.getString("fun"));
        assertEquals("ANYNOMOUS_TYPE", first.getString("userType"));
        assertEquals(first.getString("userId"), second.getString("userId"));
    }

    @Test
    public void guestAndEveryThirdPartyLoginAnswerTheLoginMap() throws Exception {
        // Each row holds the way, the userType it must answer and, for some ways, the flag that
        // marks the platform as linked. The Facebook row calls sqSDKFacebookLogin and expects
        // FACEBOOK_TYPE with is_fb_bind set to "1".
        String[][] ways = {{"Guest", "ANYNOMOUS_TYPE"}, {"Facebook", "FACEBOOK_TYPE", "is_fb_bind"},
                {"Google", "GOOGLE_TYPE", "is_gp_bind"}, {"Twitter", "TWITTER_TYPE", "is_tw_bind"},
                {"Line", "LINE_TYPE"}, {"Naver", "NAVER_TYPE"}, {"Huawei", "HUAWEI_TYPE"}, {"VK", "VK_TYPE"}};
        for (String[] way : ways) {
            Answer answer = login(way[0]);
            Map<String, String> map = answer.params;
            // Status 1 is success; the message carries the way and the whole map so a failing row
            // names itself.
            assertEquals(way[0] + " " + map, 1, (int) answer.status);
            assertEquals(way[1], map.get("userType"));
            // The type is also persisted as the last way, which the auto login reads later.
            assertEquals(way[1], dao.getLastLoginUserType(activity));
            assertFalse(map.get("userId").isEmpty() || map.get("sign").isEmpty() || map.get("timeStamp").isEmpty());
            // Four fields are checked as one string. With device id d1 it must read "d1 demo
            // success", where the double space means channelId is present but empty; a missing one
            // would print "null".
            assertEquals(GameConfig.getInstance().getDeviceId() + " demo  success",
                    map.get("device") + " " + map.get("gameCode") + " " + map.get("channelId") + " " + map.get("msg"));
            if (way.length > 2) {
                assertEquals("1", map.get(way[2])); // the login linked the platform
            }
        }
    }

    @Test
    public void aCancelledSignInAnswersAFailure() throws Exception {
        // Each cancel covers only the next sign-in, so the Facebook login runs before the second
        // cancel is armed and each way meets its own cancel.
        FacebookSdk.cancelNextLogin();
        Answer facebook = login("Facebook");
        SignInAuthHandler.cancelNextLogin();
        for (Answer answer : new Answer[]{facebook, login("Line")}) {
            assertEquals(-1, (int) answer.status);
            // A cancel answers status -1 with the localized r1_user_cancel text as msg.
            assertEquals(ResourceUtils.getString(activity, "r1_user_cancel"), answer.params.get("msg"));
        }
    }

    @Test
    public void aSavedAccountKeepsAHyphenatedNameAndItsNewestPassword() {
        dao.addAccount(activity, "ann-lee", "pw1");
        // Saving the same name again replaces its password rather than adding a second entry, and
        // the hyphen must survive storing and reading.
        dao.addAccount(activity, "ann-lee", "pw2");
        List<LoginAccount> accounts = dao.getAccounts(activity);
        assertEquals(1, accounts.size());
        assertEquals("ann-lee pw2", accounts.get(0).getAccount() + " " + accounts.get(0).getPassword());
    }

    @Test
    public void loginViewOffersTheConfiguredWaysAndLogsInWithTheTappedOne() {
        // Logs out first so the view opens with no session.
        sdk.sqSDKLogout(activity, new Answer());
        Answer answer = new Answer();
        ViewGroup buttons = loginView(answer);
        // The expected buttons and their order come from this string array. Joining with a
        // trailing comma matches the loop below, e.g. types A and B give "A,B,".
        String[] types = activity.getResources().getStringArray(ResourceUtils.getArrayId(activity, "g1_sdk_third_login_type_array"));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            shown.append(((BaseAuthorizedLoginButton) buttons.getChildAt(i)).getLoginType()).append(",");
        }
        assertEquals(String.join(",", types) + ",", shown.toString());
        // Index 2 is Google only because of the array's order, so reordering the resource changes
        // which way is tapped.
        buttons.getChildAt(2).performClick(); // Google
        // Both must happen: the view's callback answers and the welcome banner becomes the latest
        // dialog.
        assertTrue(TestSdk.await(() -> answer.status != null && ShadowDialog.getLatestDialog() instanceof WelcomeDialog));
        assertEquals("GOOGLE_TYPE", answer.params.get("userType"));
        // The button list is no longer shown, which means the login dialog went away after the
        // login.
        assertFalse(buttons.isShown());
        WelcomeDialog welcome = (WelcomeDialog) ShadowDialog.getLatestDialog();
        TextView text = welcome.findViewById(ResourceUtils.getResourceId(activity, "tv_welcome"));
        // The banner greets the display name the dao stored for this login.
        assertEquals("Welcome back, " + dao.getDisplayName(activity), text.getText().toString());
        WindowManager.LayoutParams window = welcome.getWindow().getAttributes();
        // The flag and the amount must both be set; a dim flag with another amount fails.
        assertTrue("dimmed by the setting", (window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0 && window.dimAmount == 0.6f);
        assertTrue("the banner hides after its time", TestSdk.await(() -> !welcome.isShowing()));
    }

    @Test
    public void logoutEndsTheSessionAndASwitchFromTheLoginViewReachesUnity() throws Exception {
        // Resets the server's login routes before the guest login whose userId the end of the test
        // expects back.
        LoginPaths.reset();
        String guest = login("Guest").params.get("userId");
        SqUtil.Init(activity); // registers Unity's switch-account callback
        Answer viewAnswer = new Answer();
        ViewGroup buttons = loginView(viewAnswer);
        // With Unity's callback registered, tapping the Facebook button (index 1) sends its result
        // to Unity instead of to the view's callback.
        String[] message = unityLogin(() -> buttons.getChildAt(1).performClick()); // Facebook
        JSONObject login = new JSONObject(message[1]);
        assertEquals("loginSuccess", message[0]);
        assertEquals("switchAcoountLogin", login.getString("fun"));
        assertEquals("FACEBOOK_TYPE", login.getString("userType"));
        assertNotEquals(guest, login.getString("userId"));
        // The view's own callback stays unanswered, so its status is still null.
        assertNull(viewAnswer.status);

        assertTrue(sdk.sqSDKhasLogin());
        Answer logout = new Answer();
        sdk.sqSDKLogout(activity, logout);
        // Logout answers status 1 and clears the session that sqSDKhasLogin reports.
        assertEquals(1, (int) logout.await().status);
        assertFalse(sdk.sqSDKhasLogin());
        assertEquals(guest, login("Auto").params.get("userId")); // after a logout the auto login is a guest one again
        assertEquals("guest/sdk_login", lastPath());
    }

    @Test
    public void autoLoginTakesTheLastWayAndFallsBackFromAStaleCache() throws Exception {
        // MIGRATE_CODE as the last way does not drive the auto login: it logs in as a guest and
        // stores ANYNOMOUS_TYPE in its place.
        dao.setLastLoginUserType(activity, UserType.MIGRATE_CODE);
        assertEquals("ANYNOMOUS_TYPE", login("Auto").params.get("userType"));
        assertEquals("ANYNOMOUS_TYPE", dao.getLastLoginUserType(activity));

        dao.setLastLoginUserType(activity, UserType.TWITTER_TYPE);
        // A cache the server will not accept, written straight into the login preferences.
        SpHelper.put(activity, LoginDao.LOGIN_SP_NAME, "PREF_SERVER_CACHE", "stale");
        assertEquals("TWITTER_TYPE", login("Auto").params.get("userType"));
        List<String> paths = TestSdk.server().requests();
        // The order shows the fallback: the cache login is tried first, then the stored Twitter
        // way logs in afresh, and the cache is replaced.
        assertEquals("[login/cache_login, twitter/sdk_login]", paths.subList(paths.size() - 2, paths.size()).toString());
        assertNotEquals("stale", dao.getServerCache(activity));
    }

    @Test
    public void autoLoginFailureShowsThePopupTheReplyAsksForAndPassesItsMsg() throws Exception {
        // The guest login route now fails with result 0 and asks for a popup with a button label
        // and a link.
        TestSdk.server().handle("guest/sdk_login", p -> new JSONObject("{\"result\":0,\"msg\":\"Server busy\","
                + "\"NEED_POPUP\":1,\"POPUP_BTN_TEXT\":\"Notice\",\"POPUP_BTN_URL\":\"https://example.com/n\"}"));
        dao.setLastLoginUserType(activity, UserType.NULL_TYPE);
        ResultCallback registered = SDKCallbackInstance.getInstance().getCallback(LOGIN); // would take the failure
        // Cleared so the failure reaches this test's answer rather than the registered callback.
        SDKCallbackInstance.getInstance().setCallback(LOGIN, null);
        Answer answer = new Answer();
        Answer plain = new Answer();
        try {
            sdk.sqSDKAutoLogin(activity, answer);
            answer.await();
            // A direct call with a code and a message but no reply data, to compare with the popup
            // case.
            new GlobalBaseLoginManager().handleAutoLoginFailed(activity, 10001, "timeout", plain);
        } finally {
            // Restored in finally so a failed wait cannot leave the failing route or the cleared
            // callback for later tests.
            LoginPaths.register(TestSdk.server());
            SDKCallbackInstance.getInstance().setCallback(LOGIN, registered);
        }
        // The auto login failure answers 10001, the same code the direct call passes, together
        // with the server's msg.
        assertEquals(10001, (int) answer.status);
        assertEquals("Server busy", answer.params.get("msg"));
        assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notice", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the link given in POPUP_BTN_URL.
        assertEquals("https://example.com/n", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("timeout", plain.params.get("msg"));
        // The direct call passes its own msg and shows no dialog of its own, so the popup is still
        // the latest.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }
}
