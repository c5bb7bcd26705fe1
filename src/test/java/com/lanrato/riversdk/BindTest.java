/*
 * Robolectric tests of binding and unbinding third-party accounts through RiverSDKApi against a
 * stub server. Before each test the SDK starts, the stub login paths are reset and a guest logs
 * in. The bind and unbind helpers wait for the Answer to be filled and fail if it never is. The
 * stub's request log is counted to prove when nothing was sent, and the bind-screen test drives
 * the dialog's own buttons.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.TestSdk.Answer;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.model.GlobalUserInfo;
import com.lanrato.sdk.AtlasPluginDemoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import riversdk.stub.server.LoginPaths;
import riversdk.stub.server.StubServer;

/** J07: bind and unbind third-party accounts for a logged-in guest, and the bind screen. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

    private AtlasPluginDemoActivity activity;
    private RiverSDKApi api;

    @Before
    public void loginAsGuest() throws Exception {
        activity = TestSdk.start();
        api = RiverSDKApi.getInstance("global");
        LoginPaths.reset();
        TestSdk.loginAsGuest(activity);
    }

    /**
     * Waits until the Answer has a status, so a missing reply fails with the platform's name in
     * the message.
     */
    private Answer bind(UserType type) {
        Answer answer = new Answer();
        api.sqSDKBindPlatform(activity, type, answer);
        assertTrue("no answer to bind " + type, TestSdk.await(() -> answer.status != null));
        return answer;
    }

    /** Unbinds through the confirm dialog, pressing its confirm (or cancel) button. */
    private Answer unbind(UserType type, boolean confirm) {
        Answer answer = new Answer();
        api.sqSDKUnbindPlatform(activity, type, answer);
        // The unbind first asks through an AlertDialog, so the helper waits for that dialog to be
        // the latest one before pressing a button.
        TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue("no answer to unbind " + type, TestSdk.await(() -> answer.status != null));
        return answer;
    }

    @Test
    public void bindAndUnbindLoggedOutAreRefusedWithoutRequest() throws Exception {
        // A first bind while logged in leaves Google bound, so the later refusals can only come
        // from the logged-out state, not from a missing bind.
        bind(UserType.GOOGLE_TYPE);
        AccountInfo.getInstance().setLoggedIn(false);
        // The request count taken here must be unchanged at the end, showing that neither refused
        // call reached the server.
        int before = TestSdk.server().requests().size();

        Answer answer = bind(UserType.GOOGLE_TYPE);
        // The unbind is not awaited and its status is checked right after, so the refusal must be
        // delivered during the call itself.
        Answer unbind = new Answer();
        api.sqSDKUnbindPlatform(activity, UserType.GOOGLE_TYPE, unbind); // the ended session's bind stays

        assertEquals(0, (int) answer.status);
        assertEquals("GOOGLE_TYPE", answer.params.get("userType"));
        assertEquals(ResourceUtils.getString(activity, "g1_sdk_bind_need_login"), answer.params.get("msg"));
        assertEquals(0, (int) unbind.status);
        assertEquals(before, TestSdk.server().requests().size());
    }

    /**
     * Each platform's bind is signed in its own field order, which the server checks; every answer
     * carries all the states, which are saved. An unbind asks first: a cancel sends nothing.
     */
    @Test
    public void everyPlatformBindsAndUnbindsAtItsOwnPath() throws Exception {
        // Each row holds the UserType name, the answer key of its bind state and the stub path
        // prefix for unbind; for example, HUAWEI_TYPE unbinds at hw_login/sdk_unbind.
        String[][] platforms = {{"FACEBOOK_TYPE", "IS_BIND_FB", "facebook"}, {"GOOGLE_TYPE", "IS_BIND_GP", "google"},
                {"TWITTER_TYPE", "IS_BIND_TW", "twitter"}, {"LINE_TYPE", "IS_BIND_LINE", "line"},
                {"NAVER_TYPE", "IS_BIND_NAVER", "naver"}, {"HUAWEI_TYPE", "IS_BIND_HW", "hw_login"},
                {"VK_TYPE", "IS_BIND_VK", "vk"}};
        Map<String, String> facebook = null;
        for (String[] p : platforms) {
            Answer answer = bind(UserType.valueOf(p[0]));
            assertEquals(p[0] + " " + answer.params.get("msg"), 1, (int) answer.status);
            assertEquals(p[0], answer.params.get("userType"));
            assertEquals("1", answer.params.get(p[1]));
            // Keeps the first answer, Facebook's, to check later what a single bind reply carries.
            facebook = facebook == null ? answer.params : facebook;
        }
        assertEquals("success", facebook.get("msg"));
        // Google was not yet bound at Facebook's bind, so its state reads 0 there; the reply
        // carries every platform's state, not only the one just bound.
        assertEquals("0", facebook.get("IS_BIND_GP"));
        assertFalse(facebook.get("FB_NAME").isEmpty());
        // The name in the reply must equal the one GlobalLoginDao stored, so the reply is saved as
        // well as passed on.
        assertEquals(facebook.get("FB_NAME"), GlobalLoginDao.getInstance().getFbName(activity));
        assertEquals("1", GlobalUserInfo.getInstance().getIsBindFb());
        assertEquals("1", GlobalLoginDao.getInstance().getFbBindState(activity));

        int requests = TestSdk.server().requests().size();
        // Cancelling the confirm dialog gives status -1, and the unchanged count shows no request
        // went out.
        assertEquals(-1, (int) unbind(UserType.GOOGLE_TYPE, false).status);
        assertEquals(requests, TestSdk.server().requests().size());
        for (String[] p : platforms) {
            int before = TestSdk.server().requests().size();
            Answer answer = unbind(UserType.valueOf(p[0]), true);
            assertEquals(p[0] + " " + answer.params.get("msg"), 1, (int) answer.status);
            assertEquals(p[0], answer.params.get("userType"));
            assertEquals("0", answer.params.get(p[1]));
            List<String> sent = TestSdk.server().requests();
            // Exactly one request per confirmed unbind, at the platform's own path, such as
            // vk/sdk_unbind for VK_TYPE.
            assertEquals(List.of(p[2] + "/sdk_unbind"), sent.subList(before, sent.size()));
        }
        assertEquals("0", GlobalLoginDao.getInstance().getGpBindState(activity));
    }

    @Test
    public void replyCodesReachTheGame() throws Exception {
        // With a secret key that differs from the game's, the stub rejects the signature, and the
        // game gets status 0 with the server's msg.
        LoginPaths.setSecretKey("not the game's key");
        try {
            Answer refused = bind(UserType.LINE_TYPE);
            assertEquals(0, (int) refused.status);
            assertEquals("sign error", refused.params.get("msg"));
            assertEquals("LINE_TYPE", refused.params.get("userType"));
        } finally {
            // Cleared in finally so a failed assertion cannot leave the wrong key in place for
            // later tests.
            LoginPaths.setSecretKey(null);
        }
        assertEquals("0", GlobalUserInfo.getInstance().getIsBindLine());

        // With the server url replaced by one the stub does not serve, the bind is expected to end
        // with status 10001 instead of a reply code.
        GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.ServerUrl", "http://127.0.0.1:1/");
        try {
            assertEquals(10001, (int) bind(UserType.LINE_TYPE).status);
        } finally {
            TestSdk.server();
        }
    }

    /** Twitter's "invalid or expired token" (ERROR_CODE 89) logs Twitter out and unbinds it. */
    @Test
    public void twitterErrorCode89Unbinds() throws Exception {
        bind(UserType.TWITTER_TYPE);
        StubServer server = TestSdk.server();
        // Although this handler answers with result 0, the game is told status 1 with IS_BIND_TW
        // at 0, and the log shows the follow-up unbind request.
        server.handle("twitter/sdk_bind", p -> new JSONObject("{result:0,msg:'expired',data:{ERROR_CODE:'89'}}"));
        try {
            Answer answer = bind(UserType.TWITTER_TYPE);
            assertEquals(1, (int) answer.status);
            assertEquals("0", answer.params.get("IS_BIND_TW"));
            assertTrue(server.requests().contains("twitter/sdk_unbind"));
        } finally {
            // Registering the stub paths again in finally puts the usual twitter handler back for
            // later tests.
            LoginPaths.register(server);
        }
    }

    @Test
    public void bindScreenBindsAndUnbindsAndTellsTheGame() {
        Answer game = new Answer();
        api.sqSDKSetAccountBindCallback(game);
        // Index 0 counts onViewShow and index 1 counts onViewDismiss; each must reach exactly 1.
        final int[] shown = new int[2];
        api.sqSDKPresentUserBindCenter(activity, new ShowViewCallback() {
            @Override
            public void onViewShow() {
                shown[0]++;
            }

            @Override
            public void onViewDismiss() {
                shown[1]++;
            }
        });
        assertTrue(TestSdk.await(() -> shown[0] == 1));
        Dialog screen = ShadowDialog.getLatestDialog();
        LinearLayout rows = screen.findViewById(ResourceUtils.getResourceId(activity, "ll_bind_list"));
        // Seven rows are expected, one per platform bound in the test above, and row 3 is taken to
        // be LINE.
        assertEquals(7, rows.getChildCount());
        int buttonId = ResourceUtils.getResourceId(activity, "btn_bind_action");
        int nameId = ResourceUtils.getResourceId(activity, "tv_bind_name");

        ((Button) rows.getChildAt(3).findViewById(buttonId)).performClick(); // LINE
        assertTrue(TestSdk.await(() -> game.status != null));
        assertEquals(1, (int) game.status);
        assertEquals("LINE_TYPE", game.params.get("userType"));
        // The name text fills in asynchronously, so the test waits for it before comparing it with
        // the stored LINE name.
        TestSdk.await(() -> !((TextView) rows.getChildAt(3).findViewById(nameId)).getText().toString().isEmpty());
        assertEquals(GlobalUserInfo.getInstance().getLineName(), ((TextView) rows.getChildAt(3).findViewById(nameId)).getText().toString());
        Button unbind = rows.getChildAt(3).findViewById(buttonId);
        // After a bind, the row's button text becomes the g1_sdk_unbind_confirm string, and
        // pressing it starts the unbind.
        assertEquals(ResourceUtils.getString(activity, "g1_sdk_unbind_confirm"), unbind.getText().toString());

        // Cleared so the next await sees the unbind's answer, not the earlier bind's.
        game.status = null;
        unbind.performClick();
        TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSdk.await(() -> game.status != null));
        assertEquals("0", game.params.get("IS_BIND_LINE"));

        screen.findViewById(ResourceUtils.getResourceId(activity, "btn_bind_close")).performClick();
        assertTrue(TestSdk.await(() -> shown[1] == 1));
        // Unset at the end so the game callback receives no answers from later tests.
        api.sqSDKSetAccountBindCallback(null);
    }
}
