package com.lanrato.riversdk.core;

/**
 * 补单结果回调
 * @param <T> 成功时返回的数据类型
 */
public interface ResupplyCallback <T>{
    /**
     * 权益发放成功
     * @param data 返回数据
     */
    void onResupplySuccess(T data);

    /**
     * 权益发放失败
     * @param msg 失败信息
     */
    void onResupplyFailure(String msg);

    /**
     * 用户取消权益发放
     */
    void onResupplyCancel();
}
