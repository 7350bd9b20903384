/*
 * Runs an in-app Google Play purchase on top of the GoogleBillingManager singleton and reports the
 * outcome through PayManager's pay callback. doPay first looks for an owned purchase of the same
 * product and confirms and consumes it. Only when nothing was consumed and no error occurred does
 * it query the product, create a server order, store the order fields in payParams and launch the
 * billing flow. The purchase update then reaches the listener registered in init, which confirms
 * with the server, consumes and reports success, or else reports failure, cancellation or handles
 * an already-owned item. payParams is the state shared between the launch and those later
 * callbacks.
 */
package com.tortatix.easdk_pay.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tortatix.ad_statistics.AdStatistics;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.ConfirmOrderBean;
import com.tortatix.easdk_base.bean.CreateOrderBean;
import com.tortatix.easdk_base.bean.SkuDetailsBean;
import com.tortatix.easdk_base.util.DialogUtil;
import com.tortatix.easdk_base.util.Logger;
import com.tortatix.easdk_base.ui.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class GooglePayHelper {

    private static final GooglePayHelper INSTANCE = new GooglePayHelper();
    /**
     * Set before billingManager.init, so a second init call returns early instead of rebuilding
     * the billing client and replacing the listener registered below.
     */
    private boolean initialized = false;
    /**
     * Order fields of the purchase in progress; replaced in launchPurchase and read by
     * submitPurchase and handleItemHadOwned when Google's result arrives.
     */
    private PayParams payParams = new PayParams("", "", "", "", "");
    private final GoogleBillingManager billingManager;

    public static GooglePayHelper getInstance() {
        return INSTANCE;
    }

    private GooglePayHelper() {
        billingManager = GoogleBillingManager.getInstance();
    }

    public void init(final Context context) {
        if (initialized) {
            Logger.logDebug("GooglePayHelper---has init, return because multi callback when init google billing more than once");
            return;
        }
        initialized = true;
        // This listener gets every purchase update. GoogleBillingManager.launchPurchase also
        // passes it as the error listener, so a failed connection during launch ends here as
        // payFail with Google's response code.
        billingManager.init(context, new GoogleBillingManager.GoogleBillingListener() {
            @Override
            public void onBillingError(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                payFail(code);
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                Logger.logDebug(new StringBuilder().append("GooglePayHelper---").
                        append("google pay result: code=").append(responseCode).toString());
                // OK confirms and consumes the purchase, ITEM_ALREADY_OWNED looks up the owned
                // purchase, and USER_CANCELED reports a cancel. Any other code, for example a
                // service error, is passed to payFail as is.
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        handlePurchases(context, purchases);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        handleItemHadOwned(context);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        handleCancel();
                        break;
                    default:
                        payFail(responseCode);
                        break;
                }
            }
        });
    }

    protected void doPay(final Context context, final String playerId,
                         final String productSKU, final String gameCode,
                         final String serverCode, final String areaCode) {
        Logger.logDebug(new StringBuilder().append("GooglePayHelper---")
                .append("doPay productSKU:").append(productSKU).toString());
        // checkConsumeAndSubmit yields 0 when nothing was consumed, 1 when an owned purchase was
        // confirmed and consumed, and -1 on error. Only 0 continues to a new purchase; 1 and -1 go
        // to payFail, so a call that consumed an earlier purchase ends in onPayFail and launches
        // no flow.
        checkConsumeAndSubmit(context, productSKU, playerId, areaCode, serverCode, true, new PayManager.ResultCodeCallback() {
            @Override
            public void onResultCode(int resultCode) {
                if (resultCode == 0) {
                    List<String> productIds = new ArrayList<>();
                    productIds.add(productSKU);
                    queryAndPay(context, productIds, productSKU, gameCode, playerId, areaCode, serverCode);
                } else {
                    payFail(resultCode);
                }
            }
        });
    }

    private void queryAndPay(final Context context, final List<String> productIds,
                             final String productSKU, final String gameCode,
                             final String playerId, final String areaCode, final String serverCode) {
        queryProducts(context, productIds, new IEASdkAPICallback.ISdkGetPurchaseProductCallback() {
            @Override
            public void onGetSuccess(List<SkuDetailsBean> skus) {
                // Only the first detail is used because the list holds just productSKU. An empty
                // result ends with -102, and a failed query ends with -101.
                if (skus != null && !skus.isEmpty()) {
                    SkuDetailsBean skuDetailsBean = skus.get(0);
                    createOrder(context, skuDetailsBean, productSKU, gameCode, playerId, areaCode, serverCode);
                } else {
                    payFail(-102);
                    Logger.logError(new StringBuilder().append("GooglePayHelper---")
                            .append("pay :QueryProducts is null or empty").toString());
                }
            }

            @Override
            public void onGetFailed() {
                payFail(-101);
            }
        });
    }


    private void createOrder(final Context context, SkuDetailsBean skuDetailsBean, final String productSKU,
                             final String gameCode, final String playerId, final String areaCode, final String serverCode) {
        // Through SimpleTaskCallback, both failure and cancellation of CreateOrderTask arrive as
        // onFailed and end with -103. On success the server's order id goes on to launchPurchase.
        new CreateOrderTask(context, skuDetailsBean, productSKU, gameCode,
                playerId, areaCode, serverCode, new SimpleTaskCallback<CreateOrderBean>() {
            @Override
            public void onFailed() {
                payFail(-103);
            }

            @Override
            public void onSuccess(CreateOrderBean createOrderBean) {
                launchPurchase(context, productSKU, playerId, areaCode, serverCode, createOrderBean.getOrder_id());
            }
        }).startTask();
    }


    private void handleCancel() {
        Logger.logDebug("GooglePayHelper---payCancel");
        // A cancel is reported through onPayCancel, separately from failures, and nothing is
        // logged as an error.
        if (PayManager.getInstance().getPayCallback() != null) {
            PayManager.getInstance().getPayCallback().onPayCancel();
        }
    }


    /**
     * Reached when Google reports the item as already owned. The owned in-app purchases are
     * searched for the SKU saved in payParams, so this relies on launchPurchase having set
     * payParams for this attempt.
     */
    private void handleItemHadOwned(final Context context) {
        billingManager.queryPurchases(BillingClient.SkuType.INAPP, new GoogleBillingManager.PurchasesResponseListener() {
            @Override
            public void onBillingError(BillingResult billingResult) {
                payFail(billingResult.getResponseCode());
            }

            @Override
            public void onPurchasesResponse(Purchase.PurchasesResult result) {
                List<Purchase> purchases = result.getPurchasesList();
                Logger.logDebug(new StringBuilder().append("GooglePayHelper---")
                        .append("handleItemHadOwned: ").append(purchases).toString());
                Purchase curPurchase = null;
                for (Purchase purchase : purchases) {
                    // The first purchase whose SKUs include the saved product wins; if none does,
                    // the attempt ends with code 110.
                    if (purchase.getSkus().contains(payParams.getProductSku())) {
                        curPurchase = purchase;
                        break;
                    }
                }

                if (curPurchase == null) {
                    payFail(110);
                    return;
                }

                // A PURCHASED item is confirmed and consumed with the check flag set, a PENDING
                // one ends with 111, and any other state ends with -1000.
                switch (curPurchase.getPurchaseState()) {
                    case Purchase.PurchaseState.PURCHASED:
                        submitPurchase(context, curPurchase, true);
                        break;
                    case Purchase.PurchaseState.PENDING:
                        handlePendingPurchase(context, curPurchase, true);
                        break;
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    default:
                        payFail(-1000);
                }
            }
        });
    }


    /**
     * 处理用户已经支付的逻辑
     */
    private void submitPurchase(Context context, final Purchase purchase,
                                boolean isCheckConsume) {
        // Confirms with the order fields saved when the flow launched, not with values read from
        // the purchase; no crossfade flag is set for the loading dialog.
        confirmAndConsume(context, payParams.getPlayerId(), payParams.getOrderId(), payParams.getAreaCode(),
                payParams.getServerCode(), purchase, false, isCheckConsume, new PurchaseCallback() {
                    @Override
                    public void onSucceeded(String productSKU, Purchase purchase) {
                        paySuccess(productSKU);
                    }

                    @Override
                    public void onFailed(int failedCode) {
                        payFail(failedCode);
                    }
                });
    }

    /**
     * 处理用户正在支付的等待队列逻辑
     */
    private void handlePendingPurchase(Context context, Purchase curPurchase, boolean isCheckConsume) {
        // A pending purchase is neither confirmed nor consumed here; the attempt ends with code
        // 111.
        payFail(111);
    }

    /**
     * Only the first purchase in the list is examined. For example, a null or empty list sets
     * errorCode to -6 and payFail(-6) runs. A PURCHASED entry returns after submitPurchase, and an
     * unspecified state falls through with -1000.
     */
    private void handlePurchases(final Context context, List<Purchase> purchaseList) {
        int errorCode = -1000;
        if (purchaseList == null || purchaseList.isEmpty() || purchaseList.get(0) == null) {
            errorCode = -6;
        } else {
            Purchase purchase = purchaseList.get(0);
            switch (purchase.getPurchaseState()) {
                case Purchase.PurchaseState.PURCHASED:
                    submitPurchase(context, purchase, false);
                    return;
                case Purchase.PurchaseState.PENDING:
                    handlePendingPurchase(context, purchase, false);
                    return;
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                default:
            }
        }

        payFail(errorCode);
    }

    private void paySuccess(String productSKU) {
        if (PayManager.getInstance().getPayCallback() != null) {
            PayManager.getInstance().getPayCallback().onPaySuccess(productSKU);
        }
    }

    /**
     * The code is only logged; onPayFail receives no code, so the numeric reasons are visible only
     * in the log.
     */
    private void payFail(int code) {
        Logger.logError(new StringBuilder().append("GooglePayHelper--- ").append("payFail code = ").append(code).toString());
        if (PayManager.getInstance().getPayCallback() != null) {
            PayManager.getInstance().getPayCallback().onPayFail();
        }
    }

    private void launchPurchase(final Context context, final String productSKU,
                                final String playerId, final String areaCode, final String serverCode, final String orderId) {
        // payParams is replaced before the details query so that every later handler for this
        // attempt reads this order's values.
        payParams = new PayParams(orderId, productSKU, playerId, areaCode, serverCode);
        // Details are queried again because the billing flow needs a SkuDetails object, while
        // queryProducts hands on only SkuDetailsBean copies.
        billingManager.querySkuDetails(BillingClient.SkuType.INAPP, productSKU, new GoogleBillingManager.SkuDetailsListener() {
            @Override
            public void onBillingError(BillingResult billingResult) {
                payFail(billingResult.getResponseCode());
            }

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Logger.logDebug(new StringBuilder().append("GooglePayHelper---")
                        .append("pay: query productInfo. code ").append(billingResult.getResponseCode()).toString());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        // The context must be an Activity, or the cast throws. The purchase result
                        // arrives later through the listener set in init, not here.
                        billingManager.launchPurchase((Activity) context, playerId, skuDetailsList.get(0));
                    } else {
                        payFail(-5);
                    }
                } else {
                    payFail(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Works in two stages. The server confirmation task runs first, and the purchase is consumed
     * with Google only after the server succeeds. Server failure or cancellation reports -3, a
     * connection error during consumption reports Google's code, and a non-OK consume response
     * reports that code.
     */
    public void confirmAndConsume(final Context context, final String playerId, final String gameCode,
                                  final String serverCode, final String areaCode, final Purchase purchase,
                                  final boolean shouldCrossfade, final boolean shouldCheckConsume,
                                  final PurchaseCallback callback) {
        TaskCallback<ConfirmOrderBean> confirmCallback = new SimpleTaskCallback<ConfirmOrderBean>() {
            @Override
            public void onSuccess(final ConfirmOrderBean confirmOrderBean) {
                // The loading dialog covers only the consume call and is dismissed in both the
                // error and the response branch.
                final LoadingDialog dialog = DialogUtil.showLoading(context, shouldCrossfade);
                billingManager.consumePurchase(purchase, new GoogleBillingManager.ConsumeListener() {
                    @Override
                    public void onBillingError(BillingResult billingResult) {
                        DialogUtil.dismissLoading(dialog);
                        notifyFailed(callback, billingResult.getResponseCode());
                    }

                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        DialogUtil.dismissLoading(dialog);
                        // Tracking runs on any consume response when the server returned a product
                        // amount and a tracker exists, before the consume code is checked.
                        if (!TextUtils.isEmpty(confirmOrderBean.getProduct_money()) && AdStatistics.getInstance().getTracker() != null){
                            AdStatistics.getInstance().getTracker().trackPurchase(confirmOrderBean.getProduct_money(), confirmOrderBean.getProduct_money_currency(),
                                    confirmOrderBean.getProduct_id(), confirmOrderBean.getCountry(),
                                    confirmOrderBean.getPay_type(), playerId, "server");
                        }
                        int code = billingResult.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            Logger.logDebug(new StringBuilder().append("GooglePayHelper---")
                                    .append("Consume successfully, responseCode:")
                                    .append(code).toString());
                            notifySucceeded(callback, gameCode, purchase);
                        } else {
                            Logger.logError(new StringBuilder().append("GooglePayHelper---")
                                    .append("Consume Error, responseCode:")
                                    .append(code).toString());
                            notifyFailed(callback, code);
                        }
                    }
                });

            }

            @Override
            public void onFailed() {
                notifyFailed(callback, -3);
            }
        };

        // The flag after shouldCrossfade is true when gameCode is empty, as in the call from
        // checkConsumeAndSubmit, which passes an empty string.
        new GooglePurchaseConsumeTask(context, purchase, playerId, gameCode, serverCode, areaCode,
                shouldCrossfade, TextUtils.isEmpty(gameCode), confirmCallback).startTask();
    }

    private void notifySucceeded(PurchaseCallback callback, String productSKU, Purchase purchase) {
        if (callback != null) {
            callback.onSucceeded(productSKU, purchase);
        }
    }

    private void notifyFailed(PurchaseCallback callback, int errorCode) {
        if (callback != null) {
            callback.onFailed(errorCode);
        }
    }

    protected void checkConsumeAndSubmit(final Context context, final String productSKU,
                                         final String playerId, final String serverCode, final String areaCode,
                                         final boolean showLoading, final PayManager.ResultCodeCallback callback) {
        // The dialog is dismissed in both branches before any result is delivered, so the caller's
        // follow-up can show its own dialog.
        final LoadingDialog dialog = DialogUtil.showLoading(context, showLoading);
        billingManager.queryPurchases(BillingClient.SkuType.INAPP, new GoogleBillingManager.PurchasesResponseListener() {
            @Override
            public void onBillingError(BillingResult billingResult) {
                DialogUtil.dismissLoading(dialog);
                Logger.logError(new StringBuilder().append("GooglePayHelper---")
                        .append("checkConsumeAndSubmit: code=")
                        .append(billingResult.getResponseCode())
                        .append(", message: ").append(billingResult.getDebugMessage()).toString());

                notifyPayResult(callback, -1);
            }

            @Override
            public void onPurchasesResponse(Purchase.PurchasesResult result) {
                DialogUtil.dismissLoading(dialog);
                List<Purchase> purchases = result.getPurchasesList();
                Logger.logDebug(new StringBuilder().append("GooglePayHelper---")
                        .append("checkConsumeAndSubmit： ").append(purchases).toString());

                if (purchases == null || purchases.isEmpty()) {
                    Logger.logDebug("GooglePayHelper---checkConsumeAndSubmit--没有未消耗purchase");
                } else {
                    Purchase curPurchase = null;
                    // With an empty productSKU, the first owned purchase is taken whatever its
                    // product; otherwise only a purchase listing productSKU among its SKUs is
                    // taken.
                    if (TextUtils.isEmpty(productSKU)) {
                        Logger.logDebug("GooglePayHelper---checkConsumeAndSubmit--初始化消耗开始");
                        curPurchase = purchases.get(0);
                    } else {
                        for (Purchase purchase : purchases) {
                            if (purchase.getSkus().contains(productSKU)) {
                                curPurchase = purchase;
                            }
                        }
                    }

                    if (curPurchase == null) {
                        Logger.logDebug("GooglePayHelper---checkConsumeAndSubmit--支付前消耗：没找到对应的purchase");
                    } else {
                        Logger.logDebug(new StringBuilder().append("GooglePayHelper---")
                                .append("checkConsumeAndSubmit--消耗purchase:")
                                .append(curPurchase.toString()).toString());
                        // Only a PURCHASED item is consumed here, and it returns early with 1 or
                        // -1. Pending or unspecified items fall through to 0, so the payment
                        // continues.
                        if (curPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            confirmAndConsume(context, playerId, "", serverCode, areaCode,
                                    curPurchase, showLoading, true, new PurchaseCallback() {
                                        @Override
                                        public void onSucceeded(String productSKU, Purchase purchase) {
                                            notifyPayResult(callback, 1);
                                        }

                                        @Override
                                        public void onFailed(int resultCode) {
                                            notifyPayResult(callback, -1);
                                        }
                                    });
                            return;
                        }
                    }
                }

                // Reached when there are no purchases, none matches, or the match is not
                // PURCHASED.
                notifyPayResult(callback, 0);
            }
        });
    }


    private void notifyPayResult(PayManager.ResultCodeCallback callback, int resultCode) {
        if (callback != null) {
            callback.onResultCode(resultCode);
        }
    }

    protected void queryProducts(final Context context, final List<String> productIDs, final IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        // A null or empty id list fails at once, without contacting Google or showing a dialog.
        if (productIDs != null && !productIDs.isEmpty()) {
            final LoadingDialog dialog = DialogUtil.showLoading(context);
            billingManager.querySkuDetails(BillingClient.SkuType.INAPP, productIDs, new GoogleBillingManager.SkuDetailsListener() {
                @Override
                public void onBillingError(BillingResult billingResult) {
                    DialogUtil.dismissLoading(dialog);
                    notifyProductsFailed(callback);
                }

                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                    DialogUtil.dismissLoading(dialog);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        notifyProductsSuccess(callback, skuDetails);
                    } else {
                        Logger.logDebug(new StringBuilder().append("GooglePayHelper--- ")
                                .append("getPurchaseProducts google querySkuDetailsAsync responseCode is not ok").toString());
                        notifyProductsFailed(callback);
                    }
                }
            });
        } else {
            notifyProductsFailed(callback);
        }
    }

    private void notifyProductsFailed(IEASdkAPICallback.ISdkGetPurchaseProductCallback callback) {
        if (callback != null) {
            callback.onGetFailed();
        }
    }

    private void notifyProductsSuccess(IEASdkAPICallback.ISdkGetPurchaseProductCallback callback, List<SkuDetails> skuDetails) {
        if (callback != null) {
            List<SkuDetailsBean> products = new ArrayList<>();
            // Null details still produce a success with an empty list, so callers must check for
            // emptiness, as queryAndPay does.
            if (skuDetails != null) {
                SkuDetailsBean tmpBean;
                for (SkuDetails skuDetailsOri : skuDetails) {
                    tmpBean = toSkuDetailsBean(skuDetailsOri);
                    products.add(tmpBean);
                }
            }
            callback.onGetSuccess(products);
        }
    }

    /**
     * A null input yields an empty bean rather than null, so the product list never contains null
     * entries.
     */
    private SkuDetailsBean toSkuDetailsBean(SkuDetails skuDetails) {
        SkuDetailsBean skuDetailsBean = new SkuDetailsBean();
        if (skuDetails != null) {
            skuDetailsBean.setSku(skuDetails.getSku());
            skuDetailsBean.setType(skuDetails.getType());
            skuDetailsBean.setTitle(skuDetails.getTitle());
            skuDetailsBean.setPrice(skuDetails.getPrice());
            skuDetailsBean.setDescription(skuDetails.getDescription());
            skuDetailsBean.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
            skuDetailsBean.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
        }
        return skuDetailsBean;
    }

    public interface PurchaseCallback {
        void onSucceeded(String productSKU, Purchase purchase);

        void onFailed(int errorCode);
    }
}
