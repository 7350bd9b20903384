package com.tortatix.easdk_base.bean;

/**
 * Reply of an order creation; resultStr is the payment string for the pay SDK. Gson field names are the JSON keys.
 */
public class CreateOrderBean {
    private String order_id;
    private String resultStr;

    public String getOrder_id() {
        return order_id;
    }

    public String getResultStr() {
        return resultStr;
    }
}
