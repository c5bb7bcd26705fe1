/*
 * Keeps this session's orders in memory, keyed by transId, in a concurrent map shared across
 * threads.
 */
package com.lanrato.riversdk.core.purchase.dao;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The orders of this session's purchases, by transId, from creation until the purchase ends.
 */
public class PurchaseDao {
    private final Map<String, OrderInfo> orders = new ConcurrentHashMap<>();

    public void saveOrder(OrderInfo orderInfo) {
        // Only orders with a non-empty transId are kept; a second order with the same transId
        // replaces the first.
        if (orderInfo != null && orderInfo.isValid()) {
            orders.put(orderInfo.getTransId(), orderInfo);
        }
    }

    public OrderInfo getOrder(String transId) {
        // The null check matters because ConcurrentHashMap throws on a null key.
        return transId == null ? null : orders.get(transId);
    }

    public void removeOrder(String transId) {
        if (transId != null) {
            orders.remove(transId);
        }
    }
}
