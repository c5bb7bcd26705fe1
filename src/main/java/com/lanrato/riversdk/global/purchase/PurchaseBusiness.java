/*
 * Drives an in-app purchase end to end on a background worker. It checks login and the store,
 * prices the product, records the order, submits it to the server, launches the store payment,
 * then delivers the receipt and consumes it. Each step writes its progress into ResupplyManager:
 * the order is saved before submit and gets status -1 on failure or 1 after delivery, and the
 * store purchase is saved before delivery. consumeDelivered and the resupply queue use those
 * records to finish interrupted purchases. The transId made in purchase ties everything together,
 * and each attempt is reported through PurchaseDispatcher with the wrapped callback.
 */
package com.lanrato.riversdk.global.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.ContactServiceCallback;
import com.lanrato.riversdk.core.PurchaseResultHandler;
import com.lanrato.riversdk.core.ResupplyManager;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.purchase.dispatch.PurchaseDispatcher;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.impl.googleasync.GooglePlayPurchaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import billing.store.BillingStore;

/**
 * The platform's in-app purchase, on the billing store: product prices, and a purchase that
 * submits the order, pays in the store, delivers to the server and consumes. Orders and store
 * purchases are kept through ResupplyManager until they are done, so a paid purchase that was not
 * delivered is delivered again later. The work runs on the TaskExecutor worker; results reach the
 * game through PurchaseResultHandler's chain on that thread.
 */
public class PurchaseBusiness {
    private static final String TAG = "PurchaseBusiness";
    // order type of the Google Play async purchase (see OrderInfo.getPlatform)
    private static final String ORDER_TYPE = "2";
    /**
     * ARGB with full alpha; it is only handed to PurchaseResultHandler.createCallback.
     */
    private static final int DIALOG_THEME_COLOR = 0xFF3F8CFF;

    /**
     * One handler per instance: it builds the submit and deliver requests and holds this session's
     * orders by transId through createOrder, getOrder and removeOrder.
     */
    private final GooglePlayPurchaseHandler handler = new GooglePlayPurchaseHandler();

    /**
     * Connects the store and hands its owned purchases (not consumed) to resupply, which queues
     * those not yet delivered; they are sent when the player enters a server.
     */
    public void init(Context context) {
        BillingStore.getInstance().connect(context);
        List<StorePurchaseData> owned = new ArrayList<>();
        for (BillingStore.Purchase purchase : BillingStore.getInstance().queryOwnedPurchases()) {
            owned.add(toStorePurchaseData(purchase));
        }
        LogHelper.d(TAG, "init owned purchases: " + owned.size());
        ResupplyManager.getInstance().addTaskBatch(owned, false);
    }

    /**
     * Answers 1 with productId -> JSON text (productId, price, priceMicros, currencyCode); unknown
     * ids are left out.
     */
    public void requestProductDetails(final Activity activity, final int purchaseType, final List<String> productIds,
                                      final SDKCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new HashMap<>();
                // The store is connected again on every request; a failed connect answers code 0
                // with a single msg entry naming BILLING_UNAVAILABLE.
                if (!BillingStore.getInstance().connect(activity)) {
                    result.put("msg", "[" + BillingStore.BILLING_UNAVAILABLE + "]billing unavailable");
                    answer(callback, 0, result);
                    return;
                }
                // A JSONException ends the loop early but still answers 1 with the products
                // already put, so the map can hold fewer ids than were asked for. Each value is
                // JSON text, e.g.
                // {"productId":"gem_1","price":"₩1,200","priceMicros":"1200000000","currencyCode":"KRW"}.
                try {
                    for (BillingStore.Product product : BillingStore.getInstance().queryProducts(purchaseType, productIds)) {
                        result.put(product.productId, new JSONObject().put("productId", product.productId)
                                .put("price", product.price).put("priceMicros", String.valueOf(product.priceMicros))
                                .put("currencyCode", product.currencyCode).toString());
                    }
                } catch (JSONException e) {
                    LogHelper.e(TAG, "product details: " + e);
                }
                answer(callback, 1, result);
            }
        });
    }

    public void purchase(final Activity activity, final PurchaseInfo purchaseInfo, SDKCallback callback) {
        // The game's callback is wrapped first, so every later dispatch goes through
        // PurchaseResultHandler with this dialog color.
        final SDKCallback resultCallback = PurchaseResultHandler.createCallback(activity, purchaseInfo,
                DIALOG_THEME_COLOR, callback);
        // A fresh 32-character hex id per attempt, set before the worker starts; it keys the order
        // and, at launchPurchase, becomes the store purchase's developer payload.
        purchaseInfo.setTransId(UUID.randomUUID().toString().replace("-", ""));
        LogHelper.d(TAG, "purchase " + purchaseInfo);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startPurchase(activity, purchaseInfo, resultCallback);
            }
        });
    }

    private void startPurchase(Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // Each early check dispatches code 0 and stops before any order is recorded.
        if (!AccountInfo.getInstance().isLoggedIn()) {
            fail(purchaseInfo, 0, ResourceUtils.getString(activity, "r1_purchase_login_first"), callback);
            return;
        }
        BillingStore store = BillingStore.getInstance();
        if (!store.connect(activity)) {
            fail(purchaseInfo, 0, "[" + BillingStore.BILLING_UNAVAILABLE + "]billing unavailable", callback);
            return;
        }
        List<BillingStore.Product> products = store.queryProducts(purchaseInfo.getPurchaseType(),
                Collections.singletonList(purchaseInfo.getProductId()));
        if (products.isEmpty()) {
            fail(purchaseInfo, 0, "[" + BillingStore.ITEM_UNAVAILABLE + "]item unavailable", callback);
            return;
        }
        // Only the first product returned is used; its price is kept as micros text together with
        // the currency and the configured platform.
        BillingStore.Product product = products.get(0);
        PurchaseProductDetails details = new PurchaseProductDetails(String.valueOf(product.priceMicros),
                product.currencyCode, GameConfig.getInstance().getPlatform());

        // Runs before the new order, so an earlier delivered but still owned purchase of the same
        // product no longer blocks this one.
        consumeDelivered();
        String transId = purchaseInfo.getTransId();
        // The order is created and saved with no order id, so a record exists even if the submit
        // below fails; the server's id is filled in from the submit answer.
        OrderInfo orderInfo = handler.createOrder(null, purchaseInfo, details);
        ResupplyManager.getInstance().saveOrderInfo(orderInfo);
        String error;
        try {
            JSONObject submitted = post(handler.getSubmitUrl(), handler.getSubmitParams(purchaseInfo, details));
            JSONObject data = submitted.optJSONObject("data");
            // Success needs both result 1 and a data object: {"result":1,"data":{"orderId":"A1"}}
            // gives no error and order id "A1"; {"result":0,"msg":"busy"} gives error "busy" and a
            // null order id; a missing msg gives an empty but non-null error.
            error = submitted.optInt("result") == 1 && data != null ? null : submitted.optString("msg");
            orderInfo.setOrderId(data == null ? null : data.optString("orderId"));
        } catch (IOException | JSONException e) {
            // Network and parse failures become the exception text, so they take the same failure
            // path as a refused submit.
            error = e.toString();
        }
        BillingStore.Result result = null;
        if (error == null) {
            // Only after a good submit does the saved record get the server order id and the
            // price.
            ResupplyManager.getInstance().updateSDKOrderIdAsync(transId, orderInfo.getOrderId());
            ResupplyManager.getInstance().updateProductDetailsAsync(transId, purchaseInfo.getProductId(),
                    details.getPriceMicros(), details.getCurrencyCode());
            // Returns the store's outcome directly on this worker; transId goes along as the
            // payload that consumeDelivered later reads back. A non-OK code becomes the error
            // "[code]debugMessage".
            result = store.launchPurchase(activity, purchaseInfo.getProductId(), transId);
            error = result.code == BillingStore.OK ? null : "[" + result.code + "]" + result.debugMessage;
        }
        if (error != null) {
            // Any failure, whether from submit or from the store, drops the session order and
            // marks the saved record -1.
            handler.removeOrder(transId);
            ResupplyManager.getInstance().updateOrderStatus(transId, -1);
            // Code -1 is dispatched only when the store reports USER_CANCELED; submit failures
            // leave result null and give 0.
            fail(purchaseInfo, result != null && result.code == BillingStore.USER_CANCELED ? -1 : 0, error, callback);
            // The failure is dispatched first, and the resupply offer for the already owned
            // purchase follows it.
            if (result != null && result.code == BillingStore.ITEM_ALREADY_OWNED) {
                offerResupply(activity, purchaseInfo.getProductId());
            }
            return;
        }
        final StorePurchaseData storePurchaseData = toStorePurchaseData(result.purchase);
        ResupplyManager.getInstance().saveStorePurchaseData(storePurchaseData);
        // Queued after the saves, so a paid purchase is on record before it is delivered.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                deliver(purchaseInfo, storePurchaseData, callback);
            }
        });
    }

    private void deliver(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, SDKCallback callback) {
        // The session order is read and dropped before the request, so a failed deliver leaves
        // only the ResupplyManager records behind.
        OrderInfo orderInfo = handler.getOrder(purchaseInfo.getTransId());
        handler.removeOrder(purchaseInfo.getTransId());
        String error;
        try {
            JSONObject delivered = post(handler.getResupplyUrl(ORDER_TYPE), handler.buildDeliverParams(orderInfo, storePurchaseData));
            error = delivered.optInt("result") == 1 ? null : delivered.optString("msg");
        } catch (IOException | JSONException e) {
            error = e.toString();
        }
        if (error != null) {
            // Paid but not delivered: queued for resupply.
            ResupplyManager.getInstance().addTaskBatch(Collections.singletonList(storePurchaseData), false);
            fail(purchaseInfo, 0, error, callback);
            return;
        }
        // Status 1 marks the record delivered; if the consume below fails, consumeDelivered
        // retries it before the next purchase, since it accepts any status of 1 or more.
        ResupplyManager.getInstance().updateOrderStatus(purchaseInfo.getTransId(), 1);
        consume(storePurchaseData);
        Map<String, String> extra = new HashMap<>();
        extra.put("orderId", orderInfo.getOrderId());
        // Success is dispatched as code 1, with the server order id as the only extra.
        PurchaseDispatcher.dispatch(purchaseInfo, 1, "success", extra, callback);
    }

    /**
     * Consumes a delivered purchase in the store, then its records are done with.
     */
    private void consume(StorePurchaseData storePurchaseData) {
        // On a failed consume the records stay in place, so consumeDelivered can try again later.
        int code = BillingStore.getInstance().consume(storePurchaseData.getPurchaseToken());
        if (code != BillingStore.OK) {
            LogHelper.e(TAG, "consume " + storePurchaseData.getOrderId() + " failed: " + code);
            return;
        }
        storePurchaseData.setConsumeStatus(1);
        ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
        // Records are removed by payload (the transId) and store order id, and only after the
        // store confirms the consume.
        ResupplyManager.getInstance().removeOrderAndPurData(storePurchaseData.getDeveloperPayload(),
                storePurchaseData.getOrderId());
    }

    /**
     * Consumes the owned purchases whose orders were delivered (e.g. by resupply), so their
     * products can be bought again.
     */
    private void consumeDelivered() {
        for (BillingStore.Purchase purchase : BillingStore.getInstance().queryOwnedPurchases()) {
            // developerPayload carries the transId given to launchPurchase, which is how the saved
            // order is found; purchases with no record or a status below 1 are left for resupply.
            OrderInfo orderInfo = ResupplyManager.getInstance().getOrderInfoByTransId(purchase.developerPayload);
            if (orderInfo != null && orderInfo.getOrderStatus() >= 1) {
                consume(toStorePurchaseData(purchase));
            }
        }
    }

    /**
     * The store still owns an undelivered purchase of the product: offers to deliver it again; if
     * that fails, "contact service" opens the customer-service screen.
     */
    private void offerResupply(final Activity activity, String productId) {
        // Only the first owned purchase of the product gets a dialog; if none is owned, nothing is
        // shown.
        for (BillingStore.Purchase purchase : BillingStore.getInstance().queryOwnedPurchases()) {
            if (!purchase.productId.equals(productId)) {
                continue;
            }
            final StorePurchaseData data = toStorePurchaseData(purchase);
            ResupplyManager.getInstance().showResupplyDialog(activity, data, new ContactServiceCallback<JSONObject>() {
                @Override
                public void onContactService() {
                    RiverSDKApi.getInstance().sqSDKPresentOnlineChatView(activity);
                }

                @Override
                public void onResupplySuccess(JSONObject response) {
                    // The consume is queued on the worker, so this store call runs on the same
                    // thread as the rest of the purchase work.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            consume(data);
                        }
                    });
                }

                @Override
                public void onResupplyFailure(String message) {
                    LogHelper.e(TAG, "resupply " + data.getOrderId() + " failed: " + message);
                }

                @Override
                public void onResupplyCancel() {
                }
            });
            return;
        }
    }

    private void fail(PurchaseInfo purchaseInfo, int code, String msg, SDKCallback callback) {
        // Logs with the transId, then dispatches with no extra map.
        LogHelper.e(TAG, "purchase " + purchaseInfo.getTransId() + " failed: " + code + " " + msg);
        PurchaseDispatcher.dispatch(purchaseInfo, code, msg, null, callback);
    }

    /**
     * callback may be null, in which case the result is dropped.
     */
    private static void answer(SDKCallback callback, int code, Map<String, String> result) {
        if (callback != null) {
            callback.onResult(code, result);
        }
    }

    /**
     * A non-success HTTP response becomes an IOException "code:message", and a body that is not a
     * JSON object becomes a JSONException; callers catch both and use the text as the error.
     */
    private static JSONObject post(String url, Map<String, String> params) throws IOException, JSONException {
        HttpResponse response = NetworkClient.getInstance().request(url, params);
        if (!response.isSuccess()) {
            throw new IOException(response.getCode() + ":" + response.getMessage());
        }
        return new JSONObject(response.getBody());
    }

    /**
     * Platform is always ORDER_TYPE. timestamp is when this conversion runs; the store's purchase
     * time is kept separately as text.
     */
    private static StorePurchaseData toStorePurchaseData(BillingStore.Purchase purchase) {
        StorePurchaseData data = new StorePurchaseData();
        data.setPlatform(ORDER_TYPE);
        data.setOrderId(purchase.orderId);
        data.setPackageName(purchase.packageName);
        data.setProductId(purchase.productId);
        data.setPurchaseType(purchase.type);
        data.setPurchaseTime(String.valueOf(purchase.purchaseTime));
        data.setPurchaseState(purchase.purchaseState);
        data.setDeveloperPayload(purchase.developerPayload);
        data.setPurchaseToken(purchase.purchaseToken);
        data.setSignature(purchase.signature);
        data.setOriginPurchaseData(purchase.originalJson);
        data.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return data;
    }
}
