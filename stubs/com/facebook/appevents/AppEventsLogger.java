/* Stand-in of the Facebook SDK's AppEventsLogger (not the real SDK, an ad service that is not
   rebuilt): it keeps the events and purchases it is given. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each logged event: { name, parameters }; a purchase is { "purchase", amount, currency, parameters }. */
    public static final List<Object[]> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (events) {
            events.add(new Object[]{eventName, parameters});
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        synchronized (events) {
            events.add(new Object[]{"purchase", purchaseAmount, currency, parameters});
        }
    }
}
