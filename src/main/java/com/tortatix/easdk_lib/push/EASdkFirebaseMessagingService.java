/*
 * Handles Firebase Cloud Messaging callbacks. Incoming push data is only written to the debug log.
 * Each new registration token is saved through AppInfo and then passed to AppsFlyer for uninstall
 * tracking.
 */
package com.tortatix.easdk_lib.push;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortatix.easdk_base.storage.AppInfo;
import com.tortatix.easdk_base.util.Logger;

public class EASdkFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = EASdkFirebaseMessagingService.class.getSimpleName() + "---";

    /**
     * 远端推送的数据接收回调
     *
     * @param remoteMessage 远端推送消息对象
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data map is logged; nothing else in the message is read or acted on.
        Logger.logDebug(TAG + "onMessageReceived: " + remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is saved before the AppsFlyer call, so the stored copy is already updated if
        // that call throws.
        AppInfo.savePushToken(this, token);
        // 卸载跟踪服务
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
