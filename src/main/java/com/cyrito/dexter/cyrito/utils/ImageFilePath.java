package com.cyrito.dexter.cyrito.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a file path the compressor can read. A file Uri gives its own
 * path; other Uris (content providers need not be backed by a file the app may read) are copied
 * into a new file in the cache dir, whose path is returned. Null if the Uri can't be read.
 */
public class ImageFilePath {

    private static final String TAG = "ImageFilePath";

    public static String getPath(Context context, Uri uri) {
        // A file Uri already names a path the app can read, so no copy is made and the caller gets
        // that path unchanged.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A null stream is treated like an unreadable Uri: the caller gets null and no cache
            // file is made.
            if (in == null) {
                return null;
            }
            // Every call makes a new uniquely named file, even for the same Uri. The ".jpg" suffix
            // is fixed whatever the source format.
            File file = File.createTempFile("picked_image", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getPath();
        } catch (IOException e) {
            // Any IOException, from opening, creating the file or copying, ends as null. Callers
            // must check for null.
            Log.e(TAG, "getPath: can't read " + uri, e);
            return null;
        }
    }
}
