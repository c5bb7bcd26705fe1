/*
 * Every field except transId is fixed at construction; transId is filled in later through
 * setTransId. The shorter constructors delegate to the full one and supply defaults.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * The game's purchase request: role, server, store product and the game's own order data.
 * transId is the SDK's transaction id for the purchase; it is also sent as the store's developer
 * payload and as the server's sdkOrderId.
 */
public class PurchaseInfo {
    /**
     * Passed through as given; nothing in this class reads or checks these values.
     */
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String productId;
    private final String cpOrderId;
    private final String cpProductId;
    private final String remark;
    // 1 = in-app product, 2 = subscription
    private final int purchaseType;
    /**
     * The only mutable field, null until set; while it is null, PurchaseDispatcher leaves transId
     * out of the game's result.
     */
    private String transId;

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark) {
        // Defaults purchaseType to 1, an in-app product, and cpProductId to null.
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, 1);
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, int purchaseType) {
        // Defaults cpProductId to null; the caller's purchaseType is kept, with no range check.
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, null, remark, purchaseType);
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    @Override
    public String toString() {
        // transId prints as null until it has been set.
        return "PurchaseInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", cpProductId=" + cpProductId + ", remark=" + remark + ", purchaseType=" + purchaseType
                + ", transId=" + transId + "}";
    }
}
