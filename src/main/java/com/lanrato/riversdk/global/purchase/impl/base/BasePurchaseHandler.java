/*
 * Combines the order factory, the order dao and the store request helper behind the
 * PurchaseHandler calls used by purchase and resupply code. The constructor gives the factory the
 * same dao the handler reads, so an order saved by createOrder is found by getOrder and removed by
 * removeOrder through its transId. Deliver and resupply share one path: buildDeliverParams
 * rebuilds the PurchaseInfo from the saved order and adds the price and server order id before the
 * helper builds the map.
 */
package com.lanrato.riversdk.global.purchase.impl.base;

import android.os.Bundle;

import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.request.PurchaseRequestHelper;

import java.util.Map;

/**
 * A store's purchase handler: the submit and deliver requests of the store configured in
 * RiverSDK.Store (through the order factory's helper), the orders of this session, and the same
 * deliver request for resupply.
 */
public class BasePurchaseHandler implements PurchaseHandler {
    protected PurchaseDao purchaseDao;
    protected BaseOrderFactory orderFactory;

    public BasePurchaseHandler() {
        purchaseDao = new PurchaseDao();
        orderFactory = new BaseOrderFactory(purchaseDao);
    }

    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails product) {
        // An empty Bundle, so the submit carries no ext keys and its price comes only from
        // product.
        return getHelper().getSubmitParams(purchaseInfo, product, new Bundle());
    }

    public String getSubmitUrl() {
        return getHelper().getSubmitURL(GameConfig.getInstance().getPlatform());
    }

    public OrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails product) {
        return orderFactory.createOrder(orderId, purchaseInfo, product);
    }

    public OrderInfo getOrder(String transId) {
        return purchaseDao.getOrder(transId);
    }

    public void removeOrder(String transId) {
        purchaseDao.removeOrder(transId);
    }

    /**
     * Rebuilds the request from the saved fields; the transId is not a constructor argument, so it
     * is copied separately.
     */
    protected PurchaseInfo createPurchaseInfo(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return null;
        }
        PurchaseInfo purchaseInfo = new PurchaseInfo(orderInfo.getRoleId(), orderInfo.getRoleName(),
                orderInfo.getRoleLevel(), orderInfo.getServerId(), orderInfo.getProductId(), orderInfo.getCpOrderId(),
                orderInfo.getCpProductId(), orderInfo.getRemark(), orderInfo.getPurchaseType());
        purchaseInfo.setTransId(orderInfo.getTransId());
        return purchaseInfo;
    }

    public Map<String, String> buildDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        Bundle ext = new Bundle();
        PurchaseProductDetails productDetails = orderInfo.getProductDetails();
        // Missing product details are sent as empty strings rather than left out. For example, an
        // order with micros "1200000000", currency "KRW" and order id "A1" adds
        // localMoney=1200000000, localCurrency=KRW and orderId=A1 to the deliver map.
        ext.putString("localCurrency", productDetails == null ? "" : productDetails.getCurrencyCode());
        ext.putString("localMoney", productDetails == null ? "" : productDetails.getPriceMicros());
        ext.putString("orderId", orderInfo.getOrderId());
        return getDeliverParams(createPurchaseInfo(orderInfo), storePurchaseData, ext);
    }

    protected Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        return getHelper().getDeliverParams(purchaseInfo, storePurchaseData, ext);
    }

    @Override
    public Map<String, String> buildResupplyParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        // Resupply sends exactly what a normal deliver sends.
        return buildDeliverParams(orderInfo, storePurchaseData);
    }

    /**
     * The deliver address of the configured store; the order type does not change it.
     */
    @Override
    public String getResupplyUrl(String platform) {
        return getHelper().getDeliverURL(GameConfig.getInstance().getPlatform());
    }

    private PurchaseRequestHelper getHelper() {
        // The platform is read from GameConfig on every call, but the factory keeps the helper it
        // made first.
        return orderFactory.getHelper(GameConfig.getInstance().getPlatform());
    }
}
