/*
 * Mutable holder for one purchase that the game fills through setters. Every field has a getter
 * and a setter, except productDesc, which this class lets callers set but not read back. Unset
 * strings stay null and unset ints stay 0.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * What the game orders: price in cents, ext a JSON text for the channel.
 */
public class OneSDKOrderParams {
    private String orderNum;
    /**
     * In cents, so 6.00 in the order's currency is 600. As an int, the largest price it can hold
     * is 2147483647 cents.
     */
    private int price;
    private String productId;
    private int serverId;
    private String roleId;
    private String productName;
    private String productDesc;
    /**
     * Kept as raw text; nothing in this class checks that it parses as JSON.
     */
    private String ext;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Only this setter touches productDesc; no method of this class returns it.
     */
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
