/*
 * Builds the form maps and addresses for submitting and delivering a Google Play purchase; the DMM
 * and ONE Store helpers reuse these params. Both maps start from the same uid and role fields, add
 * the values of their own step, then merge the caller's ext Bundle last before converting through
 * RequestEntity.
 */
package com.lanrato.riversdk.global.purchase.impl.base;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.request.PurchaseRequestHelper;

import java.util.Map;

/**
 * Google Play purchase requests on the payment host (5). Submit sends the account, role, product,
 * price and the game's order data; deliver sends the store's purchase record, its signature and
 * payload. Every ext value is sent as well (localMoney, localCurrency, orderId, sdkOrderId ...).
 */
public class BaseGooglePlayPurchaseHelper implements PurchaseRequestHelper {

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails product, Bundle ext) {
        Bundle params = roleParams(purchaseInfo);
        // Submit identifies the player by login token, on top of the shared uid and role fields.
        params.putString("token", AccountInfo.getInstance().getLoginToken());
        params.putString("cpOrderId", purchaseInfo.getCpOrderId());
        params.putString("cpProductId", purchaseInfo.getCpProductId());
        params.putString("remark", purchaseInfo.getRemark());
        params.putString("purchaseType", String.valueOf(purchaseInfo.getPurchaseType()));
        // With no product details, the local price keys are left out entirely rather than sent
        // empty.
        if (product != null) {
            params.putString("localMoney", product.getPriceMicros());
            params.putString("localCurrency", product.getCurrencyCode());
        }
        // Bundle.putAll replaces keys of the same name, so an ext entry such as localMoney wins
        // over the value put above.
        if (ext != null) {
            params.putAll(ext);
        }
        return RequestEntity.obtain(params);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        // Host 5 with the google_play paths; the platform argument is not read.
        return ApiUrlProvider.getInstance().getUrl(5, "google_play/submit");
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        Bundle params = roleParams(purchaseInfo);
        // The store's raw purchase JSON and its signature are sent as received, together with the
        // payload and the token.
        params.putString("storeOrderId", storePurchaseData.getOrderId());
        params.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        params.putString("signature", storePurchaseData.getSignature());
        params.putString("developerPayload", storePurchaseData.getDeveloperPayload());
        params.putString("purchaseToken", storePurchaseData.getPurchaseToken());
        if (ext != null) {
            params.putAll(ext);
        }
        return RequestEntity.obtain(params);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        return ApiUrlProvider.getInstance().getUrl(5, "google_play/callback");
    }

    /**
     * uid is always put; the role and product keys are added only when purchaseInfo is non-null.
     */
    private static Bundle roleParams(PurchaseInfo purchaseInfo) {
        Bundle params = new Bundle();
        params.putString("uid", AccountInfo.getInstance().getUid());
        if (purchaseInfo != null) {
            params.putString("roleId", purchaseInfo.getRoleId());
            params.putString("roleName", purchaseInfo.getRoleName());
            params.putString("roleLevel", purchaseInfo.getRoleLevel());
            params.putString("serverId", purchaseInfo.getServerId());
            params.putString("productId", purchaseInfo.getProductId());
        }
        return params;
    }
}
