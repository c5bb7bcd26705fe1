/*
 * Pairs an order with the store purchase paid for it. Both references are fixed at construction
 * and are not checked, so either may be null. toString prints both for logging.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * One order and the store purchase made for it: what a resupply task delivers.
 */
public class ResupplyInfo {
    private final OrderInfo orderInfo;
    private final StorePurchaseData storePurchaseData;

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{orderInfo=" + orderInfo + ", storePurchaseData=" + storePurchaseData + "}";
    }
}
