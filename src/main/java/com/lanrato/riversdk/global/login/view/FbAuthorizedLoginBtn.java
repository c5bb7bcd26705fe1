/*
 * Facebook variant of the login-view button. It supplies its icon and label by resource name and
 * sends clicks to LoginPresenter.loginFacebook. Its getters run inside the base constructor, so
 * they use only mContext.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.presenter.LoginPresenter;

import java.util.Map;

/**
 * The Facebook login button.
 */
public class FbAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public FbAuthorizedLoginBtn(Context context, LoginPresenter presenter,
                                LoginCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }

    @Override
    public int getAuthorizedAppIconResId() {
        // A 0 result from the lookup makes the base class leave the icon empty.
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_fb_login_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_facebook");
    }

    @Override
    public UserType getLoginType() {
        return UserType.FACEBOOK_TYPE;
    }

    @Override
    public void login(Activity activity, LoginCallback<Map<String, String>> callback) {
        // With no presenter a click does nothing and the callback is never answered.
        if (null != mPresenter) {
            mPresenter.loginFacebook(activity, callback);
        }
    }
}
