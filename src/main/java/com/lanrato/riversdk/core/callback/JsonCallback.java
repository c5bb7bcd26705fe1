/*
 * Declares the two outcomes of a request, with T as the parsed reply type.
 */
package com.lanrato.riversdk.core.callback;

/**
 * The answer of a network request: the parsed reply, or the error text when the request or the
 * parsing failed.
 */
public interface JsonCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String msg);
}
