package com.brimemex.onesdk.onesdkcore.bean;

/**
 * The OneSDK server's answer: code 0 is success; a login answer carries userId and token, an order
 * answer carries orderId.
 */
public class ResponseCommon {
    private int code = -1;
    private String msg;
    private String userId;
    private String token;
    private String orderId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }
}
