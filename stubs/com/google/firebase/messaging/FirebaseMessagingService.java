/* Stand-in of Firebase Cloud Messaging's FirebaseMessagingService (not the real SDK, a push
   service that is not rebuilt): a plain Service whose hooks subclasses override. Nothing pushes
   here; tokens and messages arrive only when the hooks are called. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
