/*
 * Holds one process-wide rating setup: the stored server config and the session opener, both read
 * later by tcaShowReviewDialog to build the prompt. The listener only decides whether the feedback
 * button appears. The dialog is built on the main thread, after a check that the activity is still
 * alive.
 */
package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import org.json.JSONObject;

/**
 * In-app rating: keeps the server's appScore config and shows the rating prompt when a trigger
 * runs it.
 */
public class GameReviewManager {
    private static final String TAG = "GameReviewManager";

    /**
     * This is null until setSDKReviewConfig runs, and setting null again turns the prompt off.
     */
    private JSONObject reviewConfig;
    private ReviewDialogListener reviewDialogListener;

    /**
     * Opens a page of the prompt (such as feedback) with the user's session.
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity currentActivity, String url);
    }

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        // The holder class is loaded on the first call, so the JVM's class initialization makes
        // the instance lazily and only once.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final GameReviewManager INSTANCE = new GameReviewManager();
    }

    /**
     * Params the rating adds to the stage request; a new bundle each call, as callers add to it.
     */
    public Bundle getSDKReviewConfigParams() {
        return new Bundle();
    }

    public void setSDKReviewConfig(Context context, JSONObject config) {
        LogHelper.d(TAG, "setSDKReviewConfig config=" + config);
        // Replaces any earlier config; the whole JSON is kept and read only when the prompt is
        // shown.
        reviewConfig = config;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        reviewDialogListener = listener;
    }

    /**
     * Shows the rating prompt once a config is held: rate opens the app's store page, feedback
     * (when the config has a feedbackUrl) opens it with the session through the listener.
     */
    public void tcaShowReviewDialog(final Activity activity, String eventName, String eventValue) {
        LogHelper.d(TAG, "tcaShowReviewDialog event=" + eventName + " value=" + eventValue);
        if (reviewConfig == null) {
            // Without a config the event is only logged, and eventName and eventValue never change
            // what the prompt shows.
            return;
        }
        // optString gives an empty string for a missing key, which the isNotEmpty check below
        // treats as no feedback page.
        final String feedbackUrl = reviewConfig.optString("feedbackUrl");
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The post may run after the activity has finished, and showing a dialog on a dead
                // activity would fail, so the method returns instead.
                if (!AppUtils.isActivityAlive(activity)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(ResourceUtils.getString(activity, "tca_review_title"))
                        .setMessage(ResourceUtils.getString(activity, "tca_review_message"))
                        .setNegativeButton(ResourceUtils.getString(activity, "tca_review_later"), null)
                        .setPositiveButton(ResourceUtils.getString(activity, "tca_review_rate"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebViewUtil.openUrl(activity, "market://details?id=" + activity.getPackageName());
                            }
                        });
                // The feedback button is added only when the config has a feedbackUrl and a
                // listener is set at the time the dialog is built.
                if (StringUtils.isNotEmpty(feedbackUrl) && reviewDialogListener != null) {
                    builder.setNeutralButton(ResourceUtils.getString(activity, "tca_review_feedback"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The field is read again at click time, so the listener in effect
                            // then gets the call.
                            reviewDialogListener.openBrowserWithSession(activity, feedbackUrl);
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
