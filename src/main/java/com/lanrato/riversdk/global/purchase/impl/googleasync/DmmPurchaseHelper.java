package com.lanrato.riversdk.global.purchase.impl.googleasync;

import com.lanrato.riversdk.global.purchase.impl.base.BaseDmmPurchaseHelper;

/**
 * DMM
 */
public class DmmPurchaseHelper extends BaseDmmPurchaseHelper {
}
