/*
 * Implements the game-facing SdkApi and DataConverter for the global platform by routing each call
 * to a singleton manager. Before the hand-off it either stores the game's callback in a typed slot
 * of SDKCallbackInstance or wraps it in an adapter (loginCallback, toGame or socialAnswer) that
 * turns a manager's answer into a status and a String map. sqSDKInit must come first; it queues
 * the init tasks, five of which get this object and can call its public init methods. The only
 * state kept here is the process-wide initStarted flag and the lazily built PurchaseBusiness.
 * Slots filled by setters are read when results arrive, so a later registration replaces an
 * earlier one.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.ManagerHolder;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.core.ResupplyManager;
import com.lanrato.riversdk.core.TcaEventCallback;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.SdkApi;
import com.lanrato.riversdk.core.ad.AdTracker;
import com.lanrato.riversdk.core.api.DataConverter;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.core.task.TaskQueue;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.webveiew.WebViewInterceptor;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.firebase.GlobalFirebaseManager;
import com.lanrato.riversdk.global.gamebutton.GameButtonManager;
import com.lanrato.riversdk.global.init.GlobalSDKUtils;
import com.lanrato.riversdk.global.init.ResourceAdapterProvider;
import com.lanrato.riversdk.global.init2.ADPluginInitTask;
import com.lanrato.riversdk.global.init2.CallbackInitTask;
import com.lanrato.riversdk.global.init2.FacebookInitTask;
import com.lanrato.riversdk.global.init2.FirebaseIdTask;
import com.lanrato.riversdk.global.init2.HostInitTask;
import com.lanrato.riversdk.global.init2.InitSdkParamsTask;
import com.lanrato.riversdk.global.init2.OtherInitTask;
import com.lanrato.riversdk.global.init2.SdkUpdateTask;
import com.lanrato.riversdk.global.bind.view.BindCenterDialog;
import com.lanrato.riversdk.global.account.presenter.LoginPresenter;
import com.lanrato.riversdk.global.login.bind.GlobalBindManagerImpl;
import com.lanrato.riversdk.global.login.view.GlobalLoginDialog;
import com.lanrato.riversdk.global.purchase.PurchaseBusiness;
import com.lanrato.riversdk.global.tca.GlobalTcaManager;
import com.lanrato.riversdk.global.webview.config.WebUrls;
import com.lanrato.riversdk.global.webview.utils.GlobalUrlHelper;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.analytics.FirebaseAnalytics;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdk;

/**
 * SdkApi of the "global" platform (SdkFactory creates it by name). Its init runs the global/init2
 * tasks on the shared TaskQueue; the other calls go to the managers that do the job.
 */
public class GlobalSDKApi implements SdkApi, DataConverter {
    private static final String TAG = "GlobalSDKApi";

    /**
     * The init tasks are queued once per process, whatever the number of GlobalSDKApi objects.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Built on first use by getPurchaseBusiness. All purchase and product-detail calls, deprecated
     * or not, share this one instance.
     */
    private PurchaseBusiness purchaseBusiness;
    private int screenOrientation;

    public GlobalSDKApi() {
    }

    //------------------------------------------------------------------------------------------
    //                                  init
    //------------------------------------------------------------------------------------------

    @Override
    public void sqSDKInit(Activity activity) {
        // Runs the full init with no game callback, so no INIT callback is registered by this
        // call.
        sqSDKInit(activity, null);
    }

    /**
     * Registers the game's INIT callback, then queues the init tasks in order and starts the queue.
     * CallbackInitTask answers the callback through handleInit. A later call queues only that
     * answer, so its callback gets the start's values after the start has answered.
     */
    @Override
    public void sqSDKInit(Activity activity, final SDKCallback sdkCall) {
        // compareAndSet makes exactly one caller, on any thread, queue the init tasks. When two
        // calls race, one sees false and goes on, and the other takes this branch.
        if (!initStarted.compareAndSet(false, true)) {
            LogHelper.w(TAG, "sqSDKInit already called: answering with the start's values");
            // The application context, not the activity, is kept by the queued task, so the task
            // does not hold the activity.
            final Context context = activity.getApplicationContext();
            TaskQueue queue = ManagerHolder.getInstance().getTaskQueue();
            queue.addTask(new Task("CallbackInitAgain") {
                @Override
                public void execute() {
                    // GameConfig's settings are read when the task executes, not now. sqSDKCall is
                    // answered directly and not stored as the INIT callback; a null sdkCall gets
                    // no answer.
                    handleInit(context, GameConfig.getInstance().getSdkConfig(), sdkCall);
                }
            });
            queue.start();
            return;
        }
        // A null callback leaves in place whatever INIT callback was registered before.
        if (sdkCall != null) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, sdkCall);
        }
        Context appContext = activity.getApplicationContext();
        TaskQueue taskQueue = ManagerHolder.getInstance().getTaskQueue();
        // The tasks go on the shared queue in this order. Only CallbackInitTask, FacebookInitTask,
        // ADPluginInitTask, SdkUpdateTask and OtherInitTask get this object; the rest get only the
        // application context.
        taskQueue.addTask(new InitSdkParamsTask(appContext));
        taskQueue.addTask(new HostInitTask(appContext));
        taskQueue.addTask(new CallbackInitTask(appContext, this));
        taskQueue.addTask(new FacebookInitTask(appContext, this));
        taskQueue.addTask(new ADPluginInitTask(appContext, this));
        taskQueue.addTask(new FirebaseIdTask(appContext));
        taskQueue.addTask(new SdkUpdateTask(appContext, this));
        taskQueue.addTask(new OtherInitTask(appContext, this));
        taskQueue.start();
    }

    /**
     * Answers the game's init callback with the app and config identity: gid is PRODUCTID, pid is
     * GAMECODE, ptCode the platform key.
     */
    public void handleInit(Context context, DataBundle config, SDKCallback callback) {
        Map<String, String> result = new HashMap<>();
        // Every value is a string; ptCode comes from a string resource rather than from the
        // DataBundle, and device is GameConfig's device id.
        result.put("packageName", context.getPackageName());
        result.put("gid", config.getStringData("PRODUCTID"));
        result.put("pid", config.getStringData("GAMECODE"));
        result.put("ptCode", ResourceUtils.getString(context, "PTCODE"));
        result.put("device", GameConfig.getInstance().getDeviceId());
        LogHelper.d(TAG, "handleInit result:" + result);
        if (callback != null) {
            // The status is always 1 here; nothing in this method answers a failure.
            callback.onResult(1, result);
        }
    }

    /**
     * Hands the Facebook app id (setting FACEBOOK_APP_ID) to the Facebook SDK and registers the
     * Facebook auth and social handlers in the module registry under their names.
     */
    public void facebookInit(Context context) {
        // The app id is read from GameConfig's settings when this runs, not from the context
        // passed in.
        String appId = GameConfig.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        LogHelper.d(TAG, "facebookInit appId:" + appId);
        FacebookSdk.init(appId);
        AuthHandler auth = new FacebookAuthHandler();
        SocialHandler social = new FacebookSocialHandler();
        // Each handler is registered under its own getName. facebookSocial later fetches the
        // social one as FacebookSocial, so that is the name FacebookSocialHandler must report.
        ManagerHolder.getInstance().getRegistry().register(auth.getName(), auth);
        ManagerHolder.getInstance().getRegistry().register(social.getName(), social);
    }

    /**
     * Routes the attribution data and deep links to the game's ad-channel callback.
     */
    public void initAdSdk(Context context, DataBundle config) {
        // config is only logged; the callback set below does not depend on it.
        LogHelper.d(TAG, "initAdSdk config:" + config);
        AdTracker.getInstance().setChannelCallback(new ResultCallback() {
            @Override
            public void onResult(int status, Map<String, String> params) {
                // The AD_CHANNEL slot is read on every result, not when this is set up. A game
                // that registers later through sqSDKSetAdChannelDataCallback gets results from
                // then on, and results before that are dropped.
                ResultCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.AD_CHANNEL);
                if (callback != null) {
                    callback.onResult(status, params);
                }
            }
        });
    }

    /**
     * Synchronized on this object, so concurrent first calls build only one PurchaseBusiness.
     */
    public synchronized PurchaseBusiness getPurchaseBusiness() {
        if (purchaseBusiness == null) {
            purchaseBusiness = new PurchaseBusiness();
        }
        return purchaseBusiness;
    }

    /**
     * Builds the platform's web interceptor and hands it to WebViewManager, so the SDK's pages
     * route their links through it.
     */
    public void initWebInterceptor(Context context, String platform, Class<?> interceptorClass) {
        LogHelper.d(TAG, "initWebInterceptor " + platform + ":" + interceptorClass);
        try {
            // newInstance needs an accessible no-argument constructor. A class without one, or one
            // that is not a WebViewInterceptor (ClassCastException), is only logged, and any
            // interceptor set earlier stays in place.
            WebViewManager.getInstance().setInterceptor((WebViewInterceptor) interceptorClass.newInstance());
        } catch (Exception e) {
            LogHelper.e(TAG, "initWebInterceptor failed: " + e);
        }
    }

    //------------------------------------------------------------------------------------------
    //                                  lifecycle
    //------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // Every registered AuthHandler gets the result through onActivityResultAll. The social
        // handler is fetched from the registry and skipped until facebookInit has registered it.
        AuthHandler.onActivityResultAll(activity, requestCode, resultCode, data);
        SocialHandler social = facebookSocial();
        if (social != null) {
            social.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Registers the push token, asks for notifications when they are off, and handles the
     * launching intent: a tapped notification, or a link for the attribution service.
     */
    @Override
    public void onCreate(final Activity activity) {
        LogHelper.d(TAG, "onCreate " + activity);
        final GlobalFirebaseManager firebaseManager = GlobalFirebaseManager.getInstance();
        // Each opened notification is reported as a custom_sdk_ui push_open event with the
        // notification's sendId; a missing sendId goes in as null.
        firebaseManager.setNotificationListener(new FirebaseManager.NotificationListener() {
            @Override
            public void onNotificationOpen(Bundle data) {
                Map<String, Object> extend = new HashMap<>();
                extend.put("sendId", data.getString("sendId"));
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_open", extend);
            }
        });
        firebaseManager.registerFirebaseToken(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!manager.areNotificationsEnabled()) {
            // runOnUiThread runs the dialog at once when already on the UI thread, and otherwise
            // queues it there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firebaseManager.showNoticePermissionDialog(activity);
                }
            });
        }
        // The launching intent goes through the same handling as one delivered later to
        // onNewIntent, so a link or notification that started the app is not missed.
        onNewIntent(activity, activity.getIntent());
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy " + activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent " + intent);
        // Firebase's handling runs first, then AdTracker's, both on the same intent.
        GlobalFirebaseManager.getInstance().handleIntent(activity, intent);
        AdTracker.getInstance().handleIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    //------------------------------------------------------------------------------------------
    //                                  callbacks the game registers
    //------------------------------------------------------------------------------------------

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // This fills the LOGIN slot, which sqSDKPresentLoginView reads when a logged-in user logs
        // in with another account.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BIND, callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        // Fills AD_CHANNEL, which the channel callback installed by initAdSdk reads on every
        // result; the activity is not used.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.AD_CHANNEL, callback);
    }

    //------------------------------------------------------------------------------------------
    //                                  login and session
    //------------------------------------------------------------------------------------------

    @Override
    public boolean sqSDKhasLogin() {
        return AccountInfo.getInstance().isLoggedIn();
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback sdkCall) {
        // A new LoginPresenter for each call, so no presenter state carries from one login to the
        // next.
        new LoginPresenter().autoLogin(activity, sdkCall);
    }

    /**
     * Shows the login screen. A logged-in user who logs in there with another account is
     * switching: the game's switch-account callback (LOGIN) gets that result instead of sdkCall.
     */
    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback sdkCall) {
        // uid is captured once, before the dialog opens. Null means nobody was logged in, so every
        // result then goes to sdkCall.
        final String uid = sqSDKhasLogin() ? AccountInfo.getInstance().getUid() : null;
        final SDKCallback viewCallback = new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> params) {
                ResultCallback switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                // Worked case: logged in as uid 100, the user logs in as 200 with status 1 while a
                // LOGIN callback is registered, so switchCallback gets it and sdkCall hears
                // nothing. Same uid, a status other than 1, no earlier login, or no LOGIN
                // callback: sdkCall gets it.
                if (status == 1 && uid != null && !uid.equals(params.get("userId")) && switchCallback != null) {
                    switchCallback.onResult(status, params);
                } else {
                    sdkCall.onResult(status, params);
                }
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // viewCallback is wrapped in loginCallback, so failures reach it already reduced
                // to a msg map.
                new GlobalLoginDialog(activity, loginCallback(viewCallback)).show();
            }
        });
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        // Every platform login has this shape: a fresh presenter, the user type and the
        // loginCallback adapter around the game's callback.
        new LoginPresenter().login(activity, UserType.ANYNOMOUS_TYPE, loginCallback(callback));
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        new LoginPresenter().login(activity, UserType.FACEBOOK_TYPE, loginCallback(callback));
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        new LoginPresenter().login(activity, UserType.GOOGLE_TYPE, loginCallback(callback));
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        new LoginPresenter().login(activity, UserType.TWITTER_TYPE, loginCallback(callback));
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        new LoginPresenter().login(activity, UserType.LINE_TYPE, loginCallback(callback));
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        new LoginPresenter().login(activity, UserType.NAVER_TYPE, loginCallback(callback));
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        new LoginPresenter().login(activity, UserType.HUAWEI_TYPE, loginCallback(callback));
    }

    @Override
    public void sqSDKVKLogin(Activity activity, SDKCallback callback) {
        new LoginPresenter().login(activity, UserType.VK_TYPE, loginCallback(callback));
    }

    /**
     * Ends the session (signs out of the platform of the last login) and answers code 1.
     */
    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        // A context that is not an Activity falls back to the activity now in front, which may be
        // null.
        GlobalBindManagerImpl.getInstance().logout(context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity());
        // The game is answered 1 with an empty map as soon as logout returns, whatever logout did.
        callback.onResult(1, new HashMap<String, String>());
    }

    /**
     * Answers the game's callback with a login's result: the login map, or {"msg"} with the
     * failure's code (a refused reply's JSON text gives its msg).
     */
    private static LoginCallback<Map<String, String>> loginCallback(final SDKCallback callback) {
        return new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                // Success passes the presenter's code and map through unchanged.
                callback.onResult(code, data);
            }

            @Override
            public void onError(int code, String msg) {
                // Errors and failures take the same path, so the game cannot tell them apart
                // except by code.
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, String> result = new HashMap<>();
                try {
                    // A msg of {"code":5,"msg":"banned"} answers {"msg":"banned"}. Plain text such
                    // as timeout is not JSON, so the parse throws and the text itself is used;
                    // JSON without a msg key yields an empty string.
                    result.put("msg", new JSONObject(msg).optString("msg"));
                } catch (Exception e) {
                    result.put("msg", msg);
                }
                callback.onResult(code, result);
            }
        };
    }

    //------------------------------------------------------------------------------------------
    //                                  bind
    //------------------------------------------------------------------------------------------

    /**
     * Signs in to the platform and binds it to the logged-in account; logged out, the game is
     * answered 0 at once.
     */
    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCall) {
        // Checked before GlobalBindManagerImpl is called. The failure still goes through toGame,
        // so the game gets status 0 with userType and the need-login text.
        if (!AccountInfo.getInstance().isLoggedIn()) {
            toGame(userType, sdkCall).onFailure(0, ResourceUtils.getString(activity, "g1_sdk_bind_need_login"));
            return;
        }
        GlobalBindManagerImpl.getInstance().bindAccount(activity, userType, toGame(userType, sdkCall));
    }

    /**
     * The unbind confirm dialog and request are GlobalBindManagerImpl's; logged out, the game is
     * answered 0 at once.
     */
    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCall) {
        // Same logged-out rule and message as binding, so both answer the game in the same shape.
        if (!AccountInfo.getInstance().isLoggedIn()) {
            toGame(userType, sdkCall).onFailure(0, ResourceUtils.getString(activity, "g1_sdk_bind_need_login"));
            return;
        }
        GlobalBindManagerImpl.getInstance().unbindByType(activity, userType, toGame(userType, sdkCall));
    }

    /**
     * Answers the game with the bind result (msg and the IS_BIND_* and *_NAME states) plus
     * userType; a failure or error with its code, userType and msg.
     */
    private static LoginCallback<Map<String, String>> toGame(final UserType userType, final SDKCallback sdkCall) {
        return new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                // The result is copied, so the manager's map is left untouched. userType is
                // String.valueOf of the UserType, and msg defaults to empty. The status is always
                // 1, whatever code the manager passed.
                Map<String, String> map = new HashMap<>(result);
                map.put("userType", String.valueOf(userType));
                if (!map.containsKey("msg")) {
                    map.put("msg", "");
                }
                sdkCall.onResult(1, map);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, String> map = new HashMap<>();
                map.put("userType", String.valueOf(userType));
                // On failure only userType and msg are sent, under the manager's code; the
                // logged-out case above answers 0.
                map.put("msg", msg);
                sdkCall.onResult(code, map);
            }
        };
    }

    /**
     * Shows the SDK's bind screen on the main thread.
     */
    @Override
    public void sqSDKPresentUserBindCenter(final Activity activity, final ShowViewCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog gets this SdkApi object and the game's ShowViewCallback.
                new BindCenterDialog(activity, GlobalSDKApi.this, callback).show();
            }
        });
    }

    //------------------------------------------------------------------------------------------
    //                                  purchase
    //------------------------------------------------------------------------------------------

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback sdkCall) {
        // The deprecated overloads differ only in which PurchaseInfo constructor they call; all go
        // through the shared PurchaseBusiness.
        getPurchaseBusiness().purchase(activity, new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark), sdkCall);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback sdkCall) {
        getPurchaseBusiness().purchase(activity, new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType), sdkCall);
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback sdkCall) {
        getPurchaseBusiness().purchase(activity, new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType), sdkCall);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback sdkCall) {
        getPurchaseBusiness().purchase(activity, convertPurchaseInfo(params), sdkCall);
    }

    @Override
    @Deprecated
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback) {
        // The deprecated form fixes purchaseType to 1, the same default that convertPurchaseInfo
        // uses.
        getPurchaseBusiness().requestProductDetails(activity, 1, productIds, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, List<String> productIds, SDKCallback callback) {
        getPurchaseBusiness().requestProductDetails(activity, purchaseType, productIds, callback);
    }

    /**
     * Reads the keys SqUtil.requestSDKRcharge puts; purchaseType defaults to 1 (in-app product).
     */
    @Override
    public PurchaseInfo convertPurchaseInfo(Bundle params) {
        // getString gives null for a missing key, so a Bundle holding only productId yields a
        // PurchaseInfo with that id, null in the other text fields and the default type.
        return new PurchaseInfo(params.getString("roleId"), params.getString("roleName"),
                params.getString("roleLevel"), params.getString("serverId"), params.getString("productId"),
                params.getString("cpOrderId"), params.getString("cpProductId"), params.getString("remark"),
                params.getInt("purchaseType", 1));
    }

    //------------------------------------------------------------------------------------------
    //                                  role, events, game buttons
    //------------------------------------------------------------------------------------------

    /**
     * Reads the keys SqUtil.reportServerCode puts; the game's server is "serverCode".
     */
    @Override
    public RoleData convertRoleData(Bundle params) {
        // Same rule: a missing key becomes null. Only serverCode, roleId and roleName go to the
        // constructor, and the other fields are set afterwards.
        RoleData roleData = new RoleData(params.getString("serverCode"), params.getString("roleId"), params.getString("roleName"));
        roleData.setRoleLevel(params.getString("roleLevel"));
        roleData.setVipLevel(params.getString("vipLevel"));
        roleData.setDiamonds(params.getString("diamonds"));
        roleData.setCastleLevel(params.getString("castleLevel"));
        return roleData;
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        // This oldest form knows only the server, so roleId and roleName are null, and enterServer
        // sends null for every role field.
        enterServer(activity, new RoleData(serverCode, null, null));
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        enterServer(activity, new RoleData(serverCode, roleId, roleName));
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        enterServer(activity, convertRoleData(params));
    }

    /**
     * Keeps the server and role, runs TCA stage 2 (enterServer) with the role, whose fields go in
     * the request, and re-delivers pending purchases.
     */
    private void enterServer(Activity activity, RoleData roleData) {
        AccountInfo account = AccountInfo.getInstance();
        // AccountInfo keeps only the server, role id, name and level; vipLevel, diamonds and
        // castleLevel go only into the map below.
        account.setGameServerId(roleData.getServerId());
        account.setRoleId(roleData.getRoleId());
        account.setRoleName(roleData.getRoleName());
        account.setRoleLevel(roleData.getRoleLevel());
        Map<String, String> role = new HashMap<>();
        role.put("serverId", roleData.getServerId());
        role.put("roleId", roleData.getRoleId());
        role.put("roleName", roleData.getRoleName());
        role.put("roleLevel", roleData.getRoleLevel());
        role.put("vipLevel", roleData.getVipLevel());
        role.put("diamonds", roleData.getDiamonds());
        role.put("castleLevel", roleData.getCastleLevel());
        GlobalTcaManager.getInstance().runStage(activity, 2, roleData, role);
        // The resupply check runs after the TCA stage, with the same activity.
        ResupplyManager.getInstance().handleEnterServer(activity);
    }

    /**
     * Reports the new character to the server (role/createRole); the answer is only logged.
     */
    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        Map<String, String> params = new HashMap<>();
        // uid and loginAccount are read from AccountInfo at call time and sent with the server,
        // role id and name the game passed.
        params.put("uid", AccountInfo.getInstance().getUid());
        params.put("loginAccount", AccountInfo.getInstance().getLoginName());
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        NetworkClient.getInstance().post(activity, ApiUrlProvider.getInstance().getUrl(7, "role/createRole"),
                RequestEntity.obtain(params), new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.d(TAG, "createRole result:" + result);
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, "createRole error:" + msg);
                    }
                });
    }

    /**
     * The event goes to the TCA triggers: eventType is the scene, eventValue the detail. How it
     * ended is logged.
     */
    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        // The event is passed on unchanged. Start, per-event and end notifications are ignored;
        // only the not-triggered, triggered and interrupted outcomes are logged, the last two with
        // the trigger's action and id.
        GlobalTcaManager.getInstance().trackEvent(eventType, eventName, eventValue, new TcaEventCallback() {
            @Override
            public void onTriggerStart(Trigger trigger) {
            }

            @Override
            public void onEvent(String eventName, String eventParam, String triggerMode) {
            }

            @Override
            public void onTriggerEnd(Trigger trigger) {
            }

            @Override
            public void onNotTriggered(String scenes, String eventName, String detail) {
                LogHelper.d(TAG, "game event not triggered: " + scenes + " " + eventName + " " + detail);
            }

            @Override
            public void onTriggered(Trigger trigger) {
                LogHelper.d(TAG, "game event triggered " + trigger.getTcaAction() + " " + trigger.getTcaActionId());
            }

            @Override
            public void onInterrupted(Trigger trigger) {
                LogHelper.d(TAG, "game event interrupted " + trigger.getTcaAction() + " " + trigger.getTcaActionId());
            }
        });
    }

    /**
     * The game's callback gets the button list ({"list": json}) now if one is held, otherwise after
     * a refresh from the server.
     */
    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        // The callback is not handed to dispatchButtons; it is stored in the GAME_BUTTON slot
        // first. The answer, now or after a refresh, reaches whatever callback holds the slot
        // then, so a second call before a refresh ends replaces the first one's callback.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, callback);
        GameButtonManager.getInstance().dispatchButtons(activity);
    }

    //------------------------------------------------------------------------------------------
    //                                  web screens, language, version
    //------------------------------------------------------------------------------------------

    /**
     * Maps the game's language code through the LanguageAdapter to the SDK code, stores it and
     * applies it (locale and language tag) through GlobalSDKUtils.
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        // The mapped code is stored before initLanguage runs, which is given only the activity.
        AccountInfo.getInstance().setLanguageCode(ResourceAdapterProvider.getLanguageAdapter().adaptLanguageCode(language));
        GlobalSDKUtils.initLanguage(activity);
    }

    /**
     * Kept in the settings as gameVersion; every request carries it (RequestEntity).
     */
    @Override
    public void sqSDKSetGameVersion(String version) {
        GameConfig.getInstance().getSdkConfig().putStringData("gameVersion", version);
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        // Logged out, only a warning is logged and the callback hears nothing.
        if (!AccountInfo.getInstance().isLoggedIn()) {
            LogHelper.w(TAG, "sqSDKPresentUserCenterView: not logged in, no user center");
            return;
        }
        GlobalWebViewHelper.openPage(activity, WebUrls.USER_CENTER, null, callback);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        // A context that is not an Activity falls back to the current activity, as in sqSDKLogout.
        Activity activity = context instanceof Activity ? (Activity) context : RiverSDKApplicationProxy.getCurrentActivity();
        GlobalWebViewHelper.openPage(activity, WebUrls.NOTICE, null, callback);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        GlobalWebViewHelper.openPage(activity, WebUrls.FAQ, null, callback);
    }

    /**
     * The FAQ page shipped in the app's assets, in the SDK language when there is one.
     */
    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        WebViewUtil.openWebView(activity, "file:///android_asset/" + GlobalSDKUtils.getFaqPath(activity), callback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        GlobalWebViewHelper.openPage(activity, WebUrls.ONLINE_CHAT, null, null);
    }

    /**
     * The game's own link, as given (no SDK parameters).
     */
    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        // normalizeUrl's result goes straight to openWebView, which refuses an empty url.
        WebViewUtil.openWebView(activity, GlobalUrlHelper.normalizeUrl(url), callback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        GlobalWebViewHelper.openPage(activity, WebUrls.GAME_HELPER, null, null);
    }

    /**
     * The game's link with its params (a query string, e.g. "a=1&b=2") appended.
     */
    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String title, String params) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView title:" + title + " params:" + params);
        url = GlobalUrlHelper.normalizeUrl(url);
        // page?id=3 with params a=1 becomes page?id=3&a=1, and page alone becomes page?a=1. An
        // empty url or empty params leaves the url as it is, and title is only logged.
        if (!url.isEmpty() && !TextUtils.isEmpty(params)) {
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        WebViewUtil.openWebView(activity, url, null);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        GlobalWebViewHelper.openPage(activity, WebUrls.NAVER, null, null);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String name, String campaign_id, String campaign_content) {
        Bundle query = new Bundle();
        query.putString("name", name);
        query.putString("campaign_id", campaign_id);
        query.putString("campaign_content", campaign_content);
        // The three values go to openPage as a query Bundle under their own names; null values are
        // put in as null.
        GlobalWebViewHelper.openPage(activity, WebUrls.FB_SOCIAL_CENTER, query, null);
    }

    //------------------------------------------------------------------------------------------
    //                                  social and event reports
    //------------------------------------------------------------------------------------------

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String message, Uri imageUri, SDKCallback sdkCall) {
        // The argument order differs: this form takes message before imageUri, while the full form
        // takes imageUri first. remark and hashtag are null.
        sqSDKShareToSocialAPP(activity, socialType, title, imageUri, message, null, null, sdkCall);
    }

    /**
     * Shares a link (shareType 1) or, when an image is given, a photo (2) through ShareManager.
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri imageUri, String message, String remark, String hashtag, SDKCallback sdkCall) {
        ShareContent content = new ShareContent();
        // A null imageUri picks the link type and anything else the photo type. Null title,
        // message, remark or hashtag still go into the Bundle as null entries.
        content.shareType = imageUri == null ? FacebookSocialHandler.SHARE_TYPE_LINK : FacebookSocialHandler.SHARE_TYPE_PHOTO;
        content.data = new Bundle();
        content.data.putString("title", title);
        content.data.putString("message", message);
        content.data.putString("remark", remark);
        content.data.putString("hashtag", hashtag);
        content.data.putParcelable("imageUri", imageUri);
        // The explicit type argument fixes the listener to a Bundle result, which socialAnswer's
        // Bundle branch turns into the game's map.
        ShareManager.getInstance().share(activity, socialType, content, GlobalSDKApi.<Bundle>socialAnswer(sdkCall));
    }

    /**
     * A Facebook game request; the user picks the friends in its dialog.
     */
    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String msg, SDKCallback sdkCall) {
        facebookSocial().inviteFriends(activity, null, msg, title, null, GlobalSDKApi.<Bundle>socialAnswer(sdkCall));
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        // The result is a Bundle[], so socialAnswer's array branch answers the game with the whole
        // list as one JSON string under friends.
        facebookSocial().getInGameFriendsInfo(activity, null, GlobalSDKApi.<Bundle[]>socialAnswer(callback));
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double amount, String currency) {
        // Goes straight to the Facebook SDK wrapper, and no callback is involved.
        FacebookSdk.logEvent(context, eventName, amount, currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        // label is the Firebase event name, and value is its only parameter, under the key value.
        FirebaseAnalytics.getInstance(context).logEvent(label, params);
    }

    private static SocialHandler facebookSocial() {
        // Looked up on every call, so it reflects the registration facebookInit made under the
        // handler's name.
        return ManagerHolder.getInstance().getRegistry().get("FacebookSocial");
    }

    /**
     * Answers the game: 1 with the result's entries (a friend list as one JSON array of
     * {"id", "name"} under "friends"), 0 with "code" and "msg" on failure, -1 with "msg" on cancel.
     */
    private static <T> SocialListener<T> socialAnswer(final SDKCallback callback) {
        return new SocialListener<T>() {
            @Override
            public void onSuccess(T result) {
                // A result that is neither a Bundle nor a Bundle[], such as null, answers 1 with
                // an empty map.
                Map<String, String> params = new HashMap<>();
                if (result instanceof Bundle) {
                    params = StringUtils.toMap((Bundle) result);
                } else if (result instanceof Bundle[]) {
                    JSONArray friends = new JSONArray();
                    for (Bundle friend : (Bundle[]) result) {
                        // Each friend Bundle becomes one JSON object; two friends give
                        // friends=[{"id":"1","name":"A"},{"id":"2","name":"B"}].
                        friends.put(new JSONObject(StringUtils.toMap(friend)));
                    }
                    params.put("friends", friends.toString());
                }
                callback.onResult(1, params);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, String> params = new HashMap<>();
                params.put("code", String.valueOf(code));
                params.put("msg", msg);
                callback.onResult(0, params);
            }

            @Override
            public void onCancel() {
                Map<String, String> params = new HashMap<>();
                // The cancel text is read with the application context, since no activity is at
                // hand here.
                params.put("msg", ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel"));
                callback.onResult(-1, params);
            }
        };
    }

    //------------------------------------------------------------------------------------------
    //                                  push, deep link, exit
    //------------------------------------------------------------------------------------------

    /**
     * Registers the push token with the server (uploaded when it changed) and answers it as
     * "token"; without one, status 0 and "msg".
     */
    @Override
    public void sqSDKGetFirebaseToken(Activity activity, final SDKCallback callback) {
        // The game's answer comes from FirebaseWrapper's fetch below, not from this registration.
        GlobalFirebaseManager.getInstance().registerFirebaseToken(activity);
        // Created before the call and filled by whichever of the two callbacks runs.
        final Map<String, String> result = new HashMap<>();
        FirebaseWrapper.getInstance().getInstanceId(activity.getApplicationContext(), new FirebaseWrapper.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                result.put("token", token);
                callback.onResult(1, result);
            }

            @Override
            public void onFailed(int code, String msg) {
                result.put("msg", msg);
                callback.onResult(0, result);
            }
        });
    }

    /**
     * Answers the link the intent carries (AdTracker.parseDeepLink), or status 0 when it has none.
     */
    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        // A null intent counts the same as an intent with no data.
        Uri link = intent == null ? null : intent.getData();
        if (link == null) {
            Map<String, String> result = new HashMap<>();
            result.put("msg", "no deep link");
            callback.onResult(0, result);
            return;
        }
        // parseDeepLink's map goes to the game as it is, with status 1.
        callback.onResult(1, AdTracker.parseDeepLink(link));
    }

    /**
     * Asks the user to confirm leaving the game: 1 on confirm, 0 on cancel (or back).
     */
    @Override
    public void sqSDKExitGame(final Activity activity, final SDKCallback sdkCall) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which tells the buttons apart: BUTTON_POSITIVE answers 1 and anything
                        // else 0. The SDK only answers; leaving the game is left to the caller.
                        sdkCall.onResult(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0, new HashMap<String, String>());
                    }
                };
                new AlertDialog.Builder(activity)
                        .setTitle(ResourceUtils.getString(activity, "g1_sdk_exit_title"))
                        .setMessage(ResourceUtils.getString(activity, "g1_sdk_exit_message"))
                        .setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_exit_confirm"), onClick)
                        .setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_exit_cancel"), onClick)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or an outside touch cancels instead of clicking. It is
                                // turned into a negative click, so the game still gets 0.
                                onClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        })
                        .show();
            }
        });
    }
}
