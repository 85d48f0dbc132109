// Stand-in for Firebase Storage's StorageReference: a path in the storage folder kept by the
// FirebaseStorage stand-in. Uploads write the file at once; their Tasks are real
// (TaskCompletionSource), so listeners run on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every failure here, whether a missing object on delete or an unreadable upload, comes as a plain
 * FirebaseException carrying only a message, unlike the SDK, where these come as its
 * StorageException subclass with an error code.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/");
        return new StorageReference(joined.replaceAll("^/|/$", ""));
    }

    public UploadTask putFile(Uri uri) {
        try {
            return store(FirebaseStorage.applicationContext().getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            return failedUpload(e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return store(new ByteArrayInputStream(bytes));
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (file().isFile() && file().delete()) {
            source.setResult(null);
        } else {
            source.setException(new FirebaseException("Object does not exist at location."));
        }
        return source.getTask();
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }

    private UploadTask store(InputStream in) {
        File file = file();
        try {
            if (in == null) throw new IOException("Cannot read the file to upload");
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            return failedUpload(e);
        }
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(file)));
        return new UploadTask(source.getTask());
    }

    private UploadTask failedUpload(IOException e) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        source.setException(new FirebaseException("An unknown error occurred, please check the HTTP result code and inner exception for server response. " + e.getMessage()));
        return new UploadTask(source.getTask());
    }
}
