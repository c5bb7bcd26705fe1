package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.ManagerHolder;
import com.lanrato.riversdk.core.SdkApi;
import com.lanrato.riversdk.core.api.DataConverter;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.task.TaskQueue;
import com.lanrato.riversdk.global.gamebutton.GameButtonManager;
import com.lanrato.riversdk.global.init.GlobalSDKUtils;
import com.lanrato.riversdk.global.init2.ADPluginInitTask;
import com.lanrato.riversdk.global.init2.CallbackInitTask;
import com.lanrato.riversdk.global.init2.FacebookInitTask;
import com.lanrato.riversdk.global.init2.FirebaseIdTask;
import com.lanrato.riversdk.global.init2.HostInitTask;
import com.lanrato.riversdk.global.init2.InitSdkParamsTask;
import com.lanrato.riversdk.global.init2.OtherInitTask;
import com.lanrato.riversdk.global.init2.SdkUpdateTask;
import com.lanrato.riversdk.global.login.bind.GlobalBindManagerImpl;
import com.lanrato.riversdk.global.purchase.PurchaseBusiness;
import com.lanrato.riversdk.global.tca.GlobalTcaManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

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

    private final Map<String, Class<?>> webInterceptors = new ConcurrentHashMap<>();
    private PurchaseBusiness purchaseBusiness;
    private int screenOrientation;

    public GlobalSDKApi() {
    }

    //------------------------------------------------------------------------------------------
    //                                  init
    //------------------------------------------------------------------------------------------

    @Override
    public void sqSDKInit(Activity activity) {
        sqSDKInit(activity, null);
    }

    /**
     * Registers the game's INIT callback, then queues the init tasks in order and starts the queue.
     * CallbackInitTask answers the callback through handleInit.
     */
    @Override
    public void sqSDKInit(Activity activity, SDKCallback sdkCall) {
        if (!initStarted.compareAndSet(false, true)) {
            LogHelper.w(TAG, "sqSDKInit already called");
            return;
        }
        if (sdkCall != null) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.INIT, sdkCall);
        }
        Context appContext = activity.getApplicationContext();
        TaskQueue taskQueue = ManagerHolder.getInstance().getTaskQueue();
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
        result.put("packageName", context.getPackageName());
        result.put("gid", config.getStringData("PRODUCTID"));
        result.put("pid", config.getStringData("GAMECODE"));
        result.put("ptCode", ResourceUtils.getString(context, "PTCODE"));
        result.put("device", GameConfig.getInstance().getDeviceId());
        LogHelper.d(TAG, "handleInit result:" + result);
        if (callback != null) {
            callback.onResult(1, result);
        }
    }

    /**
     * Hands the Facebook app id (setting FACEBOOK_APP_ID) to the Facebook SDK.
     */
    public void facebookInit(Context context) {
        String appId = GameConfig.getInstance().getSdkConfig().getStringData("FACEBOOK_APP_ID");
        LogHelper.d(TAG, "facebookInit appId:" + appId);
        FacebookSdk.init(appId);
    }

    public void initAdSdk(Context context, DataBundle config) {
        LogHelper.d(TAG, "initAdSdk config:" + config);
    }

    public synchronized PurchaseBusiness getPurchaseBusiness() {
        if (purchaseBusiness == null) {
            purchaseBusiness = new PurchaseBusiness();
        }
        return purchaseBusiness;
    }

    /**
     * Keeps the web interceptor class of a platform key, for the SDK web views.
     */
    public void initWebInterceptor(Context context, String platform, Class<?> interceptorClass) {
        LogHelper.d(TAG, "initWebInterceptor " + platform + ":" + interceptorClass);
        webInterceptors.put(platform, interceptorClass);
    }

    public Class<?> getWebInterceptor(String platform) {
        return webInterceptors.get(platform);
    }

    //------------------------------------------------------------------------------------------
    //                                  lifecycle
    //------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate " + activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy " + activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent " + intent);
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
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BIND, callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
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
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback sdkCall) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKVKLogin(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        throw new UnsupportedOperationException("[login] Auto, guest and third-party login, the login view, and the session (J02-J06)");
    }

    //------------------------------------------------------------------------------------------
    //                                  bind
    //------------------------------------------------------------------------------------------

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCall) {
        throw new UnsupportedOperationException("[bind] Bind and unbind third-party accounts, and the bind center (J07)");
    }

    /**
     * The unbind confirm dialog and request are GlobalBindManagerImpl's; the result map gets the
     * userType and msg the game reads.
     */
    @Override
    public void sqSDKUnbindPlatform(Activity activity, final UserType userType, final SDKCallback sdkCall) {
        GlobalBindManagerImpl.getInstance().unbind(activity, userType, new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                Map<String, String> map = new HashMap<>();
                if (result != null) {
                    map.putAll(result);
                }
                map.put("userType", String.valueOf(userType));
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
                map.put("msg", msg);
                sdkCall.onResult(code, map);
            }
        });
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("[bind] Bind and unbind third-party accounts, and the bind center (J07)");
    }

    //------------------------------------------------------------------------------------------
    //                                  purchase
    //------------------------------------------------------------------------------------------

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback sdkCall) {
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
        throw new UnsupportedOperationException("[tca] Server and role report, game events and TCA, game buttons, popups, rating, float view (J12-J14)");
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        throw new UnsupportedOperationException("[tca] Server and role report, game events and TCA, game buttons, popups, rating, float view (J12-J14)");
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        throw new UnsupportedOperationException("[tca] Server and role report, game events and TCA, game buttons, popups, rating, float view (J12-J14)");
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        throw new UnsupportedOperationException("[tca] Server and role report, game events and TCA, game buttons, popups, rating, float view (J12-J14)");
    }

    /**
     * The event goes to the TCA triggers: eventType is the scene, eventValue the detail.
     */
    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        GlobalTcaManager.getInstance().trackEvent(eventType, eventName, eventValue);
    }

    /**
     * The game's callback gets the button list ({"list": json}) now if one is held, otherwise after
     * a refresh from the server.
     */
    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, callback);
        GameButtonManager.getInstance().dispatchButtons(activity);
    }

    //------------------------------------------------------------------------------------------
    //                                  web screens, language, version
    //------------------------------------------------------------------------------------------

    /**
     * Stores the SDK language code and applies it to the SDK's locale and language tag.
     */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        AccountInfo.getInstance().setLanguageCode(language);
        GlobalSDKUtils.initLanguage(activity);
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String url, String title, String params) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String name, String campaign_id, String campaign_content) {
        throw new UnsupportedOperationException("[web] SDK web screens, the user center, language and game version (J08, J15, J16)");
    }

    //------------------------------------------------------------------------------------------
    //                                  social and event reports
    //------------------------------------------------------------------------------------------

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String message, Uri imageUri, SDKCallback sdkCall) {
        throw new UnsupportedOperationException("[social] Share, Facebook invite and friends, event reports (J17, J18)");
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri imageUri, String message, String remark, String hashtag, SDKCallback sdkCall) {
        throw new UnsupportedOperationException("[social] Share, Facebook invite and friends, event reports (J17, J18)");
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String msg, SDKCallback sdkCall) {
        throw new UnsupportedOperationException("[social] Share, Facebook invite and friends, event reports (J17, J18)");
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[social] Share, Facebook invite and friends, event reports (J17, J18)");
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double amount, String currency) {
        throw new UnsupportedOperationException("[social] Share, Facebook invite and friends, event reports (J17, J18)");
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        throw new UnsupportedOperationException("[social] Share, Facebook invite and friends, event reports (J17, J18)");
    }

    //------------------------------------------------------------------------------------------
    //                                  push, deep link, exit
    //------------------------------------------------------------------------------------------

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        throw new UnsupportedOperationException("[misc] Push, ad channel and deep link, exit, advertising id, debug mode, licence and device checks, update check, config upload, and the init helpers (J19, J21-J27)");
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        throw new UnsupportedOperationException("[misc] Push, ad channel and deep link, exit, advertising id, debug mode, licence and device checks, update check, config upload, and the init helpers (J19, J21-J27)");
    }

    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback sdkCall) {
        throw new UnsupportedOperationException("[misc] Push, ad channel and deep link, exit, advertising id, debug mode, licence and device checks, update check, config upload, and the init helpers (J19, J21-J27)");
    }
}
