/*
 * The abstract contract each social module implements; FacebookShare looks one up in the module
 * registry under a string key and calls share on it. Every operation answers through a
 * SocialListener, with a Bundle for single results and a Bundle array for friend lists, while
 * isAvailable and getName return directly.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.callback.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * One social platform: share, image share, friend lists, invites and gifts. Each platform module
 * supplies a subclass named by {@link #getName()}.
 */
public abstract class SocialHandler {

    public abstract void init(Context context);

    /**
     * FacebookShare passes a null config, so implementations receive null here from that path.
     */
    public abstract void share(Activity activity, PlatformInfo.Config config, ShareContent content, SocialListener<Bundle> listener);

    public abstract void shareImage(Activity activity, PlatformInfo.Config config, Uri imgUri, SocialListener<Bundle> listener);

    public abstract boolean isAvailable();

    public abstract void getInvitableFriendsInfo(Context context, PlatformInfo.Config config, SocialListener<Bundle[]> listener);

    public abstract void getInGameFriendsInfo(Context context, PlatformInfo.Config config, SocialListener<Bundle[]> listener);

    public abstract void inviteFriends(Activity activity, PlatformInfo.Config config, String message, String title,
                                       String[] inviteTokens, SocialListener<Bundle> listener);

    public abstract void sendGift(Activity activity, PlatformInfo.Config config, String message, String title, String data,
                                  String[] receiverIds, SocialListener<Bundle> listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract String getName();
}
