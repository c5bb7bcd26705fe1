package com.lanrato.riversdk.core.callback;

/**
 * The callback a game hands to the SDK API: onResult(status, params), status 1 = success. The
 * SDK passes a mutable params map.
 */
public abstract class SDKCallback implements ResultCallback {
}
