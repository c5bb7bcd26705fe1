package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.sdk.AtlasPluginDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J01: the start reaches the game's INIT callback with the five values. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initAnswersTheGameWithTheSettings() throws Exception {
        AtlasPluginDemoActivity activity = TestSdk.start();

        Map<String, String> params = TestSdk.initResult;
        assertNotNull("INIT callback not reached", params);
        assertEquals(activity.getPackageName(), params.get("packageName"));
        assertEquals(ResourceUtils.getString(activity, "PRODUCTID"), params.get("gid"));
        assertEquals(ResourceUtils.getString(activity, "GAMECODE"), params.get("pid"));
        assertEquals("global", params.get("ptCode"));
        assertEquals(TestSdk.initDeviceId, params.get("device"));
    }
}
