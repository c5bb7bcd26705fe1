package riversdk.stub.server;

import com.lanrato.riversdk.core.model.GameConfig;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in server paths of the purchase (payment host): google_play/submitAsync gives the SDK's
 * order (sdkOrderId) a server order id; google_play/callbackAsync checks the sign (SECRETKEY,
 * purchaseData, signature, developerPayload, localMoney, localCurrency, timeStamp, a missing one as
 * "null"), marks the order delivered, and answers a repeat for a delivered order as delivered
 * (repeat = 1). Orders are kept in memory for the life of the process, like a server's database,
 * so a server started again still knows them.
 */
public final class PurchasePaths {
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger count = new AtomicInteger();

    private PurchasePaths() {
    }

    public static void register(StubServer server) {
        server.handle("google_play/submitAsync", params -> {
            String sdkOrderId = params.get("sdkOrderId");
            if (sdkOrderId == null || sdkOrderId.isEmpty()) {
                return new JSONObject().put("result", 0).put("msg", "sdkOrderId missing");
            }
            JSONObject order = new JSONObject().put("orderId", String.format("RS%08d", count.incrementAndGet()))
                    .put("sdkOrderId", sdkOrderId).put("productId", params.get("productId"))
                    .put("delivered", false);
            orders.put(sdkOrderId, order);
            return new JSONObject().put("result", 1).put("msg", "success")
                    .put("data", new JSONObject().put("orderId", order.getString("orderId")).put("sdkOrderId", sdkOrderId));
        });

        server.handle("google_play/callbackAsync", params -> {
            String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
            String sign = LoginPaths.md5(secretKey + params.get("purchaseData") + params.get("signature")
                    + params.get("developerPayload") + params.get("localMoney") + params.get("localCurrency")
                    + params.get("timeStamp"));
            if (!sign.equals(params.get("sign"))) {
                return new JSONObject().put("result", 0).put("msg", "sign error");
            }
            JSONObject order = orders.get(String.valueOf(params.get("sdkOrderId")));
            if (order == null) {
                return new JSONObject().put("result", 0).put("msg", "order not found");
            }
            boolean repeat;
            synchronized (order) {
                repeat = order.getBoolean("delivered");
                order.put("delivered", true);
            }
            return new JSONObject().put("result", 1).put("msg", "delivered")
                    .put("data", new JSONObject().put("orderId", order.getString("orderId"))
                            .put("sdkOrderId", order.getString("sdkOrderId"))
                            .put("productId", order.optString("productId")).put("repeat", repeat ? 1 : 0));
        });
    }
}
