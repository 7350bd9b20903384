/*
 * Static checks of current connectivity and of whether external storage is mounted.
 */
package com.tortatix.easdk_base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class NetworkUtils {

    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as
        // unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isExternalStorageAvailable(Context context) {
        // Only the MEDIA_MOUNTED state, which is readable and writable, counts.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
