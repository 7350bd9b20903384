/*
 * Sends a server order request built from the player, role, server, game and product ids plus the
 * SKU price, micro amount and currency. doInBackground runs the request. The result handlers map
 * onto the callback: onSuccess with a payload gives onSuccess, onSuccess without a payload and
 * onMessage give onCancel, and onFailure gives onFailure.
 */
package com.tortatix.easdk_pay.billing;

import android.content.Context;

import com.tortatix.easdk_base.bean.CreateOrderBean;
import com.tortatix.easdk_base.bean.SkuDetailsBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;

/**
 * Asks the server to create an order for a Google Play product from its SKU details, on a
 * background thread. The outcome is reported through an optional TaskCallback.
 */
class CreateOrderTask extends BaseResultAsyncTask {
    /**
     * May be null; each notify method checks it before calling.
     */
    private final TaskCallback<CreateOrderBean> callback;
    private final SkuDetailsBean skuDetails;
    private final Context context;
    String productId;
    String gameId;
    String playerId;
    String roleId;
    String serverId;

    public CreateOrderTask(Context context, SkuDetailsBean skuDetails, String productId, String playerId, String roleId, String serverId,String gameId,
                           TaskCallback<CreateOrderBean> callback) {
        super(context);
        this.context = context;
        this.skuDetails = skuDetails;
        this.productId = productId;
        this.playerId = playerId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.gameId = gameId;
        this.callback = callback;

        Logger.logDebug("-OrderTask-queryResult skuDetails: " + skuDetails);
    }

    private void notifySuccess(CreateOrderBean result) {
        if (this.callback != null) {
            this.callback.onSuccess(result);
        }
    }

    private void notifyCancel() {
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

    private void notifyFailure() {
        if (this.callback != null) {
            this.callback.onFailure();
        }
    }

    /**
     * skuDetails must be non-null. The micro amount is sent as text, so 990000 becomes "990000",
     * alongside the display price and currency code.
     */
    protected StandardBaseResult<CreateOrderBean> createOrderInBackground(Object... os) {
        return ApiRequests.createSdkOrder(context,roleId,gameId,serverId,playerId,productId,skuDetails.getPrice(),skuDetails.getPriceAmountMicros()
                +"",skuDetails.getPriceCurrencyCode());
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logError("-OrderTask-Sdk Server Order Error: onError().");
        this.notifyFailure();
    }

    @Override
    protected void onSuccess(final StandardBaseResult result) {
        super.onSuccess(result);
        // A missing payload goes to onCancel, the same as a server message. Only onFailure reaches
        // the callback's onFailure.
        if (result != null && result.getResult() != null) {
            // The order id is logged here only; the whole CreateOrderBean goes to the callback.
            Logger.logDebug("-OrderTask-sdk orderId = " + ((CreateOrderBean) result.getResult()).getOrder_id());
            this.notifySuccess((CreateOrderBean) result.getResult());
        } else {
            this.notifyCancel();
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logError("-OrderTask-Sdk Server Order Error: " + result.toString());
        this.notifyCancel();
    }


    @Override
    protected Object doInBackground(Object[] os) {
        return this.createOrderInBackground(os);
    }

}
