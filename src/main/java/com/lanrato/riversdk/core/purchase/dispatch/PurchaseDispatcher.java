/*
 * Builds a fresh result map for the game's callback. Extra values go in first, then msg, then
 * productId, cpOrderId and transId from the purchase, so later values overwrite earlier ones under
 * the same key.
 */
package com.lanrato.riversdk.core.purchase.dispatch;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a purchase result into the params the game reads (msg, productId, cpOrderId, transId and
 * any extra values) and hands it to the callback.
 */
public class PurchaseDispatcher {

    private PurchaseDispatcher() {
    }

    public static void dispatch(PurchaseInfo purchaseInfo, int resultCode, String resultMsg,
                                Map<String, String> extra, ResultCallback callback) {
        // With no callback, nothing is built.
        if (callback == null) {
            return;
        }
        // A new map, so the caller's extra map is never changed. Example: extra {msg=a, k=v} with
        // resultMsg 'b' gives {msg=b, k=v}; with resultMsg null, msg stays 'a'.
        Map<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        if (resultMsg != null) {
            params.put("msg", resultMsg);
        }
        if (purchaseInfo != null) {
            putIfNotNull(params, "productId", purchaseInfo.getProductId());
            putIfNotNull(params, "cpOrderId", purchaseInfo.getCpOrderId());
            putIfNotNull(params, "transId", purchaseInfo.getTransId());
        }
        callback.onResult(resultCode, params);
    }

    private static void putIfNotNull(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
