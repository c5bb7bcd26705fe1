/*
 * Stores payment orders and store purchases in SQLite so that paid purchases can later be matched
 * to their orders and delivered again. Every method gets the writable database from
 * ResupplyDbHelper and runs synchronously on the caller's thread. Each cursor is closed in
 * finally. Orders are addressed by TRANS_ID and purchases by the store's ORDER_ID. The private
 * helpers map between rows and the OrderInfo and StorePurchaseData models. Inserts and updates use
 * CONFLICT_IGNORE, so a write that breaks a constraint is skipped without an exception and the
 * existing row stays as it was.
 */
package com.lanrato.riversdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the resupply tables of ResupplyDbHelper: orders by TRANS_ID, store purchases by
 * their store ORDER_ID. A write that would repeat a unique value is left out.
 */
public class ResupplyDao {
    private static final String ORDER_TABLE = ResupplyDbHelper.ORDER_INFO_TABLE;
    private static final String PURCHASE_TABLE = ResupplyDbHelper.STORE_PURCHASE_TABLE;

    private final ResupplyDbHelper dbHelper;

    public ResupplyDao(Context context) {
        dbHelper = new ResupplyDbHelper(context);
    }

    /**
     * SQLiteOpenHelper keeps the database open once it has been opened, so calling this per
     * operation reopens nothing. The first call may create or upgrade the schema.
     */
    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    public List<StorePurchaseData> queryStorePurchaseDatas() {
        // Returns every stored purchase in ascending id order.
        Cursor cursor = db().query(PURCHASE_TABLE, null, null, null, null, null, "id");
        List<StorePurchaseData> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(toStorePurchaseData(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The newest limit orders.
     */
    public List<OrderInfo> queryOrderInfos(int limit) {
        // SQLite treats a negative LIMIT as no limit and LIMIT 0 as no rows. For example, limit 5
        // over ids 1 to 8 returns ids 8, 7, 6, 5 and 4.
        return queryOrders(null, null, "id DESC", String.valueOf(limit));
    }

    public long countByOrderStatus(int status) {
        // The status is bound as a string argument; the count comes from
        // DatabaseUtils.queryNumEntries.
        return DatabaseUtils.queryNumEntries(db(), ORDER_TABLE, "STATUS=?", new String[]{String.valueOf(status)});
    }

    /**
     * Deletes the oldest count orders that have the status.
     */
    public void deleteByOrderStatus(int status, int count) {
        // SQLiteDatabase.delete has no LIMIT, so the rows are chosen in a subquery. For example,
        // with orders of status 2 at ids 3, 7 and 9, count 2 deletes ids 3 and 7.
        db().execSQL("DELETE FROM " + ORDER_TABLE + " WHERE id IN (SELECT id FROM " + ORDER_TABLE
                + " WHERE STATUS=? ORDER BY id LIMIT ?)", new Object[]{status, count});
    }

    /**
     * Sets the server's order id of an order.
     */
    public void setOrderId(String transId, String orderId) {
        ContentValues values = new ContentValues();
        values.put("ORDER_ID", orderId);
        // If no order has this TRANS_ID, nothing is written and the caller is not told.
        updateOrder(values, transId);
    }

    public void saveOrderInfo(OrderInfo orderInfo) {
        // An order that repeats a unique value of an existing row is not stored, and the earlier
        // row is kept unchanged.
        db().insertWithOnConflict(ORDER_TABLE, null, orderValues(orderInfo), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateOrderInfo(OrderInfo orderInfo) {
        // Writes every column orderValues sets. Missing product details therefore set LOCAL_MONEY
        // and LOCAL_CURRENCY to NULL, and null getters clear their columns.
        updateOrder(orderValues(orderInfo), orderInfo.getTransId());
    }

    /**
     * Fills the product and its price into the order, or adds an order holding only these.
     */
    public void insertOrder(String transId, String productId, String localMoney, String localCurrency) {
        ContentValues values = new ContentValues();
        values.put("PRODUCT_ID", productId);
        values.put("LOCAL_MONEY", localMoney);
        values.put("LOCAL_CURRENCY", localCurrency);
        // An update count of 0 means no order has this TRANS_ID, so a new row is inserted instead.
        // Its other columns keep the table's defaults.
        if (updateOrder(values, transId) == 0) {
            values.put("TRANS_ID", transId);
            db().insertWithOnConflict(ORDER_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void updateOrderStatus(String transId, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        updateOrder(values, transId);
    }

    public OrderInfo getOrderInfo(String transId) {
        // The limit of "1" means that if several rows shared a TRANS_ID, only the first one SQLite
        // returns would be read.
        List<OrderInfo> list = queryOrders("TRANS_ID=?", new String[]{transId}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteOrderInfo(String transId) {
        db().delete(ORDER_TABLE, "TRANS_ID=?", new String[]{transId});
    }

    /**
     * Sets the consume status (1 = consumed) of a store purchase.
     */
    public void updateStorePurchaseStatus(String orderId, int status) {
        ContentValues values = new ContentValues();
        values.put("CONSUME_STATUS", status);
        updatePurchase(values, orderId);
    }

    public void updateStorePurchase(String orderId, String developerPayload) {
        ContentValues values = new ContentValues();
        values.put("DEVELOPER_PAYLOAD", developerPayload);
        updatePurchase(values, orderId);
    }

    /**
     * For a purchase that lost its payload: the newest undelivered order of the product made at or
     * before the purchase time (ms) that no other purchase is bound to.
     */
    public OrderInfo findOrderInfo(String productId, String purchaseTime) {
        // TIMESTAMP and purchaseTime are both cast to integers, so they compare as numbers rather
        // than as text. For example, purchaseTime 1700 with free orders at 1500, 1600 and 1800
        // picks 1600. The subquery leaves out NULL payloads because a NULL inside NOT IN makes the
        // test unknown and would match no order at all.
        List<OrderInfo> list = queryOrders("PRODUCT_ID=? AND STATUS<1"
                        + " AND CAST(TIMESTAMP AS INTEGER)<=CAST(? AS INTEGER) AND TRANS_ID NOT IN"
                        + " (SELECT DEVELOPER_PAYLOAD FROM " + PURCHASE_TABLE + " WHERE DEVELOPER_PAYLOAD IS NOT NULL)",
                new String[]{productId, purchaseTime}, "CAST(TIMESTAMP AS INTEGER) DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveStorePurchase(StorePurchaseData data) {
        ContentValues values = new ContentValues();
        values.put("PLATFORM", data.getPlatform());
        values.put("ORDER_ID", data.getOrderId());
        values.put("PACKAGE_NAME", data.getPackageName());
        values.put("PRODUCT_ID", data.getProductId());
        values.put("PURCHASE_TIME", data.getPurchaseTime());
        values.put("DEVELOPER_PAYLOAD", data.getDeveloperPayload());
        values.put("PURCHASE_STATE", data.getPurchaseState());
        values.put("SIGNATURE", data.getSignature());
        values.put("ORIGIN_PURCHASE_DATA", data.getOriginPurchaseData());
        values.put("PURCHASE_TYPE", data.getPurchaseType());
        values.put("PURCHASE_TOKEN", data.getPurchaseToken());
        values.put("CONSUME_STATUS", data.getConsumeStatus());
        values.put("TIMESTAMP", data.getTimestamp());
        // A purchase already stored under a unique value is skipped, so the first stored row and
        // its CONSUME_STATUS are kept.
        db().insertWithOnConflict(PURCHASE_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteStorePurchase(String orderId) {
        db().delete(PURCHASE_TABLE, "ORDER_ID=?", new String[]{orderId});
    }

    public StorePurchaseData getStorePurchaseData(String orderId) {
        Cursor cursor = db().query(PURCHASE_TABLE, null, "ORDER_ID=?", new String[]{orderId}, null, null, null, "1");
        try {
            return cursor.moveToNext() ? toStorePurchaseData(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private int updateOrder(ContentValues values, String transId) {
        // Returns the number of rows changed; insertOrder relies on 0 meaning there is no such
        // order.
        return db().updateWithOnConflict(ORDER_TABLE, values, "TRANS_ID=?", new String[]{transId},
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    private void updatePurchase(ContentValues values, String orderId) {
        db().updateWithOnConflict(PURCHASE_TABLE, values, "ORDER_ID=?", new String[]{orderId},
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    private List<OrderInfo> queryOrders(String selection, String[] args, String orderBy, String limit) {
        Cursor cursor = db().query(ORDER_TABLE, null, selection, args, null, null, orderBy, limit);
        List<OrderInfo> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                list.add(toOrderInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues orderValues(OrderInfo info) {
        ContentValues values = new ContentValues();
        values.put("UID", info.getUid());
        values.put("ROLE_ID", info.getRoleId());
        values.put("ROLE_NAME", info.getRoleName());
        values.put("ROLE_LEVEL", info.getRoleLevel());
        values.put("SERVER_ID", info.getServerId());
        values.put("CP_ORDER_ID", info.getCpOrderId());
        values.put("REMARK", info.getRemark());
        PurchaseProductDetails details = info.getProductDetails();
        values.put("LOCAL_CURRENCY", details == null ? null : details.getCurrencyCode());
        // With no product details, both price columns are written as NULL.
        values.put("LOCAL_MONEY", details == null ? null : details.getPriceMicros());
        values.put("PLATFORM", info.getPlatform());
        values.put("PURCHASE_TYPE", info.getPurchaseType());
        values.put("PRODUCT_ID", info.getProductId());
        values.put("ORDER_ID", info.getOrderId());
        values.put("TRANS_ID", info.getTransId());
        values.put("CP_PRODUCT_ID", info.getCpProductId());
        values.put("STATUS", info.getOrderStatus());
        values.put("TIMESTAMP", info.getTimestamp());
        return values;
    }

    private static OrderInfo toOrderInfo(Cursor c) {
        OrderInfo info = new OrderInfo();
        info.setUid(string(c, "UID"));
        info.setRoleId(string(c, "ROLE_ID"));
        info.setRoleName(string(c, "ROLE_NAME"));
        info.setRoleLevel(string(c, "ROLE_LEVEL"));
        info.setServerId(string(c, "SERVER_ID"));
        info.setCpOrderId(string(c, "CP_ORDER_ID"));
        info.setRemark(string(c, "REMARK"));
        info.setPlatform(string(c, "PLATFORM"));
        info.setPurchaseType(c.getInt(c.getColumnIndexOrThrow("PURCHASE_TYPE")));
        info.setProductId(string(c, "PRODUCT_ID"));
        info.setOrderId(string(c, "ORDER_ID"));
        info.setTransId(string(c, "TRANS_ID"));
        info.setCpProductId(string(c, "CP_PRODUCT_ID"));
        info.setOrderStatus(c.getInt(c.getColumnIndexOrThrow("STATUS")));
        info.setTimestamp(string(c, "TIMESTAMP"));
        String money = string(c, "LOCAL_MONEY");
        String currency = string(c, "LOCAL_CURRENCY");
        // Product details are rebuilt only when at least one price column holds a value; otherwise
        // the order keeps no details at all.
        if (money != null || currency != null) {
            info.setProductDetails(new PurchaseProductDetails(money, currency, null));
        }
        return info;
    }

    private static StorePurchaseData toStorePurchaseData(Cursor c) {
        StorePurchaseData data = new StorePurchaseData();
        data.setPlatform(string(c, "PLATFORM"));
        data.setOrderId(string(c, "ORDER_ID"));
        data.setPackageName(string(c, "PACKAGE_NAME"));
        data.setProductId(string(c, "PRODUCT_ID"));
        data.setPurchaseTime(string(c, "PURCHASE_TIME"));
        data.setDeveloperPayload(string(c, "DEVELOPER_PAYLOAD"));
        data.setPurchaseState(c.getInt(c.getColumnIndexOrThrow("PURCHASE_STATE")));
        data.setSignature(string(c, "SIGNATURE"));
        data.setOriginPurchaseData(string(c, "ORIGIN_PURCHASE_DATA"));
        data.setPurchaseType(c.getInt(c.getColumnIndexOrThrow("PURCHASE_TYPE")));
        data.setPurchaseToken(string(c, "PURCHASE_TOKEN"));
        data.setConsumeStatus(c.getInt(c.getColumnIndexOrThrow("CONSUME_STATUS")));
        data.setTimestamp(string(c, "TIMESTAMP"));
        return data;
    }

    private static String string(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the column.
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
