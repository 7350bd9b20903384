package com.tortatix.easdk_pay.paypal;

import android.content.Context;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.util.Logger;

/**
 * PayPal payments. PayPal's checkout is a service outside this app that is not rebuilt here, and
 * no checkout can be reached from it, so every payment ends unpaid: the callback hears onPayFail.
 */
public class PayPalManager {
    private static PayPalManager instance;

    protected PayPalManager() {
    }

    public static synchronized PayPalManager getInstance() {
        if (null == instance) {
            instance = new PayPalManager();
        }
        return instance;
    }

    public void pay(Context context, String playerId, String productId, String productTitle, double productPrice,
                    String gameOrderId, String gameServerId, String gameRoleId, String loginType,
                    IEASdkAPICallback.ISdkPayCallback payCallback) {
        Logger.logError("PayPalManager---no PayPal checkout, payment not made: " + productId);
        if (payCallback != null) {
            payCallback.onPayFail();
        }
    }
}
