/*
 * Declares three outcomes; callers tell an error from a failure by the method called, each with
 * its own code and message.
 */
package com.lanrato.riversdk.core.callback;

/**
 * The outcome of a login-style request: success with its data, an error (e.g. 10001 network),
 * or a failure the server or the user caused.
 */
public interface LoginCallback<T> {

    void onSuccess(int code, T data);

    void onError(int code, String msg);

    void onFailure(int code, String msg);
}
