/*
 * Holds five immutable strings set once in the constructor. The class is package-private, so only
 * the billing package can build or read it.
 */
package com.tortatix.easdk_pay.billing;

/**
 * The server order and ids of the purchase last launched, read back when Play reports it.
 */
class PayParams {
    private final String orderId;
    private final String productSku;
    private final String playerId;
    private final String areaCode;
    private final String serverCode;

    /**
     * Arguments are stored as given, with no null checks. All five are strings, so swapped
     * arguments still compile; the order must match the fields.
     */
    PayParams(String orderId, String productSku, String playerId, String areaCode, String serverCode) {
        this.orderId = orderId;
        this.productSku = productSku;
        this.playerId = playerId;
        this.areaCode = areaCode;
        this.serverCode = serverCode;
    }

    String getOrderId() {
        return orderId;
    }

    String getProductSku() {
        return productSku;
    }

    String getPlayerId() {
        return playerId;
    }

    String getAreaCode() {
        return areaCode;
    }

    String getServerCode() {
        return serverCode;
    }
}
