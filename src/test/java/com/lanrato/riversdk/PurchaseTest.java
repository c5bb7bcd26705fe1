/*
 * Tests the global purchase, price lookup and resupply flows through RiverSDKApi under
 * Robolectric. BillingStore decides whether a store payment goes through, and TestSdk.server()
 * answers the SDK's requests. Helpers log in, buy with a fixed parameter set, wait for
 * TaskExecutor's worker and click through alerts. Tests then check the game's answer, what the
 * store still owns and what ResupplyManager keeps per transId. All of this state lives in
 * singletons (AccountInfo, BillingStore, ResupplyManager, the server URL in GameConfig), so a test
 * that changes the server URL or a route puts it back in a finally block or by registering
 * PurchasePaths again.
 */
package com.lanrato.riversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.TestSdk.Answer;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.*;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.purchase.model.*;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.global.purchase.impl.googleasync.GooglePlayPurchaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import billing.store.BillingStore;
import riversdk.stub.server.PurchasePaths;

/** J09 purchase, J10 prices, J11 resupply, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The in-app product: the price test gets "$0.99" for it and leaves it out of a type 2 lookup.
     */
    private static final String GEM = "com.lanrato.demo.gem60";
    /**
     * The only product a type 2 price lookup returns.
     */
    private static final String MONTH_CARD = "com.lanrato.demo.monthcard";
    /**
     * Set as the server URL when a test needs the SDK's requests to fail; every test that sets it
     * sets TestSdk.server().url() back.
     */
    private static final String DEAD_SERVER = "http://127.0.0.1:1/";
    /**
     * Used as both an order's transId and a purchase's developer payload, which is what ties the
     * two together in the checks below.
     */
    private static final String T1 = "0123456789abcdef0123456789abcdef";
    /**
     * Tests read orders and pending state through this instance after TestSdk.start().
     */
    private static final ResupplyManager resupply = ResupplyManager.getInstance();
    /**
     * The alert clickNextAlert pressed last, so the next call waits for a newer alert instead of
     * pressing the same one twice; being static, it carries over between tests.
     */
    private static AlertDialog clicked;
    /**
     * The uid and token are always the same, so only the logged-in flag differs between the
     * logged-out and logged-in paths.
     */
    private static void login(boolean loggedIn) {
        AccountInfo.getInstance().setUid("u100");
        AccountInfo.getInstance().setLoginToken("token100");
        AccountInfo.getInstance().setLoggedIn(loggedIn);
    }

    /**
     * Buys GEM through the Bundle overload and blocks on answer.await(), so the returned Answer
     * already holds status and params. The pay flag tells BillingStore whether the store payment
     * succeeds.
     */
    private static Answer buy(Activity activity, boolean pay) {
        Bundle params = new Bundle();
        // Every role and cp field gets the same value "x"; productId is set on its own below.
        for (String key : new String[]{"roleId", "roleName", "roleLevel", "serverId", "cpOrderId", "cpProductId", "remark"}) {
            params.putString(key, "x");
        }
        params.putString("productId", GEM);
        Answer answer = new Answer();
        login(true);
        BillingStore.getInstance().setPaying(pay);
        try {
            RiverSDKApi.getInstance("global").sqSDKInAppPurchase(activity, params, answer);
            return answer.await();
        } finally {
            // Reset in finally, so a later purchase in the same test is unpaid unless it asks for
            // payment, even if the call throws.
            BillingStore.getInstance().setPaying(false);
        }
    }

    /** A paid purchase whose delivery the server turns down: owned and undelivered. */
    private static String paidButUndelivered(Activity activity) throws Exception {
        // Delivery is refused with result 0 and msg "busy" after the payment, so the store
        // purchase stays owned and the order stays undelivered.
        TestSdk.server().handle("google_play/callbackAsync", p -> new JSONObject().put("result", 0).put("msg", "busy"));
        Answer answer = buy(activity, true);
        // Registers the default routes again, replacing the "busy" handler, so later deliveries in
        // the test get normal answers.
        PurchasePaths.register(TestSdk.server());
        assertEquals("busy", answer.params.get("msg"));
        // This transId is the developer payload that owned() and getOrderInfoByTransId look up.
        return answer.params.get("transId");
    }

    /** Waits until the SDK's worker has run what was queued, and what that queued. */
    private static void drain() {
        // Each round's marker only proves that earlier queued work has run; a second and third
        // round cover tasks queued by that work, two levels down.
        for (int i = 0; i < 3; i++) {
            // An array, so the lambda can set the flag that the await reads.
            boolean[] done = {false};
            TaskExecutor.getInstance().execute(() -> done[0] = true);
            assertTrue(TestSdk.await(() -> done[0]));
        }
    }

    private static boolean owned(String transId) {
        // Matches the store's owned purchases by developer payload, which the SDK sets to the
        // order's transId.
        return BillingStore.getInstance().queryOwnedPurchases().stream().anyMatch(p -> p.developerPayload.equals(transId));
    }

    private static void setServer(String url) {
        // The SDK reads its server address from this sdk-config key, as the failing-server tests
        // rely on.
        GameConfig.getInstance().getSdkConfig().putStringData("RiverSDK.ServerUrl", url);
    }

    private static void clickNextAlert() {
        // Waits for a showing alert other than the one pressed last; the first call of a test has
        // only the previous test's dialog, or null, to compare with.
        assertTrue(TestSdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != clicked
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        clicked = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button, which drives the resupply and customer-service choices in
        // the owned-product test.
        clicked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void paidPurchaseIsDeliveredConsumedAndForgotten() throws Exception {
        // The test runs a full paid purchase that the server delivers, then checks that it is
        // consumed and its records are gone.
        Answer answer = buy(TestSdk.start(), true);
        assertEquals(Integer.valueOf(1), answer.status);
        assertEquals(GEM, answer.params.get("productId"));
        // The order id the SDK returns starts with "RS".
        assertTrue(answer.params.get("orderId").startsWith("RS"));
        // Consume and cleanup run on the worker after the game is answered, so the checks below
        // need drain() first.
        drain();
        assertFalse(owned(answer.params.get("transId")));
        assertNull(resupply.getOrderInfoByTransId(answer.params.get("transId")));
    }

    @Test
    public void failedPurchasesAnswerWithAMessage() throws Exception {
        Activity activity = TestSdk.start();
        RiverSDKApi api = RiverSDKApi.getInstance("global");
        login(false);
        Answer loggedOut = new Answer();
        // The overload without the trailing int; the next two calls use the longer overloads.
        api.sqSDKInAppPurchase(activity, "r1", "Hero", "10", "s1", GEM, "cp1", "", loggedOut);
        assertEquals("Please log in before purchasing", loggedOut.await().params.get("msg"));

        login(true);
        Answer unknown = new Answer();
        api.sqSDKInAppPurchase(activity, "r1", "Hero", "10", "s1", "no.such.item", "cp1", "gem", "", 1, unknown);
        assertEquals("[4]This item is not available", unknown.await().params.get("msg"));

        Answer unpaid = new Answer();
        api.sqSDKInAppPurchase(activity, "r1", "Hero", "10", "s1", GEM, "cp1", "", 1, unpaid);
        assertEquals(Integer.valueOf(-1), unpaid.await().status);
        assertEquals("[1]Purchase cancelled", unpaid.params.get("msg"));
        // The tip dialog may show after the answer arrives, so it is awaited rather than checked
        // at once.
        assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof PurchaseErrorTipDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void storeErrorTextsAreLocalised() throws Exception {
        Activity activity = TestSdk.start();
        PurchaseInfo info = new PurchaseInfo("r1", "Hero", "10", "s1", GEM, "cp1", "");
        String[][] cases = {
                {"[6]data is null", "[6]The store app lacks a permission it needs for payment"},
                {"[2]timeout", "[2]Could not connect to the store, please try again later"},
                {"[99]odd", "[99]odd"},
                {"", "Purchase failed, please try again later"},
        };
        for (String[] c : cases) {
            Answer answer = new Answer();
            // Status -1 and code 0 each time; the expected errorCode "0" is that same code.
            PurchaseResultHandler.handlePurchaseResult(activity, -1, info, 0, c[0], answer);
            assertEquals(c[1], answer.await().params.get("msg"));
            assertEquals("0", answer.params.get("errorCode"));
        }
    }

    @Test
    public void pricesListTheKnownProductsOfTheType() throws Exception {
        Activity activity = TestSdk.start();
        RiverSDKApi api = RiverSDKApi.getInstance("global");
        Answer inApp = new Answer();
        api.sqSDKRequestGoogleSkuDetail(activity, Arrays.asList(GEM, "no.such.item", MONTH_CARD), inApp);
        assertEquals(Integer.valueOf(1), inApp.await().status);
        assertEquals(Collections.singleton(GEM), inApp.params.keySet());
        // Each product's value is a JSON string holding its details, price among them.
        assertEquals("$0.99", new JSONObject(inApp.params.get(GEM)).getString("price"));

        Answer subs = new Answer();
        api.sqSDKRequestGoogleSkuDetail(activity, 2, Arrays.asList(GEM, MONTH_CARD), subs);
        assertEquals(Collections.singleton(MONTH_CARD), subs.await().params.keySet());
    }

    @Test
    public void undeliveredPurchaseIsDeliveredAfterRestartAndServerReport() throws Exception {
        Activity activity = TestSdk.start();
        String transId = paidButUndelivered(activity);
        // The order is saved on the worker, so the status is read only after drain().
        drain();
        assertEquals(0, resupply.getOrderInfoByTransId(transId).getOrderStatus());

        // init runs again here, so the stored pending order is loaded anew.
        resupply.init(activity);
        drain();
        RiverSDKApi.getInstance("global").sqSDKReportServerCode(activity, "s1");
        // Status 1 is awaited only after the server report, since the delivery runs
        // asynchronously.
        assertTrue(TestSdk.await(() -> resupply.getOrderInfoByTransId(transId).getOrderStatus() == 1));

        // The delivered purchase is consumed before the next purchase, which then goes through.
        assertEquals(Integer.valueOf(1), buy(activity, true).status);
        drain();
        assertFalse(owned(transId));
        assertNull(resupply.getOrderInfoByTransId(transId));
    }

    @Test
    public void ownedProductOffersResupplyThenCustomerService() throws Exception {
        Activity activity = TestSdk.start();
        String transId = paidButUndelivered(activity);
        assertEquals("[7]You already own this item", buy(activity, false).params.get("msg"));
        // Set before the first click, so the resupply that the click starts fails and the second
        // alert appears.
        setServer(DEAD_SERVER);
        clickNextAlert();
        clickNextAlert();
        // "Contact service" opens the customer-service web page.
        assertTrue(TestSdk.await(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class));
        ViewGroup page = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The WebView is the content view's first child; its last URL shows which page was opened.
        assertTrue(shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl().contains("web/chat"));
        // Dismissed, so later waits on the latest dialog do not see this page.
        ShadowDialog.getLatestDialog().dismiss();
        setServer(TestSdk.server().url());

        // The answer is not checked; what matters is the alert this purchase brings up again.
        buy(activity, false);
        clickNextAlert();
        // Consume finishes asynchronously, so ownership is awaited.
        assertTrue(TestSdk.await(() -> !owned(transId)));
        drain();
        assertNull(resupply.getOrderInfoByTransId(transId));
    }

    @Test
    public void deliverSignAndHandlerChoice() throws Exception {
        OrderInfo order = new OrderInfo();
        order.setTransId(T1);
        order.setPlatform("2");
        order.setProductDetails(new PurchaseProductDetails("990000", "USD", null));
        StorePurchaseData purchase = new StorePurchaseData();
        purchase.setDeveloperPayload(T1);
        purchase.setOriginPurchaseData("{}");

        Map<String, String> params = new GooglePlayPurchaseHandler().buildDeliverParams(order, purchase);
        assertEquals(T1, params.get("sdkOrderId"));
        String key = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        byte[] md5 = MessageDigest.getInstance("MD5").digest((key + "{}null" + T1 + "990000USD" + params.get("timeStamp")).getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, md5) reads the digest as unsigned, and %032x pads it with zeros, so a
        // digest starting with byte 0x0a keeps its leading "0a".
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.get("sign"));

        // With no order the platform is "1"; otherwise the order's platform "2" is used.
        assertEquals("1", resupply.resolvePlatform(null, purchase));
        assertEquals("2", resupply.resolvePlatform(order, purchase));
        order.setPlatform("");
        // An empty platform still gives "2" while the payload equals the order's transId; once the
        // payload differs, the result is "".
        assertEquals("2", resupply.resolvePlatform(order, purchase));
        purchase.setDeveloperPayload("game-payload");
        assertEquals("", resupply.resolvePlatform(order, purchase));
        assertTrue(resupply.getPurchaseHandler("2") instanceof GooglePlayPurchaseHandler);
        // Platform "1" has no handler; only "2" maps to GooglePlayPurchaseHandler.
        assertNull(resupply.getPurchaseHandler("1"));
    }

    @Test
    public void everyDeliverAttemptIsCounted() throws Exception {
        TestSdk.start();
        ResupplyTask cannotSend = new ResupplyTask("a", new ResupplyInfo(null, null));
        assertEquals(20060, cannotSend.execute(null).getCode());
        assertEquals(1, cannotSend.getResupplyTime());

        OrderInfo order = new OrderInfo();
        order.setTransId(T1);
        ResupplyTask confirmed = new ResupplyDeliverTask("b", new ResupplyInfo(order, new StorePurchaseData()));
        setServer(DEAD_SERVER);
        try {
            // setServer runs before execute, so every attempt fails to reach the server.
            assertEquals(10001, confirmed.execute(new GooglePlayPurchaseHandler()).getCode());
        } finally {
            setServer(TestSdk.server().url());
        }
        assertEquals(3, confirmed.getResupplyTime());
        assertFalse(confirmed.isNeedRetry());
    }

    @Test
    public void orderStatusAndConsumeBookkeeping() throws Exception {
        Activity activity = TestSdk.start();
        OrderInfo order = new OrderInfo();
        // A transId distinct from T1, so this record stays apart from the others.
        order.setTransId("0123456789abcdef0123456789abcded");
        order.setPlatform("2");
        StorePurchaseData purchase = new StorePurchaseData();
        purchase.setOrderId("GPA.bookkeeping");
        purchase.setDeveloperPayload(order.getTransId());
        StorePurchaseData noPayload = new StorePurchaseData();
        noPayload.setOrderId("GPA.no-payload");
        resupply.saveOrderInfo(order);
        resupply.saveStorePurchaseData(purchase);
        resupply.saveStorePurchaseData(noPayload);
        resupply.updateOrderStatus(order.getTransId(), 3);
        // Saves and updates run on the worker, so they finish before the pending list is read.
        drain();

        setServer(DEAD_SERVER);
        try {
            assertTrue(resupply.getPendingOrderInfos().contains(order));
            resupply.updateOrderStatus(order.getTransId(), 1);
            drain();
            assertFalse(resupply.getPendingOrderInfos().contains(order));
        } finally {
            // Restored in finally, so a failing assert cannot leave the failing server in place
            // for the next test.
            setServer(TestSdk.server().url());
        }

        purchase.setConsumeStatus(1);
        resupply.updateConsumeStatus(purchase);
        // A null transId, so the record is removed by its store order id alone.
        resupply.removeOrderAndPurData(null, noPayload.getOrderId());
        resupply.init(activity);
        drain();
        assertNull(resupply.getOrderInfoByTransId(order.getTransId()));
    }
}
