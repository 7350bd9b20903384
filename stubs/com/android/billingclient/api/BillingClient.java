/* Stand-in of Google Play Billing's BillingClient (not the real library; Play billing can't be had
   here). It connects to no store: the products asked for are listed at a stand-in price, the device
   owns no purchase, and a purchase flow ends unpaid (BILLING_UNAVAILABLE: no way to pay). It never
   hands out a PURCHASED purchase. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks; the library's build throws IllegalArgumentException when no
         * listener is set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new StandInClient(listener);
        }
    }

    /** The stand-in store. Answers arrive on the main thread, as the library's do. */
    public static class StandInClient extends BillingClient {
        protected final PurchasesUpdatedListener listener;
        protected final List<Purchase> owned = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean ready;

        protected StandInClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private static BillingResult result(int code, String message) {
            return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        /**
         * onBillingServiceDisconnected is never called here, since this connection never drops.
         */
        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            main.post(() -> {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            });
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            final BillingResult unpaid = result(BillingResponseCode.BILLING_UNAVAILABLE,
                    "no way to pay for " + params.getSkuDetails().getSku() + " on this device");
            main.post(() -> listener.onPurchasesUpdated(unpaid, null));
            return result(BillingResponseCode.OK, "");
        }

        @Override
        public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
            Purchase found = null;
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    found = purchase;
                }
            }
            final int code = owned.remove(found) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            main.post(() -> consumeListener.onConsumeResponse(result(code, ""), params.getPurchaseToken()));
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(new ArrayList<>(owned));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
            final List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                // Each product gets its id as title, an empty description and a fixed 990000
                // micros, that is 0.99 USD, instead of store data.
                details.add(new SkuDetails(sku, params.getSkuType(), sku, "US$0.99", "", 990000L, "USD"));
            }
            main.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
        }
    }
}
