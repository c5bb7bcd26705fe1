/*
 * Shared fixture for the Robolectric tests. server() starts one StubServer for the whole run and
 * writes its url into the SDK config. start() builds a fresh activity and calls sqSDKInit only
 * while initResult is still null. It then waits on the main looper until INIT has answered and a
 * sentinel task has passed through the TaskQueue. loginAsGuest and Answer wrap the game's callback
 * so a test can block on one reply, and await is the polling loop they all use.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrato.riversdk.core.ManagerHolder;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.task.TaskQueue;
import com.lanrato.sdk.AtlasPluginDemoActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import riversdk.stub.server.StubServer;

/**
 * The tests' common start. Robolectric keeps static state across the test classes of one run, as the SDK keeps it
 * for the life of a process, so the server stand-in starts once and the SDK is initialised once; each test builds
 * its own activity.
 */
public final class TestSdk {

    private static StubServer server;
    /** The map the game's INIT callback received at the start. */
    static volatile Map<String, String> initResult;

    private TestSdk() {
    }

    /** The server stand-in, started once; the SDK's server setting points at it. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        // The url is rewritten on every call, not only when the server starts, so the setting
        // names the running server even if it was changed in between.
        GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.ServerUrl", server.url());
        return server;
    }

    /** Builds the host activity, starts the SDK through RiverSDKApi once and waits until its start tasks have run. */
    public static AtlasPluginDemoActivity start() throws IOException {
        server();
        AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        // initResult also serves as the "already initialised" flag. It is set only when INIT
        // answers 1, so after any other status it stays null and the next start calls sqSDKInit
        // again.
        if (initResult == null) {
            RiverSDKApi.getInstance("global").sqSDKInit(activity, new SDKCallback() {
                @Override
                public void onResult(int status, Map<String, String> params) {
                    initResult = status == 1 ? params : null;
                }
            });
        }
        await(() -> initResult != null);
        // The queue runs its tasks in order: when this one runs, the start's last task (OtherInitTask) has finished.
        final boolean[] started = new boolean[1];
        TaskQueue queue = ManagerHolder.getInstance().getTaskQueue();
        queue.addTask(new Task("TestSdkStarted") {
            @Override
            public void execute() {
                started[0] = true;
            }
        });
        queue.start();
        await(() -> started[0]);
        return activity;
    }

    /** A guest login through RiverSDKApi that must answer 1. */
    public static void loginAsGuest(Activity activity) {
        Answer login = new Answer();
        RiverSDKApi.getInstance("global").sqSDKGuestLogin(activity, login);
        // Answer.await throws AssertionError when no reply comes, so status is non-null here and
        // the cast only unboxes it.
        assertEquals("guest login", 1, (int) login.await().status);
    }

    /** One answer to the game: its status and map. */
    public static class Answer extends SDKCallback {
        /**
         * These fields are volatile because onResult writes them while await's lambda reads status
         * on the test thread.
         */
        public volatile Integer status;
        public volatile Map<String, String> params;

        @Override
        public void onResult(int status, Map<String, String> params) {
            // params is written before status. Once await sees a non-null status, the volatile
            // write order means params is already visible too.
            this.params = params;
            this.status = status;
        }

        public Answer await() {
            if (!TestSdk.await(() -> status != null)) {
                throw new AssertionError("no answer");
            }
            return this;
        }
    }

    /** Runs the main thread's queue (and its clock) until the condition holds; false after 10 s. */
    public static boolean await(BooleanSupplier done) {
        // Each of the 100 rounds advances the looper clock by 100 ms and sleeps 100 ms of real
        // time, so a condition that never holds gives up after about 10 s on both clocks.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            // idleFor runs the messages that are due, including delayed ones, while the paused
            // main looper's clock moves forward. The real sleep gives worker threads time to post
            // their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see that the thread was
                // interrupted.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // The condition is checked once more after the last round, so work finished during the
        // final sleep still counts.
        return done.getAsBoolean();
    }
}
