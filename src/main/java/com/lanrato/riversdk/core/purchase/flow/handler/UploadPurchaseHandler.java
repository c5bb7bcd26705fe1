/*
 * Sends every purchase result, success or not, to event tracking as a 'purchase'/'result' event,
 * then passes the event on unchanged.
 */
package com.lanrato.riversdk.core.purchase.flow.handler;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.chain.CallbackEvent;
import com.lanrato.riversdk.core.callback.chain.EventHandler;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each purchase result (status, message, product, transaction, store) to the SDK's event
 * tracking, then passes the event on.
 */
public class UploadPurchaseHandler extends EventHandler {

    public UploadPurchaseHandler(Activity activity, EventHandler next) {
        super(next);
    }

    @Override
    public void handle(CallbackEvent event) {
        CallbackEvent.EventData data = event.getEventData();
        PurchaseInfo info = data.getPurchaseInfo();
        // Missing parts become null values rather than absent keys, so every event carries the
        // same five fields.
        Map<String, Object> fields = new HashMap<>();
        // statusCode goes in boxed as an Integer, not as text.
        fields.put("statusCode", data.getStatusCode());
        // msg is read as earlier links left it.
        fields.put("msg", data.getParams() == null ? null : data.getParams().get("msg"));
        fields.put("productId", info == null ? null : info.getProductId());
        fields.put("transId", info == null ? null : info.getTransId());
        fields.put("platform", data.getPlatform());
        RiverDataMonitor.getInstance().trackEvent("purchase", "result", fields);
        handleNext(event);
    }
}
