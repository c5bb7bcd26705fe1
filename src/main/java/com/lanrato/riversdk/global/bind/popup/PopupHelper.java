/*
 * Holds one shared helper that builds the bind flow's unbind confirmation. init must run first
 * when callers may pass a null activity, since its context is then the only source of the texts.
 * For a shown dialog the listener hears at most one answer. The confirm button and the dismiss
 * listener share a flag, so whichever comes first answers and the other stays silent.
 */
package com.lanrato.riversdk.global.bind.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.HashMap;
import java.util.Map;

/**
 * Popups of the bind flow. The unbind confirmation asks "Unbind <platform>?": confirm answers
 * onSuccess(1, empty map), cancel or back answers onFailure(-1, the user-cancel text).
 */
public class PopupHelper {
    private static final String TAG = "PopupHelper";

    /**
     * volatile so that a thread seeing a non-null instance also sees it fully built, which the
     * double-checked getInstance relies on.
     */
    private static volatile PopupHelper instance;

    private Context appContext;

    private PopupHelper() {
    }

    public static PopupHelper getInstance() {
        // The first check avoids locking once the instance exists. The second, under the lock,
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (PopupHelper.class) {
                if (instance == null) {
                    instance = new PopupHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, for texts looked up when no activity is at hand.
     */
    public void init(Context context) {
        // Falls back to the given context when it has no application context, so appContext is set
        // whenever init ran.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LogHelper.d(TAG, "init");
    }

    /**
     * Shows the unbind confirmation on the activity's UI thread. A finishing activity gets no
     * dialog and the listener hears onFailure.
     */
    public void showUnbindDialog(final Activity activity, final UserType userType, final LoginCallback<Map<String, String>> listener) {
        // The cancel text is looked up before the alive check, so the early failure answer carries
        // it too. With a null activity the text comes from appContext.
        final Context context = activity != null ? activity : appContext;
        final String cancelMsg = ResourceUtils.getString(context, "g1_sdk_unbind_cancel");
        // No dialog can be attached here, so the failure answer is sent at once, on the caller's
        // thread rather than the UI thread.
        if (!AppUtils.isActivityAlive(activity)) {
            listener.onFailure(-1, cancelMsg);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = ResourceUtils.getString(activity, "g1_sdk_unbind_message")
                        + " " + platformName(activity, userType) + "?";
                // A one-element array because the anonymous listeners can only read effectively
                // final locals, while its element can still change.
                final boolean[] answered = new boolean[1];
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(ResourceUtils.getString(activity, "g1_sdk_unbind_title"))
                        .setMessage(message)
                        .setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_unbind_confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        // Set before answering because clicking a button also
                                        // dismisses the dialog, and onDismiss must then see the
                                        // flag and stay silent.
                                        answered[0] = true;
                                        listener.onSuccess(1, new HashMap<String, String>());
                                    }
                                })
                        .setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_unbind_cancel"), null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Only an unanswered dialog reports a cancel. For example, confirm
                        // followed by the dismissal gives onSuccess(1, {}) and nothing more.
                        if (!answered[0]) {
                            answered[0] = true;
                            listener.onFailure(-1, cancelMsg);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * userType must not be null, because switching on a null enum throws NullPointerException.
     * Types without a text, such as DMM_TYPE, show their String.valueOf form.
     */
    private static String platformName(Context context, UserType userType) {
        switch (userType) {
            case FACEBOOK_TYPE:
                return ResourceUtils.getString(context, "g1_sdk_facebook");
            case GOOGLE_TYPE:
                return ResourceUtils.getString(context, "g1_sdk_google");
            case TWITTER_TYPE:
                return ResourceUtils.getString(context, "g1_sdk_twitter");
            case LINE_TYPE:
                return ResourceUtils.getString(context, "g1_sdk_line");
            case NAVER_TYPE:
                return ResourceUtils.getString(context, "g1_sdk_naver");
            case HUAWEI_TYPE:
                return ResourceUtils.getString(context, "g1_sdk_huawei");
            case VK_TYPE:
                return ResourceUtils.getString(context, "g1_sdk_vk");
            default:
                return String.valueOf(userType);
        }
    }
}
