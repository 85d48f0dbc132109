// Stand-in for Firebase Storage's FirebaseStorage: objects kept as files under the app's files dir
// (files/firebase_storage/<path>); an object's download URL is its file: URL, which Picasso loads.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** A reference from a download URL this stand-in gave out (a file: URL under the storage folder). */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (TextUtils.isEmpty(fullUrl)) throw new IllegalArgumentException("location must not be null or empty");
        Uri uri = Uri.parse(fullUrl);
        String prefix = root().getAbsolutePath() + "/";
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null || !uri.getPath().startsWith(prefix)) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return new StorageReference(uri.getPath().substring(prefix.length()));
    }

    /** The storage folder of the running app, found without a Context argument as the SDK does. */
    static File root() {
        return new File(applicationContext().getFilesDir(), "firebase_storage");
    }

    static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running application for Firebase Storage", e);
        }
    }
}
