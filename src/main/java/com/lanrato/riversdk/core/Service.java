package com.lanrato.riversdk.core;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * 每个业务相关的Service都需要提供name标识, 还需要配置业务挂靠的位置以及优先级等.
 */
public interface Service<T> {

    /**
     * Source-only constants for getPriority. ServiceRunner does not order services by them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Priority {
        int LOWEST = -1;
        int NORMAL = 0;
        int HIGH = 2;
        int HIGHEST = 3;
    }

    /**
     * Source-only constants for getPosition. ServiceRunner runs a service only when this equals
     * the position it was asked for.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Position {
        int START = 1;
        int END = 2;
    }

    /**
     * @return 返回当前业务的名称
     */
    String getName();

    /**
     * @return 返回业务挂靠的位置.
     */
    int getPosition();

    /**
     * @return 返回业务的优先级.
     */
    int getPriority();

    /**
     * @return 返回service是否在主线程中执行.
     */
    boolean isRunOnMainThread();

    /**
     * @param jsonObject servers数据
     * @return 校验service是否激活
     */
    boolean isActivated(JSONObject jsonObject);

    /**
     * 在该方法中执行逻辑
     *
     * @param context        上下文
     * @param jsonObject     接口返回的数据
     * @param customizeParam 自定义参数
     */

    void run(Context context, JSONObject jsonObject, T customizeParam);


}
