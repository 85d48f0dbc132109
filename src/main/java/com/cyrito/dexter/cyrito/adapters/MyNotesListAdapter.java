/*
 * Binds a list of notes to RecyclerView rows backed by the Firebase Realtime Database. Each row
 * shows the note's date, time, title, description and thumbnail, plus live like and comment
 * summaries. Each bind starts a read of the signed-in user's profile into shared fields. It also
 * wires the row's views to MyNotesActivity.onItemSelected with a mode string, and replaces the
 * holder's three value listeners with new ones for the current note. Tapping the heart layout
 * toggles the user's like under Likes/noteKey/uid; for another user's note it also writes
 * short-lived subscription and notification entries. Binding the last row asks the hosting context
 * for more items.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.os.Handler;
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
import com.cyrito.dexter.cyrito.activity.MyNotesActivity;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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
 * Keeps the list passed to the constructor by reference, without copying it. getItemCount and
 * onBindViewHolder read it directly, so changes the caller makes to that list show up on the next
 * count or bind.
 */
public class MyNotesListAdapter extends RecyclerView.Adapter<MyNotesListAdapter.NotesViewHolder> {

    private static final String TAG = "MyNotesListAdapter";
    private List<Notes> mNotesList;
    private Context mContext;
    /**
     * Root reference of the database; the Likes, Comments, Profiles and subscription paths used
     * below are all children of it.
     */
    private DatabaseReference mReference;
    private DatabaseReference mDatabaseCurrentUser;
    private DatabaseReference mDatabaseLike;
    /**
     * Points at notifications/Likes/notes_likes. A like on another user's note pushes one entry
     * here, and that entry is deleted three seconds later.
     */
    private DatabaseReference mDatabaseLikesNotification;
    private DatabaseReference mDatabaseComments;
    private FirebaseAuth mAuth;
    /**
     * Assigned from the context on each loadMoreData call and null until the first cast succeeds.
     */
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;

    /**
     * These five profile fields of the signed-in user are filled asynchronously by
     * getCurrentUserData. Until that read returns they stay empty strings, and every click handler
     * passes whatever they hold at the moment of the click.
     */
    private String mCurrentUserName = "";
    private String mCurrentUserEmail = "";
    private String mCurrentUserImage = "";
    private String mCurrentUserID = "";
    private String mCurrentUserStatus = "";
    /**
     * Mode strings passed as the eleventh argument of onItemSelected to say which kind of screen a
     * click asks for.
     */
    private final String comment = "comment";
    private final String likes = "likes";
    private final String mainNotes = "mainNotes";
    private final String userProfile = "profile";
    private final String facebookShare = "facebookShare";
    /**
     * Position of the last bound row, shared across binds so onBindViewHolder can compare each new
     * position with it and pick the animation direction.
     */
    final int[] previousPosition = {0};

    /**
     * Implemented by the hosting context; called when the last position is bound so it can fetch
     * and append the next page.
     */
    public interface OnLoadMoreItemsListener{
        void onLoadMoreItems();
    }

    /**
     * The context must be a MyNotesActivity, or the casts in every click handler throw
     * ClassCastException. It should also implement OnLoadMoreItemsListener for paging to work.
     */
    public MyNotesListAdapter(Context context, List<Notes> notesList) {
        this.mNotesList = notesList;
        this.mContext = context;
        mAuth = FirebaseAuth.getInstance();
        mReference = FirebaseDatabase.getInstance().getReference();
        mDatabaseLike = mReference.child("Likes");
        mDatabaseLikesNotification = FirebaseDatabase.getInstance().getReference().child("notifications").child("Likes").child("notes_likes");
        mDatabaseComments = mReference.child("Comments");
        // keepSynced keeps these nodes mirrored into the local cache even while no listener is
        // attached. The single-value reads below can therefore be answered from the cache.
        mReference.keepSynced(true);
        mDatabaseLike.keepSynced(true);
        mDatabaseComments.keepSynced(true);
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself; the
        // parent is passed only for layout parameters.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_row,parent,false);
        return new NotesViewHolder(mView);
    }

    /**
     * True only for the last index. Example: with 10 notes, only position 9 qualifies. An empty
     * list never reaches this, because no row is bound.
     */
    private boolean reachedEndOfTheList(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * The context is cast again on every call. If it does not implement the interface, the
     * ClassCastException is logged and the field keeps its old value. A null field then makes the
     * call throw a NullPointerException, which is logged instead of crashing the bind.
     */
    private void loadMoreData() {
        try {
            mOnLoadMoreItemsListener = (MyNotesListAdapter.OnLoadMoreItemsListener) mContext;
        }
        catch (ClassCastException e){
            Log.d(TAG, "loadMoreData: ClassCastException " + e.getMessage());
        }
        try {
            mOnLoadMoreItemsListener.onLoadMoreItems();
        }
        catch (NullPointerException e) {
            Log.d(TAG, "loadMoreData: NullPointerException " + e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(final NotesViewHolder holder, int position) {
        // The final local is what the anonymous listeners below capture. Click listeners set here
        // replace those from the holder's previous bind, so a click always acts on the note now
        // shown.
        final Notes notes = mNotesList.get(position);

        // Example: binding position 5 right after 4 passes true, and binding 3 right after 4
        // passes false. The position is stored afterwards for the next comparison.
        if (position > previousPosition[0]){
            AnimationUtil.animate(holder,true);
        }
        else {
            AnimationUtil.animate(holder,false);
        }
        previousPosition[0] = position;
        holder.mFaceBookShare.setVisibility(View.VISIBLE);

        // Starts a new single read of the profile on every bind. Its result lands in the shared
        // fields later, so the handlers below read those fields only when they are clicked, not
        // now.
        getCurrentUserData();
        holder.mFaceBookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a connection only a notice is shown and nothing is sent to the activity.
                if (!CheckInternetConnection.isConnected(mContext)){
                    CheckInternetConnection.showSneakerBar(mContext);
                }
                else {
                    ((MyNotesActivity)mContext)
                            .onItemSelected(
                                    mCurrentUserName,
                                    mCurrentUserImage,
                                    mCurrentUserID,
                                    mCurrentUserEmail,
                                    notes.getPublicNotesKey(),
                                    notes.getUserName(),
                                    notes.getUid(),
                                    notes.getImage(),
                                    notes.getImage(),
                                    notes.getTitle(),
                                    facebookShare,
                                    notes.getImageThumbNail());
                }

            }
        });

        // The comment bubble, the comment count and the user-name label all send the same comments
        // request. It carries the current user's name, image, id and email, then the note's key,
        // author name, author uid and image, and its title. The eighth and twelfth slots are null,
        // where the share request passes the image and thumbnail.
        holder.mCommentsBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MyNotesActivity)mContext)
                        .onItemSelected(
                                mCurrentUserName,
                                mCurrentUserImage,
                                mCurrentUserID,
                                mCurrentUserEmail,
                                notes.getPublicNotesKey(),
                                notes.getUserName(),
                                notes.getUid(),
                                null,
                                notes.getImage(),
                                notes.getTitle(),
                                comment,
                                null);
            }
        });

        holder.mComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MyNotesActivity)mContext)
                        .onItemSelected(
                                mCurrentUserName,
                                mCurrentUserImage,
                                mCurrentUserID,
                                mCurrentUserEmail,
                                notes.getPublicNotesKey(),
                                notes.getUserName(),
                                notes.getUid(),
                                null,
                                notes.getImage(),
                                notes.getTitle(),
                                comment,
                                null);
            }
        });

        // The likes summary sends only the note key with the likes mode; every other slot is null.
        holder.mLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MyNotesActivity)mContext)
                        .onItemSelected(
                                null,
                                null,
                                null,
                                null,
                                notes.getPublicNotesKey(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                likes,
                                null);
            }
        });

        // The profile image sends only the author's uid with the profile mode. The image is set
        // GONE later in this same bind.
        holder.mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MyNotesActivity)mContext)
                        .onItemSelected(
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                notes.getUid(),
                                null,
                                null,
                                null,
                                userProfile,
                                null);
            }
        });

        holder.mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MyNotesActivity)mContext)
                        .onItemSelected(
                                mCurrentUserName,
                                mCurrentUserImage,
                                mCurrentUserID,
                                mCurrentUserEmail,
                                notes.getPublicNotesKey(),
                                notes.getUserName(),
                                notes.getUid(),
                                null,
                                notes.getImage(),
                                notes.getTitle(),
                                comment,
                                null);
            }
        });

        // The image and the description open the full note. The first four slots carry its date,
        // time, description and posted date, where the other requests put the current user's name,
        // image, id and email. The ninth slot carries the author's image.
        holder.mPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MyNotesActivity)mContext)
                        .onItemSelected(
                                notes.getDate(),
                                notes.getTime(),
                                notes.getDesc(),
                                notes.getDatePosted(),
                                notes.getPublicNotesKey(),
                                notes.getUserName(),
                                notes.getUid(),
                                notes.getImage(),
                                notes.getUserImage(),
                                notes.getTitle(),
                                mainNotes,
                                notes.getImageThumbNail());
            }
        });

        holder.mDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to comments.");
                ((MyNotesActivity)mContext)
                        .onItemSelected(
                                notes.getDate(),
                                notes.getTime(),
                                notes.getDesc(),
                                notes.getDatePosted(),
                                notes.getPublicNotesKey(),
                                notes.getUserName(),
                                notes.getUid(),
                                notes.getImage(),
                                notes.getUserImage(),
                                notes.getTitle(),
                                mainNotes,
                                notes.getImageThumbNail());
            }
        });

        // Set GONE on every bind, so the like toggle below can be tapped only while something else
        // makes this layout visible again.
        holder.mHeartLayout.setVisibility(View.GONE);
        holder.mHeartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: heart white clicked.");

                if (!CheckInternetConnection.isConnected(mContext)){
                    CheckInternetConnection.showSneakerBar(mContext);
                }
                else {

                    Log.i("D Diary","User Liked");
                    // Set before the read and cleared once a branch has acted, so the callback
                    // changes likes only while this flag is set.
                    holder.mProcessLike = true;
                    // Rebuilds the notification reference to the same path the constructor uses
                    // before pushing under it.
                    mDatabaseLikesNotification = FirebaseDatabase.getInstance()
                            .getReference()
                            .child("notifications")
                            .child("Likes")
                            .child("notes_likes");

                    // push() generates the key locally, without a round trip. The notification
                    // write and its delayed removal therefore share this key, which is fixed
                    // before the read returns.
                    final DatabaseReference pushNotification = mDatabaseLikesNotification.push();
                    final String pushKey = pushNotification.getKey();
                    // Reads the whole Likes node once to decide between like and unlike; with
                    // keepSynced on, the cached copy can answer it.
                    mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (holder.mProcessLike) {
                                // An existing child at Likes/noteKey/uid means the user already
                                // liked, so that child is removed and the tap acts as an unlike.
                                // getCurrentUser must be non-null here or this line throws.
                                if (dataSnapshot.child(notes.getPublicNotesKey()).hasChild(mAuth.getCurrentUser().getUid())) {
                                    mDatabaseLike.child(notes.getPublicNotesKey()).child(mAuth.getCurrentUser().getUid()).removeValue();
                                    Log.i("D Diary","User has already Liked. So it can be considered as Unliked.");
                                    holder.mProcessLike = false;
                                }
                                else {
                                    // Build the like entry for the current user and store it.
                                    final Like like = new Like();
                                    // The entry takes the profile fields as they stand. If
                                    // getCurrentUserData has not returned yet, they are empty
                                    // strings.
                                    like.setName(mCurrentUserName);
                                    like.setImage(mCurrentUserImage);
                                    like.setPostKey(notes.getPublicNotesKey());
                                    like.setUid(mCurrentUserID);
                                    like.setStatus(mCurrentUserStatus);
                                    // Keyed by the auth uid, so each user has at most one like per
                                    // note; writing again overwrites it rather than adding
                                    // another.
                                    mDatabaseLike.child(notes.getPublicNotesKey()).
                                            child(mAuth.getCurrentUser().getUid())
                                            .setValue(like)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.d(TAG, "onSuccess: Liked");
                                                    final String current_uid = mAuth.getCurrentUser().getUid();
                                                    // Liking one's own note stops after the like is
                                                    // stored: no subscription flag or notification is
                                                    // written.
                                                    if (notes.getUid().equals(current_uid)) {
                                                        Log.d(TAG, "onSuccess: is owner so not showing notification to " + notes.getUserName());

                                                    } else {
                                                        // Writes true at
                                                        // notes_likes_subscription/noteKey/likerId/ownerUid.
                                                        // Only after that write succeeds is the like pushed
                                                        // to the notification node. A failure at either step
                                                        // leaves no notification and schedules no removal.
                                                        mReference.child("notes_likes_subscription")
                                                                .child(notes.getPublicNotesKey())
                                                                .child(mCurrentUserID)
                                                                .child(notes.getUid())
                                                                .setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {

                                                                    // The pushed notification holds the same Like object
                                                                    // that was stored under Likes.
                                                                    pushNotification.setValue(like).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> likedTask) {
                                                                            if (likedTask.isSuccessful()) {
                                                                                // Clear the notification and subscription entries shortly afterwards.
                                                                                new Handler().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // Runs 3000 ms after the notification write. A
                                                                                        // Handler built without a looper uses the looper of
                                                                                        // the thread that ran this completion callback. Both
                                                                                        // the notification entry and the subscription flag
                                                                                        // are deleted, so they exist only briefly.
                                                                                        mDatabaseLikesNotification.child(pushKey).removeValue();
                                                                                        mReference.child("notes_likes_subscription")
                                                                                                .child(notes.getPublicNotesKey())
                                                                                                .child(mCurrentUserID)
                                                                                                .child(notes.getUid())
                                                                                                .removeValue();
                                                                                    }
                                                                                }, 3000);
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                }

                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // A rejected like write is logged and a like-error
                                                    // notice is shown; the like state in the database is
                                                    // unchanged.
                                                    Log.d(TAG, "onFailure: error " + e);
                                                    ShowSneakerBar.postLikeError(mContext);
                                                }
                                            });
                                    // Cleared as soon as the write is issued, not when it
                                    // completes, so another tap can start a new read while this
                                    // write is still pending.
                                    holder.mProcessLike = false;
                                }
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read is only logged; no like is added or removed and the
                            // flag stays set.
                            Log.d(TAG, "onCancelled: databaseError " + databaseError);
                        }
                    });
                }
            }
        });

        // These fields are set from the note on every bind, so a recycled row never keeps the
        // previous note's text.
        holder.mDatePosted.setText(notes.getDate());
        holder.mTimePosted.setText(notes.getTime());
        holder.mDescription.setText(notes.getDesc());
        // The user-name view shows a fixed comments label from resources rather than a name, and
        // its click opens comments.
        holder.mUserName.setText(mContext.getString(R.string.comments));
        holder.mTitle.setText(notes.getTitle());

        // Each of these three calls first removes the listener this holder left from its previous
        // bind. A recycled row is then driven only by the current note's data.
        getLikesString(holder,notes.getPublicNotesKey());
        setCommentString(holder,notes.getPublicNotesKey());
        setLikeBtn(holder,notes.getPublicNotesKey());
        holder.mProfileImage.setVisibility(View.GONE);
        setNotesImage(holder,notes);

        // Paging is triggered by binding, so every bind of the last position, including a rebind
        // of the same row, asks for more items.
        if (reachedEndOfTheList(position)){
            loadMoreData();
        }

    }

    /**
     * Loads the thumbnail from Picasso's cache only. On a cache miss, onError loads it again with
     * the default network policy. The progress animation placeholder shows while either attempt
     * runs.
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
                        Picasso.with(mContext.getApplicationContext()).load(notes.getImageThumbNail())
                                .placeholder(R.drawable.progress_animation).into(holder.mPostImage);
                    }
                });
    }

    /**
     * Draws the author's avatar. The literal string "null" stored as the image selects a round
     * letter tile; any other value is loaded as an image URL. getUserImage must be non-null, and
     * on the tile path the user name must be non-empty, or equals and substring throw.
     */
    private void setUserImage(final NotesViewHolder holder, final Notes notes) {
        Log.d(TAG, "setUserImage: userImage " + notes.getUserImage());
        if (notes.getUserImage().equals("null")) {
            Log.d(TAG, "setUserImage: setting first letter of user's name as image.");
            // MATERIAL returns a random color on each call, so the tile's color can differ between
            // binds of the same author.
            ColorGenerator generator = ColorGenerator.MATERIAL;
            int color = generator.getRandomColor();
            // Example: a user name of "alex" gives an uppercase "A" on a round tile with a border
            // of width 4.
            TextDrawable drawable = TextDrawable
                    .builder()
                    .beginConfig()
                    .withBorder(4)
                    .endConfig()
                    .round()
                    .build(notes.getUserName().substring(0, 1).toUpperCase(), color);
            holder.mProfileImage.setImageDrawable(drawable);
        } else {
            Log.d(TAG, "getView: setting user image. " + notes.getUserImage());
            // Cache-first like setNotesImage, with CircleTransform applied on both attempts so the
            // avatar is circular whether it comes from the cache or the network. The profile
            // drawable is the placeholder.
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

    private void setLikeBtn(final NotesViewHolder holder, final String publicNotesKey) {
        try {
            // With no signed-in user no listener is attached, and the heart keeps whatever state
            // the recycled row last had.
            if (mAuth.getCurrentUser() != null){
                final String currentUid = mAuth.getCurrentUser().getUid();
                // The listener is on the whole Likes node, so a like on any note re-evaluates this
                // row. The one of the holder's previous bind is removed before a new one is added.
                if (holder.mLikeBtnListener != null) {
                    mDatabaseLike.removeEventListener(holder.mLikeBtnListener);
                }
                holder.mLikeBtnListener = mDatabaseLike.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Every change anywhere under Likes delivers the whole node. The row
                        // checks only its own note's key for the current uid and sets the heart
                        // accordingly.
                        if (dataSnapshot.child(publicNotesKey).hasChild(currentUid)){
                            Log.d(TAG, "onDataChange: USER LIKED " + mCurrentUserName);
                            holder.heart.toggleLike("yes");
                        }
                        else {
                            Log.d(TAG, "onDataChange: USER UNLIKED " + mCurrentUserName);
                            holder.heart.toggleLike("no");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

        }
        catch (Exception e){
            // Any exception while attaching the listener is printed, and the heart is left as it
            // was.
            e.printStackTrace();
        }
    }

    private void setCommentString(final NotesViewHolder holder, final String publicNotesKey) {
        // The listener is added on every bind, after the one of the holder's previous bind is
        // removed. The count is the number of direct children under the note's comment node.
        if (holder.mCommentsListener != null) {
            holder.mCommentsRef.removeEventListener(holder.mCommentsListener);
        }
        holder.mCommentsRef = mDatabaseComments.child(publicNotesKey);
        holder.mCommentsListener = holder.mCommentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts the direct children one by one; each child is one comment entry.
                int comments = 0;
                for (DataSnapshot ds: dataSnapshot.getChildren()){
                    comments++;
                }
                // A note with no comment node hides the count and blanks its text, so a recycled
                // row does not keep the previous note's count.
                if (!dataSnapshot.exists()){
                        holder.mComments.setText("");
                        holder.mComments.setVisibility(View.GONE);
                        Log.d(TAG, "onDataChange: no comments data.");
                }
                else {
                    // Example: 1 child shows "1 Comment", 42 show "View all 42 Comments", and 150
                    // show "View all 99+ Comments".
                    if (comments == 1) {
                        holder.mComments.setText(String.valueOf(comments) + " Comment");
                    }
                    else if (comments > 1 && comments < 100) {
                        holder.mComments.setText("View all " + String.valueOf(comments) + " Comments");
                    }
                    else if (comments >= 100) {
                        holder.mComments.setText("View all 99+ Comments");
                    }
                    holder.mComments.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "onDataChange: COUNT " + comments);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Builds a readable list of likers from Likes/noteKey by parsing each child as CurrentUser and
     * joining the names. If the current user appears, the name is replaced by "You". The listener
     * replaces the one from the holder's previous bind.
     */
    private void getLikesString(final NotesViewHolder holder, final String publicNotesKey) {
        Log.d(TAG, "setLikeString: getting the likes string.");
        try {
            if (holder.mLikesListener != null) {
                holder.mLikesRef.removeEventListener(holder.mLikesListener);
            }
            holder.mLikesRef = mDatabaseLike.child(publicNotesKey);
            holder.mLikesListener = holder.mLikesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Names are joined as "A,B,C,". String.split drops the trailing empty piece,
                    // so three likers give three elements.
                    holder.users = new StringBuilder();
                    for (DataSnapshot ds:dataSnapshot.getChildren()) {
                        Log.d(TAG, "onDataChange: found like: " + ds.getValue(CurrentUser.class));
                        CurrentUser currentUser = ds.getValue(CurrentUser.class);
                        holder.users.append(currentUser.getName());
                        holder.users.append(",");
                    }
                    if (!dataSnapshot.exists()){
                        holder.mLikesString = "";
                        holder.mLikes.setVisibility(View.GONE);
                        Log.d(TAG, "onDataChange: no data.");
                    }
                    else if (!mCurrentUserName.isEmpty() && holder.users.toString().contains(mCurrentUserName)) {
                        // Every occurrence of the user's name becomes "You". Example: "Ann,Bob,"
                        // with current name Bob splits into ["Ann", "You"] and gives "Liked by Ann
                        // and You".
                        String[] splitUsers = holder.users.toString().replace(mCurrentUserName, "You").split(",");
                        // The index is only logged; the names keep their database order, so "You"
                        // stays wherever the user's entry fell.
                        int index = holder.users.toString().indexOf(mCurrentUserName);
                        Log.d(TAG, "onDataChange: INDEX " + index);

                        if (index > 0){
                            Log.d(TAG, "onDataChange: need a method to move " + index + " at position 0");
                        }
                        // One to four names are listed in full. From five on, the first three are
                        // named and the rest are counted. Example: five names give "Liked by A, B,
                        // C and 2 other", and seven give "Liked by A, B, C and 4 others".
                        int length = splitUsers.length;
                        if (length == 1){
                            holder.mLikesString = "Liked by " + splitUsers[0];
                        }
                        else if (length == 2){
                            holder.mLikesString = "Liked by " + splitUsers[0] + " and " + splitUsers[1];
                        }
                        else if (length == 3){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + " and " + splitUsers[2];
                        }
                        else if (length == 4){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + ", " +
                                    splitUsers[2] + " and " + splitUsers[3];
                        }
                        else if (length == 5){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + ", " +
                                    splitUsers[2] + " and " + (splitUsers.length - 3) + " other";
                        }
                        else if (length > 5){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + ", " +
                                    splitUsers[2] + " and " + (splitUsers.length - 3) +" others";
                        }
                        // SET THE STRINGS
                        holder.mLikes.setText(holder.mLikesString);
                        holder.mLikes.setVisibility(View.VISIBLE);

                    }
                    else {
                        // Same formatting as above without the "You" substitution; used when the
                        // user is not among the likers or the profile name has not loaded yet.
                        String[] splitUsers = holder.users.toString().split(",");
                        int length = splitUsers.length;
                        if (length == 1){
                            holder.mLikesString = "Liked by " + splitUsers[0];
                        }
                        else if (length == 2){
                            holder.mLikesString = "Liked by " + splitUsers[0] + " and " + splitUsers[1];
                        }
                        else if (length == 3){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + " and " + splitUsers[2];
                        }
                        else if (length == 4){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + ", " +
                                    splitUsers[2] + " and " + splitUsers[3];
                        }
                        else if (length == 5){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + ", " +
                                    splitUsers[2] + " and " + (splitUsers.length - 3) + " other";
                        }
                        else if (length > 5){
                            holder.mLikesString = "Liked by " + splitUsers[0] + ", " + splitUsers[1] + ", " +
                                    splitUsers[2] + " and " + (splitUsers.length - 3) +" others";
                        }
                        // SET THE STRINGS
                        holder.mLikes.setText(holder.mLikesString);
                        holder.mLikes.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, "setLikeString: NullPointerException "  + e.getMessage());
        }
    }

    /**
     * Requires a signed-in user, since getCurrentUser is dereferenced directly. The read is
     * single-shot, so profile changes reach these fields only on a later bind.
     */
    private void getCurrentUserData() {
        Log.d(TAG, "getCurrentUserData: retrieving user account settings.");

        mDatabaseCurrentUser = mReference.child("Profiles")
                .child(mAuth.getCurrentUser().getUid());

        mDatabaseCurrentUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Retrieve user info
                mCurrentUserName = dataSnapshot.getValue(Users.class).getName();
                // Each assignment parses the snapshot into Users again. If the Profiles entry is
                // absent, getValue returns null and the getter call throws.
                mCurrentUserEmail = dataSnapshot.getValue(Users.class).getEmail();
                mCurrentUserID = dataSnapshot.getValue(Users.class).getUid();
                mCurrentUserStatus = dataSnapshot.getValue(Users.class).getStatus();
                mCurrentUserImage = dataSnapshot.getValue(Users.class).getImage();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so it reflects the list's size at the moment
        // RecyclerView asks.
        return mNotesList.size();
    }

    /**
     * Row views are looked up once when the holder is created. The listeners stored on the holder
     * stay attached after a bind until the next bind of this holder replaces them.
     */
    public class NotesViewHolder extends RecyclerView.ViewHolder{

        TextView mUserName, mTimePosted, mDatePosted, mLikes, mDescription, mTitle, mComments;
        ImageView mProfileImage, mPurpleHeart, mWhiteHeart, mCommentsBubble;
        SquareImageView mPostImage;
        RelativeLayout mHeartLayout;
        /**
         * Last likes summary built for this row, rebuilt on each likes snapshot.
         */
        String mLikesString;
        Notes notes;
        Users user = new Users();
        FloatingActionButton mFaceBookShare;
        Heart heart;
        /**
         * Guards the like toggle; set on a heart tap and cleared once the read callback has acted.
         */
        boolean mProcessLike;
        /**
         * Replaced with a new builder on each likes snapshot, so names from earlier snapshots are
         * never carried over.
         */
        StringBuilder users;
        /**
         * The row's live listeners and the nodes they listen on, removed when the holder is bound
         * again.
         */
        DatabaseReference mLikesRef, mCommentsRef;
        ValueEventListener mLikeBtnListener, mLikesListener, mCommentsListener;

        public NotesViewHolder(View itemView) {
            super(itemView);

            mUserName = itemView.findViewById(R.id.notes_username);
            mProfileImage = itemView.findViewById(R.id.notes_userimage);
            mTimePosted = itemView.findViewById(R.id.notes_time);
            mDatePosted = itemView.findViewById(R.id.notes_date);
            mPostImage = itemView.findViewById(R.id.notes_image);
            mPurpleHeart = itemView.findViewById(R.id.like_button);
            mWhiteHeart = itemView.findViewById(R.id.unlike_button);
            mCommentsBubble = itemView.findViewById(R.id.comment_icon);
            mLikes = itemView.findViewById(R.id.like_count);
            mDescription = itemView.findViewById(R.id.notes_desc);
            mTitle = itemView.findViewById(R.id.notes_title);
            mComments = itemView.findViewById(R.id.comment_count);
            mHeartLayout = itemView.findViewById(R.id.heartLayout);
            mFaceBookShare = itemView.findViewById(R.id.facebookShare);
            // Wraps the two heart images; setLikeBtn calls toggleLike with "yes" or "no" to set
            // it.
            heart = new Heart(mPurpleHeart,mWhiteHeart);
            mProcessLike = false;
            users = new StringBuilder();
        }
    }
}
