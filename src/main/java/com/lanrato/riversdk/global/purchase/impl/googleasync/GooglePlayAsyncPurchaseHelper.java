/*
 * Builds the Google Play purchase requests that go to the asynchronous server endpoints. It adds
 * the order's transId as "sdkOrderId" to both the submit and the deliver parameters. Delivery also
 * gets a timestamp and a signature over the purchase data. The endpoint paths differ from the base
 * helper, while the rest of the parameters come from BaseGooglePlayPurchaseHelper.
 */
package com.lanrato.riversdk.global.purchase.impl.googleasync;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignEncryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.impl.base.BaseGooglePlayPurchaseHelper;

import java.util.Map;

/**
 * Google内购异步请求工具类，增加一个sdkOrderId字段
 */
public class GooglePlayAsyncPurchaseHelper extends BaseGooglePlayPurchaseHelper {

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails product, Bundle ext) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + product + " ext=" + ext);

        Map<String, String> paramsMap = super.getSubmitParams(purchaseInfo, product, ext);
        // The transId is sent as sdkOrderId so the server can link the submit request to the later
        // deliver request.
        paramsMap.put("sdkOrderId", purchaseInfo.getTransId());
        return paramsMap;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // The platform argument is only logged, so every platform gets the same asynchronous
        // submit path.
        return ApiUrlProvider.getInstance().getUrl(5, "google_play/submitAsync");
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + ext);

        Map<String, String> paramsMap = super.getDeliverParams(purchaseInfo, storePurchaseData, ext);

        // 签名串用于校验请求参数是否有被篡改
        String secretKey = GameConfig.getInstance().getSdkConfig().getStringData("SECRETKEY");
        String timeStamp = AppUtils.getTimeStamp();
        // These two values come from the ext bundle that
        // GooglePlayPurchaseHandler.buildDeliverParams fills from the product details.
        String localCurrency = ext.getString("localCurrency");
        String localMoney = ext.getString("localMoney");
        String data = storePurchaseData.getOriginPurchaseData();
        String signature = storePurchaseData.getSignature();
        String developerPayload = storePurchaseData.getDeveloperPayload();
        // The parts are joined in a fixed order and the server must join them in that same order.
        // Java string joining writes a null part as the text "null", so a missing developerPayload
        // still adds four characters to the signed string. An empty part from a missing product
        // adds nothing.
        String sign = SignEncryptor.encrypt(secretKey + data + signature + developerPayload + localMoney + localCurrency + timeStamp);
        // The timeStamp sent must be the same value that was signed, so it is read once and used
        // for both.
        paramsMap.put("timeStamp", timeStamp);
        paramsMap.put("sign", sign);
        paramsMap.put("sdkOrderId", purchaseInfo.getTransId());

        return paramsMap;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return ApiUrlProvider.getInstance().getUrl(5, "google_play/callbackAsync");
    }
}
