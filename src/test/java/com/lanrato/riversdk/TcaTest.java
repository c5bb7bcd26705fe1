/*
 * Tests the TCA engine: entering a server, reporting a new role, game events through
 * GlobalTcaManager triggers, game button lists and web links, then the trigger rules (green
 * channel, one run only, server check continue or interrupt, progress while locked, stage
 * refresh). setUp starts the SDK before each test, and restoreServer registers TcaPaths again
 * afterwards, so a handler one test replaces does not reach the next. enter() reports a role and
 * waits for the float icon; track() runs an event and returns its Outcome.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.TcaEventCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.tca.GlobalTcaManager;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import riversdk.stub.server.StubServer;
import riversdk.stub.server.TcaPaths;

/** J12-J14: server report, game events through TCA, game buttons; then the engine's rules. */
@RunWith(RobolectricTestRunner.class)
public class TcaTest {

    private AtlasPluginDemoActivity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        activity = TestSdk.start();
        server = TestSdk.server();
    }

    /**
     * Handlers set with server.handle replace the default routes, so they are put back after every
     * test.
     */
    @After
    public void restoreServer() {
        TcaPaths.register(server);
    }

    @Test
    public void reportServerCodeEntersTheServerAndShowsTheFloatIcon() {
        TestSdk.loginAsGuest(activity); // the page carries the session
        enter();
        assertEquals("s1", AccountInfo.getInstance().getGameServerId());
        assertEquals("r1", AccountInfo.getInstance().getRoleId());
        // Clicking the float icon opens the center page for the entered server, s1.
        floatIcon().performClick();
        assertTrue(TestSdk.await(() -> latestUrl().contains("web/center") && latestUrl().contains("serverId=s1")));
    }

    @Test
    public void createCharacterReachesTheServer() {
        // A thread-safe list, since the handler adds to it on the server's thread while the test
        // reads it.
        List<Map<String, String>> got = new CopyOnWriteArrayList<>();
        server.handle("role/createRole", p -> {
            got.add(p);
            return new JSONObject().put("result", 1);
        });
        RiverSDKApi.getInstance("global").sqSDKReportCreateCharacterCode(activity, "s2", "r9", "Mage");
        assertTrue(TestSdk.await(() -> got.size() == 1));
        // The three fields are joined, so one assert shows them all.
        assertEquals("s2 r9 Mage", got.get(0).get("serverId") + " " + got.get(0).get("roleId") + " " + got.get(0).get("roleName"));
    }

    @Test
    public void gameEventShowsThePopupAfterTheServerCheck() {
        enter();
        RiverSDKApi.getInstance("global").sqSDKTrackGameEvent("af_level", "level_up", "10");
        // Awaited because the popup opens only after the server check answers.
        assertTrue(TestSdk.await(() -> latestUrl().contains("web/popup?tcaActionId=1002&eventName=level_up&eventValue=10")));
        // the first of the two matching triggers ran, and the server's isContinue keeps it
        assertEquals("ran 1002", track("level_up", "10"));
    }

    @Test
    public void unityEventSendsEachOfItsValues() {
        enter();
        // Init runs first; the JSON's eventValues are sent one by one, and "nothing" matches no
        // trigger, so only the level_up popup opens.
        SqUtil.Init(activity);
        SqUtil.appsflyerUpLoad("{\"eventName\":\"af_level\",\"eventValues\":{\"level_up\":\"10\",\"nothing\":\"1\"}}");
        assertTrue(TestSdk.await(() -> latestUrl().contains("web/popup?tcaActionId=1002&eventName=level_up&eventValue=10")));
    }

    @Test
    public void buttonListGoesToTheGameHeldThenFromTheServer() throws Exception {
        enter();
        // The server holds two buttons; the first call should not fetch them, because a held list
        // is answered first.
        server.handle("gameButton/buttonList", p -> new JSONObject("{\"result\":1,\"data\":{\"list\":"
                + "[{\"id\":\"21\",\"url\":\"http://h/a?b=1\"},{\"id\":\"22\",\"url\":\"http://h/c\"}]}}"));
        List<String> lists = getButtonListTwice();
        JSONObject held = new JSONArray(lists.get(0)).getJSONObject(1);
        // Held buttons' URLs also carry the button marker and their id as sdkBizReportParam.
        assertTrue(held.getString("url").endsWith("web/notice?cfriversdkbiz=gameButton&sdkBizReportParam=12"));
        JSONArray list = new JSONArray(lists.get(1));
        // A URL with a query gets "&" before the marker, one without gets "?".
        assertEquals("http://h/a?b=1&cfriversdkbiz=gameButton&sdkBizReportParam=21", list.getJSONObject(0).getString("url"));
        assertEquals("http://h/c?cfriversdkbiz=gameButton&sdkBizReportParam=22", list.getJSONObject(1).getString("url"));
        List<RiverDataMonitor.TrackedEvent> events = RiverDataMonitor.getInstance().getEvents();
        // The last tracked event lists the returned button ids, joined by commas.
        assertEquals("21,22", events.get(events.size() - 1).getFields().get("sdk_btn_id"));
    }

    @Test
    public void buttonLinkInAnSdkPageOpensTheButtonPage() {
        SDKWebViewClient client = new SDKWebViewClient(activity);
        // Only URLs whose cfriversdkbiz is gameButton are taken over; the null WebView is not
        // needed for that.
        assertFalse(client.shouldOverrideUrlLoading(null, "https://h/notice?cfriversdkbiz=other"));
        assertTrue(client.shouldOverrideUrlLoading(null, "https://h/e?cfriversdkbiz=gameButton&sdkBizReportParam=12"));
        // The button id comes from sdkBizReportParam, 12 here.
        assertTrue(TestSdk.await(() -> latestUrl().contains("gameButton/open?") && latestUrl().contains("id=12")));
    }

    @Test
    public void greenTriggerSkipsTheServerCheckAndANonRepeatableOneRunsOnce() {
        enter();
        // Counted before the event; the same count afterwards shows that the green trigger made no
        // checkTca request.
        int checks = Collections.frequency(server.requests(), "sdkInit/checkTca");
        assertEquals("ran 1003", track("level_up", "7"));
        assertEquals(checks, Collections.frequency(server.requests(), "sdkInit/checkTca"));
        // Trigger 1003 shows the "Enjoying the game?" alert.
        assertTrue(TestSdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Enjoying the game?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        // The same event finds nothing the second time, and so do an unknown and an empty event
        // name.
        assertEquals("none", track("level_up", "7"));
        assertEquals("none", track("unknown", "1"));
        assertEquals("none", track("", "1"));
    }

    @Test
    public void serverCheckContinuesOrInterruptsAndIsContinueKeepsTheTrigger() {
        enter();
        // The server check interrupts vip_gift, yet the trigger stays, so the second event stops
        // again.
        assertEquals("stopped 1004", track("vip_gift", "1"));
        assertEquals("stopped 1004", track("vip_gift", "1"));
        // This one runs once and then is gone.
        assertEquals("ran 1001", track("open_game_buttons", ""));
        assertEquals("none", track("open_game_buttons", ""));
    }

    @Test
    public void lockedTriggerShowsProgressUntilTheCheckAnswers() {
        enter();
        CountDownLatch answer = new CountDownLatch(1);
        // The check blocks for up to 5 seconds until the latch is released, so the progress dialog
        // can be seen while the trigger is locked.
        server.handle("sdkInit/checkTca", p -> {
            answer.await(5, TimeUnit.SECONDS);
            return new JSONObject("{\"result\":1,\"data\":{\"isContinue\":true}}");
        });
        Outcome outcome = new Outcome();
        GlobalTcaManager.getInstance().trackEvent("scene", "level_up", "10", outcome);
        assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof SDKProgressDialog));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        answer.countDown();
        // After the answer the trigger runs and the progress dialog closes.
        assertTrue(TestSdk.await(() -> "ran 1002".equals(outcome.value) && !progress.isShowing()));
    }

    @Test
    public void aStageClearsOnlyItsOwnTriggersAndStageDataReachesItsActions() throws Exception {
        enter();
        // RULE_STYLE 2 and two daily_login triggers; trigger 6 is limited to the "lobby" scene.
        server.handle("sdkInit", p -> new JSONObject("{\"result\":1,\"data\":{\"RULE_STYLE\":2,\"tca\":{\"taList\":"
                + "[{\"eventName\":\"daily_login\",\"scenes\":\"lobby\",\"tcaAction\":\"gameButton\",\"tcaActionId\":6,\"greenChannel\":true},"
                + "{\"eventName\":\"daily_login\",\"tcaAction\":\"gameButton\",\"tcaActionId\":7,\"greenChannel\":true}]}}}"));
        // enterServer brings an empty tca, so entering adds no triggers.
        server.handle("sdkInit/enterServer", p -> new JSONObject("{\"result\":1,\"data\":{\"riverSdk\":{\"url\":\"h\"},\"tca\":{}}}"));
        // Stage 1 fetches sdkInit; the privacy rule turning 2 shows that its answer was applied.
        GlobalTcaManager.getInstance().runStage(activity, 1, null, null);
        assertTrue(TestSdk.await(() -> GlobalLoginDao.getInstance().getShowPrivacyRule(activity) == 2));
        enter();
        assertEquals("none", track("vip_gift", "1"));
        // track uses the scene "scene", so the lobby-only trigger 6 does not match and trigger 7
        // runs.
        assertEquals("ran 7", track("daily_login", ""));
        TcaPaths.register(server);
        // Counted before the rerun, so exactly one more upload is expected.
        int uploads = Collections.frequency(server.requests(), "log/upload");
        GlobalTcaManager.getInstance().runStage(activity, 1, null, null);
        // With the default routes back, rerunning stage 1 sets the rule to 0 and uploads the log
        // once.
        assertTrue(TestSdk.await(() -> GlobalLoginDao.getInstance().getShowPrivacyRule(activity) == 0
                && Collections.frequency(server.requests(), "log/upload") == uploads + 1));
    }

    /** Reports a role as Unity's reportServerCode does; waits for the float icon stage 2 puts up. */
    private void enter() {
        // Kept, so the wait is for a new icon, not the one an earlier enter left behind.
        View before = floatIcon();
        Bundle role = new Bundle();
        role.putString("serverCode", "s1");
        role.putString("roleId", "r1");
        role.putString("roleName", "Hero");
        RiverSDKApi.getInstance("global").sqSDKReportServerCode(activity, role);
        // Awaited because stage 2 puts up the icon asynchronously.
        assertTrue(TestSdk.await(() -> floatIcon() != null && floatIcon() != before));
    }

    /** The held list, then (none held any more) the server's, as the game's callback gets them. */
    private List<String> getButtonListTwice() {
        List<String> lists = new CopyOnWriteArrayList<>();
        SDKCallback callback = new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> params) {
                lists.add(params.get("list"));
            }
        };
        // An unchanged count after the first call shows that the held list was answered without a
        // request.
        int requests = Collections.frequency(server.requests(), "gameButton/buttonList");
        RiverSDKApi.getInstance("global").sqSDKGetButtonList(activity, callback);
        assertTrue(TestSdk.await(() -> lists.size() == 1));
        assertEquals(requests, Collections.frequency(server.requests(), "gameButton/buttonList"));
        RiverSDKApi.getInstance("global").sqSDKGetButtonList(activity, callback);
        assertTrue(TestSdk.await(() -> lists.size() == 2));
        return lists;
    }

    private View floatIcon() {
        // The icon is found by its tag under the activity's content view.
        return activity.findViewById(android.R.id.content).findViewWithTag("FloatViewManager");
    }

    private static String latestUrl() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or WebView, so a contains() wait simply keeps polling
        // until the page shows.
        WebView webView = dialog == null ? null : find(dialog.getWindow().getDecorView());
        return webView == null ? "" : String.valueOf(shadowOf(webView).getLastLoadedUrl());
    }

    private static WebView find(View view) {
        // Depth-first: the first WebView found in child order is returned.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String track(String eventName, String detail) {
        Outcome outcome = new Outcome();
        GlobalTcaManager.getInstance().trackEvent("scene", eventName, detail, outcome);
        // A wait that times out is ignored, so an event that never ends returns null.
        TestSdk.await(() -> outcome.value != null);
        // Runs what the trigger posted to the main thread before returning, so its dialogs are
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome.value;
    }

    /** How an event ended: "none", "ran id" or "stopped id". */
    private static class Outcome implements TcaEventCallback {
        /**
         * Volatile, because the callbacks may set it on another thread while track() polls it.
         */
        volatile String value;

        public void onTriggerStart(Trigger trigger) {
        }

        public void onEvent(String eventName, String eventParam, String triggerMode) {
        }

        public void onTriggerEnd(Trigger trigger) {
        }

        public void onNotTriggered(String scenes, String eventName, String detail) {
            value = "none";
        }

        public void onTriggered(Trigger trigger) {
            value = "ran " + trigger.getTcaActionId();
        }

        public void onInterrupted(Trigger trigger) {
            value = "stopped " + trigger.getTcaActionId();
        }
    }
}
