/*
 * Builds an application info holder from the enclosing helper's context, checks eligibility
 * against values read from that context, and processes the holder only when eligible.
 */
package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class AppStateHelper$5$3 implements Runnable {
    private AppStateHelper$5 outer;

    AppStateHelper$5$3(AppStateHelper$5 outer) {this.outer = outer;}

    @Override
    public final void run() {
        try {
            ApplicationInfoHolder applicationInfo = new ApplicationInfoHolderImpl();
            Context context = AppStateHelper.getContext(this.outer.this$0);
            if (context != null) {
                // With a null context the application field stays unset, and readValues still
                // receives that null context.
                applicationInfo.application = (Application) context.getApplicationContext();
            }
            if (AppStateHelper.isEligible(this.outer.this$0, applicationInfo, AppStateHelper.readValues(AppStateHelper.getContext(this.outer.this$0)))) {
                AppStateHelper.process(this.outer.this$0, applicationInfo);
            }
        } catch (Throwable th) {
            // Any Throwable, including a failed cast, is logged here instead of leaving run.
            AFLogger.afErrorLog(th.getMessage(), th);
        }
    }
}
