/*
 * Declares the four ways an auth step ends: a result of type T, a user cancel, an error with extra
 * data, or a failure.
 */
package com.lanrato.riversdk.core.auth.listener;

import java.util.Map;

/**
 * Result of a third-party auth step (sign-in, sign-out, platform init).
 */
public interface AuthListener<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(int errorCode, String msg, Map<String, String> extBundle);

    void onFailure(int failureCode, String msg);
}
