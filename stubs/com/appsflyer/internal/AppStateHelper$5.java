/* Stand-in of an AppsFlyer SDK internal (not the real SDK): the outer object of the stray
   AppStateHelper$5$3. */
package com.appsflyer.internal;

class AppStateHelper$5 {
    final AppStateHelper this$0;

    AppStateHelper$5(AppStateHelper helper) {
        this.this$0 = helper;
    }
}
