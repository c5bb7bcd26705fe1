/*
 * Process-wide singleton that applies server-sent init settings and runs the SDK's privacy and age
 * prompts. setSdkInitInfo stores the privacy rule through GlobalLoginDao and installs a
 * CustomDialogManager callback that opens URLs with optional extra parameters; the older
 * fetchSdkInitInfo does the same after requesting the JSON itself. The older checkPrivacy reads
 * that stored rule and the agreement state, then shows a native or web privacy dialog that can
 * chain to a refusal dialog, and the isDialogShowing flag keeps those prompts from stacking.
 * startPrivacyFlow is the newer path, handing one event to an age-check handler that wraps the
 * game privacy handler.
 */
package com.lanrato.riversdk.global.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.LogBundleFactory;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogManager;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.PrivacyCallback;
import com.lanrato.riversdk.core.PrivacyEvent;
import com.lanrato.riversdk.core.PrivacyHandler;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.callback.AgeCheckListener;
import com.lanrato.riversdk.global.callback.PrivacyListener;
import com.lanrato.riversdk.global.floatview.FloatViewParams;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;
import com.lanrato.riversdk.global.privacy.AgeCheckProcesser;
import com.lanrato.riversdk.global.privacy.GamePrivacyProcesser;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.view.AgeCheckDialog;
import com.lanrato.riversdk.global.webview.WebViewLauncher;
import com.lanrato.riversdk.global.webview.WebViewUrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GlobalSDKManager {
    public static final String TAG = "GlobalSDKManager";

    /**
     * Set just before a privacy dialog is shown and cleared in its confirm or cancel callback.
     * While it is set, repeated checkPrivacy calls do nothing and never reach their listeners.
     */
    private boolean isDialogShowing;

    private GlobalSDKManager() {

    }

    /**
     * Values of the stored privacy rule: 0 means no prompt, 3 selects the web dialog, and 1 or any
     * other value selects the native dialog.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_PRIVACY = 1;
    private static final int TYPE_WEB_PRIVACY = 3;

    private volatile static GlobalSDKManager instance;

    /**
     * Double-checked locking. The volatile field ensures another thread sees a fully built
     * instance once the field is non-null.
     */
    public static GlobalSDKManager getInstance() {
        if (instance == null) {
            synchronized (GlobalSDKManager.class) {
                if (instance == null) {
                    instance = new GlobalSDKManager();
                }
            }
        }
        return instance;
    }

    @Deprecated
    public void checkPrivacy(Activity activity, PrivacyListener listener) {
        if (listener == null) {
            return;
        }
        // The rule comes from an earlier setSdkInitInfo or fetchSdkInitInfo. With rule 0 the
        // listener is accepted at once, even if the user never agreed.
        int dialogType = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
        if (dialogType == TYPE_NONE) {
            listener.onAcceptPrivacy();
            return;
        }

        boolean isAccepted = GlobalLoginDao.getInstance().getAgreementState(activity);
        if (!isAccepted) {
            // When a dialog is already open, this call's listener is neither queued nor called.
            if (!isDialogShowing) {
                Map<String, Object> params = new HashMap<>();
                params.put("privacyDialogType", dialogType);
                // The display event is tracked with the rule value before the dialog is created.
                RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog", params);
                if (dialogType == TYPE_PRIVACY) {
                    isDialogShowing = true;
                    showPrivacyDialog(activity, listener);
                } else if (dialogType == TYPE_WEB_PRIVACY) {
                    isDialogShowing = true;
                    showWebPrivacyDialog(activity, listener);
                } else {
                    isDialogShowing = true;
                    showPrivacyDialog(activity, listener);
                }
            }
        } else {
            listener.onAcceptPrivacy();
        }
    }

    /**
     * 主动请求SDK初始化信息，保存隐私弹框规则（RULE_STYLE）和自定义弹框规则（CUSTOM_DIALOG）
     */
    @Deprecated
    public void fetchSdkInitInfo(final Context context) {
        // Same parsing and callback setup as setSdkInitInfo, but it runs only when the network
        // response arrives. Failures and errors are only logged, so the previously stored rules
        // stay in place.
        SdkInitFetcher.fetch(context, new LoginCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject) {
                if (jsonObject != null) {
                    // optInt returns 0 for a missing key, so a response without RULE_STYLE stores
                    // rule 0, which makes checkPrivacy accept without prompting.
                    int privacyRule = jsonObject.optInt("RULE_STYLE");
                    int customDialogRule = jsonObject.optInt("CUSTOM_DIALOG");
                    LogHelper.d(TAG, "getSDKInitInfo privacyRule="+privacyRule+", customDialogRule="+customDialogRule);
                    GlobalLoginDao.getInstance().setShowPrivacyRule(context, privacyRule);
                    CustomDialogManager.setDialogRule(context, customDialogRule);
                    CustomDialogManager.getInstance().setCallback(new CustomDialogCallback() {
                        @Override
                        public void openBrowser(Activity activity, String url, boolean shouldAddLoginInfo, boolean shouldAddCommonParams) {
                            // Common parameters are appended before login parameters, so with both
                            // flags set the login parameters go onto the already extended URL.
                            if (shouldAddCommonParams) {
                                url = WebViewUrlHelper.appendParams(url);
                            }
                            if (shouldAddLoginInfo) {
                                url = WebViewUrlHelper.addLoginParams(url);
                            }
                            WebViewUtil.openUrl(activity, url);
                        }

                        @Override
                        public void openWebview(Activity activity, String url, boolean shouldAddLoginInfo, boolean shouldAddCommonParams, Bundle bundle) {
                            if (shouldAddCommonParams) {
                                url = WebViewUrlHelper.appendParams(url);
                            }
                            if (shouldAddLoginInfo) {
                                url = WebViewUrlHelper.addLoginParams(url);
                            }
                            // Unlike openBrowser, this path opens the URL in the SDK's own web
                            // view and passes along the extra bundle.
                            WebViewLauncher.launch(activity, url, bundle);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode="+code+",errorMsg"+msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode="+code+",errorMsg"+msg);
            }
        });
    }

    @Deprecated
    public Map<String, String> getBaseParams() {
        // Later putAll calls overwrite earlier keys, so a gameId key from the common bundle would
        // be replaced by the one from getGameIdBundle.
        Bundle bundle = new Bundle();
        bundle.putAll(LogBundleFactory.createBundle("")); // create common bundle
        bundle.putAll(getGameIdBundle()); // create gameId bundle
        return RequestEntity.obtain(bundle);
    }

    @Deprecated
    public Map<String, String> getReviewParams() {
        Bundle bundle = new Bundle();
        // Merged in order: float view, then popup, then review config. On a key clash the review
        // config value wins.
        bundle.putAll(FloatViewParams.getParams());
        bundle.putAll(GlobalPopupManager.getInstance().getPopupParams());
        bundle.putAll(GameReviewManager.getInstance().getSDKReviewConfigParams());
        return RequestEntity.obtain(bundle);
    }

    @Deprecated
    public static Bundle getGameIdBundle() {
        // The PRODUCTID config value is exposed under the key gameId.
        String gameId = GameConfig.getInstance().getSdkConfig().getStringData("PRODUCTID");
        Bundle gameIdBundle = new Bundle();
        gameIdBundle.putString("gameId", gameId);
        return gameIdBundle;
    }

    /**
     * Synchronous counterpart of fetchSdkInitInfo for callers that already hold the init JSON. A
     * null object changes nothing, while a non-null one always replaces the CustomDialogManager
     * callback.
     */
    public void setSdkInitInfo(Context context, JSONObject jsonObject){
        LogHelper.d("GlobalSDKManager", "setSDKInitInfo context="+context+" data="+jsonObject);
        if (jsonObject != null) {
            // As on the fetch path, a missing key reads as 0. Without RULE_STYLE the checkPrivacy
            // prompt is off, and without CUSTOM_DIALOG the dialog rule is stored as 0.
            int privacyRule = jsonObject.optInt("RULE_STYLE");
            int customDialogRule = jsonObject.optInt("CUSTOM_DIALOG");
            LogHelper.d(TAG, "setSDKInitInfo privacyRule="+privacyRule+", customDialogRule="+customDialogRule);
            GlobalLoginDao.getInstance().setShowPrivacyRule(context, privacyRule);
            CustomDialogManager.setDialogRule(context, customDialogRule);
            CustomDialogManager.getInstance().setCallback(new CustomDialogCallback() {
                @Override
                public void openBrowser(Activity activity, String url, boolean shouldAddLoginInfo, boolean shouldAddCommonParams) {
                    if (shouldAddCommonParams) {
                        url = WebViewUrlHelper.appendParams(url);
                    }
                    if (shouldAddLoginInfo) {
                        url = WebViewUrlHelper.addLoginParams(url);
                    }
                    WebViewUtil.openUrl(activity, url);
                }

                @Override
                public void openWebview(Activity activity, String url, boolean shouldAddLoginInfo, boolean shouldAddCommonParams, Bundle bundle) {
                    if (shouldAddCommonParams) {
                        url = WebViewUrlHelper.appendParams(url);
                    }
                    if (shouldAddLoginInfo) {
                        url = WebViewUrlHelper.addLoginParams(url);
                    }
                    WebViewLauncher.launch(activity, url, bundle);
                }
            });
        }
    }

    public void startPrivacyFlow(Activity activity, int promptType, PrivacyCallback listener) {
        // 先年龄检查，再进入游戏隐私弹框
        GamePrivacyProcesser gamePrivacyProcesser = new GamePrivacyProcesser(activity, null);
        // Only the AgeCheckProcesser receives the event directly; the game privacy processor is
        // passed into it rather than called from here.
        PrivacyHandler handler = new AgeCheckProcesser(activity, gamePrivacyProcesser);
        // promptType and the callback travel inside the event's PromptInfo, not through either
        // handler's constructor.
        PrivacyEvent.PromptInfo info = new PrivacyEvent.PromptInfo(promptType, listener);
        handler.handle(new PrivacyEvent(info));
    }

    @Deprecated
    public void checkRequiredAge(Activity context, final AgeCheckListener listener) {
        if (listener == null) {
            return;
        }

        String language = AccountInfo.getInstance().getLanguage();
        // If the g1_age_level integer resource cannot be resolved, getInteger throws before any
        // listener call.
        int ageLevel = context.getResources().getInteger(ResourceUtils.getIntegerId(context, "g1_age_level"));

        // Only the exact tag ko-KR triggers the check. Within it, a level below 15 passes at once:
        // 12 passes, while 15 goes on to the stored dialog flag.
        if ("ko-KR".equals(language)) {
            if (ageLevel < 15) {
                /// 未达到最低年龄标准就不必检测了
                listener.satifyRequiredAge();
                return;
            }

            boolean needAgeCheck = GlobalLoginDao.getInstance().isShowAgeClassificationDialog(context);
            if (needAgeCheck) {
                // The dialog's own listener forwards the answer. Only a passing answer also stores
                // 2 through setShowAgeClassificationDialog, and a failing one stores nothing.
                AgeCheckDialog checkDialog = new AgeCheckDialog(context, new AgeCheckListener() {

                    @Override
                    public void satifyRequiredAge() {
                        listener.satifyRequiredAge();

                        // The caller's listener runs first, and the state is persisted afterwards.
                        GlobalLoginDao.getInstance().setShowAgeClassificationDialog(context, 2);
                    }

                    @Override
                    public void underRequiredAge() {
                        listener.underRequiredAge();
                    }
                });

                checkDialog.show();
                return;

            } else {
                // The stored flag says no dialog is needed, so the check passes without asking.
                listener.satifyRequiredAge();
                return;
            }

        }
        //            除了韩国 都是符合要求的
        listener.satifyRequiredAge();
    }

    @Deprecated
    private void showWebPrivacyDialog(final Activity activity, final PrivacyListener listener) {
        if (listener == null) {
            return;
        }
        LogHelper.d(TAG, "showWebPrivacyDialog");
        // Confirming stores agreement on the application context and then accepts. Cancelling
        // always leads to the refusal dialog, whereas in the native dialog the provider decides.
        GlobalWebPrivacyDialog dialog = new GlobalWebPrivacyDialog(activity, new BaseCallback() {
            @Override
            public void onConfirm() {
                isDialogShowing = false;
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                listener.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                isDialogShowing = false;
                showRefusePrivacyDialog(activity, listener);
            }
        });
        dialog.show();
    }


    @Deprecated
    private void showPrivacyDialog(final Activity activity, final PrivacyListener listener) {
        if (listener == null) {
            return;
        }
        LogHelper.d(TAG, "showPrivacyDialog");
        // Because the provider comes from ResourceAdapterProvider, a dialog registered by the
        // project replaces the default one.
        final PrivayDialogProvider provider = ResourceAdapterProvider.getPrivacyDialogProvider();
        Dialog dialog = provider.createDialog(activity, new BaseCallback() {
            @Override
            public void onConfirm() {
                isDialogShowing = false;
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                listener.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                isDialogShowing = false;
                // When the provider declines refusal, cancel just closes: the listener is not
                // called and isDialogShowing is cleared, so a later checkPrivacy call shows the
                // prompt again.
                if (provider.shouldRefuse()) {
                    showRefusePrivacyDialog(activity, listener);
                }
            }
        });
        dialog.show();
    }

    @Deprecated
    private void showRefusePrivacyDialog(final Activity activity, final PrivacyListener listener) {
        if (listener == null) {
            return;
        }
        LogHelper.d(TAG, "showRefusePrivacyDialog");
        RefusePrivacyDialog dialog = new RefusePrivacyDialog(activity, new BaseCallback() {
            @Override
            public void onConfirm() {
                // Refusal is stored as false and the listener is told before exitApp runs.
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
                listener.onRefusePrivacy();
                AppUtils.exitApp();
            }

            @Override
            public void onCancel() {
                // 非网页隐私弹框类型时，重新显示隐私弹框
                if (GlobalLoginDao.getInstance().getShowPrivacyRule(activity) != TYPE_WEB_PRIVACY) {
                    // Under the web rule, backing out of the refusal leaves no dialog open and the
                    // listener uncalled. Under any other rule, the native dialog is shown again.
                    showPrivacyDialog(activity, listener);
                }
            }
        });
        dialog.show();
    }
}
