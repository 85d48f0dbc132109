// Stand-in for FirebaseUI's AuthUI: signing out goes through the FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {
    private static AuthUI instance;

    public static synchronized AuthUI getInstance() {
        if (instance == null) instance = new AuthUI();
        return instance;
    }

    public Task<Void> signOut(@NonNull Context context) {
        FirebaseAuth.getInstance().signOut();
        // Done at once; FirebaseUI also signs out other providers, finishing later.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
