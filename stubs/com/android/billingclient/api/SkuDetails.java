/* Stand-in of Google Play Billing's SkuDetails (not the real library): a product as the stand-in
   store lists it. */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String price;
    private final String description;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Package-private and field-based; the library's public constructor parses a JSON string
     * instead.
     */
    SkuDetails(String sku, String type, String title, String price, String description,
               long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
