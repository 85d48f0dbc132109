package com.cyrito.dexter.cyrito.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a working network, and shows the no-internet banner when it has not.
 */
public class CheckInternetConnection {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network. isConnected() is false while a connection is still
        // being set up.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The context must be an Activity, as ShowSneakerBar casts it.
     */
    public static void showSneakerBar(Context context) {
        ShowSneakerBar.noInternetConnection(context);
    }
}
