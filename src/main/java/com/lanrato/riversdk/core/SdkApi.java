/*
 * Declares every call a game makes into the SDK: forwarding the Activity lifecycle, logging in
 * through several providers, binding accounts, purchases, reporting and tracking, sharing, and
 * opening SDK views. Results come back asynchronously through SDKCallback or ShowViewCallback.
 * Only sqSDKhasLogin answers directly.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * The SDK API a game calls. RiverSDKApi is the facade; each platform (e.g. GlobalSDKApi) implements
 * it, created by SdkFactory.
 */
public interface SdkApi {

    /**
     * This and the lifecycle methods below are to be called from the game activity's callbacks of
     * the same names, with the same arguments.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void setScreenOrientation(int orientation);

    /**
     * Auto login; its result arrives through sdkCall.
     */
    void sqSDKAutoLogin(Activity activity, SDKCallback sdkCall);

    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCall);

    void sqSDKExitGame(Activity activity, SDKCallback sdkCall);

    /**
     * The three deprecated purchase overloads differ only in whether purchaseType and cpProductId
     * are given. The Bundle form below supersedes them.
     */
    @Deprecated
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback sdkCall);

    @Deprecated
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType, SDKCallback sdkCall);

    @Deprecated
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback sdkCall);

    /**
     * The current purchase call, with all order fields given in one Bundle.
     */
    void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback sdkCall);

    /**
     * Init without a callback; the overload below also reports the result.
     */
    void sqSDKInit(Activity activity);

    void sqSDKInit(Activity activity, SDKCallback sdkCall);

    void sqSDKInviteFBFriends(Activity activity, String title, String msg, SDKCallback sdkCall);

    /**
     * Takes a Context rather than an Activity, so logout can be called without a foreground
     * activity.
     */
    void sqSDKLogout(Context context, SDKCallback callback);

    @Deprecated
    void sqSDKReportServerCode(Activity activity, String serverCode);

    @Deprecated
    void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    /**
     * The current server report, with its fields in a Bundle; the two deprecated overloads above
     * take them as separate strings.
     */
    void sqSDKReportServerCode(Activity activity, Bundle params);

    /**
     * The two share overloads take their arguments in a different order. Here message comes before
     * imageUri.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String message, Uri imageUri, SDKCallback sdkCall);

    /**
     * Here imageUri comes before message, followed by remark and hashtag.
     */
    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri imageUri, String message, String remark, String hashtag, SDKCallback sdkCall);

    void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue);

    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCall);

    /**
     * The only call that answers synchronously, returning whether a user is logged in.
     */
    boolean sqSDKhasLogin();

    void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    void sqSDKPresentLoginView(Activity activity, SDKCallback sdkCall);

    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback callback);

    void sqSDKGetButtonList(Activity activity, SDKCallback callback);

    void sqSDKOpenGameHelper(Activity activity);

    void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    /**
     * Registers a callback for bind events; it is stored, not answered once.
     */
    void sqSDKSetAccountBindCallback(SDKCallback callback);

    void sqSDKSetLocalLanguage(Activity activity, int language);

    void sqSDKReportCreateCharacterCode(Activity activity, String serverId, String roleId, String roleName);

    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    void sqSDKPresentFacebookSocialCenter(Activity activity, String name, String campaign_id, String campaign_content);

    void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKPresentNaverSDKMainView(Activity activity);

    void sqSDKPresentOnlineChatView(Activity activity);

    void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback);

    void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);

    void sqSDKNaverLogin(Activity activity, SDKCallback callback);

    void sqSDKLineLogin(Activity activity, SDKCallback callback);

    void sqSDKGetFirebaseToken(Activity activity, SDKCallback callback);

    /**
     * Deprecated sku lookup without a purchase type; the overload below takes purchaseType first.
     */
    @Deprecated
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> productIds, SDKCallback callback);

    void sqSDKRequestGoogleSkuDetail(Activity activity, int purchaseType, List<String> productIds, SDKCallback callback);

    void sqSDKSetGameVersion(String version);

    /**
     * Registers the callback used when the user switches account.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    void sqSDKOpenWebFloatView(Activity activity, String url, String title, String params);

    /**
     * Reports a named event with a money amount and its currency.
     */
    void sqSDKReportFacebookEvent(Context context, String eventName, double amount, String currency);

    void sqSDKReportGoogleEvent(Context context, String label, String value);

    void sqSDKHuaweiLogin(Activity activity, SDKCallback callback);

    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);

    void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    void sqSDKVKLogin(Activity activity, SDKCallback callback);

    void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);
}
