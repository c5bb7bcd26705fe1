package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONObject;

/**
 * In-app rating: keeps the server's appScore config and shows the rating prompt when a trigger
 * runs it.
 */
public class GameReviewManager {
    private static final String TAG = "GameReviewManager";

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
        reviewConfig = config;
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        reviewDialogListener = listener;
    }

    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        throw new UnsupportedOperationException("[tca] Server and role report, game events and TCA, game buttons, popups, rating, float view (J12-J14)");
    }
}
