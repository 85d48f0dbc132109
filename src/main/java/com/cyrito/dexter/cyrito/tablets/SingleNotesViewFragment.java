/*
 * Shows a single note and lets its owner delete it or move it into their private notes. The note's
 * fields arrive either as fragment arguments or as the host activity's intent extras. onCreateView
 * runs a fixed sequence: it copies those fields, resolves Firebase database and storage references
 * (the storage ones are built from the note's image URLs), binds views and click handlers,
 * attaches a live owner check, and then fills the views. The delete and move flows work on the
 * same Notes, SharedNotes, Comments, Likes, Private and Profiles references. After each flow, the
 * profile's note counters are adjusted through transactions. The owner listener is kept in a field
 * so that onDestroyView can detach it.
 */
package com.cyrito.dexter.cyrito.tablets;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.CyriToProfileOtherActivity;
import com.cyrito.dexter.cyrito.activity.ImageViewActivity;
import com.cyrito.dexter.cyrito.activity.MainActivity;
import com.cyrito.dexter.cyrito.activity.PrivateNotesActivity;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class SingleNotesViewFragment extends Fragment  {

    private static final String TAG = "SingleNotesViewFragment";
    /**
     * Note fields filled by getDataFromIntents. Every later step reads them, so that method has to
     * run before setupFirebaseAuth, init and showNotesDetails.
     */
    private String mPost_key = null, userName = null, ownerId = null, userImage = null, notesImage = null;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListerner;
    /**
     * Built in setupFirebaseAuth. The Private, Profiles and SharedNotes references are scoped to
     * the signed-in user's uid, while Notes, Comments and Likes are shared roots keyed by note id.
     */
    private DatabaseReference mFirebaseDatabase, mDatabase, mDatabaseLikes, mDatabaseComments,
            mDatabasePrivateNotes, mDatabaseProfile, mDatabaseSharedNotes;
    /**
     * Point at the note's full image and its thumbnail. Only the delete flow uses them.
     */
    private StorageReference mStorageNotesImage, mStorageNotesImageThumb;
    private TextView mDateSingleView, mTimeSingleView, mUserSingleName, mNotesSingleDesc;
    private String notesTime = null, notesDate = null, notesDesc = null,
            notesTitle = null, datePosted = null, notesImageThumb = null;
    private ImageView mUserSingleImage, mNotesSingleImage, mMoveNotes, mDeleteNotes;
    private TextView mNotesTitle;
    private LinearLayout mUserDetails;
    private ProgressDialog mProgress;
    /**
     * Held so onDestroyView can remove exactly the listener that checkIfUserIsOwner attached.
     */
    private ValueEventListener mOwnerListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notes_single_view, container, false);
        // One dialog instance is shared by the delete and move flows.
        mProgress = new ProgressDialog(getContext());
        // Order matters: setupFirebaseAuth needs the image URLs read here, and the owner check and
        // showNotesDetails need the views bound by init.
        getDataFromIntents(getArguments()); // get data from intents
        setupFirebaseAuth();
        init(view);
        checkIfUserIsOwner();
        showNotesDetails();
        return view;
    }

    /**
     * A non-null Bundle takes precedence and every field comes from it. Otherwise all fields come
     * from the host activity's intent extras under the same keys. Any key that is absent leaves
     * its field null.
     */
    private void getDataFromIntents(Bundle args) {
        // get intent from personal notes(dashboard) tablet mode
        if (args != null) {
            mPost_key = args.getString("notes_id");
            userName = args.getString("user_name");
            ownerId = args.getString("ownerUid");
            userImage = args.getString("user_image");
            notesDate = args.getString("notes_date");
            notesTime = args.getString("notes_time");
            notesTitle = args.getString("notes_title");
            notesDesc = args.getString("notes_desc");
            notesImage = args.getString("notes_image");
            notesImageThumb = args.getString("notes_image_thumb");
            datePosted = args.getString("datePosted");

        } else { // get intents from phone, then create view

            // This path requires the host activity's intent to carry extras, because getExtras()
            // is dereferenced directly.
            mPost_key = getActivity().getIntent().getExtras().getString("notes_id");
            userName = getActivity().getIntent().getExtras().getString("user_name");
            ownerId = getActivity().getIntent().getExtras().getString("ownerUid");
            userImage = getActivity().getIntent().getExtras().getString("user_image");
            notesDate = getActivity().getIntent().getExtras().getString("notes_date");
            notesTime = getActivity().getIntent().getExtras().getString("notes_time");
            notesTitle = getActivity().getIntent().getExtras().getString("notes_title");
            notesDesc = getActivity().getIntent().getExtras().getString("notes_desc");
            notesImage = getActivity().getIntent().getExtras().getString("notes_image");
            datePosted = getActivity().getIntent().getExtras().getString("datePosted");
            notesImageThumb = getActivity().getIntent().getExtras().getString("notes_image_thumb");

        }

    }

    /**
     * Binds the views and wires the four click handlers. The delete and move icons are only ever
     * made visible by checkIfUserIsOwner.
     */
    private void init(View view) {

        mDateSingleView = view.findViewById(R.id.single_notes_date);
        mTimeSingleView = view.findViewById(R.id.single_notes_time);
        mUserSingleImage = view.findViewById(R.id.single_notes_userimage);
        mUserSingleName = view.findViewById(R.id.notes_single_username);
        mNotesSingleDesc = view.findViewById(R.id.single_noste_desc);
        mNotesSingleImage = view.findViewById(R.id.single_image_select);
        mNotesTitle = view.findViewById(R.id.notes_title_tab);
        mUserDetails = view.findViewById(R.id.user_details_layout);
        mMoveNotes = view.findViewById(R.id.move_notes);
        mDeleteNotes = view.findViewById(R.id.delete_notes);

        // Delete goes straight to its confirmation dialog with no connectivity check, unlike move
        // below.
        mDeleteNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteNotes();

            }
        });

        mMoveNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When offline, only CheckInternetConnection's notice is shown and nothing is
                // written to the database.
                if (!CheckInternetConnection.isConnected(getContext())) {
                   CheckInternetConnection.showSneakerBar(getContext());
                } else {
                    moveNotesToPrivate();
                }
            }
        });

        mUserSingleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // view user profile
                Intent intent = new Intent(getContext(), CyriToProfileOtherActivity.class);
                // The profile screen receives the note owner's uid, not the viewer's.
                intent.putExtra("userIdExtra", ownerId);
                startActivity(intent);
            }
        });

        mNotesSingleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // view image in full screen
                Intent intent = new Intent(getContext(), ImageViewActivity.class);
                // The full-size image URL is passed, not the thumbnail shown in this view.
                intent.putExtra("notes_image", notesImage);
                intent.putExtra("notes_id", mPost_key);
                intent.putExtra("notes_title", notesTitle);
                startActivity(intent);
            }
        });

    }


    /**
     * Resolves every database and storage reference this fragment uses. Each
     * getCurrentUser().getUid() call requires a signed-in user at this point.
     */
    private void setupFirebaseAuth() {

        mAuth = FirebaseAuth.getInstance();
        // When the auth state turns signed-out, the listener opens AccountActivity.
        mAuthListerner = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    startActivity(intent);
                }

            }
        };

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase = mFirebaseDatabase.child("Notes");
        mDatabasePrivateNotes = mFirebaseDatabase.child("Private").child(mAuth.getCurrentUser().getUid());
        mDatabaseProfile = mFirebaseDatabase.child("Profiles").child(mAuth.getCurrentUser().getUid());
        mDatabaseSharedNotes = mFirebaseDatabase.child("SharedNotes").child(mAuth.getCurrentUser().getUid());
        mDatabaseComments = mFirebaseDatabase.child("Comments");
        mDatabaseLikes = mFirebaseDatabase.child("Likes");

        // getReferenceFromUrl accepts only Firebase Storage URLs, so both notesImage and
        // notesImageThumb must already hold such URLs.
        mStorageNotesImage = FirebaseStorage.getInstance().getReferenceFromUrl(notesImage);
        mStorageNotesImageThumb = FirebaseStorage.getInstance().getReferenceFromUrl(notesImageThumb);

        // keepSynced keeps local copies of these paths current, so listeners and reads can be
        // answered from the cache.
        mDatabase.keepSynced(true);
        mDatabasePrivateNotes.keepSynced(true);
        mDatabaseProfile.keepSynced(true);
        mDatabaseSharedNotes.keepSynced(true);
        mDatabaseComments.keepSynced(true);
        mDatabaseLikes.keepSynced(true);

    }

    /**
     * After confirmation, deletion runs as a chain. The Notes entry is removed without being
     * awaited. The SharedNotes removal gates deletion of the full image, and only if that deletion
     * succeeds does the fragment navigate away. Every failure path dismisses the progress dialog
     * and shows the same toast.
     */
    private void deleteNotes() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.removing_notes)
                .setMessage(R.string.are_sure_to_remove_notes)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // delete image and data
                        mProgress.setMessage("Deleting notes...");
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();

                        try {
                            // Issued without a listener, so the Notes entry is already gone even
                            // if a later step fails.
                            mDatabase.child(mPost_key).removeValue();
                            mDatabaseSharedNotes.child(mPost_key).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    if (task.isSuccessful()) {
                                        // Only the full image deletion is checked. The thumbnail
                                        // deletion below is started without waiting for its
                                        // result.
                                        mStorageNotesImage.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                                if (task.isSuccessful()) {

                                                    mProgress.dismiss();
                                                    mStorageNotesImageThumb.delete();
                                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                                    startActivity(intent);
                                                    // Decrements publicNotesCount on the owner's
                                                    // profile, because the note was public.
                                                    updatePublicNotesCount(false);
                                                    // Finishing the host activity means Back does not
                                                    // return to the deleted note.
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
                        } catch (Exception e) {
                            mProgress.dismiss();
                            Toast.makeText(getActivity(), "Error deleting notes, please try again", Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).create().show();

    }


    /**
     * After confirmation, copies the note into a new child under the user's Private path. Once
     * that copy is written, it removes the public note with its shared, comment and like entries,
     * then updates both counters and opens PrivateNotesActivity.
     */
    private void moveNotesToPrivate() {

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.move_notes_to_private)
                .setMessage(R.string.are_you_sure_to_move_notes_to_private)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        mProgress.setMessage(getString(R.string.moving_notes));
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();

                        // push() creates a unique child key. The key is also stored inside the
                        // note as privateNotesKey.
                        DatabaseReference newPost = mDatabasePrivateNotes.push();
                        final String newPostKey = newPost.getKey();
                        newPost.child("date").setValue(notesDate);
                        newPost.child("time").setValue(notesTime);
                        newPost.child("userName").setValue(userName);
                        newPost.child("userImage").setValue(userImage);
                        newPost.child("title").setValue(notesTitle);
                        newPost.child("desc").setValue(notesDesc);
                        newPost.child("image").setValue(notesImage);
                        // Both counts restart at 0 because the public note's comments and likes
                        // are deleted once the copy succeeds.
                        newPost.child("likeCount").setValue(0);
                        newPost.child("commentCount").setValue(0);
                        newPost.child("privateNotesKey").setValue(newPostKey);
                        newPost.child("imageThumbNail").setValue(notesImageThumb);
                        newPost.child("datePosted").setValue(datePosted);
                        // Only the uid write is awaited, and its result decides whether the public
                        // copy is removed. The earlier field writes are issued before it without
                        // listeners.
                        newPost.child("uid").setValue(mAuth.getCurrentUser().getUid()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                if (task.isSuccessful()) {
                                    // delete public notes
                                    mProgress.dismiss();
                                    // Increments privateNotesCount for the new private copy before
                                    // the public data is removed.
                                    updatePrivateNotesCount(true);

                                    // These four removals are started without being awaited.
                                    // Navigation and the public counter decrement follow
                                    // immediately.
                                    mDatabase.child(mPost_key).removeValue();
                                    mDatabaseSharedNotes.child(mPost_key).removeValue();
                                    mDatabaseComments.child(mPost_key).removeValue();
                                    mDatabaseLikes.child(mPost_key).removeValue();

                                    Intent intent = new Intent(getContext(), PrivateNotesActivity.class);
                                    startActivity(intent);
                                    updatePublicNotesCount(false);
                                    getActivity().finish();

                                } else {
                                    // hide() rather than dismiss() keeps the shared dialog ready
                                    // to show again on a retry.
                                    mProgress.hide();
                                    Toast.makeText(getActivity(), "Error moving notes, please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "onFailure: Error " + e.getMessage());
                                mProgress.hide();
                                Toast.makeText(getContext(), "Failed to move notes, please try again", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).create().show();

    }

    /**
     * Returns a configured no-internet builder with a single Ok button that dismisses it. The
     * caller decides when to show it.
     */
    public AlertDialog.Builder buildDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(R.string.no_internet);
        builder.setMessage(R.string.no_internet_alert_move);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Adds or subtracts one from the profile's privateNotesCount inside a transaction, so
     * concurrent changes are retried rather than overwritten. For example, a stored 5 becomes 6
     * when status is true and 4 when it is false. If the node holds no value, it is returned
     * unchanged and no counter is created.
     */
    private void updatePrivateNotesCount(final boolean status) {

        mDatabaseProfile.child("privateNotesCount").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer value = mutableData.getValue(Integer.class);
                if (value != null) {
                    if (status) {
                        value += 1;
                        mutableData.setValue(value);
                    } else {
                        value -= 1;
                        mutableData.setValue(value);
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b,
                                   DataSnapshot dataSnapshot) {
                // databaseError is null when the transaction committed.
                Log.d("private counter", "likeTransaction:onComplete:" + databaseError);
            }
        });

    }

    /**
     * Same transaction applied to publicNotesCount. In this fragment it is only called with false,
     * after the public note is deleted or moved.
     */
    private void updatePublicNotesCount(final boolean status) {

        mDatabaseProfile.child("publicNotesCount").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Integer value = mutableData.getValue(Integer.class);
                if (value != null) {
                    if (status) {
                        value += 1;
                        mutableData.setValue(value);
                    } else {
                        value -= 1;
                        mutableData.setValue(value);
                    }
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b,
                                   DataSnapshot dataSnapshot) {
                Log.d("public counter", "likeTransaction:onComplete:" + databaseError);
            }
        });

    }

    /**
     * The listener stays attached while the fragment's view exists and fires again on every
     * change to the note. A deleted note gives a null uid, so the icons are not re-shown.
     */
    private void checkIfUserIsOwner() {

        // add listener to database, if not using then remove
        mOwnerListener = mDatabase.child(mPost_key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing note yields a null uid, and currentUserId.equals(null) is false, so
                // the icons stay as they are.
                String uid = (String) dataSnapshot.child("uid").getValue();
                // Requires a signed-in user whenever the note changes.
                String currentUserId = mAuth.getCurrentUser().getUid();
                if (currentUserId.equals(uid)) {
                    mDeleteNotes.setVisibility(View.VISIBLE);
                    mMoveNotes.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops callbacks from touching views after the view hierarchy is gone.
        mDatabase.child(mPost_key).removeEventListener(mOwnerListener);
    }

    /**
     * Fills the views from the copied fields. The author block is hidden when the viewer owns the
     * note, so for example a note whose ownerUid equals the current uid shows no name or avatar.
     * ownerId must be non-null.
     */
    private void showNotesDetails() {

        if (ownerId.equals(mAuth.getCurrentUser().getUid())) {
            mUserDetails.setVisibility(View.GONE);
        } else {
            mUserDetails.setVisibility(View.VISIBLE);
        }

        mDateSingleView.setText(notesDate);
        mTimeSingleView.setText(notesTime);
        mUserSingleName.setText(userName);
        mNotesSingleDesc.setText(notesDesc);
        mNotesTitle.setText(notesTitle);

        // Image loading is skipped when the fragment is not attached, because getActivity() would
        // have no context to offer Picasso.
        if (getContext() != null) {

            // Tries the thumbnail from Picasso's cache only (the OFFLINE policy). If that fails,
            // onError loads it again with the network allowed.
            Picasso.with(getActivity().getApplicationContext())
                    .load(notesImageThumb)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.progress_animation)
                    .into(mNotesSingleImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess: Loaded offline");

                        }

                        @Override
                        public void onError() {

                            Picasso.with(getActivity().getApplicationContext())
                                    .load(notesImageThumb)
                                    .placeholder(R.drawable.progress_animation)
                                    .into(mNotesSingleImage);
                        }
                    });

            // The author image field holds the literal text "null" when there is no profile
            // picture. In that case a round letter avatar is drawn instead, such as "D" for the
            // name "dexter", with a random material colour on each display. This requires a
            // non-empty userName.
            if (userImage.equals("null")) { // if user does not have profile image

                int color = ColorGenerator.MATERIAL.getRandomColor();
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .withBorder(4)
                        .endConfig()
                        .round()
                        .build(userName.substring(0, 1).toUpperCase(), color);
                mUserSingleImage.setImageDrawable(drawable);

            } else {
                // Same cache-first, then network, strategy as the thumbnail, cropped into a circle
                // by CircleTransform.
                Picasso.with(getActivity().getApplicationContext())
                        .load(userImage)
                        .transform(new CircleTransform())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.profile)
                        .into(mUserSingleImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "onSuccess: Loaded offline");
                            }

                            @Override
                            public void onError() {

                                Picasso.with(getActivity().getApplicationContext())
                                        .load(userImage)
                                        .transform(new CircleTransform())
                                        .placeholder(R.drawable.profile)
                                        .into(mUserSingleImage);
                            }
                        });
            }
        } else {
            Log.d(TAG, "showNotesDetails: Glide error");
        }
    }

}
