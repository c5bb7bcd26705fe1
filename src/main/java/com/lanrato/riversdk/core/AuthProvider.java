package com.lanrato.riversdk.core;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.LifecycleModule;

/**
 * 渠道统一接入接口
 */
public interface AuthProvider extends LifecycleModule {

    /**
     * 初始化
     */
    void prepare(Activity activity);

    /**
     * 登录
     */
    void login(Activity activity, UserType userType, String paramName, String subUid, LoginCallback callback);

    /**
     * open id登录
     */
    void loginWithAccount(Activity activity, String openUid, String accessToken, LoginCallback callback);

    /**
     * 注销
     */
    void logout(Activity activity);

    /**
     * 绑定账户
     */
    void bindAccount(Activity activity);

    /**
     * 切换账号
     */
    void switchAccount(Activity activity);
}
