/*
 * Plays Unity's side against the SDK for manual runs. It points the SDK at a fresh stub server,
 * builds the host activity and calls SqUtil.Init. It then replays each line of the calls file by
 * reflection on SqUtil, or as a new intent. settle() is run after each step so that background
 * work and replies reach the main thread before the next line. Output goes to stdout as CALL and
 * RETURN lines, SDK logs and a final count of messages sent to Unity.
 */
package com.lanrato.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.eyugame.mysdk.AndroidToUnity;
import com.lanrato.riversdk.core.model.GameConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import riversdk.stub.server.StubServer;

/**
 * The example (not part of the test suite): plays Unity's part. It starts the server stand-in, builds the host
 * activity (launched with the link -Dlink, if given), calls SqUtil.Init and then each SqUtil call listed in the file
 * named by -Dcalls (one a line: the method's name and its argument as Unity passes it; "intent LINK|- [key=value ...]"
 * hands the activity a new intent), and prints every message Unity receives and the SDK's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // Sending Robolectric's log to stdout interleaves the SDK's log lines with the CALL and
        // RETURN lines.
        ShadowLog.stream = System.out;
        StubServer server = StubServer.start();
        // The server url is set before the activity and Init run, so the SDK's first requests
        // already go to the stub.
        GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.ServerUrl", server.url());
        String file = System.getProperty("calls", "");
        List<String> calls = file.isEmpty() ? Collections.emptyList()
                : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);

        String link = System.getProperty("link", "");
        // With no -Dlink, a null intent lets Robolectric build the activity with its default
        // launch intent.
        ActivityController<AtlasPluginDemoActivity> controller = Robolectric.buildActivity(AtlasPluginDemoActivity.class,
                link.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AtlasPluginDemoActivity activity = controller.setup().get();
        SqUtil.Init(activity);
        settle();
        for (String line : calls) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            // The line splits at its first space. "Name a b" gives the name "Name" and the single
            // argument "a b", and a line without a space calls the method with no arguments.
            String name = space < 0 ? line : line.substring(0, space);
            String arg = space < 0 ? null : line.substring(space + 1).trim();
            System.out.println("CALL " + line);
            if (name.equals("intent")) {
                controller.newIntent(intent(arg == null ? "-" : arg));
                settle();
                continue;
            }
            // Only static SqUtil methods with no parameters or one String are reachable, hence
            // invoke(null). A name with neither overload makes getMethod throw
            // NoSuchMethodException.
            Method method = arg == null ? SqUtil.class.getMethod(name) : SqUtil.class.getMethod(name, String.class);
            Object answer = arg == null ? method.invoke(null) : method.invoke(null, arg);
            if (answer != null) {
                System.out.println("RETURN " + answer);
            }
            settle();
        }
        System.out.println("UNITY RECEIVED " + AndroidToUnity.messages().size() + " message(s)");
        server.stop();
    }

    /** "intent LINK|- [key=value ...]": a new intent for the host activity (a link, a tapped notification's extras). */
    private static Intent intent(String arg) {
        String[] parts = arg.split(" ");
        // A first part of "-" gives an intent with no action or data, for passing extras alone.
        Intent intent = parts[0].equals("-") ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            // Each extra splits at its first '=', so "k=a=b" gives the key "k" and the value
            // "a=b". Every part after the first must contain '='.
            intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return intent;
    }

    /** Runs the main thread's queue until the SDK's background work and replies have gone quiet. */
    private static void settle() throws InterruptedException {
        int quiet = 0;
        // Work stops after 20 idle rounds in a row, or after 200 rounds. That is at least about 2
        // s and at most about 20 s of real time.
        for (int i = 0; i < 200 && quiet < 20; i++) {
            // Idleness is read before the clock advances, so a round that found pending messages
            // resets the quiet count.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(100);
        }
    }
}
