/*
 * Shows one private note of the signed-in user, filled from fragment arguments or, when there are
 * none, from the host activity's intent extras, and offers two confirmed actions on it. Deleting
 * removes the entry under Private/<uid>/<key>, then the full image in Firebase Storage, then the
 * thumbnail, and decrements the profile's privateNotesCount. Moving writes a public copy under
 * Notes with a push key and a matching Notes object under SharedNotes/<uid>, then removes the
 * private entry and adjusts both profile counters. Both actions share one ProgressDialog and, on
 * success, open another activity and finish the host. An auth listener, registered between onStart
 * and onStop, sends a signed-out user to AccountActivity.
 */
package com.cyrito.dexter.cyrito.tablets;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.MyNotesActivity;
import com.cyrito.dexter.cyrito.activity.PrivateImageViewActivity;
import com.cyrito.dexter.cyrito.activity.PrivateNotesActivity;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class SingleNotesViewTabPrivateFragment extends Fragment {

    private static final String TAG = "SingleNotesViewTabPriva";

    /**
     * Key of this note under the user's Private node; deletion and the move both address the entry
     * with it, and it is passed to the image viewer.
     */
    private String mPost_key = null;
    /**
     * Note and author fields copied once in onCreateView; showNotesDetails displays some of them,
     * and moveNotesToPublic copies all of them into the public entry.
     */
    private String userName = null;
    private String userImage = null;
    private String notesImage = null;
    private String notesTime= null;
    private String notesDate = null;
    private String notesDesc = null;
    private String notesTitle = null;
    private String notesImageThumb = null;
    private String datePosted = null;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListerner;
    /**
     * Database root; the references below are children of it, resolved once in onCreateView.
     */
    private DatabaseReference mFirebaseDatabase;
    /**
     * Parent of every user's private notes; a note lives at Private/<uid>/<mPost_key>.
     */
    private DatabaseReference mDatabasePrivatenotes;
    /**
     * Current user's profile node, holding the publicNotesCount and privateNotesCount counters
     * that the two transaction methods adjust.
     */
    private DatabaseReference mDatabaseProfile;
    private DatabaseReference mDatabase;
    /**
     * SharedNotes node for the current user; the move writes a Notes object here under the same
     * key as the public entry.
     */
    private DatabaseReference mDatabaseSharedNotes;

    private TextView mDateSingleView ;
    private TextView mTimeSingleView;
    private ImageView mMoveNotes;
    private ImageView mDeleteNotes;
    private TextView mNotesSingleDesc;
    private ImageView mNotesSingleImage;

    /**
     * One dialog is reused by both actions; every success and failure path in them dismisses it.
     */
    private ProgressDialog mProgress;

    /**
     * Storage references resolved from the note's image URLs, so deletion can remove the files
     * without looking the paths up again.
     */
    private StorageReference mStorageNotesImage;
    private StorageReference mStorageNotesImageThumb;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates the layout, loads the note fields, resolves database and storage references,
        // wires the three click handlers and fills the views.
        View v = inflater.inflate(R.layout.fragment_private_notes_single_view,container,false);


        mProgress = new ProgressDialog(getContext());


        // Arguments take precedence; the fallback requires the host activity's intent to carry
        // extras under the same keys.
        Bundle bundle = this.getArguments();
        if (bundle != null) {

            mPost_key = bundle.getString("notes_id");
            userName = bundle.getString("user_name");
            userImage = bundle.getString("user_image");
            notesDate = bundle.getString("notes_date");
            notesTime = bundle.getString("notes_time");
            notesTitle = bundle.getString("notes_title");
            notesDesc = bundle.getString("notes_desc");
            notesImage = bundle.getString("notes_image");
            notesImageThumb = bundle.getString("notes_image_thumb");
            datePosted = bundle.getString("datePosted");

        } else {

            mPost_key  = getActivity().getIntent().getExtras().getString("notes_id");
            userName = getActivity().getIntent().getExtras().getString("user_name");
            userImage = getActivity().getIntent().getExtras().getString("user_image");
            notesDate = getActivity().getIntent().getExtras().getString("notes_date");
            notesTime = getActivity().getIntent().getExtras().getString("notes_time");
            notesTitle = getActivity().getIntent().getExtras().getString("notes_title");
            notesDesc = getActivity().getIntent().getExtras().getString("notes_desc");
            notesImage = getActivity().getIntent().getExtras().getString("notes_image");
            notesImageThumb = getActivity().getIntent().getExtras().getString("notes_image_thumb");
            datePosted = getActivity().getIntent().getExtras().getString("datePosted");

        }

        mAuth = FirebaseAuth.getInstance();

        // Reacts only to a sign-out, by opening AccountActivity; it is attached in onStart and
        // removed in onStop.
        mAuthListerner = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                if (firebaseAuth.getCurrentUser() == null) {

                    Intent loginIntent = new Intent(getContext(), AccountActivity.class);
                    startActivity(loginIntent);

                }

            }
        };

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabasePrivatenotes = mFirebaseDatabase.child("Private");
        // Both user-scoped paths read the current uid here, so a user must already be signed in
        // when the view is created.
        mDatabaseProfile = mFirebaseDatabase.child("Profiles").child(mAuth.getCurrentUser().getUid());
        mDatabase = mFirebaseDatabase.child("Notes");
        mDatabaseSharedNotes = mFirebaseDatabase.child("SharedNotes").child(mAuth.getCurrentUser().getUid());
        // Keeps the local cache of the whole Private node and of this user's SharedNotes in sync,
        // so reads of them can be served while offline.
        mDatabasePrivatenotes.keepSynced(true);
        mDatabaseSharedNotes.keepSynced(true);


        // getReferenceFromUrl requires both strings to be Firebase Storage URLs; they are resolved
        // up front even if the note is never deleted.
        mStorageNotesImage = FirebaseStorage.getInstance().getReferenceFromUrl(notesImage);
        mStorageNotesImageThumb = FirebaseStorage.getInstance().getReferenceFromUrl(notesImageThumb);

        mDateSingleView = v.findViewById(R.id.single_notes_date);
        mTimeSingleView = v.findViewById(R.id.single_notes_time);
        mMoveNotes = v.findViewById(R.id.move_notes);
        mDeleteNotes = v.findViewById(R.id.delete_notes);
        mNotesSingleDesc = v.findViewById(R.id.single_noste_desc);
        mNotesSingleImage = v.findViewById(R.id.single_image_select);

        // Tapping the image opens the full-size viewer with the full image URL, the key and the
        // title.
        mNotesSingleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent preIntent = new Intent(getContext(),PrivateImageViewActivity.class);
                preIntent.putExtra("notes_image",notesImage);
                preIntent.putExtra("notes_id",mPost_key);
                preIntent.putExtra("notes_title",notesTitle);
                startActivity(preIntent);

            }
        });

        mMoveNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the move checks connectivity first; deletion starts without this check.
                if(!CheckInternetConnection.isConnected(getContext())) {

                    CheckInternetConnection.showSneakerBar(getContext());

                } else {

                    moveNotesToPublic();

                }

            }
        });

        mDeleteNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNotes();
            }
        });

        // Runs after the views are bound, since it writes into them.
        showNotesDetails();

        return v;
    }

    /**
     * Asks for confirmation, then chains the steps so each one starts only after the previous
     * succeeds: database entry, then full image, then thumbnail, counter and navigation.
     */
    private void deleteNotes() {

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.removing_notes)
                .setMessage(R.string.are_sure_to_remove_notes)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mProgress.setMessage("Deleting notes...");
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();

                        // The database entry is removed first; if this fails, the storage files
                        // are left in place.
                        mDatabasePrivatenotes.child(mAuth.getCurrentUser().getUid()).child(mPost_key).removeValue()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        if (task.isSuccessful()) {

                                            // Reached only after the entry is gone, so a failure
                                            // here reports an error while the note no longer
                                            // exists in the database.
                                            mStorageNotesImage.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    if (task.isSuccessful()) {

                                                        mProgress.dismiss();
                                                        // The thumbnail deletion is started without waiting
                                                        // for its result, so a failure there is not
                                                        // reported.
                                                        mStorageNotesImageThumb.delete();

                                                        Intent removeIntent = new Intent(getActivity(),PrivateNotesActivity.class);
                                                        startActivity(removeIntent);

                                                        // updatePrivateNotesCount runs after startActivity but before
                                                        // finish(); the transaction holds its own
                                                        // references, so finishing the activity does not
                                                        // cancel it.
                                                        updatePrivateNotesCount(false);
                                                        getActivity().finish();

                                                    }

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {

                                                    mProgress.dismiss();
                                                    Toast.makeText(getActivity(), "Error deleting notes, please try again", Toast.LENGTH_SHORT).show();

                                                }
                                            });

                                        } else {

                                            mProgress.dismiss();
                                            Toast.makeText(getActivity(), "Error deleting notes, please try again", Toast.LENGTH_SHORT).show();

                                        }

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                        mProgress.dismiss();
                                        Toast.makeText(getActivity(), "Error deleting notes, please try again", Toast.LENGTH_SHORT).show();

                                    }
                                });

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create().show();

    }

    /**
     * Fills the date, time and description views, and loads the thumbnail rather than the full
     * image into the image view.
     */
    private void showNotesDetails() {

        mDateSingleView.setText(notesDate);
        mTimeSingleView.setText(notesTime);
        mNotesSingleDesc.setText(notesDesc);

        // First tries Picasso's cache only, via NetworkPolicy.OFFLINE; onSuccess means the image
        // came from the cache without network access.
        Picasso.with(getActivity().getApplicationContext()).load(notesImageThumb)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.progress_animation).into(mNotesSingleImage, new Callback() {
            @Override
            public void onSuccess() {

                Log.d(TAG, "onSuccess: Loaded offline");

            }

            @Override
            public void onError() {

                // On a cache miss the same URL is requested again with the default policy, which
                // may fetch it over the network.
                Picasso.with(getActivity().getApplicationContext()).load(notesImageThumb)
                        .placeholder(R.drawable.progress_animation).into(mNotesSingleImage);

            }
        });

    }

    /**
     * Asks for confirmation, then publishes the note under Notes and SharedNotes; only the
     * SharedNotes write is awaited before the private entry is removed.
     */
    private void moveNotesToPublic() {


        new AlertDialog.Builder(getContext())
                .setTitle(R.string.move_notes_to_public)
                .setMessage(R.string.are_you_sure_to_move_to_public)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mProgress.setMessage(getString(R.string.moving_notes_to_public));
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();

                        mProgress.show();

                        // push() creates a new unique key on the client without a server round
                        // trip, so db_key_id is known at once and used for both copies.
                        DatabaseReference childReference = mDatabase.push();
                        final String db_key_id = childReference.getKey();

                        // Each field is a separate write whose result is not observed; a failed
                        // field write does not stop the move.
                        childReference.child("date").setValue(notesDate);
                        childReference.child("time").setValue(notesTime);
                        childReference.child("userName").setValue(userName);
                        childReference.child("userImage").setValue(userImage);
                        childReference.child("title").setValue(notesTitle);
                        childReference.child("desc").setValue(notesDesc);
                        childReference.child("image").setValue(notesImage);
                        childReference.child("imageThumbNail").setValue(notesImageThumb);
                        // The public entry stores its own key, so code reading it later can
                        // address the node directly.
                        childReference.child("publicNotesKey").setValue(db_key_id);
                        // A newly published note starts with zero likes and zero comments,
                        // matching the two zeros in the Notes object below.
                        childReference.child("likeCount").setValue(0);
                        childReference.child("commentCount").setValue(0);
                        childReference.child("uid").setValue(mAuth.getCurrentUser().getUid());
                        childReference.child("datePosted").setValue(datePosted);

                        final Notes notes = new Notes(
                                notesDate,
                                notesTime,
                                notesTitle,
                                notesDesc,
                                notesImage,
                                userName,
                                userImage,
                                0,
                                0,
                                mAuth.getCurrentUser().getUid(),
                                db_key_id,
                                null,
                                notesImageThumb,
                                datePosted
                        );

                        // The SharedNotes copy uses the same key as the public entry; the outcome
                        // of this write alone decides whether the move continues.
                        mDatabaseSharedNotes.child(db_key_id).setValue(notes)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        if (task.isSuccessful()) {

                                            mProgress.dismiss();

                                            // The public counter goes up before the private entry
                                            // is removed and the private counter goes down.
                                            updatePublicNotesCount(true);

                                            // The private entry removal is started without waiting
                                            // for it; the image files stay in storage because the
                                            // public copy keeps using the same URLs.
                                            mDatabasePrivatenotes.child(mAuth.getCurrentUser().getUid()).child(mPost_key).removeValue();

                                            // MyNotesActivity is started here, where deletion
                                            // opens PrivateNotesActivity instead.
                                            Intent myNotesIntent = new Intent(getContext(), MyNotesActivity.class);
                                            startActivity(myNotesIntent);

                                            // Called after startActivity and before finish(), in
                                            // the same order as in deleteNotes.
                                            updatePrivateNotesCount(false);
                                            getActivity().finish();

                                        } else {

                                            mProgress.dismiss();
                                            Toast.makeText(getContext(), "Error moving notes, please try again", Toast.LENGTH_SHORT).show();

                                        }

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                mProgress.dismiss();
                                Toast.makeText(getContext(),"Failed to move notes, please try again",Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                })
                .setIcon(R.drawable.ic_alert)
                .create()
                .show();

    }

    /**
     * Adds one to publicNotesCount when status is true and subtracts one when false, in a
     * transaction so concurrent updates do not overwrite each other. For example, a stored 3
     * becomes 4 for true. The handler may be called more than once with fresh data if the value
     * changes during the attempt.
     */
    private void updatePublicNotesCount(final boolean status) {

        mDatabaseProfile.child("publicNotesCount").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                // Read before the null check; the check below keeps the arithmetic from running on
                // a missing value.
                Integer count = mutableData.getValue(Integer.class);

                // When the counter node does not exist, the data is returned unchanged, so no
                // counter is created here.
                if (mutableData.getValue() != null) {

                    if (status) {

                        count = count + 1;

                    } else {

                        count = count - 1;

                    }

                    mutableData.setValue(count);

                }

                return Transaction.success(mutableData);

            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                // databaseError is null when the transaction committed, so the log then shows
                // null.
                Log.d("Public counter", "likeTransaction:onComplete:" + databaseError);

            }
        });

    }

    /**
     * Same transaction as updatePublicNotesCount but on privateNotesCount; both delete and move
     * call it with false, so a stored 7 becomes 6.
     */
    private void updatePrivateNotesCount(final boolean status) {

        mDatabaseProfile.child("privateNotesCount").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                Integer count = mutableData.getValue(Integer.class);

                // A missing privateNotesCount is left missing rather than set to -1.
                if (mutableData.getValue() != null) {

                    if (status) {

                        count = count + 1;

                    } else {

                        count = count - 1;

                    }

                    mutableData.setValue(count);

                }

                return Transaction.success(mutableData);

            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                Log.d("private counter", "likeTransaction:onComplete:" + databaseError);

            }
        });

    }

    /**
     * Attaching in onStart and removing in onStop means the sign-out redirect only runs while the
     * fragment is started.
     */
    @Override
    public void onStart() {

        super.onStart();
        mAuth.addAuthStateListener(mAuthListerner);

    }

    @Override
    public void onStop() {
        super.onStop();

        // The listener is created in onCreateView, so this check only matters if onStop runs
        // before that.
        if(mAuthListerner != null) {

            mAuth.removeAuthStateListener(mAuthListerner);

        }

    }
}
