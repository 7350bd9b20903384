/*
 * Carries the server's confirmation of an order as Gson parses it: price, currency, product id,
 * country and pay type. Every value is kept as a string, so the amount is never parsed as a number
 * here.
 */
package com.tortatix.easdk_base.bean;

/**
 * Reply of an order confirmation. Gson field names are the JSON keys.
 */
public class ConfirmOrderBean {
    private String product_money;
    private String product_money_currency;
    private String product_id;
    private String country;
    private String pay_type;

    public String getProduct_money() {
        return product_money;
    }

    public String getProduct_money_currency() {
        return product_money_currency;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getCountry() {
        return country;
    }

    public String getPay_type() {
        return pay_type;
    }
}
