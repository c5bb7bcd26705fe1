/*
 * Handles Google Play purchases by wiring a PurchaseOrderFactory to the inherited purchaseDao.
 * When an order is turned back into a PurchaseInfo, the factory's sdkOrderId is restored as the
 * transId. buildDeliverParams collects the local price and currency into a bundle for the deliver
 * request.
 */
package com.lanrato.riversdk.global.purchase.impl.googleasync;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.impl.base.BasePurchaseHandler;

import java.util.Map;

/**
 * <Google Play内购处理类>
 */
public class GooglePlayPurchaseHandler extends BasePurchaseHandler {

    public GooglePlayPurchaseHandler() {
        // purchaseDao is already set by the superclass constructor at this point, so the factory
        // gets the same DAO that the handler uses.
        orderFactory = new PurchaseOrderFactory(purchaseDao);
    }

    @Override
    protected PurchaseInfo createPurchaseInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = super.createPurchaseInfo(orderInfo);
        if (orderInfo != null && purchaseInfo != null) {
            // This reverses PurchaseOrderFactory.createOrder, which copies transId into
            // sdkOrderId, so the same id comes back for the sdkOrderId field of the deliver
            // request.
            purchaseInfo.setTransId(orderInfo.getSdkOrderId());
        }
        return purchaseInfo;
    }

    @Override
    public Map<String, String> buildDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        Bundle ext = new Bundle();
        PurchaseProductDetails productDetails = orderInfo.getProductDetails();
        // Without product details, both values are empty strings, which adds nothing to the signed
        // string.
        ext.putString("localCurrency", productDetails == null ? "" : productDetails.getCurrencyCode());
        ext.putString("localMoney", productDetails == null ? "" : productDetails.getPriceMicros());
        ext.putString("orderId", orderInfo.getOrderId());
        ext.putString("sdkOrderId", orderInfo.getSdkOrderId());

        return getDeliverParams(createPurchaseInfo(orderInfo), storePurchaseData, ext);
    }
}
