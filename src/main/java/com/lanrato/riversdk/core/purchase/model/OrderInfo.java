/*
 * Plain holder for one SDK order as the resupply logic stores and reloads it: buyer and role data,
 * the game's and server's order ids, the SDK transId, product and price details, and status.
 * transId is the required key: isValid checks it, and PurchaseDao keeps only orders that pass.
 * getSdkOrderId derives a value for type '2' orders when none was set. compareTo orders by the
 * text timestamp, newest first.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.text.TextUtils;

/**
 * One SDK order, as kept for resupply (table resupply_order_info): who bought what, the server's
 * order id, the price and the order status. Status: -1 failed or void, 0 not delivered,
 * 1 delivered, 2 finished otherwise.
 * <p>
 * platform is the order type that picks the resupply handler: "2" is the Google Play async order,
 * whose sdkOrderId is its transId.
 */
public class OrderInfo implements Comparable<OrderInfo> {
    private String uid;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String cpOrderId;
    private String cpProductId;
    private String remark;
    private String productId;
    private int purchaseType;
    /**
     * Filled from the server's submit answer; it is separate from transId.
     */
    private String orderId;
    private String transId;
    /**
     * May stay null; read it through getSdkOrderId, which fills in transId for type '2' orders,
     * rather than through the field.
     */
    private String sdkOrderId;
    private String platform;
    private int orderStatus;
    /**
     * Parsed as a long only by compareTo; text that does not parse counts as 0.
     */
    private String timestamp;
    /**
     * Null until set; PurchaseProductDetails.isVaild tells whether it carries a usable price.
     */
    private PurchaseProductDetails productDetails;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * The server's order id (from the submit answer).
     */
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    /**
     * The id the async server knows the order by. An order of type "2" (also one reloaded from
     * storage, or one made from a store purchase) has its transId as sdkOrderId.
     */
    public String getSdkOrderId() {
        // Example: platform '2' with no sdkOrderId and transId 'T1' gives 'T1'. A set sdkOrderId
        // always wins, and other platforms get the field as it is, possibly null.
        if (sdkOrderId == null && "2".equals(platform)) {
            return transId;
        }
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Creation time in milliseconds, as text.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * An order can be kept only with a transId, its key in cache and storage.
     */
    public boolean isValid() {
        // A null or empty transId fails.
        return !TextUtils.isEmpty(transId);
    }

    /**
     * Newest first, so the oldest orders sort to the end.
     */
    @Override
    public int compareTo(OrderInfo other) {
        // The arguments are swapped to sort descending. Example: this at '2000' and other at
        // '1000' gives compare(1000, 2000) = -1, so this comes first; equal times give 0.
        return Long.compare(timeOf(other), timeOf(this));
    }

    private static long timeOf(OrderInfo orderInfo) {
        try {
            // parseLong also throws NumberFormatException on null, so a missing timestamp lands in
            // the catch, counts as 0 and sorts that order last.
            return Long.parseLong(orderInfo.timestamp);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public String toString() {
        // Prints the raw sdkOrderId field, so a type '2' order without one shows null here even
        // though getSdkOrderId returns its transId.
        return "OrderInfo{transId=" + transId + ", orderId=" + orderId + ", sdkOrderId=" + sdkOrderId
                + ", platform=" + platform + ", productId=" + productId + ", purchaseType=" + purchaseType
                + ", uid=" + uid + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", cpOrderId=" + cpOrderId + ", cpProductId=" + cpProductId
                + ", remark=" + remark + ", orderStatus=" + orderStatus + ", timestamp=" + timestamp
                + ", productDetails=" + productDetails + "}";
    }
}
