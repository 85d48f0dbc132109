/*
 * Binds a list of notes to RecyclerView rows. Each row's text and images are filled in, and each
 * tap calls MainActivity.onItemSelected with an action tag for comments, likes, a profile, the
 * full post or sharing. Each bind attaches three persistent Firebase Realtime Database listeners
 * and keeps them on the holder so the holder's next bind can detach them first: one on the whole
 * Likes node for the heart state, one on Likes/<noteKey> for the names of likers, and one on
 * Comments/<noteKey> for the comment count. Every bind also reads the signed-in user's profile
 * once and caches it in adapter fields that the tap handlers and the like writer read later.
 * Binding the last position asks the hosting context for more items.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.MainActivity;
import com.cyrito.dexter.cyrito.animation.AnimationUtil;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.cyrito.dexter.cyrito.model.Like;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.Heart;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.cyrito.dexter.cyrito.utils.SquareImageView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Needs a signed-in Firebase user, since several methods call getCurrentUser().getUid() without a
 * null check. The context must be a MainActivity, because every tap handler casts it to one.
 */
public class NotesListAdapter extends RecyclerView.Adapter<NotesListAdapter.NotesViewHolder> {
    private static final String TAG = "NotesListAdapter";

    /**
     * Action tags passed as the eleventh argument of onItemSelected, which tells MainActivity
     * which screen the tap should open.
     */
    private final String comment = "comment";
    private final String likes = "likes";
    private final String mainNotes = "mainNotes";
    private final String userProfile = "profile";
    private final String facebookShare = "facebookShare";

    private Context mContext;
    /**
     * mDatabaseCurrentUser is pointed again at Profiles/<uid> on every bind. The other three
     * references are fixed in the constructor.
     */
    private DatabaseReference mDatabaseCurrentUser, mReference, mDatabaseLike, mDatabaseComments;
    private FirebaseAuth mAuth;

    // user details
    private String mCurrentUserName = "";
    /**
     * These fields and the name above start empty and are filled by getCurrentUserData's callback.
     * Until that read returns, tap handlers pass empty strings and getLikesString skips its "You"
     * replacement.
     */
    private String mCurrentUserEmail = "";
    private String mCurrentUserImage = "";
    private String mCurrentUserID = "";
    private String mCurrentUserStatus = "";

    /**
     * The parent node for like notifications. Each heart tap reassigns it to the same path and
     * pushes a fresh child under it.
     */
    private DatabaseReference mDatabaseLikesNotification;


    //vars
    private List<Notes> mNotesList;
    /**
     * The adapter keeps the caller's list object itself. A later notify call therefore shows
     * changes the caller made to that list.
     */
    public NotesListAdapter(Context context, List<Notes> notes) {
        mNotesList = notes;
        mContext = context;
        mAuth = FirebaseAuth.getInstance();
        mReference = FirebaseDatabase.getInstance().getReference();
        mDatabaseLike = mReference.child("Likes");
        mDatabaseLikesNotification = FirebaseDatabase.getInstance().getReference().child("notifications").child("Likes").child("notes_likes");
        mDatabaseComments = mReference.child("Comments");
        // keepSynced(true) asks the Firebase client to keep these locations fresh in its local
        // cache even while no listener is attached. Because the root is included, this covers
        // every child of the root as well.
        mReference.keepSynced(true);
        mDatabaseLike.keepSynced(true);
        mDatabaseComments.keepSynced(true);
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_row, parent, false);
        return new NotesViewHolder(view);
    }

    /**
     * Determines if the given position is the last item of the list
     */

    private boolean reachedEndOfTheList(int position) {
        // With 10 items this is true only for position 9. With an empty list the target is -1, and
        // no position is ever bound.
        return  position == getItemCount() - 1;
    }

    /**
     * Initiate the listener to load more items
     */
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;
    /**
     * If the context does not implement OnLoadMoreItemsListener, the cast fails and the field
     * stays unset. The call below then throws a NullPointerException, which is only logged. This
     * runs on every bind of the last position, including when that row is rebound after scrolling
     * back.
     */
    private void loadMoreData(){
        try{
            mOnLoadMoreItemsListener = (OnLoadMoreItemsListener)mContext;
        }catch (ClassCastException e){
            Log.d(TAG, "loadMoreData: ClassCastException " + e.getMessage());
        }

        try{
            mOnLoadMoreItemsListener.onLoadMoreItems();
        }catch (NullPointerException e){
            Log.d(TAG, "loadMoreData: NullPointerException " + e.getMessage());
        }

    }

    /**
     * Interface used to initiate loading more results when paging a list
     */
    public interface OnLoadMoreItemsListener{
        /**
         * Called on the hosting context each time the last row is bound, so the handler may be
         * called more than once for the same end of the list.
         */
        void onLoadMoreItems();
    }

    /**
     * A one-element array holding the position bound last. The next bind compares against it to
     * pick the animation direction.
     */
    final int [] previousPosition = {0};
    @Override
    public void onBindViewHolder(NotesViewHolder holder, final int position) {
        // Each listener below captures this row's notes object, not the holder's later contents.
        final Notes notes = mNotesList.get(position);
        // Binding position 5 right after 4 animates with true. Binding 3 after 8, as when
        // scrolling back up, animates with false.
        if(position > previousPosition[0]){
            AnimationUtil.animate(holder, true);
        }else {
            AnimationUtil.animate(holder, false);
        }

        previousPosition[0] = position;
        // This read is asynchronous. The handlers below read the cached fields when they are
        // tapped, not now, so taps made after the read returns see the loaded values.
        getCurrentUserData(holder);

        // if publisher = current user we show "FACEBOOK" icon,
        // If publisher != current user we show "HEART" icon
        if (notes.getUid().equals(mAuth.getCurrentUser().getUid())){
            holder.mHeartLayout.setVisibility(View.GONE);
            holder.mFaceBookShare.setVisibility(View.VISIBLE);
        } else {
            // Each branch sets both views, so a holder that is bound again shows only the control
            // that fits the note now at this position.
            holder.mHeartLayout.setVisibility(View.VISIBLE);
            holder.mFaceBookShare.setVisibility(View.GONE);
        }

        // Shares only when a connection exists; otherwise it shows the connectivity bar. The full
        // image goes in both the eighth and ninth arguments, the thumbnail goes in the twelfth,
        // and all view arguments are null.
        holder.mFaceBookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!CheckInternetConnection.isConnected(mContext)) {
                    CheckInternetConnection.showSneakerBar(mContext);
                }else{
                    ((MainActivity) mContext).onItemSelected(mCurrentUserName, mCurrentUserImage, mCurrentUserID, mCurrentUserEmail,
                            notes.getPublicNotesKey(), notes.userName, notes.getUid(),  notes.getImage(),
                            notes.getImage(), notes.getTitle(), facebookShare, notes.getImageThumbNail(), null, null,
                            null, null, null, null, null);
                }
            }
        });

        // The bubble icon and the count label below open the same comments screen with identical
        // arguments. The eighth argument is null, and the title, avatar and name views are passed
        // along.
        holder.mCommentsBubble.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MainActivity) mContext).onItemSelected(mCurrentUserName, mCurrentUserImage, mCurrentUserID, mCurrentUserEmail,
                        notes.getPublicNotesKey(), notes.userName, notes.getUid(),  null,
                        notes.getImage(),notes.getTitle(), comment,null, null, holder.mTitle, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });

        holder.mComments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MainActivity) mContext).onItemSelected(mCurrentUserName, mCurrentUserImage, mCurrentUserID, mCurrentUserEmail,
                        notes.getPublicNotesKey(), notes.userName, notes.getUid(),  null,
                        notes.getImage() ,notes.getTitle(), comment,null, null, holder.mTitle, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });


        // The likes list gets only the note key plus the title, avatar and name views. All user
        // fields are null.
        holder.mLikes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to likes.");
                ((MainActivity) mContext).onItemSelected(null, null, null, null,
                        notes.getPublicNotesKey(), null, null,  null,
                        null,null, likes,null, null, holder.mTitle, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });

        // The avatar and the name label below both open a profile using only the publisher's uid
        // and the two views.
        holder.mProfileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to profileOther.");
                ((MainActivity) mContext).onItemSelected(null,
                        null, null, null,
                        null, null, notes.getUid(),  null,
                        null,null, userProfile,null, null,
                        null, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });

        holder.mUserName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to profileOther.");
                ((MainActivity) mContext).onItemSelected(null, null, null, null,
                        null, null, notes.getUid(),  null,
                        null,null, userProfile,null, null, null, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });

        // The full-post screen takes date, time, description and datePosted in the first four
        // slots, where the other handlers put user fields. All seven row views are passed. The
        // description tap below does the same.
        holder.mPostImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to viewPost.");
                ((MainActivity) mContext).onItemSelected(
                        notes.getDate(), notes.getTime(), notes.getDesc(), notes.getDatePosted(),
                        notes.getPublicNotesKey(),  notes.userName, notes.getUid(),  notes.getImage(),
                        notes.getUserImage(),notes.getTitle(), mainNotes, notes.getImageThumbNail(),
                        holder.mPostImage, holder.mTitle, holder.mTimePosted, holder.mDatePosted,
                        holder.mDescription, holder.mProfileImage, holder.mUserName);
            }
        });

        holder.mDescription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to viewPost.");
                ((MainActivity) mContext).onItemSelected(
                        notes.getDate(), notes.getTime(), notes.getDesc(), notes.getDatePosted(),
                        notes.getPublicNotesKey(),  notes.userName, notes.getUid(),  notes.getImage(),
                        notes.getUserImage(),notes.getTitle(), mainNotes, notes.getImageThumbNail(),
                        holder.mPostImage, holder.mTitle, holder.mTimePosted, holder.mDatePosted,
                        holder.mDescription, holder.mProfileImage, holder.mUserName);
            }
        });

        // Toggles the current user's like. The whole Likes node is read once; an existing
        // Likes/<noteKey>/<uid> entry is removed, otherwise a Like is written. If two taps both
        // come before the first read returns, the first callback clears mProcessLike, and the
        // second sees false and does nothing, so only one toggle happens.
        holder.mHeartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: heart white clicked.");
                if (!CheckInternetConnection.isConnected(mContext)) {
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {
                    Log.i("D Diary", "User Liked");
                    holder.mProcessLike = true;
                    mDatabaseLikesNotification = FirebaseDatabase.getInstance().getReference().child("notifications").child("Likes").child("notes_likes");
                    // push() creates a new unique child key locally and writes nothing. A value is
                    // stored there only in the success callback below.
                    final DatabaseReference likeNotification = mDatabaseLikesNotification.push();
                    likeNotification.getKey();

                    mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (holder.mProcessLike) {
                                // The Like entry is keyed by the auth uid. Its presence means the
                                // user has already liked the note, so this tap counts as an
                                // unlike.
                                if (dataSnapshot.child(notes.getPublicNotesKey()).hasChild(mAuth.getCurrentUser().getUid())) {
                                    mDatabaseLike.child(notes.getPublicNotesKey()).child(mAuth.getCurrentUser().getUid()).removeValue();
                                    Log.i("D Diary", "User has already Liked. So it can be considered as Unliked.");
                                    holder.mProcessLike = false;
                                } else {
                                    // Built from the cached profile fields. If the profile read
                                    // has not returned yet, these are still empty strings.
                                    final Like like = new Like();
                                    like.setName(mCurrentUserName);
                                    like.setImage(mCurrentUserImage);
                                    like.setPostKey(notes.getPublicNotesKey());
                                    like.setUid(mCurrentUserID);
                                    like.setOwnerId(notes.getUid());
                                    like.setStatus(mCurrentUserStatus);

                                    // The notification write below waits for this write to
                                    // succeed. A failure only logs the error and shows the
                                    // like-error bar.
                                    mDatabaseLike.child(notes.getPublicNotesKey()).
                                            child(mAuth.getCurrentUser().getUid()).setValue(like).
                                            addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.d(TAG, "onSuccess: Liked");
                                                    // No notification is written when the liker is also
                                                    // the note's publisher.
                                                    if (notes.getUid().equals(mAuth.getCurrentUser().getUid())) {
                                                        Log.d(TAG, "onSuccess: is owner so not showing notification to " + notes.getUserName());
                                                    } else {
                                                        likeNotification.setValue(like);
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.d(TAG, "onFailure: error " + e);
                                            ShowSneakerBar.postLikeError(mContext);

                                        }
                                    });

                                    // Cleared as soon as the write starts, without waiting for it
                                    // to finish.
                                    holder.mProcessLike = false;
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d(TAG, "onCancelled: databaseError " + databaseError);
                        }
                    });
                }
            }
        });


        // Text fields are set on every bind because a holder keeps the text from its previous
        // bind.
        holder.mDatePosted.setText(notes.getDate());

        holder.mTimePosted.setText(notes.getTime());
        holder.mDescription.setText(notes.getDesc());

        // Compares display names, not uids. On binds before the profile read returns, the cached
        // name is "", so only an empty publisher name would match.
        if (notes.getUserName().equals(mCurrentUserName)) {
            holder.mUserName.setText("You");
        } else {
            holder.mUserName.setText(notes.getUserName());
        }

        holder.mTitle.setText(notes.getTitle());

        //set the likes
        getLikesString(holder, notes.getPublicNotesKey());

        //set the comments
        setCommentString(holder, notes.getPublicNotesKey());

        //set the like
        setLikeBtn(holder, notes.getPublicNotesKey());
        setUserImage(holder, notes);
        setNotesImage(holder, notes);


        // Determine when the end of the list is reached
        if(reachedEndOfTheList(position)){
            // Runs after the row has been fully bound, so the host's load request never interrupts
            // this bind.
            loadMoreData();
        }


    }

    /**
     * Tries Picasso's local cache first with NetworkPolicy.OFFLINE. Only if that fails is the same
     * thumbnail loaded again with network access allowed. The progress animation shows as the
     * placeholder meanwhile.
     */
    private void setNotesImage(final NotesViewHolder holder, final Notes notes) {
        Log.d(TAG, "setNotesImage: setting notes image " + notes.getImageThumbNail());
        Picasso.with(mContext.getApplicationContext())
                .load(notes.getImageThumbNail())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.progress_animation)
                .into(holder.mPostImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: Loaded offline notes image " + notes.getImage());
                    }

                    @Override
                    public void onError() {
                        // The second attempt has no callback, so its failures are handled only by
                        // Picasso itself.
                        Picasso.with(mContext.getApplicationContext())
                                .load(notes.getImageThumbNail())
                                .placeholder(R.drawable.progress_animation)
                                .into(holder.mPostImage);
                    }
                });
    }

    /**
     * The literal text "null" marks a missing profile image. In that case a round avatar is drawn
     * from the first letter of the user name, for example "alice" gives "A". This needs a
     * non-empty name for substring(0, 1).
     */
    private void setUserImage(final NotesViewHolder holder, final Notes notes) {
        Log.d(TAG, "setUserImage: userImage " + notes.getUserImage());

        if (notes.getUserImage().equals("null")) {
            Log.d(TAG, "setUserImage: setting first letter of user's name as image.");
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // generate dynamic color
            int color = generator.getRandomColor();

            //create a TextDrawable
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .withBorder(4) //thickness in px
                    .endConfig()
                    .round()
                    .build(notes.getUserName().substring(0, 1).toUpperCase(), color);

            holder.mProfileImage.setImageDrawable(drawable);
        } else {
            Log.d(TAG, "getView: setting user image. " + notes.getUserImage());

            // Like the note image, this tries the cache first, then falls back to a network load
            // in onError. CircleTransform is applied in both attempts so the avatar stays round.
            Picasso.with(mContext.getApplicationContext())
                    .load(notes.getUserImage())
                    .transform(new CircleTransform())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.profile)
                    .into(holder.mProfileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess: Loaded offline user image " + notes.getUserImage());
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "onError: Loading offline user image.");
                            Picasso.with(mContext.getApplicationContext())
                                    .load(notes.getUserImage())
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.profile)
                                    .into(holder.mProfileImage);
                        }
                    });
        }
    }

    /**
     * Listens on the whole Likes node, so a like change on any note fires every bound row's
     * listener. Each row then checks only its own note key for the current uid. Does nothing when
     * signed out, and any exception during setup is printed and swallowed.
     */
    private void setLikeBtn(final NotesViewHolder holder, final String publicNotesKey) {
        try {
            if (mAuth.getCurrentUser() != null) {
                // The uid is captured at bind time and used in each later callback.
                final String currentUserId = mAuth.getCurrentUser().getUid();
                // The listener of the holder's previous bind is removed first.
                if (holder.mLikeBtnListener != null) {
                    // addValueEventListener returns the listener it was given. Keeping it on the
                    // holder is what lets this line detach it on the next bind.
                    mDatabaseLike.removeEventListener(holder.mLikeBtnListener);
                }
                holder.mLikeBtnListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child(publicNotesKey).hasChild(currentUserId)) {
                            Log.d(TAG, "onDataChange: USER LIKED " + mCurrentUserName);
                            // The same snapshot also updates the heart right after the heart
                            // handler's own write or removal.
                            holder.heart.toggleLike("yes");
                        } else {
                            Log.d(TAG, "onDataChange: USER UNLIKED " + mCurrentUserName);
                            holder.heart.toggleLike("no");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the children under Comments/<notesKey> each time that node changes.
     */
    private void setCommentString(final NotesViewHolder holder, final String notesKey) {
        // A persistent listener for this note's comments. The label updates live while the
        // listener stays attached, until the holder is bound again.
        if (holder.mCommentsListener != null) {
            // The old reference is needed here because the previous listener was attached to a
            // different note's node.
            holder.mCommentsRef.removeEventListener(holder.mCommentsListener);
        }
        holder.mCommentsRef = mDatabaseComments.child(notesKey);
        holder.mCommentsListener = holder.mCommentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int count = 0;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    count++;
                }

                // A missing node means no comments, so the label is hidden.
                if (!dataSnapshot.exists()) {
                    holder.mComments.setText("");
                    holder.mComments.setVisibility(View.GONE);
                    Log.d(TAG, "onDataChange: no comments data.");
                } else {
                    // For example, a count of 1 gives "1 Comment", 42 gives "View all 42
                    // Comments", and 150 gives "View all 99+ Comments".
                    if (count == 1) {
                        holder.mComments.setText(String.valueOf(count) + " Comment");
                    } else if (count > 1 && count < 100) {
                        holder.mComments.setText("View all " + String.valueOf(count) + " Comments");
                    } else if (count >= 100) {
                        holder.mComments.setText("View all 99+ Comments");
                    }
                    holder.mComments.setVisibility(View.VISIBLE);

                }
                Log.d(TAG, "onDataChange: COUNT " + count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Listens on Likes/<publicNotesKey> and rebuilds the "Liked by" label from the names stored in
     * each like entry. Only a NullPointerException during setup is caught here. Exceptions thrown
     * later inside onDataChange are outside this try.
     */
    private void getLikesString(final NotesViewHolder holder, final String publicNotesKey) {
        Log.d(TAG, "setLikeString: getting the likes string.");
        try {
            final DatabaseReference databaseLike = mDatabaseLike.child(publicNotesKey);

            if (holder.mLikesListener != null) {
                holder.mLikesRef.removeEventListener(holder.mLikesListener);
            }
            holder.mLikesRef = databaseLike;
            holder.mLikesListener = databaseLike.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Reset on every change so the names from the previous snapshot are not
                    // appended again.
                    holder.users = new StringBuilder();

                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Log.d(TAG, "onDataChange: found like: " + ds.getValue(CurrentUser.class));
                        // Each like entry is read as a CurrentUser, and only its name is used.
                        // Like entries are written with setName, which supplies that name.
                        CurrentUser user = ds.getValue(CurrentUser.class);
                        holder.users.append(user.getName());
                        // Every name is followed by a comma, so "Ann,Bob,Cy," results. split(",")
                        // drops the trailing empty string and gives three names.
                        holder.users.append(",");
                    }

                    if (!dataSnapshot.exists()) {
                        holder.mLikesString = "";
                        holder.mLikes.setVisibility(View.GONE);
                        Log.d(TAG, "onDataChange: no data.");
                    } else {
                        // the current user's name is shown as "You"
                        if (!mCurrentUserName.isEmpty() && holder.users.toString().contains(mCurrentUserName)) {
                            String match = mCurrentUserName;
                            String string = holder.users.toString();
                            string = string.replace(match, "You");

                            String splitUsers[] = string.split(",");
                            // The index is computed only for the log line below.
                            int index = holder.users.toString().indexOf(match);
                            Log.d(TAG, "onDataChange: INDEX " + index);
                            if (index > 0) {
                                Log.d(TAG, "onDataChange: need a method to move " + index + " at position 0");
                            }

                            // Three names give "Liked by Ann, You and Bob". Seven names give the
                            // first three, then "and 4 others", because the count is length minus
                            // 3.
                            if (splitUsers.length == 1) {
                                holder.mLikesString = "Liked by " + splitUsers[0];
                            } else if (splitUsers.length == 2) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + " and " + splitUsers[1];
                            } else if (splitUsers.length == 3) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + " and " + splitUsers[2];
                            } else if (splitUsers.length == 4) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + ", " + splitUsers[2]
                                        + " and " + splitUsers[3];
                            } else if (splitUsers.length == 5) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + ", " + splitUsers[2]
                                        + " and " + (splitUsers.length - 3)
                                        + " other";
                            } else if (splitUsers.length > 5) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + ", " + splitUsers[2]
                                        + " and " + (splitUsers.length - 3)
                                        + " others";
                            }

                            holder.mLikes.setText(holder.mLikesString);
                            holder.mLikes.setVisibility(View.VISIBLE);
                        } else {
                            // Same formatting as above, but with names shown as stored and no
                            // "You" replacement.
                            String splitUsers[] = holder.users.toString().split(",");
                            if (splitUsers.length == 1) {
                                holder.mLikesString = "Liked by " + splitUsers[0];
                            } else if (splitUsers.length == 2) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + " and " + splitUsers[1];
                            } else if (splitUsers.length == 3) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + " and " + splitUsers[2];
                            } else if (splitUsers.length == 4) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + ", " + splitUsers[2]
                                        + " and " + splitUsers[3];
                            } else if (splitUsers.length == 5) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + ", " + splitUsers[2]
                                        + " and " + (splitUsers.length - 3)
                                        + " other";
                            } else if (splitUsers.length > 5) {
                                holder.mLikesString = "Liked by " + splitUsers[0]
                                        + ", " + splitUsers[1]
                                        + ", " + splitUsers[2]
                                        + " and " + (splitUsers.length - 3)
                                        + " others";
                            }

                            holder.mLikes.setText(holder.mLikesString);
                            holder.mLikes.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, "setLikeString: NullPointerException " + e.getMessage());
        }
    }

    private void getCurrentUserData(final NotesViewHolder holder) {
        Log.d(TAG, "getCurrentUserData: retrieving user account settings.");
        // Reads Profiles/<uid> once per bind, which requires a signed-in user. Every bound row
        // starts its own read, and each result overwrites the shared cached fields.
        mDatabaseCurrentUser = mReference.child("Profiles").child(mAuth.getCurrentUser().getUid());
        mDatabaseCurrentUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is converted to a Users object once for each field, plus once more
                // for the holder below.
                mCurrentUserName = dataSnapshot.getValue(Users.class).getName();
                mCurrentUserEmail = dataSnapshot.getValue(Users.class).getEmail();
                mCurrentUserID = dataSnapshot.getValue(Users.class).getUid();
                mCurrentUserStatus = dataSnapshot.getValue(Users.class).getStatus();
                mCurrentUserImage = dataSnapshot.getValue(Users.class).getImage();

                // The holder gets its own copy of the profile.
                holder.user = dataSnapshot.getValue(Users.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * @return Total number of items in list
     */
    @Override
    public int getItemCount() {
        // Follows the caller's list directly, so it reflects the list's size at the moment
        // RecyclerView asks.
        return mNotesList.size();
    }



    /**
     * Custom holder class to hold a notes row View in memory
     */
    public class NotesViewHolder extends RecyclerView.ViewHolder {

        /**
         * View references looked up once in the constructor and reused on every bind of this
         * holder.
         */
        TextView mUserName, mTimePosted, mDatePosted, mLikes, mDescription, mTitle, mComments;
        ImageView mProfileImage, mCommentsBubble,
                mPurpleHeart, mWhiteHeart;
        SquareImageView mPostImage;
        Heart heart;
        /**
         * Set when the heart is tapped and cleared by the first read callback that acts on it. See
         * the heart handler in onBindViewHolder.
         */
        boolean mProcessLike;

        RelativeLayout mHeartLayout;
        FloatingActionButton mFaceBookShare;

        /**
         * Rebuilt on each likes snapshot as the comma-separated list of likers' names.
         * mLikesString holds the label formatted from it.
         */
        StringBuilder users;
        String mLikesString;
        Users user;
        Notes notes;
        // The row's live listeners and the nodes they listen on, removed when the holder is bound
        // again.
        DatabaseReference mLikesRef, mCommentsRef;
        /**
         * mLikeBtnListener listens on the whole Likes node, so no extra reference is stored for
         * it. The other two are paired with mLikesRef and mCommentsRef.
         */
        ValueEventListener mLikeBtnListener, mLikesListener, mCommentsListener;
        public NotesViewHolder(View view) {
            super(view);

            mUserName = view.findViewById(R.id.notes_username);
            mProfileImage = view.findViewById(R.id.notes_userimage);
            mTimePosted = view.findViewById(R.id.notes_time);
            mDatePosted = view.findViewById(R.id.notes_date);
            mPostImage = view.findViewById(R.id.notes_image);
            mPurpleHeart = view.findViewById(R.id.like_button);
            mWhiteHeart = view.findViewById(R.id.unlike_button);
            mCommentsBubble = view.findViewById(R.id.comment_icon);
            mLikes = view.findViewById(R.id.like_count);
            mDescription = view.findViewById(R.id.notes_desc);
            mTitle = view.findViewById(R.id.notes_title);
            mComments = view.findViewById(R.id.comment_count);
            mHeartLayout = view.findViewById(R.id.heartLayout);
            mFaceBookShare = view.findViewById(R.id.facebookShare);
            // Heart receives both heart images. setLikeBtn drives it with "yes" or "no" through
            // toggleLike.
            heart = new Heart(mPurpleHeart, mWhiteHeart);
            mProcessLike = false;
            users = new StringBuilder();
            user = new Users();

        }


    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type. RecyclerView reuses a holder only for items of the
        // same view type, so a holder is bound again only at the same position. onCreateViewHolder
        // ignores the type and always inflates the same layout.
        return position;
    }

}
