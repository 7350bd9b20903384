package mobi.normerio.lib.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows network changes: networkType is the active network's type + 1, or 0 without a network.
 * Each change lets the server connection check that its link still works.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public static volatile int networkType;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        networkType = (info != null && info.isConnected()) ? info.getType() + 1 : 0;
        ServerConnection.getInstance().checkConnectivity();
    }
}
