/*
 * Overrides the base intent share and delegates to the registered Facebook social handler instead,
 * after mapping the content keys.
 */
package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.ManagerHolder;
import com.lanrato.riversdk.core.share.BaseShare;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * Shares to Facebook through the "FacebookSocial" handler of the module registry; registered with
 * ShareManager at start. Facebook posts a link (the message) with the remark as its quote, or a
 * photo.
 */
public class FacebookShare extends BaseShare {

    public FacebookShare() {
        super("com.facebook.katana");
    }

    @Override
    public void share(Activity activity, ShareContent content, SocialListener<Bundle> listener) {
        // Writes link and quote into the caller's own bundle, so the ShareContent keeps these keys
        // after the call.
        content.data.putString("link", content.data.getString("message"));
        content.data.putString("quote", content.data.getString("remark"));
        // The unchecked get casts to SocialHandler here, so a module of another type under this
        // key throws ClassCastException.
        SocialHandler handler = ManagerHolder.getInstance().getRegistry().get("FacebookSocial");
        handler.share(activity, null, content, listener);
    }
}
