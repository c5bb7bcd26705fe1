/*
 * Every write and read of the resupply records goes through these static methods. The transaction
 * id keys the SDK order rows (order id mapping, product details, status, order info), while the
 * order id keys the store purchase rows (consume status, payload, stored purchase data).
 * findOrderInfoByProduct links a store purchase back to an order row by product and purchase time.
 * Each method checks its DAO and keys, then makes at most one DAO call, so callers never learn
 * that a write was skipped.
 */
package com.lanrato.riversdk.core.resupply.storage;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.ResupplyDao;

/**
 * Wrappers around ResupplyDao that guard against null. Bad input does nothing, and lookups return
 * null instead of calling the DAO.
 */
public class ResupplyStorage {

    public static void updateSdkOrderId(ResupplyDao resupplyDao,
                                  String transactionId, String orderId){
        // Both ids must be non-empty. If either is empty, the mapping is not written.
        if(resupplyDao != null && !TextUtils.isEmpty(transactionId) && !TextUtils.isEmpty(orderId)){
            resupplyDao.setOrderId(transactionId, orderId);
        }
    }

    /**
     * The whole OrderInfo goes to the DAO; no field inside it is checked here, only that the
     * object exists.
     */
    public static void saveOrderInfo(ResupplyDao resupplyDao, OrderInfo orderInfo){
        if(resupplyDao != null && orderInfo != null){
            resupplyDao.saveOrderInfo(orderInfo);
        }
    }

    public static void updateOrderInfo(ResupplyDao resupplyDao, OrderInfo orderInfo){
        if(resupplyDao != null && orderInfo != null){
            resupplyDao.updateOrderInfo(orderInfo);
        }
    }

    public static void updateProductDetails(ResupplyDao resupplyDao,
                                   String transactionID, String productID, String localMoney,
                                   String localCurrency){
        // Only transactionID and productID are required. localMoney and localCurrency may be null
        // or empty.
        if(resupplyDao != null && !TextUtils.isEmpty(transactionID)
                && !TextUtils.isEmpty(productID)){
            // This forwards to insertOrder, so whether an existing row for the transaction is
            // replaced depends on ResupplyDao.
            resupplyDao.insertOrder(transactionID, productID, localMoney, localCurrency);
        }
    }

    /**
     * status is passed unchanged, with no range check.
     */
    public static void updateOrderStatus(ResupplyDao resupplyDao, String transactionID, int status){
        if(resupplyDao != null && !TextUtils.isEmpty(transactionID)){
            resupplyDao.updateOrderStatus(transactionID, status);
        }
    }

    public static OrderInfo getOrderInfo(ResupplyDao resupplyDao, String transactionID){
        // An empty id returns null without a lookup, the same result as a missing row, so callers
        // cannot tell the two apart.
        if(resupplyDao != null && !TextUtils.isEmpty(transactionID)){
            return resupplyDao.getOrderInfo(transactionID);
        }
        return null;
    }

    public static void removeOrderInfo(ResupplyDao resupplyDao, String transactionID){
        // Nothing is removed when the id is empty, so a blank id never reaches the DAO's delete.
        if(resupplyDao != null && !TextUtils.isEmpty(transactionID)){
            resupplyDao.deleteOrderInfo(transactionID);
        }
    }

    /**
     * This is keyed by orderId, like the store purchase methods below, not by transaction id; the
     * status is passed unchecked.
     */
    public static void updateConsumeStatus(ResupplyDao resupplyDao, String orderId, int purchaseStatus){
        if(resupplyDao != null && !TextUtils.isEmpty(orderId)){
            resupplyDao.updateStorePurchaseStatus(orderId, purchaseStatus);
        }
    }

    public static void updateDeveloperPayload(ResupplyDao resupplyDao,
                                           String orderId, String developerPayLoad){
        // A null or empty payload is not written, so any stored payload is left as it was.
        if(resupplyDao != null && !TextUtils.isEmpty(orderId) &&
                !TextUtils.isEmpty(developerPayLoad)){
            resupplyDao.updateStorePurchase(orderId, developerPayLoad);
        }
    }

    /**
     * Unlike the String overload, the order id and payload are not checked here. Empty or null
     * values reach the DAO.
     */
    public static void updateStorePurchase(ResupplyDao resupplyDao, StorePurchaseData storePurchaseData){
        if(resupplyDao != null && storePurchaseData != null){
            resupplyDao.updateStorePurchase(storePurchaseData.getOrderId(), storePurchaseData.getDeveloperPayload());
        }
    }

    /**
     * Both the product id and the purchase time string must be non-empty to search. Otherwise the
     * result is null.
     */
    public static OrderInfo findOrderInfoByProduct(ResupplyDao resupplyDao, String productID, String purchaseTime){
        if(resupplyDao != null && !TextUtils.isEmpty(productID) && !TextUtils.isEmpty(purchaseTime)){
            return resupplyDao.findOrderInfo(productID, purchaseTime);
        }
        return null;
    }

    public static void saveStorePurchaseData(ResupplyDao resupplyDao, StorePurchaseData storePurchaseData){
        if(resupplyDao != null && storePurchaseData != null){
            // Unlike updateStorePurchase, this passes the whole object, so none of its fields are
            // checked here.
            resupplyDao.saveStorePurchase(storePurchaseData);
        }
    }

    public static void removeStorePurchaseData(ResupplyDao resupplyDao, String orderID){
        if(resupplyDao != null && StringUtils.isNotEmpty(orderID)){
            resupplyDao.deleteStorePurchase(orderID);
        }
    }

    /**
     * Returns null when there is no DAO or the order id is empty. It can also return null when the
     * DAO finds no row.
     */
    public static StorePurchaseData getStorePurchaseData(ResupplyDao resupplyDao, String orderID){
        if(resupplyDao != null && StringUtils.isNotEmpty(orderID)){
            return resupplyDao.getStorePurchaseData(orderID);
        }
        return null;
    }
}
