/*
 * Immutable price and currency of a store product, together with the store it came from; isVaild
 * tells whether the price can be used.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * A store product's price: the price in micros (1,000,000 = one unit of the currency) and the
 * currency code, and the store it comes from.
 */
public class PurchaseProductDetails {
    /**
     * Kept as text and not parsed here. Example: '1990000' micros is 1.99 in the currency.
     */
    private final String priceMicros;
    private final String currencyCode;
    /**
     * The store, as a PlatformInfo.Platform value; it plays no part in isVaild.
     */
    private final PlatformInfo.Platform platform;

    public PurchaseProductDetails(String priceMicros, String currencyCode, PlatformInfo.Platform platform) {
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.platform = platform;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * True when both the price in micros and the currency are known.
     */
    public boolean isVaild() {
        return !TextUtils.isEmpty(priceMicros) && !TextUtils.isEmpty(currencyCode);
    }

    @Override
    public String toString() {
        return "PurchaseProductDetails{priceMicros=" + priceMicros + ", currencyCode=" + currencyCode + ", platform=" + platform + "}";
    }
}
