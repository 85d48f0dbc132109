// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service whose
// onMessageReceived the app overrides; a message reaches it as a RemoteMessage built from a data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Unlike the real service, nothing here ever calls this.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
