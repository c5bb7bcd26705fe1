package thirdparty.facebook.sdk.wrapper.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the Facebook SDK wrapper module (the maker's wrapper around the official Facebook
 * Android SDK: login, share dialogs, game requests, Graph friend lists). No network, no dialogs.
 * <p>
 * Sign-in succeeds at once (unless a test's {@link #cancelNextLogin()} has the user cancel it, or
 * its {@link #awaitNextActivityResult()} holds the answer until the activity result comes back):
 * the user id, access token and business token are derived from the device (ANDROID_ID, else the
 * package name) and the app id given to {@link #init(String)}, so the same device signs in as the
 * same Facebook user. Shares, invites and gifts answer from what
 * they are given (a missing link, image or gift recipient list fails with -1; an invite without
 * tokens goes to every invitable friend, as if the user picked them all); the friend lists are a
 * small fixed list this class keeps. The user confirms every dialog unless a test's
 * {@link #cancelNextDialog()} has the next one cancelled. App events are recorded in {@link #loggedEvents}.
 */
public class FacebookSdk {

    /** Result of one call. */
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailed(int errorCode, String message);

        void onCancel();
    }

    private static volatile String applicationId = "";
    private static final AtomicLong requestCounter = new AtomicLong(1000);

    /** In-game friends: {id, name}. */
    private static final String[][] IN_GAME_FRIENDS = {
            {"100000000000101", "Alice Player"},
            {"100000000000102", "Bob Player"},
    };
    /** Invitable friends: {invite token, name}. */
    private static final String[][] INVITABLE_FRIENDS = {
            {"AVinviteToken0001", "Carol Friend"},
            {"AVinviteToken0002", "Dave Friend"},
            {"AVinviteToken0003", "Erin Friend"},
    };

    private static volatile boolean cancelNextDialog;
    /** Each logged app event: {"name", "amount", "currency"}. */
    public static final List<Bundle> loggedEvents = new CopyOnWriteArrayList<>();

    private static volatile boolean cancelNextLogin;

    private static volatile boolean awaitActivityResult;
    /** The answer held until the activity result of its screen comes back. */
    private static volatile Runnable pendingAnswer;

    private Context appContext;

    /** A test's call: the user cancels the next share, invite or gift dialog. */
    public static void cancelNextDialog() {
        cancelNextDialog = true;
    }

    /** A test's call: the user cancels the next sign-in. */
    public static void cancelNextLogin() {
        cancelNextLogin = true;
    }

    /**
     * A test's call: the next sign-in or share answers only when its screen's result reaches
     * {@link #onActivityResult}, as the real SDK's do.
     */
    public static void awaitNextActivityResult() {
        awaitActivityResult = true;
    }

    private static boolean held(Runnable answer) {
        if (!awaitActivityResult) {
            return false;
        }
        awaitActivityResult = false;
        pendingAnswer = answer;
        return true;
    }

    /** Sets the Facebook app id (setting FACEBOOK_APP_ID). */
    public static void init(String appId) {
        applicationId = appId == null ? "" : appId;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Answers a Bundle with "userId", "accessToken" and "businessToken".
     */
    public void login(Activity activity, boolean isGetUserInfo, int loginBehavior, Callback<Bundle> callback) {
        if (held(() -> login(activity, isGetUserInfo, loginBehavior, callback))) {
            return;
        }
        if (cancelNextLogin) {
            cancelNextLogin = false;
            callback.onCancel();
            return;
        }
        Context context = appContext != null ? appContext : activity.getApplicationContext();
        String seed = deviceKey(context) + "|" + applicationId;
        String hash = sha256(seed);
        String userId = "1000" + digits(hash, 11);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("accessToken", "EAA" + hash.substring(0, 40));
        bundle.putString("businessToken", "AbB" + sha256("business|" + seed).substring(0, 24));
        callback.onSuccess(bundle);
    }

    /** Logs an app event with the amount it counts and its currency. */
    public static void logEvent(Context context, String name, double amount, String currency) {
        Bundle event = new Bundle();
        event.putString("name", name);
        event.putDouble("amount", amount);
        event.putString("currency", currency);
        loggedEvents.add(event);
    }

    private static boolean userCancels(Callback<?> callback) {
        if (!cancelNextDialog) {
            return false;
        }
        cancelNextDialog = false;
        callback.onCancel();
        return true;
    }

    public void logout() {
        // The stand-in keeps no session: the next login signs the same user in again.
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Runnable answer = pendingAnswer;
        pendingAnswer = null;
        if (answer != null) {
            answer.run();
        }
    }

    /** Answers {"postId", "imageUri"}. */
    public void sharePhoto(Activity activity, Uri imageUri, Callback<Bundle> callback) {
        if (userCancels(callback)) {
            return;
        }
        if (imageUri == null) {
            callback.onFailed(-1, "no image to share");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("postId", nextId("post"));
        bundle.putString("imageUri", imageUri.toString());
        callback.onSuccess(bundle);
    }

    /** Answers the post id of a link share; content needs a "link". */
    public void shareLink(Activity activity, Bundle content, Callback<String> callback) {
        if (held(() -> shareLink(activity, content, callback))) {
            return;
        }
        if (userCancels(callback)) {
            return;
        }
        if (content == null || content.getString("link") == null || content.getString("link").isEmpty()) {
            callback.onFailed(-1, "no link to share");
            return;
        }
        callback.onSuccess(nextId("post"));
    }

    /** Answers the post id of an open-graph share; content must not be empty. */
    public void shareOpenGraph(Activity activity, Bundle content, Callback<String> callback) {
        if (userCancels(callback)) {
            return;
        }
        if (content == null || content.isEmpty()) {
            callback.onFailed(-1, "no open graph content to share");
            return;
        }
        callback.onSuccess(nextId("post"));
    }

    /** Each friend: {"id", "name"}. */
    public void getInGameFriends(Callback<Bundle[]> callback) {
        Bundle[] friends = new Bundle[IN_GAME_FRIENDS.length];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = new Bundle();
            friends[i].putString("id", IN_GAME_FRIENDS[i][0]);
            friends[i].putString("name", IN_GAME_FRIENDS[i][1]);
        }
        callback.onSuccess(friends);
    }

    /** Each friend: {"inviteToken", "name"}. */
    public void getInvitableFriends(Callback<Bundle[]> callback) {
        Bundle[] friends = new Bundle[INVITABLE_FRIENDS.length];
        for (int i = 0; i < friends.length; i++) {
            friends[i] = new Bundle();
            friends[i].putString("inviteToken", INVITABLE_FRIENDS[i][0]);
            friends[i].putString("name", INVITABLE_FRIENDS[i][1]);
        }
        callback.onSuccess(friends);
    }

    /** Answers {"requestId", "to"} (the tokens, comma-separated). */
    public void sendInvite(Activity activity, String message, String title, String[] inviteTokens, Callback<Bundle> callback) {
        if (userCancels(callback)) {
            return;
        }
        if (inviteTokens == null || inviteTokens.length == 0) {
            inviteTokens = new String[INVITABLE_FRIENDS.length];
            for (int i = 0; i < inviteTokens.length; i++) {
                inviteTokens[i] = INVITABLE_FRIENDS[i][0];
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("requestId", nextId("request"));
        bundle.putString("to", join(inviteTokens));
        callback.onSuccess(bundle);
    }

    /** Answers {"requestId", "to", "data"}. */
    public void sendGift(Activity activity, String message, String title, String data, String[] receiverIds, Callback<Bundle> callback) {
        if (userCancels(callback)) {
            return;
        }
        if (receiverIds == null || receiverIds.length == 0) {
            callback.onFailed(-1, "no friend to send the gift to");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("requestId", nextId("request"));
        bundle.putString("to", join(receiverIds));
        bundle.putString("data", data);
        callback.onSuccess(bundle);
    }

    private static String join(String[] values) {
        String text = Arrays.toString(values);
        return text.substring(1, text.length() - 1).replace(", ", ",");
    }

    private static String nextId(String kind) {
        return kind + "_" + requestCounter.incrementAndGet();
    }

    /** The device's key: ANDROID_ID, else the package name. */
    public static String deviceKey(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // no settings provider: the package name stands in
        }
        return androidId != null && !androidId.isEmpty() ? androidId : context.getPackageName();
    }

    public static String digits(String hex, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < count; i++) {
            sb.append(Character.digit(hex.charAt(i % hex.length()), 16) % 10);
        }
        return sb.toString();
    }

    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
