/*
 * Turns a purchase request into a stored OrderInfo, and chooses which store's request helper
 * builds the network params. createOrder copies the role, product and game order fields, stamps
 * the creation time and a starting status, and saves the order into the dao it shares with its
 * handler. getHelper fills its field lazily and then reuses it.
 */
package com.lanrato.riversdk.global.purchase.impl.base;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.request.PurchaseRequestHelper;

/**
 * Makes the order of a purchase once the server has given it an order id, keeps it in the
 * PurchaseDao, and picks the store's request helper (made once, on first use).
 */
public class BaseOrderFactory {
    protected PurchaseDao purchaseDao;
    /**
     * Filled by the first getHelper call and never reset.
     */
    protected PurchaseRequestHelper requestHelper;

    public BaseOrderFactory(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    public OrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails product) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setUid(AccountInfo.getInstance().getUid());
        orderInfo.setRoleId(purchaseInfo.getRoleId());
        orderInfo.setRoleName(purchaseInfo.getRoleName());
        orderInfo.setRoleLevel(purchaseInfo.getRoleLevel());
        orderInfo.setServerId(purchaseInfo.getServerId());
        orderInfo.setProductId(purchaseInfo.getProductId());
        orderInfo.setPurchaseType(purchaseInfo.getPurchaseType());
        orderInfo.setCpOrderId(purchaseInfo.getCpOrderId());
        orderInfo.setCpProductId(purchaseInfo.getCpProductId());
        orderInfo.setRemark(purchaseInfo.getRemark());
        // orderId may be null; PurchaseBusiness passes null because the server has not answered
        // yet.
        orderInfo.setOrderId(orderId);
        orderInfo.setTransId(purchaseInfo.getTransId());
        orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // 0 is the starting status; consumeDelivered treats only 1 or more as delivered.
        orderInfo.setOrderStatus(0);
        orderInfo.setProductDetails(product);
        // A null dao only skips the save; the order is still returned.
        if (purchaseDao != null) {
            purchaseDao.saveOrder(orderInfo);
        }
        return orderInfo;
    }

    protected PurchaseRequestHelper getHelper(PlatformInfo.Platform platform) {
        // The platform is checked only on the first call, and later calls return the cached helper
        // whatever platform they pass. Anything but ONESTORE or DMM, null included, gets the
        // Google Play helper.
        if (requestHelper == null) {
            if (platform == PlatformInfo.Platform.ONESTORE) {
                requestHelper = new BaseOneStorePurchaseHelper();
            } else if (platform == PlatformInfo.Platform.DMM) {
                requestHelper = new BaseDmmPurchaseHelper();
            } else {
                requestHelper = new BaseGooglePlayPurchaseHelper();
            }
        }
        return requestHelper;
    }
}
