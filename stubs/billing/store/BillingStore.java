/*
 * An in-memory billing store. connect loads the catalogue once, launchPurchase checks the
 * catalogue, owned purchases and the paying flag before minting an order, and consume frees an
 * owned purchase.
 */
package billing.store;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the billing store (Google Play Billing's BillingClient: connect, product query,
 * purchase flow, owned purchases, consume), kept in memory. Products come from catalogue.json
 * beside this file (on the class path). A purchase answers
 * USER_CANCELED (unpaid) unless a test has called setPaying(true). A paid purchase stays owned
 * until it is consumed; an owned in-app product cannot be bought again (ITEM_ALREADY_OWNED).
 * Response codes are Google Play Billing's.
 */
public final class BillingStore {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    private static final BillingStore INSTANCE = new BillingStore();

    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    // owned purchases not yet consumed, by purchase token
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private String packageName;
    private boolean paying;
    private int orderCount;

    private BillingStore() {
    }

    public static BillingStore getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the catalogue on first use; true when the store is ready.
     */
    public synchronized boolean connect(Context context) {
        if (context != null) {
            packageName = context.getPackageName();
        }
        if (catalogue.isEmpty()) {
            try {
                JSONArray items = new JSONArray(readCatalogue());
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Product product = new Product(item.getString("productId"), item.getInt("type"),
                            item.getString("price"), item.getLong("priceMicros"), item.getString("currencyCode"));
                    catalogue.put(product.productId, product);
                }
            } catch (IOException | JSONException e) {
                System.err.println("BillingStore: no catalogue: " + e);
            }
        }
        // Readiness comes back at once as a boolean, while Google Play Billing's startConnection
        // reports it through a listener.
        return !catalogue.isEmpty();
    }

    /**
     * Test control: whether the next purchases are paid (true) or cancelled by the user (false, the
     * default).
     */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    /**
     * The products of the type (1 in-app, 2 subscription) among the ids; unknown ids are left out.
     */
    public synchronized List<Product> queryProducts(int type, List<String> productIds) {
        List<Product> products = new ArrayList<>();
        if (productIds != null) {
            for (String productId : productIds) {
                Product product = catalogue.get(productId);
                if (product != null && product.type == type) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    /**
     * The purchase flow for one product, with the app's payload (its transaction id).
     */
    public synchronized Result launchPurchase(Activity activity, String productId, String payload) {
        if (catalogue.isEmpty()) {
            return new Result(BILLING_UNAVAILABLE, "billing unavailable", null);
        }
        Product product = catalogue.get(productId);
        if (product == null) {
            return new Result(ITEM_UNAVAILABLE, "item unavailable", null);
        }
        for (Purchase purchase : owned.values()) {
            if (purchase.productId.equals(productId) && product.type == 1) {
                return new Result(ITEM_ALREADY_OWNED, "item already owned", null);
            }
        }
        if (!paying) {
            return new Result(USER_CANCELED, "user cancelled", null);
        }
        orderCount++;
        String orderId = "GPA.0000-0000-0000-" + String.format("%05d", orderCount);
        String token = UUID.randomUUID().toString();
        long purchaseTime = System.currentTimeMillis();
        String json;
        try {
            json = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseTime", purchaseTime).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The signature is only a hex hash of the JSON. Unlike Google Play Billing's, it cannot be
        // verified with the app's public key.
        Purchase purchase = new Purchase(orderId, packageName, productId, product.type, purchaseTime, payload, token,
                Integer.toHexString(json.hashCode()), json);
        owned.put(token, purchase);
        return new Result(OK, "", purchase);
    }

    /**
     * Purchases of every type come back together, while Google Play Billing queries owned
     * purchases one product type at a time.
     */
    public synchronized List<Purchase> queryOwnedPurchases() {
        return new ArrayList<>(owned.values());
    }

    public synchronized int consume(String purchaseToken) {
        // The code is returned synchronously, while Google Play Billing's consumeAsync reports it
        // through a listener.
        return purchaseToken != null && owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static String readCatalogue() throws IOException {
        InputStream in = BillingStore.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            throw new IOException("catalogue.json not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public static final class Product {
        public final String productId;
        public final int type;
        public final String price;
        public final long priceMicros;
        public final String currencyCode;

        Product(String productId, int type, String price, long priceMicros, String currencyCode) {
            this.productId = productId;
            this.type = type;
            this.price = price;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }
    }

    public static final class Purchase {
        public static final int PURCHASED = 1;

        public final String orderId;
        public final String packageName;
        public final String productId;
        public final int type;
        public final long purchaseTime;
        public final int purchaseState = PURCHASED;
        public final String developerPayload;
        public final String purchaseToken;
        public final String signature;
        public final String originalJson;

        Purchase(String orderId, String packageName, String productId, int type, long purchaseTime,
                 String developerPayload, String purchaseToken, String signature, String originalJson) {
            this.orderId = orderId;
            this.packageName = packageName;
            this.productId = productId;
            this.type = type;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
            this.purchaseToken = purchaseToken;
            this.signature = signature;
            this.originalJson = originalJson;
        }
    }

    public static final class Result {
        public final int code;
        public final String debugMessage;
        public final Purchase purchase;

        Result(int code, String debugMessage, Purchase purchase) {
            this.code = code;
            this.debugMessage = debugMessage;
            this.purchase = purchase;
        }
    }
}
