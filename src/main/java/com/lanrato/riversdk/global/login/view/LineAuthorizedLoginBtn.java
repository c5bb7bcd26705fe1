/*
 * Supplies one login button variant for BaseAuthorizedLoginButton: its icon and label are resolved
 * by resource name, its UserType is LINE_TYPE, and login is forwarded to LoginPresenter.loginLine.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.presenter.LoginPresenter;

import java.util.Map;

public class LineAuthorizedLoginBtn extends BaseAuthorizedLoginButton{
    public LineAuthorizedLoginBtn(Context context, LoginPresenter presenter,
                                  LoginCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext,"g1_sdk_line_login_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext,"g1_sdk_line");
    }

    @Override
    public UserType getLoginType() {
        return UserType.LINE_TYPE;
    }

    @Override
    public void login(Activity activity, LoginCallback<Map<String, String>> callback) {
        // Without a presenter the call does nothing and the callback is never invoked.
        if (null != mPresenter) {
            mPresenter.loginLine(activity,callback);
        }
    }
}
