/*
 * Holds one store product's details, filled through setters by client code, and handed in a list
 * to ISdkGetPurchaseProductCallback.onGetSuccess. Only the price, its micros and its currency code
 * have getters; the other fields can be set but not read back here.
 */
package com.tortatix.easdk_base.bean;

/**
 * A store product's details (filled on the client). Gson field names are the JSON keys.
 */
public class SkuDetailsBean {
    private String sku;
    private String type;
    private String title;
    private String price;
    private String description;
    /**
     * The price in millionths of the currency unit, so a price of 0.99 is 990000; price holds the
     * display text.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
