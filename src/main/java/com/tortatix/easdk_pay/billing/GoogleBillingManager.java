package com.tortatix.easdk_pay.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tortatix.easdk_base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌支付管理类
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * 谷歌支付所属资源实例
     */
    private BillingClient billingClient;
    /**
     * 支付的监听器
     */
    private GoogleBillingListener billingListener;


    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static final GoogleBillingManager INSTANCE = new GoogleBillingManager();
    }

    public static GoogleBillingManager getInstance() {
        return GoogleBillingManager.SingletonHolder.INSTANCE;
    }

    private GoogleBillingManager() {
    }

    /**
     * Always starts a connection before running the task, without reporting errors.
     */
    private void runWhenReady(final Runnable executeWhenReadyTask) {
        startConnection(executeWhenReadyTask, null);
    }

    /**
     * This is the catch-all for all queries and purchases to this Billing library. It checks that
     * we're connected to Google Play, and it calls the params executeWhenReadyTask
     * whenever done. If there's a problem, it runs onError instead. We'll pass in a null onError[Listener]
     * if we want to fail silently.
     *
     * @param executeWhenReadyTask the main executable to run when the setup is a success.
     * @param onError              the listener to notify on error, which can be null if we
     *                             do not care to handle the error case.
     */
    private void runWhenReady(final Runnable executeWhenReadyTask, final BillingErrorListener onError) {
        // init must run before any other public call. When billingClient is null this branch calls
        // startConnection on it.
        if (billingClient == null || !billingClient.isReady()) {
            startConnection(executeWhenReadyTask, onError);
        } else {
            executeWhenReadyTask.run();
        }
    }

    /**
     * Connects the BillingClient to Google Play. Runs executeWhenSetupIsFinished only when
     * the setup succeeds, otherwise reports the result to onError.
     */
    private void startConnection(final Runnable executeWhenSetupIsFinished, final BillingErrorListener onError) {
        // The task runs only on an OK setup code. Other codes go to onError when one is given.
        // Disconnects are not reported; the next call sees the client is not ready and connects
        // again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Logger.logError("--GoogleBillingManager--startServiceConnection. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    if (executeWhenSetupIsFinished != null) {
                        executeWhenSetupIsFinished.run();
                    }
                } else {
                    if (onError != null) {
                        onError.onBillingError(billingResult);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchase(final Activity activity, final String skuId, final SkuDetails skuDetails) {
        launchPurchase(activity, skuId, skuDetails, null);
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchase(final Activity activity, final String skuId, final SkuDetails skuDetails, GoogleBillingListener onError) {
        // A non-null listener replaces the stored one, which receives purchase updates and setup
        // errors. A null listener keeps the one set in init.
        if (onError != null) {
            billingListener = onError;
        }
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        }, billingListener);
    }

    /**
     * 初始化谷歌支付服务
     */
    public void init(Context context, final GoogleBillingListener listener) {
        billingListener = listener;
        // This manager is the purchases listener, so every purchase result arrives in
        // onPurchasesUpdated and is forwarded to billingListener. Pending purchases are enabled,
        // so PENDING states can arrive.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        // The one-argument form always connects and passes no error listener, so a setup failure
        // at init is not reported.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("--GoogleBillingManager--init: connect google play success...");
            }
        });
    }

    /**
     * Consume the product.
     *
     * @param purchase the {@link Purchase} to use.
     */
    public void consumePurchase(final Purchase purchase, final ConsumeListener listener) {
        // The listener also serves as the error listener. It is called without a null check, so it
        // must be non-null.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        listener.onConsumeResponse(billingResult, purchaseToken);
                    }
                });
            }
        }, listener);
    }

    /**
     * Query all or few purchases directly in-app, rather than getting purchase updates through PurchasesUpdatedListener.
     *
     * @param skuType [BillingClient.SkuType.SUBS] or [BillingClient.SkuType.INAPP]
     */
    public void queryPurchases(final String skuType, final PurchasesResponseListener purchasesResponseListener) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // This is the synchronous query. Its result goes straight to the listener on the
                // setup callback thread or on the caller's thread.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
                purchasesResponseListener.onPurchasesResponse(purchasesResult);
            }
        }, purchasesResponseListener);
    }

    /**
     * Query single skuDetails.
     *
     * @param skuType the type of product.
     * @param sku     single product.
     * @param skuListener the interface to handle more information.
     */
    public void querySkuDetails(String skuType, String sku, SkuDetailsListener skuListener) {
        // A single SKU is wrapped in a list, so the response is still list-shaped.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        querySkuDetails(skuType, skuList, skuListener);
    }

    /**
     * Query skuDetails.
     *
     * @param skuType the type of products.
     * @param skuList the products list.
     * @param skuListener the interface to handle more information.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList, final SkuDetailsListener skuListener) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(skuType).build();
                billingClient.querySkuDetailsAsync(skuDetailsParams,
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                skuListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        }, skuListener);
    }

    /**
     * 支付后的回调
     *
     * @param billingResult the message about the payment result.
     * @param purchases     the list of purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Updates that arrive before any listener is set are dropped.
        if (billingListener != null) {
            billingListener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * Base of every listener type here, so each can receive connection setup errors.
     */
    public interface BillingErrorListener {
        void onBillingError(BillingResult billingResult);
    }

    public interface SkuDetailsListener extends BillingErrorListener {
        void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    public interface PurchasesResponseListener extends BillingErrorListener {
        void onPurchasesResponse(Purchase.PurchasesResult result);
    }

    public interface ConsumeListener extends BillingErrorListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    /**
     * 支付监听器
     */
    public interface GoogleBillingListener extends BillingErrorListener {
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
    }
}
