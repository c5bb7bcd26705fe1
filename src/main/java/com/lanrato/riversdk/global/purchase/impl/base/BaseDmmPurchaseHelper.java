/*
 * Sends submit and deliver requests shaped exactly as the parent builds them to the DMM submit and
 * callback paths on the same host; the platform argument is not read.
 */
package com.lanrato.riversdk.global.purchase.impl.base;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;

/**
 * DMM purchase requests: the Google Play params, sent to the DMM paths.
 */
public class BaseDmmPurchaseHelper extends BaseGooglePlayPurchaseHelper {

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        return ApiUrlProvider.getInstance().getUrl(5, "dmm/submit");
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        return ApiUrlProvider.getInstance().getUrl(5, "dmm/callback");
    }
}
