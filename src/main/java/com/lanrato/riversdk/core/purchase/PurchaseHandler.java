package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * A store's way to deliver a paid purchase to the server again: the request's params and address.
 */
public interface PurchaseHandler {

    /**
     * @return a mutable map
     */
    Map<String, String> buildResupplyParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData);

    /**
     * @param platform the purchase's order type (see OrderInfo.getPlatform)
     */
    String getResupplyUrl(String platform);
}
