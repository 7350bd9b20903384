/* Stand-in of the AppsFlyer SDK's internal AppStateHelper (not the real SDK), only so the stray
   AppStateHelper$5$3 compiles; nothing in the app creates either. It must declare no anonymous
   class, which would clash with the top-level AppStateHelper$5. */
package com.appsflyer.internal;

import android.content.Context;

public class AppStateHelper {
    private final Context context;

    public AppStateHelper(Context context) {
        this.context = context;
    }

    static Context getContext(AppStateHelper helper) {
        return helper.context;
    }

    static Object readValues(Context context) {
        return context == null ? null : context.getPackageName();
    }

    static boolean isEligible(AppStateHelper helper, ApplicationInfoHolder holder, Object values) {
        return holder.application != null && values != null;
    }

    static void process(AppStateHelper helper, ApplicationInfoHolder holder) {
    }
}
