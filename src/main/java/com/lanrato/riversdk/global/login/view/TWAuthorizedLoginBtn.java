/*
 * Supplies one login button variant for BaseAuthorizedLoginButton: an icon and a label resolved by
 * name, TWITTER_TYPE as its UserType, and login forwarded to LoginPresenter.loginTwitter.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.presenter.LoginPresenter;

import java.util.Map;

public class TWAuthorizedLoginBtn extends BaseAuthorizedLoginButton {
    public TWAuthorizedLoginBtn(Context context, LoginPresenter presenter,
                                LoginCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext,"g1_sdk_tw_login_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_twitter");
    }

    @Override
    public UserType getLoginType() {
        return UserType.TWITTER_TYPE;
    }

    @Override
    public void login(Activity activity, LoginCallback<Map<String, String>> callback) {
        // If no presenter was supplied, nothing runs and the callback is not called.
        if (null != mPresenter) {
            mPresenter.loginTwitter(activity, callback);
        }
    }
}
