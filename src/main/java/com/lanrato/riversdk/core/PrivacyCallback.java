/*
 * Reports whether the user accepted or refused the privacy prompt.
 */
package com.lanrato.riversdk.core;

public interface PrivacyCallback {
    /**
     * 用户同意之后会回调此方法
     * <i>在本方法中处理用户同意之后游戏需要做的操作</i>
     */
    void onAccepted();

    /**
     * 用户不同意后会回调此方法
     */
    void onRefused();
}
