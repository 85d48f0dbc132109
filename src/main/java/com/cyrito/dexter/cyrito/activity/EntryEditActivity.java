/*
 * The form keeps the chosen date and time in a Calendar and renders it as text. A gallery pick
 * leaves both a content Uri and an in-memory thumbnail. Saving runs as a chain of callbacks: field
 * checks, one read of Users/<uid> for the author fields, the full image upload, the thumbnail
 * upload, the note writes, and then navigation plus the counter transaction. Every failing step in
 * that chain ends in saveFailed, which dismisses the progress dialog and shows a toast, so the
 * chain stops there.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.ImageFilePath;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import id.zelory.compressor.Compressor;

/**
 * Writes a new diary entry: title, description, date and time (now, or picked), and an
 * image. A public entry goes to Notes/<key> and SharedNotes/<uid>/<key>, a private one to
 * Private/<uid>/<key>, with the keys and counter updates of the moves in SingleNotesViewFragment
 * and SingleNotesViewTabPrivateFragment. Opened by the reminder notification and the bottom bar.
 */
public class EntryEditActivity extends AppCompatActivity {

    private static final String TAG = "EntryEditActivity";
    /**
     * The request code is matched in onActivityResult; results carrying any other code are
     * ignored.
     */
    private static final int GALLERY_REQUEST = 1;

    private EditText mTitle, mDesc;
    private TextView mDate, mTime;
    private ImageView mImage;
    private CheckBox mPublic;
    private ProgressDialog mProgress;
    /**
     * Starts at the moment the activity is created; the pickers change its fields in place, and
     * showDateAndTime renders it.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Null until a gallery pick succeeds. saveEntry refuses to save while it is null, and
     * uploadImage sends this Uri as the full-size file.
     */
    private Uri mImageUri = null;
    /**
     * JPEG bytes of the thumbnail from the last successful pick; uploadImage stores them as
     * <key>.jpg under thumb_nail.
     */
    private byte[] thumb_byte;
    private DatabaseReference mFirebaseDatabase;
    /**
     * Read once in onCreate and used for every database and Storage path the save touches.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_edit);
        Toolbar toolbar = findViewById(R.id.entry_edit_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.entry_edit_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // Needs a signed-in user: with none, getCurrentUser() is null and this line throws.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mProgress = new ProgressDialog(this);

        mTitle = findViewById(R.id.entry_title);
        mDesc = findViewById(R.id.entry_desc);
        mDate = findViewById(R.id.entry_date);
        mTime = findViewById(R.id.entry_time);
        mImage = findViewById(R.id.entry_image);
        mPublic = findViewById(R.id.entry_public);
        // Fills both fields from the fresh Calendar before any picker runs, so an untouched form
        // saves the current date and time.
        showDateAndTime();

        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(EntryEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // set(year, month, day) keeps the hour and minute. The month is
                        // zero-based, as the picker delivers it, so picking 3 March stores month 2
                        // and keeps the earlier time.
                        mCalendar.set(year, month, day);
                        showDateAndTime();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(EntryEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The false passed below gives a 12-hour picker, but the hour still
                        // arrives as 0 to 23. For example, 2:30 PM sets HOUR_OF_DAY to 14 and
                        // MINUTE to 30.
                        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        mCalendar.set(Calendar.MINUTE, minute);
                        showDateAndTime();
                    }
                }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false).show();
            }
        });
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLERY_REQUEST);
            }
        });
        findViewById(R.id.entry_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEntry();
            }
        });
    }

    private void showDateAndTime() {
        // The device locale's LONG date style and SHORT time style are used. These strings, not
        // the Calendar, are what the note stores, so the saved text follows the device language.
        mDate.setText(DateFormat.getDateInstance(DateFormat.LONG).format(mCalendar.getTime()));
        mTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(mCalendar.getTime()));
    }

    /**
     * The picked image is shown and its 200x200 JPEG thumbnail made, as the other image flows do.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves the earlier image and thumbnail in place.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
            try {
                // ImageFilePath turns the content Uri into a file path for Compressor, which
                // scales the image to fit within 200x200 at quality 75. A null path makes new File
                // throw the NullPointerException caught below.
                Bitmap thumb_bitmap = new Compressor(this).setMaxWidth(200).setMaxHeight(200).setQuality(75)
                        .compressToBitmap(new File(ImageFilePath.getPath(this, data.getData())));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is re-encoded as JPEG at quality 100 to get the bytes that are
                // uploaded later.
                thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                thumb_byte = baos.toByteArray();
                // The Uri is set only after the thumbnail bytes are made, so a failed read keeps
                // the earlier Uri and the earlier bytes together.
                mImageUri = data.getData();
                mImage.setImageURI(mImageUri);
            } catch (IOException | NullPointerException e) {
                Log.d(TAG, "onActivityResult: can't read image " + e.getMessage());
                Toast.makeText(this, R.string.entry_image_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveEntry() {
        // Because of trim, a field holding only spaces counts as empty.
        final String title = mTitle.getText().toString().trim();
        final String desc = mDesc.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            mTitle.setError(getString(R.string.entry_required));
            return;
        }
        if (TextUtils.isEmpty(desc)) {
            mDesc.setError(getString(R.string.entry_required));
            return;
        }
        // The note screens build storage references from the image URLs, so a note needs an image.
        if (mImageUri == null) {
            Toast.makeText(this, R.string.entry_image_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CheckInternetConnection.isConnected(this)) {
            CheckInternetConnection.showSneakerBar(this);
            return;
        }
        mProgress.setMessage(getString(R.string.entry_saving));
        // This blocks only touches outside the dialog; success and every failure path dismiss it.
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        // The note carries the author's name and thumbnail, as FirebaseMethods keeps them.
        mFirebaseDatabase.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A plain map, so the same values can be written as fields under newPost and, for
                // a public note, copied into a Notes object in writeNote.
                Map<String, Object> note = new HashMap<>();
                note.put("date", mDate.getText().toString());
                note.put("time", mTime.getText().toString());
                // getValue returns null when the user node has no name or imageThumbNail; a null
                // entry is simply absent once written.
                note.put("userName", dataSnapshot.child("name").getValue());
                note.put("userImage", dataSnapshot.child("imageThumbNail").getValue());
                note.put("title", title);
                note.put("desc", desc);
                note.put("likeCount", 0);
                note.put("commentCount", 0);
                note.put("uid", uid);
                // datePosted is the moment of saving, separate from the date the user chose:
                // year-month-day, a literal T, the time and a zone offset such as -0500.
                note.put("datePosted", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA)
                        .format(Calendar.getInstance().getTime()));
                // The checkbox is read when the author data arrives, not when save was tapped.
                uploadImage(note, mPublic.isChecked());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                saveFailed();
            }
        });
    }

    private void uploadImage(final Map<String, Object> note, final boolean isPublic) {
        // push() makes the key on the device, so the same key can name the Storage files before
        // anything is written to newPost.
        final DatabaseReference newPost = isPublic ? mFirebaseDatabase.child("Notes").push()
                : mFirebaseDatabase.child("Private").child(uid).push();
        final String key = newPost.getKey();
        StorageReference folder = FirebaseStorage.getInstance().getReference().child(uid)
                .child(isPublic ? "notes_images" : "notes_images_private");
        // The full image and its thumbnail share the name <key>.jpg, one in the folder and one in
        // its thumb_nail subfolder, for example <uid>/notes_images/thumb_nail/<key>.jpg for a
        // public note.
        final StorageReference thumbRef = folder.child("thumb_nail").child(key + ".jpg");
        // The thumbnail upload starts only after the full image succeeds, and the note is written
        // only after both succeed, so the stored URLs refer to files already uploaded.
        folder.child(key + ".jpg").putFile(mImageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL of the full image is taken from its task snapshot and later
                // stored as image.
                final String image = taskSnapshot.getDownloadUrl().toString();
                thumbRef.putBytes(thumb_byte).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        writeNote(newPost, key, note, isPublic, image, taskSnapshot.getDownloadUrl().toString());
                    }
                }).addOnFailureListener(uploadFailed);
            }
        }).addOnFailureListener(uploadFailed);
    }

    /**
     * Both uploads share this listener, so a failure in either one leads to saveFailed.
     */
    private final OnFailureListener uploadFailed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            saveFailed();
        }
    };

    /**
     * Public: the fields under Notes/<key> with publicNotesKey, and the Notes object under
     * SharedNotes/<uid>/<key>, as moveNotesToPublic writes them. Private: the fields under
     * Private/<uid>/<key> with privateNotesKey, as moveNotesToPrivate does. Then the matching
     * Profiles counter goes up by one.
     */
    private void writeNote(DatabaseReference newPost, String key, Map<String, Object> note, final boolean isPublic,
                           String image, String thumb) {
        // Both URLs are added to the map here, so for a public note newPost and the SharedNotes
        // copy carry the same image and thumbnail.
        note.put("image", image);
        note.put("imageThumbNail", thumb);
        note.put(isPublic ? "publicNotesKey" : "privateNotesKey", key);
        // For a private note this is the write awaited below. For a public note this write still
        // runs, but write is reassigned to the SharedNotes write, which is the one awaited.
        Task<Void> write = newPost.setValue(note);
        if (isPublic) {
            // The arguments must follow the Notes constructor's order. The String casts work for
            // the entries saveEntry put as Strings, but userName and userImage come from getValue,
            // so they need the database to hold strings there.
            write = mFirebaseDatabase.child("SharedNotes").child(uid).child(key).setValue(new Notes(
                    (String) note.get("date"), (String) note.get("time"), (String) note.get("title"),
                    (String) note.get("desc"), image, (String) note.get("userName"), (String) note.get("userImage"),
                    0, 0, uid, key, null, thumb, (String) note.get("datePosted")));
        }
        write.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    saveFailed();
                    return;
                }
                // The dialog closes before navigating. The counter transaction then runs on its
                // own and its result is only logged, so a failed count does not undo the saved
                // note.
                mProgress.dismiss();
                updateCount(isPublic ? "publicNotesCount" : "privateNotesCount");
                // The screen opened matches where the note went, and finish removes this form from
                // the back stack.
                startActivity(new Intent(EntryEditActivity.this,
                        isPublic ? MyNotesActivity.class : PrivateNotesActivity.class));
                finish();
            }
        });
    }

    /**
     * Adds one to Profiles/<uid>/<counter>; a missing counter stays missing, as in the moves.
     */
    private void updateCount(String counter) {
        // runTransaction reruns doTransaction when the stored value changed in the meantime, so
        // two saves starting from 4 end at 6, not 5.
        mFirebaseDatabase.child("Profiles").child(uid).child(counter).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer value = mutableData.getValue(Integer.class);
                if (value != null) {
                    mutableData.setValue(value + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Only logs the outcome; databaseError is null on success.
                Log.d(TAG, "updateCount: onComplete " + databaseError);
            }
        });
    }

    /**
     * Every failure in the chain ends here. The fields and mImageUri stay set, so tapping save
     * again reruns the whole chain under a new push key.
     */
    private void saveFailed() {
        mProgress.dismiss();
        Toast.makeText(this, R.string.entry_save_error, Toast.LENGTH_SHORT).show();
    }
}
