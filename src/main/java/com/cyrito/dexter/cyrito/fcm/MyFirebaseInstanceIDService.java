/*
 * On each token refresh, stores the new messaging token and a new random opaque colour through
 * SharedPrefManager, and broadcasts that the token changed.
 */
package com.cyrito.dexter.cyrito.fcm;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Random;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "MyFirebaseInstanceIDSer";
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        Random rnd = new Random();
        // Alpha 255 makes the colour opaque; red, green and blue are each drawn from 0 to 255.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

        storeToken(refreshedToken);
        // The broadcast carries only the "myFcmTokenBroadcast" action with no extras, and it is
        // sent after the token is stored.
        Intent broadcastIntentToken = new Intent("myFcmTokenBroadcast");
        getApplicationContext().sendBroadcast(broadcastIntentToken);
        storeColor(color);
    }



    private void storeToken(String token) {

        SharedPrefManager.getInstance(getApplicationContext()).storeToken(token);
    }

    private void storeColor(int color) {

        SharedPrefManager.getInstance(getApplicationContext()).storeRandomColor(color);
    }


}
