/*
 * Adapts the FacebookSdk wrapper to the SocialHandler contract for sharing, friend lists, invites
 * and gifts. Each public request logs its inputs, then does nothing unless both the sdk and the
 * listener are non-null. Otherwise it calls the matching sdk method with a callback that relays
 * success, failure and cancel to the SocialListener. The share method picks a link share or an
 * open graph share from the content's shareType, and both wrap the returned post id in a Bundle.
 * Results from other activities reach the sdk through onActivityResult.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Arrays;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdk;

public class FacebookSocialHandler extends SocialHandler {
    private static final String TAG = "FacebookSocialHandler";
    /**
     * Only SHARE_TYPE_PHOTO is compared in share; every other value, this one included, leads to a
     * link share.
     */
    public static final int SHARE_TYPE_LINK = 1;
    public static final int SHARE_TYPE_PHOTO = 2;

    /**
     * This handler creates its own sdk instance, separate from the auth handler's, so its activity
     * results must be forwarded here.
     */
    private FacebookSdk sdk;

    public FacebookSocialHandler() {
        sdk = new FacebookSdk();
    }
    @Override
    public void init(Context context) {

    }

    @Override
    public void share(Activity activity, PlatformInfo.Config config, ShareContent content, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "share config = " + StringUtils.toString(config));
        LogHelper.i(TAG, "share content = " + StringUtils.toString(content));
        if (sdk != null && listener != null) {
            // A null content returns before any sdk call, and the listener is never told.
            if(content == null) {
                return;
            }
            // For example, a shareType of 2 goes to shareOpenGraph, while 0, 1 or any other number
            // goes to shareLink.
            if(content.shareType != SHARE_TYPE_PHOTO) {
                shareLink(activity, content, listener);
            } else {
                shareOpenGraph(activity, content, listener);
            }
        }
    }

    @Override
    public void shareImage(Activity activity, PlatformInfo.Config config, Uri imgUri, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "share config = " + StringUtils.toString(config));
        LogHelper.i(TAG, "share imgUri = " + imgUri);
        if (sdk != null && listener != null) {
            // The image Uri is passed to the sdk as given, and the sdk's result Bundle is relayed
            // without change.
            sdk.sharePhoto(activity, imgUri, new FacebookSdk.Callback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    listener.onFailure(errorCode, message);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports availability unconditionally, without checking the sdk instance.
        return true;
    }

    @Override
    public void getInvitableFriendsInfo(Context context, PlatformInfo.Config config, final SocialListener<Bundle[]> listener) {
        LogHelper.i(TAG, "getInvitableFriendsInfo");
        if (sdk != null && listener != null) {
            // The array of per-friend Bundles from the sdk is handed to the listener as it is.
            sdk.getInvitableFriends(new FacebookSdk.Callback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    listener.onFailure(errorCode, message);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void getInGameFriendsInfo(Context context, PlatformInfo.Config config, final SocialListener<Bundle[]> listener) {
        LogHelper.i(TAG, "getInGameFriendsInfo");
        if (sdk != null && listener != null) {
            // Same relay pattern as the invitable-friends lookup, using the sdk's in-game friend
            // query.
            sdk.getInGameFriends(new FacebookSdk.Callback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    listener.onFailure(errorCode, message);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void inviteFriends(Activity activity, PlatformInfo.Config config, String customsMessage, String customsTitle,
                  String[] friendsInviteToken, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "inviteFriends message = " + customsMessage + " title = " + customsTitle);
        // Arrays.toString prints "null" for a null token array, so this log line cannot fail on
        // missing tokens.
        LogHelper.i(TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(friendsInviteToken));
        if (sdk != null && listener != null) {
            // The message, title and invite tokens go to the sdk in the same order as this
            // method's parameters.
            sdk.sendInvite(activity, customsMessage, customsTitle, friendsInviteToken, new FacebookSdk.Callback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    listener.onFailure(errorCode, message);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void sendGift(Activity activity, PlatformInfo.Config config, String message, String title, String data,
                  String[] receiverIds, final SocialListener<Bundle> listener) {
        LogHelper.i(TAG, "sendGift message = " + message + " title = " + title
                + " objectId = " + data);
        LogHelper.i(TAG, "sendGift friendsId = " + Arrays.toString(receiverIds));
        if (sdk != null && listener != null) {
            // The data argument, logged above as objectId, and the receiver ids are passed to the
            // sdk unchanged.
            sdk.sendGift(activity, message, title, data, receiverIds, new FacebookSdk.Callback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    listener.onFailure(errorCode, message);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int result, Intent data) {
        if (sdk != null) {
            // Relays the request code, result and Intent so the sdk can deliver results for
            // dialogs it started from this handler.
            sdk.onActivityResult(requestCode, result, data);
        }
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    private void shareLink(Activity activity, ShareContent content, final SocialListener<Bundle> listener) {
        // Sends content.data as the link payload; the sdk returns a post id String rather than a
        // Bundle.
        sdk.shareLink(activity, content.data, new FacebookSdk.Callback<String>() {
            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                // Wraps the post id under the key "postId" so share callers receive a Bundle in
                // the same shape as the other operations.
                bundle.putString("postId", postId);
                listener.onSuccess(bundle);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFailure(errorCode, message);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    private void shareOpenGraph(Activity activity, ShareContent content, final SocialListener<Bundle> listener) {
        // Differs from shareLink only in the sdk method it calls; the post id is wrapped under the
        // same "postId" key.
        sdk.shareOpenGraph(activity, content.data, new FacebookSdk.Callback<String>() {
            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", postId);
                listener.onSuccess(bundle);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFailure(errorCode, message);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
