/*
 * Creates order records for purchases and picks the request helper for each store. For Google Play
 * products only, it stores the purchase's transId as the order's sdkOrderId and sets the platform
 * string to "2". getHelper returns OneStore, Dmm or the asynchronous Google Play helper, and keeps
 * whichever one it builds first.
 */
package com.lanrato.riversdk.global.purchase.impl.googleasync;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.request.PurchaseRequestHelper;
import com.lanrato.riversdk.global.purchase.impl.base.BaseOrderFactory;

/**
 * Google Play购买
 * <Google Play内购订单工厂类>
 */
public class PurchaseOrderFactory extends BaseOrderFactory {

    public PurchaseOrderFactory(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    @Override
    public OrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails product) {
        OrderInfo orderInfo = super.createOrder(orderId, purchaseInfo, product);
        // Orders from other stores keep whatever the base factory set.
        if (product.getPlatform() != PlatformInfo.Platform.GOOGLEPLAY) {
            return orderInfo;
        }

        orderInfo.setSdkOrderId(purchaseInfo.getTransId());
        orderInfo.setPlatform("2");

        return orderInfo;
    }

    @Override
    protected PurchaseRequestHelper getHelper(PlatformInfo.Platform platform) {
        // A helper is built only while requestHelper is null, so later calls get that same helper
        // whatever platform they pass.
        if (requestHelper == null) {
            if (platform == PlatformInfo.Platform.ONESTORE) {
                requestHelper = new OneStorePurchaseHelper();
            } else if (platform == PlatformInfo.Platform.DMM) {
                requestHelper = new DmmPurchaseHelper();
            } else {
                // Every platform other than ONESTORE and DMM, including null, gets the
                // asynchronous Google Play helper.
                requestHelper = new GooglePlayAsyncPurchaseHelper();
            }
        }
        return requestHelper;
    }
}
