package com.cyrito.dexter.cyrito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.firebase.database.DataSnapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Test steps for the note screens: pick an image, write a note through EntryEditActivity. */
public final class NotesData {

    private NotesData() {
    }

    /** A small real PNG in the app's cache, as a gallery would hand back: its file Uri. */
    public static Uri pngUri(Context context) throws IOException {
        // A 40x30 solid red image, so the picked file decodes to a real, non-empty bitmap.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("picked", ".png", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Answers the activity's pending gallery request with the picked image. */
    public static void answerGallery(Activity activity, Uri image) {
        // Takes and removes the oldest pending request. If the activity started none, reading
        // .intent on null throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result goes back with the request's own intent, so the activity sees the request
        // code it asked with.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Writes an entry through EntryEditActivity as a user does; returns the note's key. */
    public static String writeEntry(String title, String desc, boolean isPublic) throws IOException {
        com.cyrito.dexter.cyrito.activity.EntryEditActivity activity = org.robolectric.Robolectric
                .buildActivity(com.cyrito.dexter.cyrito.activity.EntryEditActivity.class).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.entry_title)).setText(title);
        ((android.widget.EditText) activity.findViewById(R.id.entry_desc)).setText(desc);
        ((android.widget.CheckBox) activity.findViewById(R.id.entry_public)).setChecked(isPublic);
        // This tap has to start the gallery request before answerGallery looks for it.
        activity.findViewById(R.id.entry_image).performClick();
        answerGallery(activity, pngUri(activity));
        activity.findViewById(R.id.entry_save).performClick();
        // The save writes to the database asynchronously. Idling lets those writes land before
        // they are read back.
        TestSupport.idle();
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Public notes are stored under SharedNotes/uid and private ones under Private/uid, so the
        // read path must follow isPublic.
        DataSnapshot notes = TestSupport.read(isPublic ? "SharedNotes/" + uid : "Private/" + uid);
        String key = null;
        // Keeps the key of the last child in the snapshot's order. The result is null when no note
        // was written.
        for (DataSnapshot note : notes.getChildren()) {
            key = note.getKey();
        }
        return key;
    }
}
