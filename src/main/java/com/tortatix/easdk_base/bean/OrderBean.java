package com.tortatix.easdk_base.bean;

/**
 * One order of the player; create_time is in ms. Gson field names are the JSON keys.
 */
public class OrderBean {
    private String order_id;
    private String create_time;
    private String product_money;
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getProduct_money() {
        return product_money;
    }

    public String getStatus() {
        return status;
    }
}
