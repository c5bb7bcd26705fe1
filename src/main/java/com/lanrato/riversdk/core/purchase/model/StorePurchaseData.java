/*
 * Mutable holder for one store purchase as the resupply logic stores and reloads it, with the
 * store's raw record and signature kept alongside the parsed fields. Identity rests on the store
 * order id alone: equals and hashCode use only orderId, so two objects with different other fields
 * still match. A pending purchase is one whose purchaseState is 2.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * One store purchase, as kept for resupply (table resupply_store_purchase_data). orderId is the
 * store's order id and the key; developerPayload is the SDK transId the purchase was made for.
 * Two purchases are equal when they have the same store order id.
 */
public class StorePurchaseData {
    /**
     * isPendingOrder compares purchaseState against this value; no other states are named here.
     */
    public static final int PURCHASE_STATE_PENDING = 2;

    // the order type that picks the resupply handler, as OrderInfo.getPlatform
    private String platform;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String developerPayload;
    /**
     * Any int is accepted; only PURCHASE_STATE_PENDING has a meaning in this class.
     */
    private int purchaseState;
    private String signature;
    private String originPurchaseData;
    private int purchaseType;
    /**
     * Kept alongside orderId but not part of equality.
     */
    private String purchaseToken;
    // 1 = consumed
    private int consumeStatus;
    private String timestamp;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * The store's purchase time in milliseconds, as text.
     */
    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public boolean isPendingOrder() {
        return purchaseState == PURCHASE_STATE_PENDING;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The store's own purchase record (JSON text), which the signature signs.
     */
    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    /**
     * When the SDK recorded the purchase, in milliseconds, as text.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StorePurchaseData)) {
            return false;
        }
        // With a null orderId the result is always false; a null argument fails the instanceof
        // test.
        return orderId != null && orderId.equals(((StorePurchaseData) obj).orderId);
    }

    @Override
    public int hashCode() {
        // Hashes orderId alone to match equals; every record without an orderId hashes to 0.
        return orderId == null ? 0 : orderId.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out packageName, signature, originPurchaseData and purchaseToken, so only the
        // listed fields show in logs.
        return "StorePurchaseData{orderId=" + orderId + ", platform=" + platform + ", productId=" + productId
                + ", developerPayload=" + developerPayload + ", purchaseTime=" + purchaseTime
                + ", purchaseState=" + purchaseState + ", purchaseType=" + purchaseType
                + ", consumeStatus=" + consumeStatus + ", timestamp=" + timestamp + "}";
    }
}
