/*
 * Holds the popup page link from the server's popup config and shows the page either at once or
 * when a trigger fires. show stores the link from every non-null config, then shows it only when
 * triggerMode is 0 or missing. showTca reuses the stored link and adds the trigger's id and event
 * as query parameters. Both end in showOnMainThread, which calls the subclass's showPopup with the
 * Activity if it is still valid, else with the application context. showPopupView is a shared
 * helper that puts content into a full-screen translucent dialog.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import org.json.JSONObject;

/**
 * Shows the SDK's web popups. The server's sdkPopup config names the page (popupLink): with
 * triggerMode 0 the page is shown when the config arrives, with 1 only when a trigger runs it, with
 * the trigger's id and event added to the link. Subclasses build the web content; popups are shown
 * on the main thread.
 */
public abstract class BasePopupManager {
    private static final String TAG = "BasePopupManager";

    private static final String KEY_POPUP_LINK = "popupLink";
    private static final String KEY_TRIGGER_MODE = "triggerMode";

    /**
     * Set by show and read by showTca; it is null until the first non-null config arrives.
     */
    private String popupLink;

    public abstract void showPopup(Activity activity, PopupConfig config);

    /**
     * Without an Activity.
     */
    public abstract void showPopup(Context context, PopupConfig config);

    /**
     * Params the popup adds to the stage request; a new bundle each call, as callers add to it.
     */
    public Bundle getPopupParams() {
        return new Bundle();
    }

    /**
     * Keeps the config's page; shows it at once when the config is not trigger-bound. A null
     * config changes nothing.
     */
    public void show(Activity activity, JSONObject config) {
        if (config == null) {
            return;
        }
        // optString gives an empty string when the key is missing, which turns later showTca calls
        // into no-ops.
        popupLink = config.optString(KEY_POPUP_LINK);
        LogHelper.d(TAG, "show popupLink=" + popupLink + " triggerMode=" + config.optInt(KEY_TRIGGER_MODE));
        // optInt yields 0 for a missing triggerMode, so such a config is shown at once.
        if (config.optInt(KEY_TRIGGER_MODE) != 0 || StringUtils.isEmpty(popupLink)) {
            return;
        }
        showOnMainThread(activity, new PopupConfig(popupLink));
    }

    /**
     * Shows the page for the trigger that ran.
     */
    public void showTca(Activity activity, String tcaActionId, String eventName, String eventValue) {
        if (StringUtils.isEmpty(popupLink)) {
            LogHelper.w(TAG, "showTca no popup link, tcaActionId=" + tcaActionId);
            return;
        }
        String link = Uri.parse(popupLink).buildUpon()
                .appendQueryParameter("tcaActionId", tcaActionId == null ? "" : tcaActionId)
                .appendQueryParameter("eventName", eventName == null ? "" : eventName)
                .appendQueryParameter("eventValue", eventValue == null ? "" : eventValue)
                .build().toString();
        LogHelper.d(TAG, "showTca " + link);
        showOnMainThread(activity, new PopupConfig(link));
    }

    private void showOnMainThread(final Activity activity, final PopupConfig config) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The Activity is checked when the task runs, not when it was posted, because it
                // may have finished in between.
                if (AppUtils.isActivityValid(activity)) {
                    showPopup(activity, config);
                } else {
                    showPopup(RiverSDKApplicationProxy.getContext(), config);
                }
            }
        });
    }

    /**
     * Shows the popup's content view in a dialog over the activity; call on the main thread.
     */
    public static void showPopupView(Activity activity, View content, String link) {
        if (content == null || !AppUtils.isActivityValid(activity)) {
            LogHelper.w(TAG, "showPopupView no content or activity, link=" + link);
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(content);
        dialog.show();
    }
}
