package com.cyrito.dexter.cyrito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Test steps for the note screens: read the database, pick an image, write a note through EntryEditActivity. */
public final class NotesData {

    private NotesData() {
    }

    /** The database node at a slash path, read once as the app reads it. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestSupport.idle();
        return result[0];
    }

    /** A small real PNG in the app's cache, as a gallery would hand back: its file Uri. */
    public static Uri pngUri(Context context) throws IOException {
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
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Writes an entry through EntryEditActivity as a user does; returns the note's key. */
    public static String writeEntry(String title, String desc, boolean isPublic) throws IOException {
        com.cyrito.dexter.cyrito.activity.EntryEditActivity activity = org.robolectric.Robolectric
                .buildActivity(com.cyrito.dexter.cyrito.activity.EntryEditActivity.class).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.entry_title)).setText(title);
        ((android.widget.EditText) activity.findViewById(R.id.entry_desc)).setText(desc);
        ((android.widget.CheckBox) activity.findViewById(R.id.entry_public)).setChecked(isPublic);
        activity.findViewById(R.id.entry_image).performClick();
        answerGallery(activity, pngUri(activity));
        activity.findViewById(R.id.entry_save).performClick();
        TestSupport.idle();
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot notes = read(isPublic ? "SharedNotes/" + uid : "Private/" + uid);
        String key = null;
        for (DataSnapshot note : notes.getChildren()) {
            key = note.getKey();
        }
        return key;
    }

    /** Forgets the activities started so far, so a test sees only those its own taps start. */
    public static void clearStarted() {
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Lays the list out on a phone-sized screen and returns the row whose given text view shows text. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, int textId, String text) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(5000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView view = row.findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return row;
            }
        }
        return null;
    }
}
