// Stand-in for Firebase Instance ID's FirebaseInstanceId: the messaging token, generated locally
// (random) on first use and the same for the rest of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        // Never null here, unlike the real getToken before a token exists.
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}
