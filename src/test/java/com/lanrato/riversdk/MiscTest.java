/*
 * Robolectric tests of the SDK's other services: push token and push clicks, the notification
 * permission prompt, deep links and ad attribution, the exit dialog, the advertising id, debug
 * mode, licence and device checks, the update prompt, the config upload and image loading. Results
 * come back through the shared answer map that callback fills, through server routes counted with
 * requests() or read from MiscPaths, and through Unity messages, dialogs and toasts. Several tests
 * change shared singletons such as AccountInfo, GameConfig's SDK config or the registered
 * callbacks, and put them back in finally blocks, since every test starts from the same
 * TestSdk.start().
 */
package com.lanrato.riversdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.eyugame.mysdk.AndroidToUnity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.BitmapLoadTask;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.SdkUtil;
import com.lanrato.riversdk.core.callback.CallbackProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector;
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.DebugTipDialog;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager;
import com.lanrato.riversdk.global.init.GlobalSDKUtils;
import com.lanrato.riversdk.global.init2.ADPluginInitTask;
import com.lanrato.riversdk.global.init2.SdkUpdateTask;
import com.lanrato.riversdk.global.view.GlobalNoticePermDialog;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import riversdk.stub.server.MiscPaths;
import riversdk.stub.server.StubServer;

/** J19, J21-J27: push, ad channel and deep link, exit, advertising id, debug, licence, update, config upload. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {
    private AtlasPluginDemoActivity activity;
    private RiverSDKApi sdk;
    private StubServer server;
    /**
     * Filled by callback; a later answer adds its keys on top of earlier ones, so tests that reuse
     * it call clear() first.
     */
    private final Map<String, String> answer = new HashMap<>();
    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onResult(int status, Map<String, String> params) {
            answer.putAll(params);
            // The status is stored as a string beside the params, e.g. onResult(1, {userId=u1})
            // leaves {userId=u1, status=1}.
            answer.put("status", String.valueOf(status));
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = TestSdk.start();
        sdk = RiverSDKApi.getInstance("global");
        server = TestSdk.server();
    }

    /**
     * Counts requests to exactly this path; tests take the count before and after a step to see
     * whether that step sent one.
     */
    private long requests(String path) {
        return server.requests().stream().filter(path::equals).count();
    }

    @Test
    public void pushTokenIsAnsweredAndUploadedOnlyWhenItChanged() throws Exception {
        // The token is read right after the call with no wait, so this answer arrives before the
        // method returns.
        sdk.sqSDKGetFirebaseToken(activity, callback);
        String device = GameConfig.getInstance().getDeviceId();
        // The server is expected to hold the token as the Base64 of its bytes.
        String encrypted = Base64.getEncoder().encodeToString(answer.get("token").getBytes());
        assertEquals("1", answer.get("status"));
        assertTrue(TestSdk.await(() -> encrypted.equals(MiscPaths.pushToken(device))));
        long uploads = requests("push/uploadToken");

        sdk.sqSDKGetFirebaseToken(activity, callback);
        // Asking again for an unchanged token adds no upload.
        assertEquals(uploads, requests("push/uploadToken"));

        // Clearing the messaging preferences makes the next registration produce a new token,
        // which must replace the stored one.
        activity.getSharedPreferences("stub_firebase_messaging", Context.MODE_PRIVATE).edit().clear().commit();
        GlobalFirebaseManager.getInstance().registerFirebaseToken(activity);
        assertTrue(TestSdk.await(() -> !encrypted.equals(MiscPaths.pushToken(device))));
    }

    @Test
    public void permissionDialogLeadsToTheSystemRequestWhenNotificationsAreOff() {
        // With notifications off, onCreate shows the permission dialog, and its confirm button
        // requests POST_NOTIFICATIONS.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        sdk.onCreate(activity);
        assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof GlobalNoticePermDialog));
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(activity, "btn_notice_confirm")).performClick();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void notificationClickIsHeldUntilLoginAndItsPageOpensWhenLoggedIn() throws Exception {
        // The click arrives while logged out, so it must be held.
        AccountInfo.getInstance().setLoggedIn(false);
        Intent intent = new Intent().putExtra("sendId", "send-before")
                .putExtra("FUNCTION_OPEN", "webview").putExtra("FORWARD_LINK", "https://game.example/news");
        Dialog before = ShadowDialog.getLatestDialog();
        sdk.onNewIntent(activity, intent);
        // A fixed pause gives any report time to be sent, so its absence below means the click was
        // held.
        Thread.sleep(500);
        assertFalse(MiscPaths.pushClicks().contains("send-before"));
        // No page was opened either: the latest dialog is unchanged.
        assertSame(before, ShadowDialog.getLatestDialog());

        sdk.sqSDKGuestLogin(activity, callback);
        try {
            assertTrue(TestSdk.await(() -> "1".equals(answer.get("status"))));
            // The login releases the held click, which is then reported.
            assertTrue(TestSdk.await(() -> MiscPaths.pushClicks().contains("send-before")));
            // A click while logged in is reported at once and opens its page as a new dialog.
            sdk.onNewIntent(activity, intent.putExtra("sendId", "send-after"));
            assertTrue(TestSdk.await(() -> MiscPaths.pushClicks().contains("send-after")));
            assertNotSame(before, ShadowDialog.getLatestDialog());
        } finally {
            // Put back so later tests start logged out.
            AccountInfo.getInstance().setLoggedIn(false);
        }
    }

    @Test
    public void deepLinkIsHeldForTheLoginMessageThenSentAtOnce() throws Exception {
        SqUtil.Init(activity);
        Field isLogin = SqUtil.class.getDeclaredField("isLogin");
        isLogin.setAccessible(true);
        // Sets SqUtil's static isLogin to false by reflection, so the bridge treats the game as
        // not logged in and holds the link.
        isLogin.set(null, false);
        int start = AndroidToUnity.messages().size();
        // The link arrives before the login.
        sdk.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("riversdk://open?c=spring&deep_link_value=gift1")));

        SqUtil.sqSDKAutoLogin();
        assertTrue(TestSdk.await(() -> last("loginSuccess", start) != null));
        assertTrue(last("loginSuccess", start).contains("gift1"));
        // The held link rides in the loginSuccess payload and is not sent again as a
        // deepLinkCallBack.
        assertNull(last("deepLinkCallBack", start));

        sdk.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("riversdk://open?deep_link_value=gift2")));
        // Once logged in, a new link is sent as its own deepLinkCallBack message.
        assertTrue(last("deepLinkCallBack", start).contains("gift2"));
        AccountInfo.getInstance().setLoggedIn(false);
    }

    private static String last(String name, int from) {
        String found = null;
        // Keeps the payload of the newest message with that name from index from on: for
        // loginSuccess A, other, loginSuccess B it returns B, and null when none matches.
        for (String[] m : AndroidToUnity.messages().subList(from, AndroidToUnity.messages().size())) {
            found = m[0].equals(name) ? m[1] : found;
        }
        return found;
    }

    @Test
    public void deepLinkDataIsParsedFromTheIntentsLink() {
        // Query parameters are copied into the answer next to type deep_link and the full link.
        sdk.sqSDKGetDeepLinkData(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?c=spring&type=x")), callback);
        assertEquals("1", answer.get("status"));
        assertEquals("deep_link", answer.get("type"));
        assertEquals("spring", answer.get("c"));
        assertEquals("https://game.example/open?c=spring&type=x", answer.get("deepLink"));

        answer.clear();
        sdk.sqSDKGetDeepLinkData(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@game.example")), callback);
        // A link with no query answers three entries in all, the status among them.
        assertEquals(3, answer.size());

        answer.clear();
        sdk.sqSDKGetDeepLinkData(activity, new Intent(), callback);
        // An intent with no data answers status 0.
        assertEquals("0", answer.get("status"));
    }

    @Test
    public void installAttributionReachesTheGameAndTheAdviserGift() {
        // Unity's ad channel callback is saved so it can be put back after this test's callback
        // takes its place.
        ResultCallback unity = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.AD_CHANNEL);
        sdk.sqSDKSetAdChannelDataCallback(activity, callback);
        try {
            // The result is checked right after execute() with no wait, so the task answers before
            // returning.
            new ADPluginInitTask(activity.getApplicationContext(), new GlobalSDKApi()).execute();
        } finally {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.AD_CHANNEL, unity);
        }
        assertEquals("conversion", answer.get("type"));
        assertEquals("Organic", answer.get("af_status"));
        // The conversion is also stored for the adviser gift.
        assertTrue(activity.getSharedPreferences("RIVERSDK_ADVISER_GIFT_SP_STORAGE", Context.MODE_PRIVATE)
                .getString("PREF_CONVERSION", "").contains("Organic"));
    }

    @Test
    public void exitAnswersOneOnConfirmAndZeroOnCancel() {
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            answer.clear();
            // Taken before each round so the wait below sees the new exit dialog, not the previous
            // round's.
            Dialog before = ShadowDialog.getLatestDialog();
            sdk.sqSDKExitGame(activity, callback);
            assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() != before));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            TestSdk.await(() -> answer.containsKey("status"));
            // Confirm answers "1" and cancel answers "0".
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "1" : "0", answer.get("status"));
        }
    }

    @Test
    public void advertisingIdReachesUnity() {
        SqUtil.Init(activity);
        GlobalSDKUtils.initDeviceInfo(activity);
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The id from AdvertisingIdClient reaches Unity's getter once device info is initialised;
        // the wait covers the time that takes.
        assertTrue(TestSdk.await(() -> id.equals(SqUtil.GetGoogleAdvertisingId())));
    }

    @Test
    public void debugModeShowsTheTipAndProxiesResultsOnlyWhenOn() {
        // Turning debug on and running init again shows the tip dialog and makes
        // getSDKCallbackProxy wrap callbacks.
        GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.Debug", "true");
        try {
            sdk.sqSDKInit(activity, null);
            assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof DebugTipDialog));
            SDKCallback proxy = sdk.getSDKCallbackProxy(activity, callback);
            assertTrue(proxy instanceof CallbackProxy);
            proxy.onResult(1, new HashMap<>(Map.of("userId", "u1")));
            TestSdk.await(() -> ShadowToast.getTextOfLatestToast() != null);
            // The proxy shows the result in a toast and still forwards it to the wrapped callback.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("u1"));
            assertEquals("u1", answer.get("userId"));
        } finally {
            GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.Debug", "false");
            // Debug is turned off and init runs again, after which the proxy call hands back the
            // callback itself.
            sdk.sqSDKInit(activity, null);
        }
        assertSame(callback, sdk.getSDKCallbackProxy(activity, callback));
    }

    /** The checks the start runs last (OtherInitTask), run again: the start's reports may have left the event log. */
    @Test
    public void licenceIsRefusedAndReportedAndTheDeviceIsChecked() {
        // The latest events of each action are kept first, and the wait then compares by
        // reference, so only newer events of both actions pass.
        Map<String, Object> licence = event("license_check");
        Map<String, Object> device = event("safety_net");
        PlayLicensingChecker.getInstance(activity).checkAccess();
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(activity, ResourceUtils.getString(activity, "google_api_key"));
        assertTrue(TestSdk.await(() -> event("license_check") != licence && event("safety_net") != device));
        // The licence check reports dontAllow.
        assertEquals("dontAllow", event("license_check").get("result"));
    }

    /** The fields of the latest event of that action, or null. */
    private static Map<String, Object> event(String name) {
        // Keeps the fields of matching events; reduce((a, b) -> b) leaves the last one, or null
        // when none match.
        return RiverDataMonitor.getInstance().getEvents().stream().filter(e -> name.equals(e.getFields().get("action")))
                .map(e -> e.getFields()).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void updateDialogShowsOnlyForAnOlderVersionAndOpensTheStore() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        long checks = requests("startup_login_cv");
        new SdkUpdateTask(activity.getApplicationContext(), null).execute();
        // With the current version the check request is still sent.
        assertTrue(TestSdk.await(() -> requests("startup_login_cv") > checks));
        Thread.sleep(300);
        // The pause and the idle let any dialog be posted and shown before the check that none
        // was.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());

        // A latest version of Long.MAX_VALUE is newer than any installed one, so the prompt must
        // show; finally resets it to 0.
        MiscPaths.setLatestVersionCode(Long.MAX_VALUE, false);
        try {
            new SdkUpdateTask(activity.getApplicationContext(), null).execute();
            assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() != before));
        } finally {
            MiscPaths.setLatestVersionCode(0, false);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Its confirm button opens the store page for this package.
        assertTrue(store.getDataString().startsWith("market://details?id=" + activity.getPackageName()));
    }

    @Test
    public void configUploadPostsEverySettingUnderItsParameterName() throws Exception {
        // Points the upload at the test server's params route.
        GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.ParamsUrl",
                server.url() + "index.php?c=gameParams-checkParams&a=receiveParams");
        SdkUtil.uploadParams(activity, "google");
        assertTrue(TestSdk.await(() -> !MiscPaths.paramsUploads().isEmpty()));
        Map<String, String> params = MiscPaths.paramsUploads().get(0);
        // The first upload carries the configured PRODUCTID as productId and the platform passed
        // in as platformId.
        assertEquals(GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID"), params.get("productId"));
        assertEquals("google", params.get("platformId"));
        // The wait ends only when the latest toast is exactly this text.
        assertTrue(TestSdk.await(() -> "上报成功！".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anImageLoadWhoseActivityIsGoneSetsNothing() throws Exception {
        ImageView view = new ImageView(activity);
        // A task given a null first argument and a missing path yields null within five seconds
        // and leaves the view without a drawable.
        assertNull(new BitmapLoadTask(null, view).execute("/none.png").get(5, java.util.concurrent.TimeUnit.SECONDS));
        assertNull(view.getDrawable());
    }
}
