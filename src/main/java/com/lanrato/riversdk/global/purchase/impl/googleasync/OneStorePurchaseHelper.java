package com.lanrato.riversdk.global.purchase.impl.googleasync;

import com.lanrato.riversdk.global.purchase.impl.base.BaseOneStorePurchaseHelper;

/**
 * ONE Store
 */
public class OneStorePurchaseHelper extends BaseOneStorePurchaseHelper {
}
