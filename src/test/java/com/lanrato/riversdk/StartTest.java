package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.sdk.AtlasPluginDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import riversdk.stub.server.StubServer;

/** J01: the start reaches the game's INIT callback with the five values. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initAnswersTheGameWithTheSettings() throws Exception {
        StubServer server = StubServer.start();
        GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.ServerUrl", server.url());
        AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<Map<String, String>> result = new AtomicReference<>();

        RiverSDKApi.getInstance("global").sqSDKInit(activity, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> params) {
                assertEquals(1, status);
                result.set(params);
                answered.countDown();
            }
        });
        for (int i = 0; i < 100 && !answered.await(100, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        Map<String, String> params = result.get();
        assertNotNull("INIT callback not reached", params);
        assertEquals(activity.getPackageName(), params.get("packageName"));
        assertEquals(ResourceUtils.getString(activity, "PRODUCTID"), params.get("gid"));
        assertEquals("global", params.get("ptCode"));
        assertEquals(GameConfig.getInstance().getDeviceId(), params.get("device"));
        assertEquals(ResourceUtils.getString(activity, "GAMECODE"), params.get("pid"));
        server.stop();
    }
}
