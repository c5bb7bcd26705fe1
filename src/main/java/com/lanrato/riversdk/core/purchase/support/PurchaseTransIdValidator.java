/*
 * A full-string regex match decides whether a payload has the SDK transId shape; null is never
 * valid.
 */
package com.lanrato.riversdk.core.purchase.support;

import java.util.regex.Pattern;

/**
 * Tells an SDK transId (32 lower-case hex digits, as PurchaseBusiness makes them) from other
 * developer payloads.
 */
public class PurchaseTransIdValidator {
    private static final Pattern TRANS_ID = Pattern.compile("[0-9a-f]{32}");

    private PurchaseTransIdValidator() {
    }

    public static boolean isValid(String purchaseTransId) {
        // matches() covers the whole string, so 31 or 33 characters, or upper-case A-F, fail.
        return purchaseTransId != null && TRANS_ID.matcher(purchaseTransId).matches();
    }
}
