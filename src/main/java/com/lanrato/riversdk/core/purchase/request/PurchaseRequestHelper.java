/*
 * Lets each store plug in how a purchase's two server calls are built: for each call, one method
 * fills the parameter map and the other picks the URL for the platform.
 */
package com.lanrato.riversdk.core.purchase.request;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * The server requests of a store's purchase: submit an order, then deliver the paid purchase.
 * The maps returned are mutable.
 */
public interface PurchaseRequestHelper {

    Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails product, Bundle ext);

    String getSubmitURL(PlatformInfo.Platform platform);

    /**
     * Takes the store's purchase record as well as the SDK's purchase info, because the deliver
     * step comes after the payment.
     */
    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext);

    String getDeliverURL(PlatformInfo.Platform platform);
}
