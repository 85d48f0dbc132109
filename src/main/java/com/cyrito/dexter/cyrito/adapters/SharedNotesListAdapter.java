/*
 * Binds a list of shared notes to RecyclerView rows and fills each row's text, images, like
 * summary, comment count and heart state from Firebase Realtime Database. onBindViewHolder
 * animates the row, starts an asynchronous read of the signed-in user's profile into adapter
 * fields, and wires taps that forward to SharedNotesActivity.onItemSelected with a section tag. It
 * also attaches persistent listeners to the note's Likes and Comments nodes. Each holder keeps its
 * own listener references, so a rebind detaches the listeners left by the previous note first.
 * Binding the last position asks the host context for more items. A heart tap reads Likes once,
 * then removes or writes the user's like, and a successful write also pushes a notification
 * record.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.cyrito.dexter.cyrito.animation.AnimationUtil;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.cyrito.dexter.cyrito.model.Like;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.shared.SharedNotesActivity;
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
 * RecyclerView Adapter.
 */
public class SharedNotesListAdapter extends RecyclerView.Adapter<SharedNotesListAdapter.NotesViewHolder>{
    private static final String TAG = "SharedNotesListAdapter";
    /**
     * Section tags passed to onItemSelected to say what a tap opens: the comments, the likes list,
     * the full note or the author's profile.
     */
    private static final String comment = "comment";
    private static final String likes = "likes";
    private static final String mainNotes = "mainNotes";
    private static final String userProfile = "profile";

    /**
     * Only the caller's list reference is stored. getItemCount and reachedEndOfTheList read its
     * size at each bind, so items the host appends show up once the adapter is notified.
     */
    private List<Notes> mNotesList;
    /**
     * Row taps cast this to SharedNotesActivity, so any other context makes those casts throw
     * ClassCastException. loadMoreData also casts it to OnLoadMoreItemsListener.
     */
    private Context mContext;

    //Firebase
    private FirebaseAuth mAuth;
    /**
     * mReference is the database root. mDatabaseCurrentUser is reassigned to the user's Profiles
     * node on every call to getCurrentUserData.
     */
    private DatabaseReference mReference, mDatabaseCurrentUser;
    /**
     * Likes is keyed by note key, then by liker uid. Each like notification is pushed as a new
     * child under notifications/Likes/notes_likes.
     */
    private DatabaseReference mDatabaseLike, mDatabaseLikesNotification;
    private DatabaseReference mDatabaseComments;

    /**
     * Last bound position, compared with the next bound position to pick the scroll-in animation
     * direction.
     */
    final int[] previousPosition = {0};

    /**
     * The signed-in user's profile fields stay empty until the first Profiles read in
     * getCurrentUserData completes. Taps and likes read them when they run, so a tap made before
     * then sends empty strings.
     */
    private String mCurrentUserName = "", mCurrentUserEmail = "", mCurrentUserImage = "", mCurrentUserID = "", mCurrentUserStatus = "";


    /**
     * Stores the list and context, then builds the database references shared by all rows. A
     * Firebase instance must already be available.
     */
    public SharedNotesListAdapter(Context context, List<Notes> notes){
        this.mNotesList = notes;
        this.mContext = context;
        //Firebase
        mAuth = FirebaseAuth.getInstance();
        mReference = FirebaseDatabase.getInstance().getReference();
        mDatabaseLike = mReference.child("Likes");
        mDatabaseLikesNotification = FirebaseDatabase.getInstance().getReference().child("notifications")
                .child("Likes").child("notes_likes");
        mDatabaseComments = mReference.child("Comments");
        //To turn on offline capabilities
        mReference.keepSynced(true);
        // Likes and Comments are both kept synced because every bound row listens to them.
        mDatabaseLike.keepSynced(true);
        mDatabaseComments.keepSynced(true);
    }

    /**
     * Passing the xml file for the notes row.
     * @param parent Views added to the adapter.
     * @param viewType Returns the view type of the new viewholder.
     * @return the viewHolder.
     */
    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself when it lays it
        // out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_row,
                parent, false);
        return new NotesViewHolder(view);
    }

    /**
     * Bind data to the viewholder.
     * @param holder the viewholder.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(final NotesViewHolder holder, int position) {
        //Getting the note.
        final Notes notes = mNotesList.get(position);

        /**
         * Checking the position of the current item and the previous position and applying the
         * animation to the item views accordingly.
         * When position of the current view item is greater, applying up-animation else applying
         * down-animation.
         */
        if (position > previousPosition[0]) {
            // Scrolling from position 3 to 4 passes true. Moving back to 2 passes false, because 2
            // is not greater than the stored 4.
            AnimationUtil.animate(holder, true);
        } else {
            AnimationUtil.animate(holder, false);
        }
        //Replacing the previousPosition with the new position.
        previousPosition[0] = position;

        //Getting current user data.
        getCurrentUserData();

        /**
         * Getting the listener on the comments bubble.
         * When clicked the person will be taken to the comments section.
         */
        holder.mCommentsBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the viewer's cached name, image, uid and email with the note key, author
                // name, author uid, note image and title under the comment tag. Slots this section
                // does not use are null.
                Log.d(TAG, "onClick: navigating to comments.");

                ((SharedNotesActivity) mContext).onItemSelected(mCurrentUserName, mCurrentUserImage,
                        mCurrentUserID, mCurrentUserEmail, notes.getPublicNotesKey(),
                        notes.userName, notes.getUid(), null, notes.getImage(), notes.getTitle(),
                        comment, null, null,
                        holder.mTitle, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });

        /**
         * Getting the listener on the 'View all.....Comments' text.
         * When clicked the person will be taken to the comments section.
         * This is added here so that the person could navigate to comments
         * when clicked either on the comments bubble or the text.
         */
        holder.mComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same arguments as the comments bubble, so the count text and the bubble open the
                // same screen.
                Log.d(TAG, "onClick: navigating to comments.");

                ((SharedNotesActivity) mContext).onItemSelected(mCurrentUserName, mCurrentUserImage,
                        mCurrentUserID, mCurrentUserEmail, notes.getPublicNotesKey(),
                        notes.userName, notes.getUid(), null, notes.getImage(), notes.getTitle(),
                        comment, null, null,
                        holder.mTitle, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });


        /**
         * Getting the listener on the 'Liked by......' text.
         * When clicked, the person will be navigated to the likes section.
         */
        holder.mLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The likes section needs only the note key, plus the title, profile image and
                // name views.
                Log.d(TAG, "onClick: navigating to comments.");

                ((SharedNotesActivity) mContext).onItemSelected(null, null,
                         null, null, notes.getPublicNotesKey(),
                        null, null, null, null, null,
                        likes, null, null,
                        holder.mTitle, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });
        /**
         * Getting the listener on the 'userImage' image view.
         * When clicked, the person will be navigated to the user's profile.
         */
        holder.mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A profile view needs only the author's uid. The profile image and name views go
                // along as well.
                Log.d(TAG, "onClick: navigating to comments.");

                ((SharedNotesActivity) mContext).onItemSelected(null, null,
                        null, null, null,
                        null, notes.getUid(), null, null, null,
                        userProfile, null, null,
                        null, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });
        /**
         * Getting the listener on the 'userName' text view.
         * When clicked, the person will be navigated to the user's profile.
         */
        holder.mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target as tapping the profile image. The argument lists are equivalent
                // apart from where the nulls fall.
                Log.d(TAG, "onClick: navigating to comments.");

                ((SharedNotesActivity) mContext).onItemSelected(null, null,
                        null, null,null,
                        null, notes.getUid(), null, null, null,
                        userProfile, null,
                        null, null, null, null, null, holder.mProfileImage, holder.mUserName);
            }
        });

        /**
         * Getting the listener on the 'postImage' image view.
         * When clicked, the person will be navigated to the selected notes.
         */
        holder.mPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mainNotes tag passes the whole note (date, time, description, posted date,
                // key, author, images, thumbnail, title) together with every row view.
                Log.d(TAG, "onClick: navigating to comments.");

                ((SharedNotesActivity) mContext).onItemSelected(notes.getDate(),
                        notes.getTime(), notes.getDesc(), notes.getDatePosted(),
                        notes.getPublicNotesKey(), notes.userName, notes.getUid(),
                        notes.getImage(), notes.getUserImage(),
                        notes.getTitle(), mainNotes,
                        notes.getImageThumbNail(), holder.mPostImage,
                        holder.mTitle, holder.mTimePosted, holder.mDatePosted, holder.mDescription,
                        holder.mProfileImage, holder.mUserName);

            }
        });

        /**
         * Getting the listener on the 'Description' text view.
         * When clicked, the person will be navigated to the selected notes.
         */
        holder.mDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same call as tapping the image, so the description also opens the full note.
                Log.d(TAG, "onClick: navigating to comments.");

                ((SharedNotesActivity) mContext).onItemSelected(notes.getDate(),
                        notes.getTime(), notes.getDesc(), notes.getDatePosted(),
                        notes.getPublicNotesKey(), notes.userName, notes.getUid(),
                        notes.getImage(), notes.getUserImage(),
                        notes.getTitle(), mainNotes,
                        notes.getImageThumbNail(), holder.mPostImage,
                        holder.mTitle, holder.mTimePosted, holder.mDatePosted, holder.mDescription,
                        holder.mProfileImage, holder.mUserName);

            }
        });

        /**
         * Getting the listener on the 'heart layout'.
         * When clicked, the person will be either liking or unliking the post.
         */
        holder.mHeartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, this only shows the connectivity message, and no database work
                // starts.
                Log.d(TAG, "onClick: heart white clicked.");
                if (!CheckInternetConnection.isConnected(mContext)){
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {
                    Log.i("D Diary", "User Liked");

                    // This flag is checked inside the single read below and cleared once one like
                    // or unlike has been issued.
                    holder.mProcessLike = true;
                    // push() creates a new child key locally without writing anything. A value is
                    // stored there only after the like write succeeds.
                    mDatabaseLikesNotification = FirebaseDatabase.getInstance().getReference()
                            .child("notifications").child("Likes").child("notes_likes");
                    final DatabaseReference newNotification = mDatabaseLikesNotification.push();
                    newNotification.getKey();
                    // A one-time read of the whole Likes node decides between like and unlike
                    // based on the data as it is now.
                    mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (holder.mProcessLike){
                                // If the user's uid is already under this note's key, the like is
                                // removed, which acts as an unlike. mAuth.getCurrentUser() must be
                                // non-null here.
                                if (dataSnapshot.child(notes.getPublicNotesKey())
                                        .hasChild(mAuth.getCurrentUser().getUid())) {
                                    mDatabaseLike.child(notes.getPublicNotesKey()).child(mAuth.getCurrentUser()
                                            .getUid()).removeValue();

                                    Log.i("D Diary", "User has already Liked. So it can be " +
                                            "considered as Unliked.");
                                    holder.mProcessLike = false;
                                } else {
                                    //Building the like from the current user's details.
                                    final Like like = new Like();
                                    // The like is built from the profile fields cached by
                                    // getCurrentUserData. The owner id is the note author's uid,
                                    // not the liker's.
                                    like.setName(mCurrentUserName);
                                    like.setImage(mCurrentUserImage);
                                    like.setPostKey(notes.getPublicNotesKey());
                                    like.setUid(mCurrentUserID);
                                    like.setOwnerId(notes.getUid());
                                    like.setStatus(mCurrentUserStatus);
                                    // Writes to Likes/noteKey/uid. The persistent listeners from
                                    // setLikeBtn and getLikesString then refresh the heart and the
                                    // "Liked by" text.
                                    mDatabaseLike.child(notes.getPublicNotesKey()).child(mAuth
                                            .getCurrentUser().getUid()).setValue(like)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.d(TAG, "onSuccess: Liked");
                                                    // The same Like object is stored as the
                                                    // notification, so it carries the post key and the
                                                    // owner id.
                                                    newNotification.setValue(like);

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Log.d(TAG, "onFailure: error " + e);
                                            // A failed write shows an error message. The
                                            // notification key created by push stays without a
                                            // value.
                                            ShowSneakerBar.postLikeError(mContext);
                                        }
                                    });

                                    // The flag is cleared right after the write starts, not when
                                    // it finishes.
                                    holder.mProcessLike = false;
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read is only logged, so the tap has no effect.
                            Log.d(TAG, "onCancelled: databaseError " + databaseError);
                        }
                    });
                }
            }
        });

        // The text views are set directly from the note. Null fields show as empty text.
        holder.mDatePosted.setText(notes.getDate());
        holder.mTimePosted.setText(notes.getTime());
        holder.mDescription.setText(notes.getDesc());
        // The author name must be non-null. Until the profile read completes, the name is compared
        // with an empty string, so "You" appears only on later binds.
        if (notes.getUserName().equals(mCurrentUserName)){
            holder.mUserName.setText("You");
        } else {
            holder.mUserName.setText(notes.getUserName());
        }
        holder.mTitle.setText(notes.getTitle());
        // Each of these replaces the holder's earlier listeners or images, so a recycled row never
        // keeps the previous note's data.
        getLikesString(holder, notes.getPublicNotesKey());
        setCommentString(holder, notes.getPublicNotesKey());
        setLikeBtn(holder, notes.getPublicNotesKey());
        setUserImage(holder, notes);
        setNotesImage(holder, notes);
        // With 20 notes, binding position 19 triggers loadMoreData. It triggers again each time
        // that last row is rebound.
        if (reachedEndOfTheList(position)){
            loadMoreData();
        }
    }

    private boolean reachedEndOfTheList(int position){
        // True only for the final index. For an empty list, getItemCount() - 1 is -1 and no bind
        // happens.
        return position == getItemCount() - 1;
    }

    /**
     * Filled lazily from the context on every loadMoreData call.
     */
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;
    private void loadMoreData(){
        try{
            // If the context does not implement the interface, the exception is logged and the
            // field keeps its previous value, which is null the first time.
            mOnLoadMoreItemsListener = (OnLoadMoreItemsListener)mContext;
        }catch (ClassCastException e){
            Log.d(TAG, "loadMoreData: ClassCastException " + e.getMessage());
        }

        try {
            // A null listener throws NullPointerException here, which is caught and logged, so no
            // load is requested.
            mOnLoadMoreItemsListener.onLoadMoreItems();
        } catch (NullPointerException e){
            Log.d(TAG, "loadMoreData: NullPointerException " + e.getMessage());
        }
    }

    /**
     * Loads the thumbnail from Picasso's cache only, and falls back to a normal network load when
     * the cache misses.
     */
    private void setNotesImage(final NotesViewHolder holder, final Notes notes) {
        Log.d(TAG, "setNotesImage: setting notes image " + notes.getImageThumbNail());

        // NetworkPolicy.OFFLINE makes Picasso use only cached data. A cache miss calls onError
        // below.
        Picasso.with(mContext.getApplicationContext()).load(notes.getImageThumbNail())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.progress_animation)
                .into(holder.mPostImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: Loaded offline notes image " + notes.getImage());
                    }

                    @Override
                    public void onError() {
                        // The retry uses the default policy, so it can fetch over the network. It
                        // has no callback of its own.
                        Picasso.with(mContext.getApplicationContext()).load(notes.getImageThumbNail())
                                .placeholder(R.drawable.progress_animation)
                                .into(holder.mPostImage);
                    }
                });
    }

    private void setUserImage(final NotesViewHolder holder, final Notes notes) {
        Log.d(TAG, "setUserImage: userImage " + notes.getUserImage());

        // The literal text "null" marks a user without an image. Such a user gets a round letter
        // avatar instead of a downloaded picture.
        if (notes.getUserImage().equals("null")){
            Log.d(TAG, "setUserImage: setting first letter of user's name as image.");
            // A new random color is picked on every bind, so the same row can change color when
            // recycled. The name must be non-empty for substring(0, 1).
            int color = ColorGenerator.MATERIAL.getRandomColor();
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                        .withBorder(4)
                    .endConfig()
                    .round()
                    .build(notes.getUserName().substring(0, 1).toUpperCase(), color);
            holder.mProfileImage.setImageDrawable(drawable);
        } else {
            Log.d(TAG, "getView: setting user image. " + notes.getUserImage());

            // Circle-cropped avatar, tried from the cache first with the profile placeholder. The
            // onError callback retries over the network.
            Picasso.with(mContext.getApplicationContext()).load(notes.getUserImage())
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
                            // Same request without the offline policy, so a missing cached avatar
                            // is downloaded.
                            Picasso.with(mContext.getApplicationContext()).load(notes
                                    .getUserImage())
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.profile)
                                    .into(holder.mProfileImage);
                        }
                    });
        }
    }

    /**
     * Listens to the entire Likes node, so a like on any note re-evaluates this row's heart
     * against its own key and the user's uid.
     */
    private void setLikeBtn(final NotesViewHolder holder, final String publicNotesKey) {
        try {
            // With no signed-in user, no listener is attached and the heart keeps whatever state
            // the recycled row had.
            if (mAuth.getCurrentUser() != null){
                final String currentUid= mAuth.getCurrentUser().getUid();
                // A persistent listener on the whole Likes node; the one of the holder's previous
                // bind is removed first, so only the note bound now sets the heart.
                if (holder.mLikeBtnListener != null){
                    mDatabaseLike.removeEventListener(holder.mLikeBtnListener);
                }
                holder.mLikeBtnListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Heart.toggleLike gets "yes" when the user's uid is under this note's key
                        // and "no" otherwise.
                        if (dataSnapshot.child(publicNotesKey).hasChild(currentUid)){
                            Log.d(TAG, "onDataChange: USER LIKED " + mCurrentUserName);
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
        } catch (Exception e){
            // Any exception raised while attaching the listener is printed and not passed on.
            e.printStackTrace();
        }
    }

    /**
     * Keeps a live comment count on the row. It tracks the holder's reference and listener so a
     * rebind can detach them.
     */
    private void setCommentString(final NotesViewHolder holder, String nKey) {

        if (holder.mCommentsListener != null){
            // mCommentsRef is always set together with mCommentsListener, so it is non-null
            // whenever the listener is.
            holder.mCommentsRef.removeEventListener(holder.mCommentsListener);
        }
        holder.mCommentsRef = mDatabaseComments.child(nKey);
        //Retrieving the comments count from the database end.
        holder.mCommentsListener = holder.mCommentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts the direct children of Comments/noteKey, one per comment entry.
                int count = 0;
                for (DataSnapshot ignored: dataSnapshot.getChildren()){
                    count++;
                }
                // A missing node hides the label and empties it, so the row takes up no space for
                // it.
                if (!dataSnapshot.exists()){
                    holder.mComments.setText("");
                    holder.mComments.setVisibility(View.GONE);
                    Log.d(TAG, "onDataChange: no comments data.");

                } else {
                    // With 1 comment the label reads "1 Comment". With 42 it reads "View all 42
                    // Comments", and with 150 it reads "View all 99+ Comments".
                    if (count == 1){
                        holder.mComments.setText(String.valueOf(count) + " Comment");
                    } else if (count > 1 && count < 100){
                        holder.mComments.setText("View all " + String.valueOf(count)+" Comments");
                    } else if (count >= 100){
                        holder.mComments.setText("View all 99+ Comments");
                    }
                    holder.mComments.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "onDataChange: COUNT "+ count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the "Liked by" sentence from the liker names stored under Likes/noteKey, and rebuilds
     * it each time that node changes.
     */
    private void getLikesString(final NotesViewHolder holder, String nKey) {
        Log.d(TAG, "setLikeString: getting the likes string.");

        try{
            if (holder.mLikesListener != null){
                // mLikesRef is assigned together with mLikesListener, so it exists whenever the
                // listener does.
                holder.mLikesRef.removeEventListener(holder.mLikesListener);
            }
            holder.mLikesRef = mDatabaseLike.child(nKey);
            holder.mLikesListener = holder.mLikesRef.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Names are joined with a trailing comma, for example "Ann,Bob,Cat,". Each
                    // entry is read as a CurrentUser for its name.
                    holder.users = new StringBuilder();
                    for (DataSnapshot singleSnapshot: dataSnapshot.getChildren()){
                        Log.d(TAG, "onDataChange: found like: " + singleSnapshot.getValue(CurrentUser.class));
                        CurrentUser user = singleSnapshot.getValue(CurrentUser.class);
                        holder.users.append(user.getName());
                        holder.users.append(",");
                    }
                    // No likes hides the label. Its old text stays but is not shown.
                    if (!dataSnapshot.exists()){
                        holder.mLikesString = "";
                        holder.mLikes.setVisibility(View.GONE);
                        Log.d(TAG, "onDataChange: no data.");
                    } else if (!mCurrentUserName.isEmpty()
                            && holder.users.toString().contains(mCurrentUserName)){
                        // Every occurrence of the user's name becomes "You". With "Ann,Bob,Cat,"
                        // and the user "Bob", this gives "Ann,You,Cat,", and split drops the
                        // trailing empty entry.
                        String current = holder.users.toString().replace(mCurrentUserName, "You");
                        String[] splitUsers = current.split(",");

                        //To find the index of current user in likes.
                        int index = holder.users.toString().indexOf(mCurrentUserName);
                        Log.d(TAG, "onDataChange: INDEX " + index);
                        if (index > 0){
                            Log.d(TAG, "onDataChange: need a method to move " + index + " at position 0");
                        }
                        // Up to four names are listed in full. With the three names above, the
                        // text is "Liked by Ann, You and Cat".
                        if (splitUsers.length == 1){
                            holder.mLikesString = "Liked by " + splitUsers[0];
                        } else if (splitUsers.length == 2){
                            holder.mLikesString = "Liked by " + splitUsers[0] + " and " + splitUsers[1];
                        } else if (splitUsers.length == 3){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + " and " + splitUsers[2];
                        } else if (splitUsers.length == 4){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + ", " + splitUsers[2] + " and " + splitUsers[3];
                        } else if (splitUsers.length == 5){
                            // With five likers, the first three names are followed by "and 2
                            // other". The count is the length minus three.
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + ", " + splitUsers[2] + " and " + (splitUsers.length - 3) +
                                    " other" ;
                        } else if (splitUsers.length > 5){
                            // With seven likers, the text is "Liked by A, B, C and 4 others".
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + ", " + splitUsers[2] + " and " + (splitUsers.length - 3)
                                    + " others" ;
                        }
                        holder.mLikes.setText(holder.mLikesString);
                        holder.mLikes.setVisibility(View.VISIBLE);
                    } else {
                        // Same formatting as above, applied to the names as stored, when the
                        // user's name is empty or does not appear.
                        String[] splitUsers = holder.users.toString().split(",");

                        if (splitUsers.length == 1){
                            holder.mLikesString = "Liked by " + splitUsers[0];
                        } else if (splitUsers.length == 2){
                            holder.mLikesString = "Liked by " + splitUsers[0] + " and " + splitUsers[1];
                        } else if (splitUsers.length == 3){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + " and " + splitUsers[2];
                        } else if (splitUsers.length == 4){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + ", " + splitUsers[2] + " and " + splitUsers[3];
                        } else if (splitUsers.length == 5){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + ", " + splitUsers[2] + " and " + (splitUsers.length - 3) +
                                    " other" ;
                        } else if (splitUsers.length > 5){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1]
                                    + ", " + splitUsers[2] + " and " + (splitUsers.length - 3)
                                    + " others" ;
                        }
                        holder.mLikes.setText(holder.mLikesString);
                        holder.mLikes.setVisibility(View.VISIBLE);
                    }

                }


                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (NullPointerException e){
            // Any NullPointerException raised while attaching the listener is logged, and the
            // label is left as it was.
            Log.d(TAG, "setLikeString: NullPointerException " + e.getMessage());
        }
    }

    /**
     * Reads the signed-in user's Profiles entry once and copies its fields into the adapter. It
     * runs on every bind and needs a non-null current user.
     */
    private void getCurrentUserData() {
        Log.d(TAG, "getCurrentUserData: retrieving user account settings.");
        mDatabaseCurrentUser = mReference.child("Profiles").child(mAuth.getCurrentUser().getUid());

        mDatabaseCurrentUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //To retrieve the user's data.
                mCurrentUserName = (dataSnapshot.getValue(Users.class)).getName();
                // Each field converts the snapshot to Users again. The values overwrite those from
                // earlier binds when the read completes.
                mCurrentUserEmail = (dataSnapshot.getValue(Users.class)).getEmail();
                mCurrentUserID = (dataSnapshot.getValue(Users.class)).getUid();
                mCurrentUserStatus = (dataSnapshot.getValue(Users.class)).getStatus();
                mCurrentUserImage = (dataSnapshot.getValue(Users.class)).getImage();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Used for returning the total number of items inside the notes list.
     * @return The count of the notes' list.
     */
    @Override
    public int getItemCount() {
        // Drives both RecyclerView's layout and the end-of-list check in reachedEndOfTheList.
        return mNotesList.size();
    }

    /**
     * Inner class NotesViewHolder, making the references to the different view resources of notes_row.xml.
     */
    public class NotesViewHolder extends RecyclerView.ViewHolder{

        /**
         * Holds one row's views plus the per-row state that the asynchronous callbacks write back
         * into.
         */
        Users user = new Users();
        TextView mUserName, mTimePosted, mDatePosted, mDescription, mTitle;
        ImageView mProfileImage, mPurpleHeart, mWhiteHeart, mCommentsBubble;
        TextView mLikes, mComments;
        SquareImageView mPostImage;

        RelativeLayout mHeartLayout;
        Heart heart;
        /**
         * True only between a heart tap and the single Likes read that acts on it.
         */
        boolean mProcessLike;

        /**
         * The likes text and the joined liker names are rebuilt by the likes listener on each
         * change.
         */
        String mLikesString;
        StringBuilder users;
        Notes notes;
        // The row's live listeners and the nodes they listen on, removed when the holder is bound
        // again.
        DatabaseReference mLikesRef, mCommentsRef;
        ValueEventListener mLikeBtnListener, mLikesListener, mCommentsListener;

        /**
         * Looks up every view of notes_row once, so binds reuse these references.
         */
        public NotesViewHolder(View view) {
            super(view);
            //Initializing the view resources.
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

            // Heart receives the purple and white heart views and switches between them in
            // toggleLike.
            heart = new Heart(mPurpleHeart, mWhiteHeart);
            mProcessLike = false;
            // Starts empty and is replaced by a fresh builder on each likes update.
            users = new StringBuilder();
        }
    }

    /**
     * Interface for loading more data into the recyclerview.
     */
    public interface OnLoadMoreItemsListener{
        /**
         * Implemented by the host context and called when the last row is bound, so it can append
         * notes to the shared list.
         */
        void onLoadMoreItems();
    }
}
