/*
 * Checks what the game's INIT callback receives (TestSdk.initResult) against the app's package
 * name, the PRODUCTID and GAMECODE resources, "global" and the device id from the first hardware
 * report. A second sqSDKInit must answer with the same map. Facebook sign-in and share must finish
 * only when onActivityResult arrives with the request codes the test passes.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.sdk.AtlasPluginDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import riversdk.stub.server.MiscPaths;
import thirdparty.facebook.sdk.wrapper.core.FacebookSdk;

/** J01: the start reaches the game's INIT callback with the five values, again on a second init; activity results. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initAnswersTheGameWithTheSettings() throws Exception {
        AtlasPluginDemoActivity activity = TestSdk.start();

        Map<String, String> params = TestSdk.initResult;
        assertNotNull("INIT callback not reached", params);
        assertEquals(activity.getPackageName(), params.get("packageName"));
        // gid comes from the PRODUCTID resource and pid from GAMECODE.
        assertEquals(ResourceUtils.getString(activity, "PRODUCTID"), params.get("gid"));
        assertEquals(ResourceUtils.getString(activity, "GAMECODE"), params.get("pid"));
        assertEquals("global", params.get("ptCode"));
        // Awaited because the report is sent asynchronously; its device value must equal the one
        // given to the game.
        assertTrue(TestSdk.await(() -> !MiscPaths.hardwareReports().isEmpty())); // the start's first request
        assertEquals(MiscPaths.hardwareReports().get(0).get("device"), params.get("device"));
    }

    @Test
    public void aSecondInitAnswersWithTheStartsValues() throws Exception {
        AtlasPluginDemoActivity activity = TestSdk.start();
        // the install keeps its device id from start to start; Robolectric clears it between tests
        activity.getSharedPreferences("RIVERSDK_DEVICE_SP_STORAGE", Context.MODE_PRIVATE).edit()
                .putString("PREF_DEVICE_ID", TestSdk.initResult.get("device")).commit();
        TestSdk.Answer again = new TestSdk.Answer();
        RiverSDKApi.getInstance("global").sqSDKInit(activity, again);
        assertEquals(1, (int) again.await().status);
        // The whole map must match, so the stored device id keeps "device" the same as at start.
        assertEquals(TestSdk.initResult, again.params);
    }

    @Test
    public void activityResultsFinishAFacebookSignInAndShare() throws Exception {
        AtlasPluginDemoActivity activity = TestSdk.start();
        RiverSDKApi api = RiverSDKApi.getInstance("global");
        // Makes the wrapper hold the next sign-in until an activity result arrives.
        FacebookSdk.awaitNextActivityResult();
        TestSdk.Answer login = new TestSdk.Answer();
        api.sqSDKFacebookLogin(activity, login);
        // Runs everything posted to the main looper, so a null status proves the sign-in is really
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the sign-in waits for its screen", login.status);
        // The result goes through RiverSDKApi with a null data intent; the answer arrives only
        // after this.
        api.onActivityResult(activity, 64206, Activity.RESULT_OK, null);
        assertEquals(1, (int) login.await().status);

        FacebookSdk.awaitNextActivityResult();
        TestSdk.Answer share = new TestSdk.Answer();
        api.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "My game", null, "https://game.example/", "Come!", "#game", share);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the share waits for its dialog", share.status);
        // The share waits for its own request code in the same way as the sign-in.
        api.onActivityResult(activity, 64207, Activity.RESULT_OK, null);
        assertEquals(1, (int) share.await().status);
    }
}
