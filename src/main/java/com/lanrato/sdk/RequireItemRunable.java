/*
 * Holds the product ids and the type until run, then passes both to SqUtil.uiRequireItemPrice;
 * SetItemType takes effect only if called before the runnable runs.
 */
package com.lanrato.sdk;

import java.util.List;

/**
 * Runs a product price lookup for SqUtil on the activity's UI thread. Type 1 is in-app products
 * (default), 2 subscriptions.
 */
public class RequireItemRunable implements Runnable {
    private final List<String> itemList;
    private int itemType = 1;

    public RequireItemRunable(List<String> itemList) {
        this.itemList = itemList;
    }

    public void SetItemType(int type) {
        itemType = type;
    }

    @Override
    public void run() {
        SqUtil.uiRequireItemPrice(itemList, itemType);
    }
}
