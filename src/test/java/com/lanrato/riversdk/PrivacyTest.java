/*
 * Robolectric tests of the consent steps GlobalSDKManager runs before and after login: the chained
 * privacy flow, the separate privacy and age checks, the refuse dialog and the two Korean dialogs.
 * The stored RULE_STYLE decides which privacy dialog appears: none for rule 0, a native
 * AlertDialog for rule 1 and a web page for rule 3. The language ko-KR adds the age step. Every
 * answer is appended to calls by the Recorder, and the helpers latest, click, decline and answer
 * idle the main looper so each dialog step is settled before the next assertion. Agreement and age
 * state persist in GlobalLoginDao across calls within a test.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.PrivacyCallback;
import com.lanrato.riversdk.core.PrivacyEvent.PromptInfo;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.global.callback.AgeCheckListener;
import com.lanrato.riversdk.global.callback.PrivacyListener;
import com.lanrato.riversdk.global.init.GlobalSDKManager;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.KoreaPrivacyLoginDialog;
import com.lanrato.riversdk.global.login.view.KoreaWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.view.AgeCheckDialog;
import com.lanrato.sdk.AtlasPluginDemoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;


/** J20: the consent chain, the old privacy and age checks, the refuse dialog and the Korean dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Static, so the wait for the start's stored rules happens once for the whole class rather
     * than once per test.
     */
    private static boolean settled;
    private final GlobalSDKManager manager = GlobalSDKManager.getInstance();
    private final GlobalLoginDao dao = GlobalLoginDao.getInstance();
    /**
     * Synchronized because bridge calls from the page run on another thread and record through the
     * Recorder.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Recorder rec = new Recorder();
    private AtlasPluginDemoActivity activity;
    private String language;

    /** Records every answer: the chain's, the old checks' and the pages'. */
    private class Recorder extends BaseCallback implements PrivacyCallback, PrivacyListener, AgeCheckListener {
        public void onAccepted() { calls.add("accepted"); }
        public void onRefused() { calls.add("refused"); }
        public void onAcceptPrivacy() { calls.add("accepted"); }
        public void onRefusePrivacy() { calls.add("refused"); }
        public void satifyRequiredAge() { calls.add("satisfied"); }
        public void underRequiredAge() { calls.add("under"); }
        public void onConfirm() { calls.add("confirm" + onMain()); }
        public void onCancel() { calls.add("cancel" + onMain()); }
    }

    @Before
    public void setUp() throws Exception {
        activity = TestSdk.start();
        if (!settled) { // TCA stage 1 stores its rules once, a little after the start: let it land first
            riversdk.stub.server.StubServer server = TestSdk.server();
            // Waits for the sdkInit request, then lets the second await poll eleven times, since
            // the counter passes 10 only on its eleventh check.
            TestSdk.await(() -> server.requests().contains("sdkInit"));
            int[] ticks = {0};
            TestSdk.await(() -> ++ticks[0] > 10);
            settled = true;
        }
        // The language is saved and set to en-US, so only tests that switch to ko-KR see the age
        // step; tearDown restores it.
        language = AccountInfo.getInstance().getLanguage();
        AccountInfo.getInstance().setLanguage("en-US");
    }

    @After
    public void tearDown() {
        AccountInfo.getInstance().setLanguage(language);
        // Clears the record of killed processes so a test that expects no kill is not misled by an
        // earlier exit.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void flowAsksAgeThenPrivacyAndAccepts() throws Exception {
        AccountInfo.getInstance().setLanguage("ko-KR");
        // Rule 1 with ko-KR: the flow asks the age first, then shows the native privacy dialog.
        rule(1);
        manager.startPrivacyFlow(activity, PromptInfo.POSITION_BEFORE, rec);
        assertTrue(latest() instanceof AgeCheckDialog);
        click("btn_confirm");
        assertTrue(latest() instanceof AlertDialog);
        // Nothing is answered while a dialog of the chain is still open.
        assertEquals("pending while a dialog is open", 0, calls.size());
        Dialog privacy = latest();
        answer(privacy);
        assertEquals(Arrays.asList("accepted"), calls);
        assertTrue(dao.getAgreementState(activity));
        // Passing the age step stores it, so the age dialog is no longer due.
        assertFalse(dao.isShowAgeClassificationDialog(activity));

        manager.startPrivacyFlow(activity, PromptInfo.POSITION_BEFORE, rec);
        // With both steps passed, a second flow answers at once and shows no dialog.
        assertEquals("both passed: no more asking", Arrays.asList("accepted", "accepted"), calls);
        assertSame(privacy, latest());
    }

    @Test
    public void flowRefusalsEndTheChain() throws Exception {
        AccountInfo.getInstance().setLanguage("ko-KR");
        rule(1);
        manager.startPrivacyFlow(activity, PromptInfo.POSITION_BEFORE, rec);
        Dialog age = latest();
        // Cancelling the age dialog refuses the whole chain, and the age dialog stays due.
        click("btn_cancel");
        assertEquals(Arrays.asList("refused"), calls);
        assertSame("under the age: the privacy node never asks", age, latest());
        assertTrue(dao.isShowAgeClassificationDialog(activity));

        // after login the age node does not ask; decline, go back, decline, refuse
        manager.startPrivacyFlow(activity, PromptInfo.POSITION_AFTER, rec);
        // After login the privacy dialog opens directly. Declining it opens the refuse dialog,
        // whose cancel returns to the privacy dialog, and declining again reopens the refuse
        // dialog.
        decline();
        click("btn_cancel");
        decline();
        assertEquals("only the refusal ends the chain", 1, calls.size());
        // Only confirming the refuse dialog ends the chain with "refused".
        click("btn_confirm");
        assertEquals(Arrays.asList("refused", "refused"), calls);
        assertFalse(dao.getAgreementState(activity));
        // Unlike checkPrivacy, the chain does not kill the process.
        assertFalse("the chain leaves exiting to the game", ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ruleNoneAcceptsWithoutAsking() throws Exception {
        // With rule 0 both entry points accept at once, even with no stored agreement, and no
        // dialog opens.
        rule(0);
        dao.setAgreementState(activity, false);
        Dialog before = latest();
        manager.checkPrivacy(activity, rec);
        manager.startPrivacyFlow(activity, PromptInfo.POSITION_BEFORE, rec);
        assertEquals(Arrays.asList("accepted", "accepted"), calls);
        assertSame(before, latest());
    }

    @Test
    public void backOnTheWebPageKeepsItUnderTheRefuseDialog() throws Exception {
        rule(3);
        // The first round uses checkPrivacy and the second the chain, both on the rule-3 web page.
        for (boolean chain : new boolean[]{false, true}) {
            dao.setAgreementState(activity, false);
            // Cleared so each round expects exactly one "accepted".
            calls.clear();
            if (chain) {
                manager.startPrivacyFlow(activity, PromptInfo.POSITION_BEFORE, rec);
            } else {
                manager.checkPrivacy(activity, rec);
            }
            Dialog page = latest();
            // Back on the page opens the refuse dialog above it.
            page.onBackPressed();
            assertTrue(latest() instanceof RefusePrivacyDialog);
            click("btn_cancel");
            // Cancel closes only the refuse dialog: the same page stays open and no second page is
            // made.
            assertTrue("chain " + chain + ": the same page, no second one", page.isShowing() && latest() instanceof RefusePrivacyDialog);
            answer(page);
            assertEquals(Arrays.asList("accepted"), calls);
            assertTrue(dao.getAgreementState(activity));
        }
        manager.checkPrivacy(activity, rec); // the stored agreement: not asked again
        assertEquals(Arrays.asList("accepted", "accepted"), calls);
    }

    @Test
    public void refusingTheOldPrivacyDialogExitsTheAppAndIsAskedAgain() throws Exception {
        rule(1);
        // Rule 1 through checkPrivacy: decline, cancel and decline again leave the answer pending.
        manager.checkPrivacy(activity, rec);
        decline();
        click("btn_cancel");
        decline();
        assertEquals(0, calls.size());
        click("btn_confirm");
        assertEquals(Arrays.asList("refused"), calls);
        assertFalse(dao.getAgreementState(activity));
        // Confirming the refusal here kills the process, unlike the chain.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        manager.checkPrivacy(activity, rec); // a refusal is asked again
        answer(latest());
        assertEquals(Arrays.asList("refused", "accepted"), calls);
        assertTrue(dao.getAgreementState(activity));
    }

    @Test
    public void ageCheckAsksKoreanPlayersUntilPassed() {
        Dialog before = latest();
        manager.checkRequiredAge(activity, rec);
        // Under en-US the check passes without a dialog and records "satisfied".
        assertSame("other languages are not asked", before, latest());

        AccountInfo.getInstance().setLanguage("ko-KR");
        manager.checkRequiredAge(activity, rec);
        // Under the age records "under" and is not stored, so the next call asks again.
        click("btn_cancel");
        assertTrue("under the age is not stored", dao.isShowAgeClassificationDialog(activity));
        manager.checkRequiredAge(activity, rec);
        click("btn_confirm");
        Dialog passed = latest();
        // Once passed, a call answers "satisfied" without a new dialog. The full list traces
        // en-US, under, passed, then the stored pass.
        manager.checkRequiredAge(activity, rec);
        assertEquals(Arrays.asList("satisfied", "under", "satisfied", "satisfied"), calls);
        assertSame("passed once: not asked again", passed, latest());
    }

    @Test
    public void fetchSdkInitInfoStoresTheServerRule() throws Exception {
        rule(3);
        // rule() stores the value straight away, as this read shows.
        assertEquals(3, dao.getShowPrivacyRule(activity));
        manager.fetchSdkInitInfo(activity); // the server stand-in answers RULE_STYLE 0
        // The server's init info replaces the stored rule with RULE_STYLE 0.
        assertTrue(TestSdk.await(() -> dao.getShowPrivacyRule(activity) == 0));
    }

    @Test
    public void koreanDialogsOpenAndAnswer() throws Exception {
        KoreaWebPrivacyDialog web = new KoreaWebPrivacyDialog(activity, rec);
        web.show();
        // The page's bridge is the object the dialog exposed to JavaScript under the name sdkCtrl.
        Object bridge = shadowOf(webView(web)).getJavascriptInterface("sdkCtrl");
        // exitApp answers cancel on the main thread but leaves the page open.
        callFromPage(bridge, "exitApp");
        assertTrue(web.isShowing());
        callFromPage(bridge, "viewProtocolFinish");
        // The first viewProtocolFinish confirms and closes the page; the second adds no answer, so
        // only two entries are recorded.
        callFromPage(bridge, "viewProtocolFinish");
        assertEquals(Arrays.asList("cancel on main", "confirm on main"), calls);
        assertFalse(web.isShowing());

        Object[] answer = new Object[1];
        // One guest button that maps to NORMAL_TYPE; the callback stores the code on success or
        // the message otherwise.
        KoreaPrivacyLoginDialog login = new KoreaPrivacyLoginDialog(activity, Arrays.asList(
                new KoreaPrivacyLoginDialog.ButtonInfo(UserType.NORMAL_TYPE, "g1_sdk_guest_login_icon", "g1_sdk_privacy_agree")),
                new LoginCallback<Map<String, String>>() {
                    public void onSuccess(int code, Map<String, String> data) { answer[0] = code; }
                    public void onFailure(int code, String msg) { answer[0] = msg; }
                    public void onError(int code, String msg) { answer[0] = msg; }
                });
        login.show();
        // Idles so the button list is laid out before its first child is read.
        idle();
        ViewGroup buttons = login.findViewById(ResourceUtils.getResourceId(activity, "rv_login_buttons"));
        buttons.getChildAt(0).performClick();
        // Tapping the button answers START_LOGIN_ACTIVITY and closes the dialog.
        assertEquals(KoreaPrivacyLoginDialog.START_LOGIN_ACTIVITY, answer[0]);
        assertFalse(login.isShowing());
    }

    private void rule(int r) throws Exception {
        // Stores the rule as the server's init info, for example rule(3) stores {"RULE_STYLE":3},
        // which getShowPrivacyRule then reads back.
        manager.setSdkInitInfo(activity, new JSONObject().put("RULE_STYLE", r));
    }

    private static Dialog latest() {
        // Runs posted work first so a dialog just requested is the latest one.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String onMain() {
        // Appended to confirm and cancel so the tests see which thread answered.
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
    }

    private void click(String id) {
        // Idles after the click so the dialog it opens or closes is settled.
        latest().findViewById(ResourceUtils.getResourceId(activity, id)).performClick();
        idle();
    }

    private void decline() {
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Agrees: the native dialog's positive button, or the web page's bridge call. */
    private void answer(Dialog d) throws Exception {
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            return;
        }
        // Only a page loaded from the privacy path is taken as the web dialog.
        assertTrue(shadowOf(webView(d)).getLastLoadedUrl().contains("web/privacy"));
        callFromPage(shadowOf(webView(d)).getJavascriptInterface("sdkCtrl"), "viewProtocolFinish");
    }

    private WebView webView(Dialog d) {
        // The WebView is taken as the first child of the fl_content_view container.
        return (WebView) ((ViewGroup) d.findViewById(ResourceUtils.getResourceId(activity, "fl_content_view"))).getChildAt(0);
    }

    /** Calls a bridge method as the page does: from another thread, and only if exposed to JS. */
    private void callFromPage(Object bridge, String name) throws Exception {
        // Needs a public method taking one String; otherwise getMethod throws.
        Method m = bridge.getClass().getMethod(name, String.class);
        assertTrue(name + " not exposed to the page", m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true); // the WebView calls public methods of any class
        // Runs the call on a new thread and joins it, so the bridge must hand its work to the main
        // looper, which the idle below then runs.
        Thread t = new Thread(() -> {
            try {
                m.invoke(bridge, "{}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        t.join();
        idle();
    }
}
