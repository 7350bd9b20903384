/*
 * An order request whose six values are all set once in the constructor, with no setters, so an
 * order cannot change after it is built.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;

/**
 * The OneSDK server order request; price is in cents.
 */
public class CommonOrderParams extends BaseOrderParams {
    private final String orderNum;
    /**
     * In cents, so a value of 600 stands for 6.00 in the main currency unit.
     */
    private final int price;
    private final int serverId;
    private final String productName;
    private final String productId;
    private final String ext;

    public CommonOrderParams(String orderNum, int price, int serverId, String productName, String productId, String ext) {
        this.orderNum = orderNum;
        this.price = price;
        this.serverId = serverId;
        this.productName = productName;
        this.productId = productId;
        this.ext = ext;
    }
}
