/*
 * Tests the SDK's web screens, language setting and game version against the stub server. setUp
 * takes the once-started SDK, a fresh activity and the server's url as base. open() runs an API
 * call, waits for the TaskExecutor and the main looper, and spots a newly shown Dialog. It then
 * takes the WebView from the dialog and returns the last url loaded into it. Session, login and
 * language state live in the SDK for the whole run, so tests log out first where it matters and
 * restore language, version and adapter in finally blocks.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.hardware.HardwareReporter;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.global.init.ResourceAdapterProvider;
import com.lanrato.riversdk.global.resource.DefaultLanguageAdapter;
import com.lanrato.riversdk.global.resource.LanguageAdapter;
import com.lanrato.sdk.AtlasPluginDemoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import riversdk.stub.server.MiscPaths;
import sdk.router.core.launcher.ServiceRouter;

/** J08 user center, J15 language and game version, J16 web screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private AtlasPluginDemoActivity activity;
    private RiverSDKApi api;
    /**
     * The assertions join base directly with paths such as "web/faq?".
     */
    private String base;

    /** Records the screen's show and dismiss. */
    static class Events implements ShowViewCallback {
        /**
         * The list keeps callbacks in arrival order, so a full open and close of a screen reads
         * ["show", "dismiss"].
         */
        final List<String> list = new ArrayList<>();

        @Override
        public void onViewShow() {
            list.add("show");
        }

        @Override
        public void onViewDismiss() {
            list.add("dismiss");
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new activity is built for every test, but the SDK is started only once per run. Login
        // state left by one test is therefore still there in the next.
        activity = TestSdk.start();
        api = RiverSDKApi.getInstance("global");
        base = TestSdk.server().url();
    }

    /** Runs the call, lets the worker and main thread finish, and gives the url of the web screen it opened (null if none), then closes it. */
    private String open(Runnable call) {
        // The previous latest dialog is kept so that a call which shows nothing can be detected by
        // reference equality, which gives null.
        Dialog before = ShadowDialog.getLatestDialog();
        call.run();
        AtomicBoolean done = new AtomicBoolean();
        // A marker task is submitted after the call and the test waits until it has run. This
        // gives the call's background work time to finish before the main looper is drained.
        TaskExecutor.getInstance().execute(() -> done.set(true));
        TestSdk.await(done::get);
        // Draining the main looper runs whatever the worker posted there, such as showing the
        // dialog and its onViewShow.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before) {
            return null;
        }
        // The WebView is expected to be the first child of the dialog's content view. Any other
        // layout makes this cast throw.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        dialog.dismiss();
        // Idling after dismiss delivers onViewDismiss before open returns, so Events already holds
        // "dismiss" when the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView loads nothing; the shadow only records the url that was requested.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static boolean logged(String tag, String text) {
        // This is a substring match over every log line recorded under the tag so far in this
        // test.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void eachScreenOpensItsPageAndTellsTheGame() {
        Events events = new Events();
        String faq = open(() -> api.sqSDKPresentFAQView(activity, events));
        assertTrue(faq, faq.startsWith(base + "web/faq?"));
        // "10001" is the game id the SDK sends, checked here as the page's gameId parameter.
        assertEquals("10001", Uri.parse(faq).getQueryParameter("gameId"));
        assertEquals(List.of("show", "dismiss"), events.list);

        assertTrue(open(() -> api.sqSDKPresentNoticeView(activity, null)).startsWith(base + "web/notice?"));
        assertTrue(open(() -> api.sqSDKPresentOnlineChatView(activity)).startsWith(base + "web/chat?"));
        assertTrue(open(() -> api.sqSDKOpenGameHelper(activity)).startsWith(base + "web/helper?"));
        assertTrue(open(() -> api.sqSDKPresentNaverSDKMainView(activity)).startsWith(base + "web/naver?"));
        String social = open(() -> api.sqSDKPresentFacebookSocialCenter(activity, "spring", "c7", "gift"));
        assertTrue(social, social.startsWith(base + "web/fbsocial?"));
        assertEquals("c7", Uri.parse(social).getQueryParameter("campaign_id"));

        // An external link is expected exactly as given, with no session parameters added.
        assertEquals("https://game.example/news?id=1",
                open(() -> api.sqSDKOpenLink(activity, "https://game.example/news?id=1", null)));
        // The last argument is appended to the link's existing query with '&', so ".../float?x=1"
        // with "a=2" becomes ".../float?x=1&a=2".
        assertEquals("https://game.example/float?x=1&a=2",
                open(() -> api.sqSDKOpenWebFloatView(activity, "https://game.example/float?x=1", "Float", "a=2")));
    }

    @Test
    public void pagesCarryTheSessionOnlyWhileLoggedIn() {
        TestSdk.loginAsGuest(activity);
        Uri page = Uri.parse(open(() -> api.sqSDKPresentNoticeView(activity, null)));
        assertEquals(AccountInfo.getInstance().getUid(), page.getQueryParameter("uid"));
        api.sqSDKLogout(activity, new TestSdk.Answer());
        // After logout the same screen carries only gameId; every session key checked below must
        // be absent.
        page = Uri.parse(open(() -> api.sqSDKPresentNoticeView(activity, null)));
        assertEquals("10001", page.getQueryParameter("gameId"));
        for (String key : new String[]{"uid", "token", "serverId", "roleId"}) {
            assertNull(key, page.getQueryParameter(key));
        }
    }

    @Test
    public void anEmptyLinkOpensNothingAndSaysWhy() {
        Events events = new Events();
        // An empty string and a null url are both refused. Neither opens a dialog or fires a show
        // callback, and a line is logged under WebViewUtil.
        assertNull(open(() -> api.sqSDKOpenLink(activity, "", events)));
        assertNull(open(() -> api.sqSDKOpenWebFloatView(activity, null, "t", "a=1")));
        assertTrue(events.list.isEmpty());
        assertTrue(logged("WebViewUtil", "empty url"));
    }

    @Test
    public void userCenterOpensWithTheLoginOnlyWhenLoggedIn() {
        // The test logs out first because an earlier test in the same run may have left a guest
        // session behind.
        api.sqSDKLogout(activity, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> params) {
            }
        });
        assertNull(open(() -> api.sqSDKPresentUserCenterView(activity, new Events())));
        assertTrue(logged("GlobalSDKApi", "not logged in"));

        TestSdk.loginAsGuest(activity);
        Events events = new Events();
        Uri page = Uri.parse(open(() -> api.sqSDKPresentUserCenterView(activity, events)));
        // Only the part before '?' is compared, so the order of query parameters does not matter.
        assertEquals(base + "web/user", page.toString().substring(0, page.toString().indexOf('?')));
        assertEquals(AccountInfo.getInstance().getUid(), page.getQueryParameter("uid"));
        assertEquals(AccountInfo.getInstance().getLoginToken(), page.getQueryParameter("token"));
        assertEquals(List.of("show", "dismiss"), events.list);
    }

    @Test
    public void languageAndVersionReachTheNextRequest() {
        // The count before the test is taken so that its own report can be read at index reports,
        // even if others were received earlier in the run.
        int reports = MiscPaths.hardwareReports().size();
        try {
            api.sqSDKSetGameVersion("1.4.2");
            // Code 15 sets the default Locale to ar-SA, and code 6 then sets it to Locale.KOREA.
            // The later call is the one the report must carry.
            api.sqSDKSetLocalLanguage(activity, 15);
            assertEquals(new Locale("ar", "SA"), Locale.getDefault());
            api.sqSDKSetLocalLanguage(activity, 6);
            assertEquals(Locale.KOREA, Locale.getDefault());
            HardwareReporter.getInstance().report(activity, ApiUrlProvider.getInstance().getUrl(11, "hardware/report"));
            assertTrue(TestSdk.await(() -> MiscPaths.hardwareReports().size() > reports));
            Map<String, String> sent = MiscPaths.hardwareReports().get(reports);
            // The language reaches the request as the tag "ko-KR", and the version as given to
            // sqSDKSetGameVersion.
            assertEquals("ko-KR", sent.get("language"));
            assertEquals("1.4.2", sent.get("gameVersion"));
        } finally {
            // The version and language are reset so that later tests in the same run do not send
            // them.
            GameConfig.getInstance().getSdkConfig().putStringData("gameVersion", null);
            api.sqSDKSetLocalLanguage(activity, 2);
        }
    }

    @Test
    public void localFaqIsTheAssetOfTheLanguageElseEnglish() {
        try {
            api.sqSDKSetLocalLanguage(activity, 6);
            // The local FAQ is the asset faq/demo/<tag>/index.html. Code 6 gives ko-KR, and for
            // code 9 the expected page is en-US.
            assertEquals("file:///android_asset/faq/demo/ko-KR/index.html",
                    open(() -> api.sqSDKPresentLocalFAQView(activity, null)));
            api.sqSDKSetLocalLanguage(activity, 9);
            assertEquals("file:///android_asset/faq/demo/en-US/index.html",
                    open(() -> api.sqSDKPresentLocalFAQView(activity, null)));
        } finally {
            api.sqSDKSetLocalLanguage(activity, 2);
        }
    }

    @Test
    public void languageCodesMapThroughTheAdapterToTheirTags() {
        try {
            // This adapter subtracts 100 before the SDK maps the code to a tag. So 115 gives 15
            // and "ar-SA", 103 gives 3 and "zh-TW", and 199 gives 99, which ends at "en-US".
            ServiceRouter.getInstance().register(ResourceAdapterProvider.LANGUAGE_PATH, (LanguageAdapter) code -> code - 100);
            api.sqSDKSetLocalLanguage(activity, 115);
            assertEquals(15, AccountInfo.getInstance().getLanguageCode());
            assertEquals("ar-SA", AccountInfo.getInstance().getLanguage());
            api.sqSDKSetLocalLanguage(activity, 103);
            assertEquals("zh-TW", AccountInfo.getInstance().getLanguage());
            api.sqSDKSetLocalLanguage(activity, 199);
            assertEquals("en-US", AccountInfo.getInstance().getLanguage());
        } finally {
            // The default adapter is registered again so the other tests use the SDK's own code
            // mapping.
            ServiceRouter.getInstance().register(ResourceAdapterProvider.LANGUAGE_PATH, new DefaultLanguageAdapter());
            api.sqSDKSetLocalLanguage(activity, 2);
        }
    }
}
