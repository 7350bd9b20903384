/*
 * Sends a Google Play purchase's token, original JSON and signature to the server. Subscriptions
 * go through confirmGooglePlayOrder, and other purchases go through finishGooglePlayOrder along
 * with the product type. When onFailure or onMessage runs, a client-side purchase stat is reported
 * from PayManager's stored amount and player id, so those values come from the last PayManager.pay
 * call, not from this purchase. The callback gets onSuccess only for a payload, onFailure only
 * from onFailure, and onCancel otherwise.
 */
package com.tortatix.easdk_pay.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.bean.ConfirmOrderBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.ApiRequests;
import com.tortatix.easdk_base.net.BaseResultAsyncTask;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.util.ToastUtil;

/**
 * Reports a completed Google Play purchase to the server on a background thread and routes the
 * outcome to the TaskCallback.
 */
public class GooglePurchaseConsumeTask extends BaseResultAsyncTask {
    private final TaskCallback<ConfirmOrderBean> callback;
    private final Purchase purchase;
    private final String productId;
    private final String productType;
    private final boolean isSubscription;
    /**
     * Holds the result last passed to onSuccess.
     */
    private StandardBaseResult<ConfirmOrderBean> result;
    private final Context context;
    private final String playerId;
    private final String serverId;

    public GooglePurchaseConsumeTask(Context context, Purchase purchase, String productId,
                                     String productType,String playerId, String serverId, boolean isShowLoading,boolean
                                             isSubscription, TaskCallback<ConfirmOrderBean> callback) {
        super(context, isShowLoading);
        this.context = context;
        this.purchase = purchase;
        this.productId = productId;
        this.productType = productType;
        this.playerId = playerId;
        this.serverId = serverId;
        this.isSubscription = isSubscription;
        this.callback = callback;
    }

    protected StandardBaseResult<ConfirmOrderBean> consumePurchase(Object... params) {
        Logger.logDebug("GooglePurchaseConsumeTask---Consume purchase:"+purchase);
        int trys = 0;
        StandardBaseResult<ConfirmOrderBean> result;
        // Repeat the server request until it succeeds, at most four attempts.
        do {
            if(isSubscription){
                result = ApiRequests.confirmGooglePlayOrder(context, productId,playerId, serverId,    purchase.getPurchaseToken(),
                        purchase.getOriginalJson(), purchase.getSignature());
            }else {
                result = ApiRequests.finishGooglePlayOrder(context, productId,
                        productType,playerId, serverId, purchase.getPurchaseToken(),
                        purchase.getOriginalJson(), purchase.getSignature());
            }
            // Counting comes before the loop check. A code of 0 on the first try stops after one
            // request. If the code stays non-zero, trys reaches 4, the loop stops and the last
            // failing result is returned.
            ++trys;
        } while (result.getCode() != 0 && trys < 4);

        return result;
    }


    @Override
    protected void onFailure() {
        super.onFailure();
        Logger.logError("GooglePurchaseConsumeTask---Consume onError.");
        // The stat is skipped when no tracker exists or when PayManager has no player id, for
        // example when pay() never ran.
        if (AdStatistics.getInstance().getTracker()!=null&&!TextUtils.isEmpty(PayManager.getInstance().getPlayerId())) {
            AdStatistics.getInstance().getTracker().trackPurchase(String.valueOf(PayManager.getInstance().getAmount()), "", PayManager.getInstance().getPlayerId(), "", "googleplay", productId, "client");
        }
        this.notifyFailure();
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        this.result = result;
        if (result != null && result.getResult() != null) {
            this.callback.onSuccess(this.result.getResult());
        } else {
            this.callback.onCancel();
        }

        // Runs after the callback, for both the payload and the empty case.
        if("ge".equals(PayManager.getInstance().getChannel())){
            ToastUtil.getInstance(context).show(Prefs.getString(context, "ea_pay_ge_hint_text"));
        }
    }

    /**
     * Public, and it sends onCancel, not a success.
     */
    public void notifyEmptySuccess() {
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

    @Override
    protected void onMessage(StandardBaseResult result) {
        super.onMessage(result);
        Logger.logError("GooglePurchaseConsumeTask---Consume onFail: " + result);
        // Reports the same stat as onFailure, but the callback then receives onCancel instead of
        // onFailure.
        if (AdStatistics.getInstance().getTracker()!=null&&!TextUtils.isEmpty(PayManager.getInstance().getPlayerId())) {
            AdStatistics.getInstance().getTracker().trackPurchase(String.valueOf(PayManager.getInstance().getAmount()), "", PayManager.getInstance().getPlayerId(), "", "googleplay", productId, "client");
        }
        this.notifyEmptySuccess();
    }

    /**
     * Public; it passes onFailure to the callback when one was given.
     */
    public void notifyFailure() {
        if (this.callback != null) {
            this.callback.onFailure();
        }

    }

    @Override
    protected Object doInBackground(Object... params) {
        return this.consumePurchase(params);
    }


}
