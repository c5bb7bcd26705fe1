/*
 * Shows a one-button alert that cannot be cancelled, on behalf of any thread. It checks that the
 * activity is alive, then builds and shows the dialog on the UI thread. The button label comes
 * from btnText, or from a string resource when btnText is empty. Tapping the button closes the
 * alert and, when url is non-empty, hands the url to whatever activity handles ACTION_VIEW.
 * Nothing is kept between calls.
 */
package com.lanrato.riversdk.global.login.bind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * The popup a failed login may ask for (NEED_POPUP): the server's text and one button. The button
 * shows the server's text (or "OK") and opens the server's url in the browser when one is given.
 */
public class LoginPopupHelper {
    private static final String TAG = "LoginPopupHelper";

    /**
     * Private, so the class is used only through its static method.
     */
    private LoginPopupHelper() {
    }

    public static void showPopup(final Activity activity, final String content, final String btnText, final String url) {
        // When AppUtils reports the activity not alive, nothing is shown and the call only logs a
        // warning.
        if (!AppUtils.isActivityAlive(activity)) {
            LogHelper.w(TAG, "showPopup without a live activity");
            return;
        }
        // AlertDialog must be built and shown on the main thread; runOnUiThread runs the block at
        // once when already there and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = StringUtils.isNotEmpty(btnText) ? btnText
                        : ResourceUtils.getString(activity, "g1_sdk_login_popup_ok");
                new AlertDialog.Builder(activity)
                        .setMessage(content)
                        .setCancelable(false)
                        .setPositiveButton(text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With a null or empty url the tap only closes the alert, since
                                // AlertDialog dismisses itself after a positive click.
                                if (StringUtils.isNotEmpty(url)) {
                                    // startActivity throws ActivityNotFoundException when no
                                    // installed app handles the url; catching it turns that into a
                                    // log line instead of a crash.
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                        LogHelper.e(TAG, "open " + url + " failed: " + e);
                                    }
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
