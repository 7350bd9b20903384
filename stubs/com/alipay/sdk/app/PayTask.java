/* Stand-in of the Alipay SDK's PayTask (not the real SDK: the served AAR needs its generated R,
   androidx.core and Apache HTTP, and can't pay here). No Alipay app or pay page exists on this
   host, so every payment ends unpaid: resultStatus 6001, as when the payer leaves the pay page. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks the calling thread until the payment ends, as the SDK does; call it off the main thread. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "payment not made: no Alipay on " + activity.getPackageName());
        return result;
    }
}
