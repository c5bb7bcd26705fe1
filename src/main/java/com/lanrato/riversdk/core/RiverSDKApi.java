/*
 * Acts as the SDK's single entry point: a lazily created singleton that asks SdkFactory for a
 * platform-specific SdkApi and forwards every overridden SdkApi call to it. Before forwarding, the
 * login, bind, purchase, invite, share and server-report calls record an event with
 * RiverDataMonitor. Where a callback is involved, these calls also wrap the caller's callback so
 * the result is tracked before or after the caller sees it. Several calls, mostly those that
 * present views, share, exit or auto-login, are handed to TaskExecutor as Runnables instead of
 * being invoked directly. When no implementation was created, every overridden method does nothing
 * and sqSDKhasLogin reports false.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.api.DataConverter;
import com.lanrato.riversdk.core.SdkApi;
import com.lanrato.riversdk.core.callback.CallbackProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.DebugHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.SdkFactory;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiverSDKApi implements SdkApi{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to threads that read the field without taking the lock.
     */
    private static volatile RiverSDKApi instance;
    /**
     * The delegate is static and is written only from the private constructor. That constructor
     * runs at most once, inside the class lock, so every forwarding method and every deferred
     * Runnable below reads the same implementation.
     */
    private static SdkApi mBaseApiImpl;

    /**
     * The implementation is chosen once, from the platform code. If SdkFactory yields null, the
     * delegate stays null and every forwarding method silently skips its work.
     */
    private RiverSDKApi(String platform) {
        mBaseApiImpl = SdkFactory.createSdkApi(platform);
    }

    @Deprecated
    public static RiverSDKApi getInstance(String pt) {
        // The pt argument only matters on the very first call. Once the singleton exists, any
        // later platform code is ignored, whether it is passed here or read from resources by the
        // no-argument getInstance.
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance and calling SdkFactory twice.
                if (instance == null) {
                    instance = new RiverSDKApi(pt);
                }
            }
        }

        return instance;
    }

    private static String getPlatform() {
        // The platform code is read from the string resource named PTCODE, using the context held
        // by RiverSDKApplicationProxy, so the no-argument getInstance resolves the platform from
        // app resources instead of from a caller argument.
        return ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "PTCODE");
    }

    public static RiverSDKApi getInstance() {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi(getPlatform());
                }
            }
        }

        return instance;
    }

    public SDKCallback getSDKCallbackProxy(Activity activity, SDKCallback sdkCallback){
        // In debug mode the callback is wrapped in a CallbackProxy bound to the activity;
        // otherwise the caller's own callback object is returned. The login and bind wrappers go
        // through here, but the purchase, invite and share wrappers do not.
        return DebugHelper.isDebug() ? new CallbackProxy(sdkCallback, activity) : sdkCallback;
    }

    /**
     * Status 1 counts as success. The purchase is tracked with the same PurchaseInfo that was
     * recorded when the purchase was requested, and then the result is forwarded unchanged. Any
     * other status goes straight to the caller.
     */
    private SDKCallback wrapPurchaseSDKCallback(Activity activity, final PurchaseInfo info, final SDKCallback callback){
        return new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> map) {
                if (status == 1) {
                    //Track purchase success
                    RiverDataMonitor.getInstance().trackPurchaseSuccess(info);
                }
                callback.onResult(status, map);
            }
        };
    }

    /**
     * Every bind result is recorded, successful or not, before the caller sees it. The record
     * holds the bind type, the userType and msg entries from the result map, and the numeric
     * status. The result map must be non-null, because it is read before forwarding.
     */
    private SDKCallback wrapBindSDKCallback(Activity activity, final String type, final SDKCallback callback){
        return getSDKCallbackProxy(activity, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> map) {
                //Track bind callback
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("type", type);
                paramsMap.put("userType", map.get("userType"));
                // The status is stored as an Integer, not a String, so the tracking map mixes
                // value types. For example, status 0 with msg "cancel" gives type, userType,
                // statusCode=0 and msg=cancel.
                paramsMap.put("statusCode", status);
                paramsMap.put("msg", map.get("msg"));
                RiverDataMonitor.getInstance().trackBindCallback(paramsMap);
                callback.onResult(status, map);
            }
        });
    }

    /**
     * On status 1, a login success is recorded first, with an empty parameter map. Every result,
     * success included, is then recorded as a login callback, and only after both tracking calls
     * does the caller see the result. A successful login therefore produces two tracking events,
     * and a failed one produces one.
     */
    private SDKCallback wrapLoginSDKCallback(Activity activity, final String type, final SDKCallback callback){
        return getSDKCallbackProxy(activity, new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> map) {
                if(status == 1){
                    //Track login success
                    HashMap<String, Object> paramsMap = new HashMap<>();
                    RiverDataMonitor.getInstance().trackLoginSuccess(paramsMap);
                }
                //Track login callback
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("type", type);
                paramsMap.put("userType", map.get("userType"));
                paramsMap.put("statusCode", status);
                paramsMap.put("msg", map.get("msg"));
                RiverDataMonitor.getInstance().trackLoginCallback(paramsMap);
                callback.onResult(status, map);
            }
        });
    }

    /**
     * Unlike the login and purchase wrappers, the caller's callback runs first and tracking
     * follows. If the caller's callback throws, the success record is never written.
     */
    private SDKCallback wrapInviteSDKCallback(final SocialType type, final SDKCallback callback){
        return new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> map) {
                callback.onResult(status, map);
                // The "1" tag is sent only for status 1. It pairs with the "0" tag that
                // sqSDKInviteFBFriends sends when the invite is requested.
                if(status == 1){
                    //Track invite success
                    RiverDataMonitor.getInstance().trackInvite(type, "1");
                }
            }
        };
    }

    /**
     * Works the same way as the invite wrapper: the result is forwarded first, and trackShare with
     * "1" follows only on status 1. It pairs with the "0" that the share methods record at call
     * time.
     */
    private SDKCallback wrapShareSDKCallback(final SocialType type, final SDKCallback callback){
        return new SDKCallback() {
            @Override
            public void onResult(int status, Map<String, String> map) {
                callback.onResult(status, map);
                if(status == 1){
                    //Track share success
                    RiverDataMonitor.getInstance().trackShare(type, "1");
                }
            }
        };
    }

    /**
     * The lifecycle hooks from here through onStop pass the host Activity's callbacks to the
     * implementation unchanged. Each one is a no-op when no implementation exists.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onCreate(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mBaseApiImpl != null) {
            mBaseApiImpl.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.onPause(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.onResume(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.onStop(activity);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.setScreenOrientation(orientation);
        }
    }

    /**
     * The call is tracked right away on the calling thread. The login itself, and the wrapping of
     * the callback, happen only when TaskExecutor runs the Runnable. The parameters are final so
     * the anonymous Runnable can capture them.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            //Track call login
            RiverDataMonitor.getInstance().trackCallLogin("auto_login");
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The tag "auto_login" is used for both the call event and the callback
                    // wrapper, so both records of one attempt can be matched.
                    mBaseApiImpl.sqSDKAutoLogin(activity, wrapLoginSDKCallback(activity, "auto_login", sdkCall));
                }
            });

        }
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            //track call bind
            RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));
            mBaseApiImpl.sqSDKBindPlatform(activity, userType, wrapBindSDKCallback(activity, CallLoginType.get(userType), sdkCall));
        }
    }

    @Override
    public void sqSDKExitGame(final Activity activity, final SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            // Exit is deferred through TaskExecutor with the caller's callback left unwrapped, and
            // nothing is tracked.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKExitGame(activity, sdkCall);
                }
            } );
        }
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            //Track call purchase
            PurchaseInfo info = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
            RiverDataMonitor.getInstance().trackCallPurchase(info);
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, sdkCall);
        }
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            //Track call purchase
            PurchaseInfo info = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType);
            RiverDataMonitor.getInstance().trackCallPurchase(info);
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, purchaseType, wrapPurchaseSDKCallback(activity, info, sdkCall));
        }
    }

    @Override
    @Deprecated
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            //Track call purchase
            PurchaseInfo info = new PurchaseInfo(roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType);
            RiverDataMonitor.getInstance().trackCallPurchase(info);
            mBaseApiImpl.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType, wrapPurchaseSDKCallback(activity, info, sdkCall));
        }
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback sdkCall) {
        if(mBaseApiImpl!=null){
            //Track call purchase
            PurchaseInfo info = ((DataConverter) mBaseApiImpl).convertPurchaseInfo(params);
            RiverDataMonitor.getInstance().trackCallPurchase(info);
            mBaseApiImpl.sqSDKInAppPurchase(activity, params, wrapPurchaseSDKCallback(activity, info, sdkCall));
        }
    }

    @Override
    public void sqSDKInit(final Activity activity) {
        if(mBaseApiImpl != null){
            // DebugHelper is initialised only when an implementation exists, and before that
            // implementation's own init runs.
            DebugHelper.init(activity);
            mBaseApiImpl.sqSDKInit(activity);
        }
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            // Same ordering as the single-argument init. The init callback is passed through
            // unwrapped.
            DebugHelper.init(activity);
            mBaseApiImpl.sqSDKInit(activity, sdkCall);
        }
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String msg, SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            // The invite request is recorded with "0" before the implementation is called. The "1"
            // record comes later, only if the result status is 1.
            RiverDataMonitor.getInstance().trackInvite(SocialType.FACEBOOK_TYPE, "0");
            mBaseApiImpl.sqSDKInviteFBFriends(activity, title, msg, wrapInviteSDKCallback(SocialType.FACEBOOK_TYPE, sdkCall));
        }
    }

    @Override
    public void sqSDKLogout(Context context, SDKCallback callback) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKLogout(context, callback);
        }
    }

    @Override
    @Deprecated
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKReportServerCode(activity, serverCode);
        }
    }

    /**
     * Tracking the server report relies on a RoleData built from the raw arguments.
     */
    @Deprecated
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        if(mBaseApiImpl != null){
            //Track server code
            RoleData info = new RoleData(serverCode, roleId, roleName);
            RiverDataMonitor.getInstance().trackAddServer(info);
            mBaseApiImpl.sqSDKReportServerCode(activity, serverCode, roleId, roleName);
        }
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        if(mBaseApiImpl != null){
            //Track server code
            RoleData info = ((DataConverter)mBaseApiImpl).convertRoleData(params);
            RiverDataMonitor.getInstance().trackAddServer(info);
            mBaseApiImpl.sqSDKReportServerCode(activity, params);
        }
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String title, final String message, final Uri imageUri, final SDKCallback sdkCall) {
        // The "0" share event is recorded synchronously, before the share is queued. The "1" event
        // arrives later from wrapShareSDKCallback, and only on status 1.
        if(mBaseApiImpl != null){
            //track share
            RiverDataMonitor.getInstance().trackShare(socialType, "0");
            TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, title, message, imageUri, wrapShareSDKCallback(socialType, sdkCall));
                    }
            } );
        }
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType, final String title, final Uri imageUri, final String message, final String remark, final String hashtag, final SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            //track share
            RiverDataMonitor.getInstance().trackShare(socialType, "0");
            TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mBaseApiImpl.sqSDKShareToSocialAPP(activity, socialType, title, imageUri, message, remark, hashtag, wrapShareSDKCallback(socialType, sdkCall));
                    }
            } );
        }
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKTrackGameEvent(eventType, eventName, eventValue);
        }
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCall) {
        if(mBaseApiImpl != null){
            // Unlike bind, unbinding is neither tracked nor wrapped, so the caller's callback
            // reaches the implementation directly.
            mBaseApiImpl.sqSDKUnbindPlatform(activity, userType, sdkCall);
        }
    }

    @Override
    public boolean sqSDKhasLogin() {
        // Without an implementation the method returns false rather than throwing. Callers cannot
        // tell "not logged in" apart from "SDK not set up".
        if(mBaseApiImpl != null){
            return mBaseApiImpl.sqSDKhasLogin();
        }
        return false;
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        // Each login method uses one tag string for both the call-tracking event and the callback
        // wrapper, here "facebook". A login attempt and its result can therefore be paired by that
        // tag.
        if(mBaseApiImpl != null){
            //Track call login
            RiverDataMonitor.getInstance().trackCallLogin("facebook");
            mBaseApiImpl.sqSDKFacebookLogin(activity, wrapLoginSDKCallback(activity, "facebook", callback));
        }
    }

    @Override
    public void sqSDKPresentLoginView(final Activity activity, final SDKCallback sdkCall) {
        // Works like auto-login: the call is tracked immediately with "login_view", and presenting
        // the view and wrapping the callback wait for TaskExecutor.
        if(mBaseApiImpl != null){
            //Track call login
            RiverDataMonitor.getInstance().trackCallLogin("login_view");
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentLoginView(activity, wrapLoginSDKCallback(activity, "login_view", sdkCall));
                }
            } );
        }
    }

    @Override
    public void sqSDKPresentNoticeView(final Context context, final ShowViewCallback callback) {
        if(mBaseApiImpl != null){
            // The view-presenting methods from here on defer through TaskExecutor and pass their
            // ShowViewCallback through untouched, with no tracking.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentNoticeView(context, callback);
                }
            } );
        }
    }

    @Override
    public void sqSDKPresentUserCenterView(final Activity activity, final ShowViewCallback callback) {
        if(mBaseApiImpl != null){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentUserCenterView(activity, callback);
                }
            } );
        }
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback) {
        if(mBaseApiImpl != null){
            // The deep-link lookup is forwarded directly with the caller's callback, without
            // deferral or tracking.
            mBaseApiImpl.sqSDKGetDeepLinkData(activity, intent, callback);
        }
    }

    @Override
    public void sqSDKGetButtonList(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKGetButtonList(activity, callback);
        }
    }

    @Override
    public void sqSDKOpenGameHelper(final Activity activity) {
        if(mBaseApiImpl != null){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKOpenGameHelper(activity);
                }
            } );
        }
    }

    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback) {
        if(mBaseApiImpl != null){
            // The url and callback are captured by the Runnable, so they reach the implementation
            // only when the executor runs it.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKOpenLink(activity, url, callback);
                }
            } );
        }
    }

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        if(mBaseApiImpl != null){
            // The account-bind callback is registered with the implementation as given. It is not
            // wrapped by wrapBindSDKCallback, so results delivered through it are not tracked
            // here.
            mBaseApiImpl.sqSDKSetAccountBindCallback(callback);
        }
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKSetLocalLanguage(activity, language);
        }
    }

    @Override
    public void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKReportCreateCharacterCode(activity, serverId, roleId, roleName);
        }
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKSetAdChannelDataCallback(activity, callback);
        }
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(final Activity activity, String name, String campaign_id, String campaign_content) {
        if(mBaseApiImpl != null){
            // name, campaign_id and campaign_content are not declared final but are captured by
            // the anonymous Runnable. They must stay effectively final, so reassigning any of them
            // in this method would stop it compiling.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentFacebookSocialCenter(activity, name, campaign_id, campaign_content);
                }
            } );
        }
    }

    @Override
    public void sqSDKPresentFAQView(final Activity activity, final ShowViewCallback callback) {
        if(mBaseApiImpl != null){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentFAQView(activity, callback);
                }
            } );
        }
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(final Activity activity) {
        if(mBaseApiImpl != null){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentNaverSDKMainView(activity);
                }
            } );
        }
    }

    @Override
    public void sqSDKPresentOnlineChatView(final Activity activity) {
        if(mBaseApiImpl != null){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentOnlineChatView(activity);
                }
            } );
        }
    }

    @Override
    public void sqSDKPresentUserBindCenter(final Activity activity, final ShowViewCallback callback) {
        if(mBaseApiImpl != null){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentUserBindCenter(activity, callback);
                }
            });
        }
    }

    @Override
    public void sqSDKPresentLocalFAQView(final Activity activity, final ShowViewCallback callback) {
        if(mBaseApiImpl != null){
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKPresentLocalFAQView(activity, callback);
                }
            } );
        }
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            //Track call login
            RiverDataMonitor.getInstance().trackCallLogin("naver");
            // Follows the same track-then-wrap pattern as the other logins, with the tag "naver".
            mBaseApiImpl.sqSDKNaverLogin(activity, wrapLoginSDKCallback(activity, "naver", callback));
        }
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            //Track call login
            RiverDataMonitor.getInstance().trackCallLogin("line");
            // Uses the same pattern again, with the tag "line".
            mBaseApiImpl.sqSDKLineLogin(activity, wrapLoginSDKCallback(activity, "line", callback));
        }
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            // The token request is forwarded directly. Its result reaches the caller's callback
            // without wrapping.
            mBaseApiImpl.sqSDKGetFirebaseToken(activity, callback);
        }
    }

    @Override
    @Deprecated
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback) {
        if(mBaseApiImpl != null){
            // The deprecated overload passes no purchaseType. Which purchase kind is queried is
            // left to the implementation.
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, productIds, callback);
        }
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, List<String> productIds, SDKCallback callback) {
        if(mBaseApiImpl != null){
            // purchaseType is forwarded ahead of the product list, and product queries are never
            // tracked.
            mBaseApiImpl.sqSDKRequestGoogleSkuDetail(activity, purchaseType, productIds, callback);
        }
    }

    @Override
    public void sqSDKSetGameVersion(String version) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKSetGameVersion(version);
        }
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        if(mBaseApiImpl != null){
            // The switch-account callback is stored by the implementation as given, with no debug
            // proxy and no tracking.
            mBaseApiImpl.sqSDKSetSwitchAccountCallback(callback);
        }
    }

    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, final String url, final String title, final String params) {
        if(mBaseApiImpl != null){
            // The url, title and params strings are forwarded unchanged when the executor runs the
            // Runnable. This class does not check or encode them.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mBaseApiImpl.sqSDKOpenWebFloatView(activity, url, title, params);
                }
            });
        }
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double amount, String currency) {
        if(mBaseApiImpl != null){
            // eventName, amount and currency go straight to the implementation. This class neither
            // checks nor tracks them.
            mBaseApiImpl.sqSDKReportFacebookEvent(context, eventName, amount, currency);
        }
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        if(mBaseApiImpl != null){
            mBaseApiImpl.sqSDKReportGoogleEvent(context, label, value);
        }
    }

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            // The Huawei, Google, guest, Twitter and VK logins below use the same track-then-wrap
            // pattern. Each has its own lowercase tag, used for both the call event and the result
            // records.
            RiverDataMonitor.getInstance().trackCallLogin("huawei");
            mBaseApiImpl.sqSDKHuaweiLogin(activity, wrapLoginSDKCallback(activity, "huawei", callback));
        }
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            RiverDataMonitor.getInstance().trackCallLogin("google");
            mBaseApiImpl.sqSDKGoogleLogin(activity, wrapLoginSDKCallback(activity, "google", callback));
        }
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            RiverDataMonitor.getInstance().trackCallLogin("guest");
            mBaseApiImpl.sqSDKGuestLogin(activity, wrapLoginSDKCallback(activity, "guest", callback));
        }
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            RiverDataMonitor.getInstance().trackCallLogin("twitter");
            mBaseApiImpl.sqSDKTwitterLogin(activity, wrapLoginSDKCallback(activity, "twitter", callback));
        }
    }

    @Override
    public void sqSDKVKLogin(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            RiverDataMonitor.getInstance().trackCallLogin("vk");
            mBaseApiImpl.sqSDKVKLogin(activity, wrapLoginSDKCallback(activity, "vk", callback));
        }
    }

    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        if(mBaseApiImpl != null){
            // The friend-info request is a plain pass-through. The caller's callback reaches the
            // implementation unwrapped, and no event is recorded.
            mBaseApiImpl.sqSDKFBInGameFriendInfo(activity, callback);
        }
    }

}
