/*
 * Runs an update check in two steps and keeps nothing between calls, so every call checks again
 * and may show a new dialog. showUpdateDialog posts the game id, package name and installed
 * version to the given url through NetworkClient. Its callback reads the reply and, when an update
 * is needed, calls show. show builds the dialog on the main thread over whatever activity is
 * current at that moment. The dialog's title, message and button text come from the caller; only
 * the target link and the force flag come from the server.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;

import org.json.JSONObject;

/**
 * Update check: sends the app's version to the server and, when the reply says a newer version is
 * needed (data.needUpdate 1), shows the update dialog over the current activity. Its button opens
 * data.updateUrl, or the store page of the app. A forced update (data.forceUpdate 1) cannot be
 * closed.
 */
public class UpdateDialogHelper {
    private static final String TAG = "UpdateDialogHelper";

    /**
     * url is the address of the check request, not the update link; title, message and btnText go
     * to the dialog unchanged.
     */
    public static void showUpdateDialog(final Context context, String url, final String title, final String message, final String btnText) {
        Bundle params = new Bundle();
        params.putString("gameId", GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID"));
        params.putString("packageName", context.getPackageName());
        // If the package info cannot be read, the request still goes out, only without versionCode
        // and versionName.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists from API 28; older releases read the int versionCode
            // field, widened to long.
            long versionCode = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            params.putString("versionCode", String.valueOf(versionCode));
            params.putString("versionName", info.versionName);
        } catch (Exception e) {
            LogHelper.e(TAG, "read app version failed: " + e);
        }
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(params), new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                LogHelper.d(TAG, "update check result=" + jsonObject.optInt("result") + " data=" + data);
                // Any of these ends the check silently: a result other than 1, no data object, or
                // needUpdate other than 1. optInt reads a missing key as 0, so a reply without
                // needUpdate shows nothing.
                if (jsonObject.optInt("result") != 1 || data == null || data.optInt("needUpdate") != 1) {
                    return;
                }
                String updateUrl = data.optString("updateUrl");
                if (StringUtils.isEmpty(updateUrl)) {
                    updateUrl = "market://details?id=" + context.getPackageName();
                }
                show(title, message, btnText, updateUrl, data.optInt("forceUpdate") == 1);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "update check error:" + msg);
            }
        });
    }

    /**
     * Posts to the main thread, where the dialog has to be built, and looks up the current
     * activity there instead of keeping the context the check started with.
     */
    private static void show(final String title, final String message, final String btnText, final String updateUrl, final boolean force) {
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                // With no live activity the dialog is dropped, not retried, so that check shows
                // nothing.
                if (activity == null || activity.isFinishing()) {
                    LogHelper.w(TAG, "no activity for the update dialog");
                    return;
                }
                // The positive button gets a null listener here and its real one in onShow. A
                // listener given to the builder always dismisses the dialog after it runs, and a
                // forced dialog has to stay open.
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(btnText, null)
                        .create();
                // force turns off both back and outside touches, so only the button remains, and
                // it does not close a forced dialog.
                dialog.setCancelable(!force);
                dialog.setCanceledOnTouchOutside(!force);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        // The dialog's button can be fetched only once the dialog is shown, which
                        // is why the listener is set inside onShow.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebViewUtil.openUrl(activity, updateUrl);
                                // A forced dialog stays up after the link opens, so returning to
                                // the game finds it still there.
                                if (!force) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }
}
