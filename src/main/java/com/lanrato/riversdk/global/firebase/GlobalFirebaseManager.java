/*
 * Handles push notifications for the global build: it asks the user for notification permission,
 * registers the Firebase token with the server, and turns notification opens and clicks into web
 * pages and click reports. getInstance hands out one shared instance, so every caller shares
 * pendingSendIds. A token goes from Firebase through ByteEncryptor and is compared with
 * tokenStorage, then uploaded, and it is saved locally only after the upload succeeds. Clicks are
 * queued first and reported only while an account is logged in, and processPendingClicks drains
 * the queue.
 */
package com.lanrato.riversdk.global.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.ByteEncryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.global.request.FirebaseRequestHelper;
import com.lanrato.riversdk.global.view.GlobalNoticePermDialog;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * FirebaseManger Impl for Global Package
 */
public class GlobalFirebaseManager extends FirebaseManager {

    /**
     * The volatile keyword makes a fully built instance visible to other threads once the
     * double-checked lock in getInstance has assigned it.
     */
    private static volatile GlobalFirebaseManager instance = null;
    /**
     * Holds the sendIds of clicks that have not been reported yet; duplicates are kept and each
     * one is reported separately.
     */
    private List<String> pendingSendIds = new ArrayList<>();

    private GlobalFirebaseManager() {
    }

    public static GlobalFirebaseManager getInstance() {

        // The outer check skips locking once the instance exists, and the inner check stops a
        // second thread that was waiting on the lock from building another instance.
        if (instance == null) {
            synchronized (GlobalFirebaseManager.class) {
                if (instance == null) {
                    instance = new GlobalFirebaseManager();
                }
            }
        }

        return instance;
    }

    /**
     * 请求Firebase推送权限
     */
    @Override
    public void showNoticePermissionDialog(final Activity activity) {

        // The title, text, button label and button background are looked up by resource name, so
        // each of these names must exist in the app's resources.
        NoticePermissionDialog.Builder builder = new NoticePermissionDialog.Builder();
        builder.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title");
        builder.content = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content");
        builder.buttonText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text");
        builder.buttonBackground = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_dialog_confirm_btn_bg"));

        BaseDialog dialog = new GlobalNoticePermDialog(activity, builder);
        builder.callback = new BaseCallback() {
            @Override
            public void onConfirm() {
                // Confirming only asks the system for notification permission, and cancelling does
                // nothing.
                NotificationUtil.requestNotificationPermission(activity);
            }

            @Override
            public void onCancel() {
            }
        };
        dialog.show();
    }

    @Override
    public void registerFirebaseToken(final Activity activity) {
        final Context appContext = activity.getApplicationContext();

        FirebaseWrapper.getInstance().getInstanceId(appContext, new FirebaseWrapper.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                LogHelper.d("FirebaseManager", "getInstanceId onSuccess Instance ID token=" + token);

                // The token is encrypted before the comparison, so tokenStorage is expected to
                // hold the encrypted form.
                String encryptedToken = ByteEncryptor.encrypt(token.getBytes());

                String localToken = tokenStorage.getToken(appContext);
                // The upload runs only when the stored value differs, and the value is stored only
                // after an upload succeeds, so a failed upload leaves the old value in place and
                // the next registration tries again.
                if (!localToken.equals(encryptedToken)) {// 将token上传服务器
                    uploadTokenToServer(appContext, encryptedToken);
                }
            }

            @Override
            public void onFailed(int code, String failedMsg) {
                LogHelper.d("FirebaseManager", failedMsg);
            }
        });
    }

    /**
     * 打开通知页面
     */
    public void openNotificationWebView(final Activity activity, Bundle bundle) {
        GlobalWebViewHelper.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
    }

    /**
     * 从推送打开界面
     */
    @Override
    protected void onNotificationOpen(Activity activity, Bundle data) {
        // Nothing is opened unless there is data, a logged-in account and a notificationListener.
        if (data == null) {
            return;
        }

        if (!AccountInfo.getInstance().isLoggedIn()) {
            return;
        }

        if (notificationListener == null) {
            return;
        }

        String functionType = data.getString("FUNCTION_TYPE");
        String functionOpen = data.getString("FUNCTION_OPEN");
        String forwardLink = data.getString("FORWARD_LINK");
        String jumpUrl = data.getString("JUMP_URL");

        Bundle bundle = new Bundle();
        // The url defaults to FORWARD_LINK and is replaced only in the JUMP_URL case below.
        bundle.putString("url", forwardLink);
        // For example, if FUNCTION_TYPE is empty and JUMP_URL is "u", the url becomes "u" and the
        // notification web view opens, whatever FUNCTION_OPEN says.
        if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
            bundle.putString("url", jumpUrl);
            //唤起通知页面
            openNotificationWebView(activity, bundle);
        } else {
            // Only "browser" and "webview" are handled; any other FUNCTION_OPEN value, including
            // null, opens nothing.
            if ("browser".equals(functionOpen)) {
                // 使用Broswer打开
                GlobalWebViewHelper.openBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
            } else if ("webview".equals(functionOpen)) {
                // 使用webview打开
                openNotificationWebView(activity, bundle);
            }
        }
    }

    @Override
    protected void onNotificationClick(final Context context, String sendId) {
        LogHelper.d("GlobalFirebaseManager", "onNotificationClick context=" + context + " sendId=" + sendId);
        // The sendId is queued before the login check, so a click made while logged out is kept
        // until processPendingClicks runs with a logged-in account.
        this.pendingSendIds.add(sendId);
        Map<String, Object> extend = new HashMap<String, Object>();
        extend.put("sendId", sendId);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", extend);
        // When logged in, this click is reported together with every earlier click still in the
        // queue.
        if (AccountInfo.getInstance().isLoggedIn()) {
            processPendingClicks(context);
        }
    }

    public void processPendingClicks(Context context) {
        // Removing entries through the iterator lets the list shrink while it is being walked
        // without a ConcurrentModificationException.
        for (Iterator<String> it = pendingSendIds.iterator(); it.hasNext(); ) {
            String sendId = it.next();
            reportPushClick(context, sendId);
            // Each entry is removed right after its request starts, whatever the result, because
            // reportPushClick ignores every outcome.
            it.remove();
        }
    }

    private void reportPushClick(Context context, String sendId) {
        FirebaseRequestHelper.reportPushClick(context, sendId, new LoginCallback<String>() {
            @Override
            public void onSuccess(int code, String s) {
            }

            @Override
            public void onError(int resultCode, String msg) {

            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 上传token到游戏服务器
     */
    private void uploadTokenToServer(final Context context, final String token) {
        FirebaseRequestHelper.uploadFirebaseToken(context, token, new LoginCallback<String>() {
            @Override
            public void onSuccess(int code, String s) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onSuccess statusCode=" + code + " s=" + s);

                // Saving only on success is what makes the token comparison in
                // registerFirebaseToken retry after a failed upload.
                if (tokenStorage != null) {
                    tokenStorage.saveToken(context, token);
                }

            }

            @Override
            public void onError(int resultCode, String msg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onError errorMsg = " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onFailure statusCode = " + code + "errorMsg = " + msg);
            }

        });
    }
}
