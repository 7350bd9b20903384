/*
 * Singleton front for Google Play billing. It delegates the work to GooglePayHelper and keeps the
 * amount, player id, channel and callback from the latest pay call. GooglePurchaseConsumeTask
 * reads the player id and amount for stats and the channel for the "ge" toast.
 */
package com.tortatix.easdk_pay.billing;

import android.content.Context;

import com.tortatix.easdk_base.IEASdkAPICallback;

import java.util.List;

public class PayManager {
    private static PayManager instance;
    /**
     * Not sent to GooglePayHelper; it is kept only for getAmount and stays 0.0 until pay() runs.
     */
    private double amount;
    private IEASdkAPICallback.ISdkPayCallback payCallback;
    private String playerId;
    private String channel;

    protected PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (null == instance) {
            instance = new PayManager();
        }

        return instance;
    }

    public double getAmount() {
        return this.amount;
    }

    public void init(Context context) {

        GooglePayHelper.getInstance().init(context);
    }

    /**
     * The state is stored before delegating, so any code that reads the getters during doPay sees
     * this payment's values. A new pay() call overwrites the previous payment's callback and
     * amount.
     */
    public void pay(Context context, String serverId, String playerId, double amount, String productId, String productTitle, String gameOrderId, String channel, IEASdkAPICallback.ISdkPayCallback payCallback) {
        this.payCallback = payCallback;
        this.amount = amount;
        this.playerId = playerId;
        this.channel = channel;
        GooglePayHelper.getInstance().doPay(context, serverId, playerId, productId, productTitle, gameOrderId);
    }

    public void updateRoleInfo(Context context, String playerId, String serverId, String roleId) {
        // Leaves the stored callback, amount, player and channel untouched, so the getters keep
        // returning what the last pay() call set. Settles a leftover purchase of any product.
        GooglePayHelper.getInstance().checkConsumeAndSubmit(context, "", playerId, roleId, serverId, false, null);
    }

    /**
     * Passes the product id list and the callback straight to GooglePayHelper.
     */
    public void queryPurchaseProducts(Context context, List<String> list, IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        GooglePayHelper.getInstance().queryProducts(context, list, callback);
    }

    public String getPlayerId() {
        return this.playerId;
    }

    public String getChannel() {
        return this.channel;
    }

    public IEASdkAPICallback.ISdkPayCallback getPayCallback() {
        return this.payCallback;
    }

    interface ResultCodeCallback {
        void onResultCode(int resultCode);
    }
}
