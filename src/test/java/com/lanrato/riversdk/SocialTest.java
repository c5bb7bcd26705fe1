/*
 * Tests sharing, Facebook invites and friends, and event reports through RiverSDKApi under
 * Robolectric. The Facebook wrapper's and FirebaseAnalytics' static loggedEvents lists record
 * reports, and Robolectric's package manager is taught which apps handle ACTION_SEND. Shares
 * answer the game with status 1 or 0 and a message, and an app share also starts the app's
 * activity and records a "share" event with RiverDataMonitor.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.TestSdk.Answer;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.share.SocialType;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdk;

/** J17 share, Facebook invite and friends; J18 event reports. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Passing this image or null decides which way a Facebook share goes.
     */
    private static final Uri IMAGE = Uri.parse("content://game/shot.png");

    /**
     * Shares with the fixed title "My game", description "Come!" and tag "#game"; message is the
     * link or text, and the call blocks until the game is answered.
     */
    private static Answer share(Activity activity, SocialType type, String message, Uri image) {
        Answer answer = new Answer();
        RiverSDKApi.getInstance("global").sqSDKShareToSocialAPP(activity, type, "My game", image, message, "Come!", "#game", answer);
        return answer.await();
    }

    /**
     * Without this, nothing resolves the share intent and the share fails with "<package> is not
     * installed". The MIME type must match what the share sends.
     */
    private static void installApp(Activity activity, String pkg, String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setPackage(pkg).setType(type), info);
    }

    @Test
    public void facebookSharesALinkOrAPhotoByTheImage() throws Exception {
        Activity activity = TestSdk.start();
        // A link share with no image answers status 1 with a postId.
        Answer link = share(activity, SocialType.FACEBOOK_TYPE, "https://game.example/", null);
        assertEquals(1, (int) link.status);
        assertNotNull(link.params.get("postId"));
        // a photo goes the open-graph way, which needs no link; the link way fails without one
        assertEquals(1, (int) share(activity, SocialType.FACEBOOK_TYPE, null, IMAGE).status);
        Answer noLink = share(activity, SocialType.FACEBOOK_TYPE, null, null);
        assertEquals(0, (int) noLink.status);
        assertEquals("no link to share", noLink.params.get("msg"));
    }

    @Test
    public void appSharesStartTheAppOrFailWithoutOne() throws Exception {
        Activity activity = TestSdk.start();
        // No app is registered yet, so this fails with a message naming the package.
        Answer none = share(activity, SocialType.TWITTER_TYPE, "Play with me", null);
        assertEquals(0, (int) none.status);
        assertEquals("com.twitter.android is not installed", none.params.get("msg"));

        installApp(activity, "com.twitter.android", "image/*");
        assertEquals(1, (int) share(activity, SocialType.TWITTER_TYPE, "Play with me", IMAGE).status);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", started.getPackage());
        assertEquals(IMAGE, started.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text joins title, message, description and tag with newlines, in that order.
        assertEquals("My game\nPlay with me\nCome!\n#game", started.getStringExtra(Intent.EXTRA_TEXT));
        // Keeps the last "share" event; had none been recorded, tracked would stay null and the
        // status check would throw.
        RiverDataMonitor.TrackedEvent tracked = null;
        for (RiverDataMonitor.TrackedEvent event : RiverDataMonitor.getInstance().getEvents()) {
            tracked = "share".equals(event.getName()) ? event : tracked;
        }
        assertEquals("1", tracked.getFields().get("status"));

        // Messenger has no share listener: the game is answered all the same (the short share form)
        installApp(activity, "com.facebook.orca", "text/plain");
        Answer messenger = new Answer();
        // The shorter overload takes only title and message, so the text has two lines.
        RiverSDKApi.getInstance("global").sqSDKShareToSocialAPP(activity, SocialType.MESSENGER_TYPE, "My game", "Play with me", null, messenger);
        assertEquals(1, (int) messenger.await().status);
        assertEquals("My game\nPlay with me", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteGoesToThePickedFriendsAndACancelReachesTheGame() throws Exception {
        Activity activity = TestSdk.start();
        Answer sent = new Answer();
        RiverSDKApi.getInstance("global").sqSDKInviteFBFriends(activity, "Join", "Play with me", sent);
        assertEquals(1, (int) sent.await().status);
        assertEquals("AVinviteToken0001,AVinviteToken0002,AVinviteToken0003", sent.params.get("to"));

        FacebookSdk.cancelNextDialog();
        Answer cancelled = new Answer();
        RiverSDKApi.getInstance("global").sqSDKInviteFBFriends(activity, "Join", "Play with me", cancelled);
        assertEquals(-1, (int) cancelled.await().status);
    }

    @Test
    public void inGameFriendsReachTheGameAsOneJsonArray() throws Exception {
        Activity activity = TestSdk.start();
        Answer answer = new Answer();
        RiverSDKApi.getInstance("global").sqSDKFBInGameFriendInfo(activity, answer);
        assertEquals(1, (int) answer.await().status);
        JSONArray friends = new JSONArray(answer.params.get("friends"));
        assertEquals(2, friends.length());
        assertEquals("Bob Player", friends.getJSONObject(1).getString("name"));
    }

    @Test
    public void eventReportsReachTheirAnalyticsServices() throws Exception {
        Activity activity = TestSdk.start();
        RiverSDKApi.getInstance("global").sqSDKReportFacebookEvent(activity, "fb_mobile_purchase", 4.99, "USD");
        Bundle fb = FacebookSdk.loggedEvents.get(FacebookSdk.loggedEvents.size() - 1);
        assertEquals("fb_mobile_purchase", fb.getString("name"));
        assertEquals(4.99, fb.getDouble("amount"), 0);
        assertEquals("USD", fb.getString("currency"));

        RiverSDKApi.getInstance("global").sqSDKReportGoogleEvent(activity, "level_up", "12");
        Bundle google = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals("level_up", google.getString("name"));
        assertEquals("12", google.getString("value"));
    }
}
