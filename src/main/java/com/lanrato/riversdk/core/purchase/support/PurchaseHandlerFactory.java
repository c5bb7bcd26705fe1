/*
 * Maps an order type code to the handler that resupplies such orders, building it from a class
 * name through ObjectFactory.
 */
package com.lanrato.riversdk.core.purchase.support;

import com.lanrato.riversdk.core.ObjectFactory;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;

/**
 * The resupply handler of an order type: "2" (Google Play async order) is the platform's
 * GooglePlayPurchaseHandler; any other type has none (null).
 */
public class PurchaseHandlerFactory {
    private static final String GOOGLE_PLAY_ASYNC_HANDLER =
            "com.lanrato.riversdk.global.purchase.impl.googleasync.GooglePlayPurchaseHandler";

    private PurchaseHandlerFactory() {
    }

    public static PurchaseHandler create(String platform) {
        // The constant comes first in equals, so a null type returns null instead of throwing.
        if ("2".equals(platform)) {
            // The handler is named by a string, so core has no compile-time link to the platform
            // class.
            return (PurchaseHandler) ObjectFactory.create(GOOGLE_PLAY_ASYNC_HANDLER);
        }
        return null;
    }
}
