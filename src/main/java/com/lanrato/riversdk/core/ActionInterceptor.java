package com.lanrato.riversdk.core;

import android.content.Context;

import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.Action;
import com.lanrato.riversdk.core.InterceptCallback;

/*
行为拦截器
 */
public interface ActionInterceptor {

    /**
     * 触事件拦截
     */
    void intercept(Context context, Trigger tgr, Action act, InterceptCallback interceptCallback);
}
