/* Stand-in of the AppsFlyer SDK's AFLogger (not the real SDK): writes to the Android log. */
package com.appsflyer;

import android.util.Log;

public class AFLogger {
    public static void afErrorLog(String message, Throwable throwable) {
        Log.e("AppsFlyer", message, throwable);
    }
}
