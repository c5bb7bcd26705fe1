/*
 * Settles a failed purchase's message and tip before later links read them; a status of 1 passes
 * through untouched. It fills a missing msg from resources and records errorCode and errorMsg. It
 * then tries to read a store code from the message with PurchaseResultHandler.parsePair, to swap
 * in a localized or permission-specific text. All resource lookups go through getString, which
 * yields empty text when there is no Activity.
 */
package com.lanrato.riversdk.core.purchase.flow.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.PurchaseResultHandler;
import com.lanrato.riversdk.core.callback.chain.CallbackEvent;
import com.lanrato.riversdk.core.callback.chain.EventHandler;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * First link of the purchase result chain. For a failure it settles the message and the error
 * tip: a store error "[code]detail" with a known billing code gets its localized text, code 6 with
 * "data is null" the lack-of-permission tip; errorCode and errorMsg are added to the params.
 */
public class DialogPurchaseHandler extends EventHandler {
    private final Activity activity;

    public DialogPurchaseHandler(Activity activity, EventHandler next) {
        super(next);
        this.activity = activity;
    }

    @Override
    public void handle(CallbackEvent event) {
        CallbackEvent.EventData data = event.getEventData();
        int code = data.getStatusCode();
        if (code != 1) {
            Map<String, String> params = data.getParams();
            if (params == null) {
                params = new HashMap<>(8);
                data.setParams(params);
            }
            String message = params.get("msg");
            if (TextUtils.isEmpty(message)) {
                // -1 gets the user-canceled text and any other failure the generic error; with a
                // null activity the text is empty, so no tip will show.
                message = getString(code == -1 ? "r1_gp_user_canceled" : "r1_gp_purchase_error");
                params.put("msg", message);
            }
            params.put("errorCode", String.valueOf(code));
            // errorMsg keeps the message as it was before the store-code rewrite below.
            params.put("errorMsg", message);
            data.setTipText(message);

            Pair<String, String> pair = PurchaseResultHandler.parsePair(message);
            // -127 marks "no store code": it stays when the pair is null or its first part is not
            // numeric, and then neither branch below runs.
            int storeCode = -127;
            try {
                storeCode = pair == null ? -127 : Integer.parseInt(pair.first);
            } catch (NumberFormatException e) {
                storeCode = -127;
            }
            // storeCode 6 implies the pair was not null, so pair.second can be read here.
            if (storeCode == 6 && PurchaseResultHandler.DATA_NULL_MESSAGE.equals(pair.second)) {
                String text = "[6]" + getString("r1_gp_store_lack_of_perm");
                params.put("msg", text);
                data.setTipText(text);
                data.setTipType(PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM);
                data.setTipButtonText(getString("r1_goto_activate"));
            } else if (storeCode != -127 && PurchaseResultHandler.errorKeys.get(storeCode) != null) {
                String text = getString(PurchaseResultHandler.errorKeys.get(storeCode));
                // Example: code 3 whose key text is T gives '[3]T'; if T is empty, the store's own
                // detail follows '[3]' instead.
                text = "[" + storeCode + "]" + (TextUtils.isEmpty(text) ? pair.second : text);
                params.put("msg", text);
                data.setTipText(text);
            }
        }
        handleNext(event);
    }

    private String getString(String name) {
        return activity == null ? "" : ResourceUtils.getString(activity, name);
    }
}
