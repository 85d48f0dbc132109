/*
 * Shows the comments of one event in a RecyclerView fed by a Firebase query, with the current
 * user's comments in the sent layout and everyone else's in the received layout. getItemViewType
 * picks one of four types from the author and from whether the next comment falls on another day.
 * onCreateViewHolder inflates the matching layout, and populateViewHolder hands each EventComment
 * to EvCommentsViewHolder.setComment, which fills the text, avatar, likes and date header. Taps in
 * the holder open the author's profile or add or remove the current user's like under
 * EventComments, and a long press lets the event owner delete a comment and decrement the count
 * under shared_events. The holders share the adapter's database references, mQueryCommentLikes and
 * the mProcessDelete flag.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.CyriToProfileOtherActivity;
import com.cyrito.dexter.cyrito.model.EventComment;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.Heart;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Rows are bound by the FirebaseRecyclerAdapter base from the query passed in. Most bind and click
 * code dereferences mAuth.getCurrentUser() directly, so a signed-in user is a precondition.
 */
public class EventCommentAdapter extends FirebaseRecyclerAdapter<EventComment,
        EventCommentAdapter.EvCommentsViewHolder> {

    /**
     * The four view types combine two choices: whether the current user wrote the comment (SENT)
     * or someone else did (RECEIVED), and whether the row shows the date header (WITH_DATE). Both
     * onCreateViewHolder and setComment branch on these values.
     */
    private static final int VIEW_TYPE_SENT = 0;
    private static final int VIEW_TYPE_SENT_WITH_DATE = 1;
    private static final int VIEW_TYPE_RECEIVED = 2;
    private static final int VIEW_TYPE_RECEIVED_WITH_DATE = 3;

    /**
     * Any position listed here always gets a WITH_DATE type in getItemViewType, whatever the next
     * comment's day is.
     */
    private ArrayList<Integer> selectedPositions;

    private DatabaseReference mDatabaseEvents;
    /**
     * Points at shared_events, where the per-owner, per-event eventCommentCount is decremented
     * after a comment is deleted.
     */
    private DatabaseReference mDatabaseCounter;
    private DatabaseReference commentsEventDatabase;
    private DatabaseReference mDatabaseLikesNotification;
    private DatabaseReference mFirebaseDatabase;
    private FirebaseAuth mAuth;
    /**
     * Reassigned on every bind to the Likes child of the comment being bound. All holders share
     * it, so each bind uses it at once to attach its own one-shot listeners.
     */
    private Query mQueryCommentLikes;

    /**
     * Used to start the profile activity, show toasts and the delete dialog, read string resources
     * and load images through Picasso.
     */
    private final Context context;

    private static final String TAG = "EventCommentAdapter";

    /**
     * Set by a like click or a long press and cleared once that action has run.
     */
    boolean mProcessDelete = false;


    /**
     * The base class gets item_comment_sent as its default layout, but onCreateViewHolder
     * overrides the layout per view type.
     */
    public EventCommentAdapter(Context context, Query ref) {
        super(EventComment.class, R.layout.item_comment_sent,
                EvCommentsViewHolder.class, ref);
        this.context = context;

        selectedPositions = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        commentsEventDatabase = mFirebaseDatabase.child("EventComments");
        mDatabaseCounter = mFirebaseDatabase.child("shared_events");
        mDatabaseEvents = mFirebaseDatabase.child("Events");

        // keepSynced keeps the comments and events paths cached and refreshed locally, so later
        // single-value reads under them can be answered from the local copy.
        commentsEventDatabase.keepSynced(true);
        mDatabaseEvents.keepSynced(true);
    }

    @Override
    protected void populateViewHolder(EvCommentsViewHolder viewHolder, EventComment model, int position) {
        // Any exception while binding, such as an empty name reaching substring(0, 1) for the
        // avatar letter, is only logged, and the row is left partly filled.
        try {

            viewHolder.setComment(model);

        }catch (Exception e){
            Log.d(TAG, "populateViewHolder: Exception "+ e.getMessage());
        }

    }

    /**
     * A comment gets the plain type only when it is not the last item, its position is not in
     * selectedPositions, and the next item has the same getDayTimestamp. Otherwise the date is
     * shown, so the header sits on the last comment of each same-day run. For example, with days
     * D, D, E at positions 0, 1, 2: position 0 is plain, position 1 shows the date because the
     * next day differs, and position 2 shows it because it is last.
     */
    @Override
    public int getItemViewType(int position) {
        final EventComment model = getItem(position);
        String eKey = model.getEventKey();
        DatabaseReference mPostReference = FirebaseDatabase.getInstance().getReference()
                .child("EventComments").child(eKey);

        // Sent or received is decided by comparing the comment's uid with the signed-in user's
        // uid.
        if (model.getUid().equals(mAuth.getCurrentUser().getUid())){
            if (position != getItemCount() - 1 && !selectedPositions.contains(position)
                    && getItem(position + 1).getDayTimestamp() == model.getDayTimestamp()) {
                return VIEW_TYPE_SENT;
            } else {
                return VIEW_TYPE_SENT_WITH_DATE;
            }
        }else {
            if (position != getItemCount() - 1 && !selectedPositions.contains(position)
                    && getItem(position + 1).getDayTimestamp() == model.getDayTimestamp()) {
                return VIEW_TYPE_RECEIVED;
            } else {
                return VIEW_TYPE_RECEIVED_WITH_DATE;
            }
        }
    }

    /**
     * SENT and SENT_WITH_DATE both inflate item_comment_sent, and both RECEIVED types inflate
     * item_comment_received. The date variants differ only in how setComment sets timeTextView. An
     * unknown type falls back to the sent layout.
     */
    @Override
    public EvCommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case VIEW_TYPE_SENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_sent, parent, false);
                break;
            case VIEW_TYPE_SENT_WITH_DATE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_sent, parent, false);
                break;
            case VIEW_TYPE_RECEIVED:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_received, parent, false);
                break;
            case VIEW_TYPE_RECEIVED_WITH_DATE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_received, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_sent, parent, false);
                break;
        }

        return new EvCommentsViewHolder(view);
    }

    /**
     * Holds one row's views, bound by ButterKnife, and acts as its own click and long-click
     * listener. It fetches its comment again from getLayoutPosition at click time instead of
     * storing the model.
     */
    public class EvCommentsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.item_comment_parent)
        RelativeLayout item_comment_parent;
        @BindView(R.id.comment_image_user)
        ImageView comment_image_user;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.timeTextViewIn)
        TextView timeTextViewIn;
        @BindView(R.id.nameTextView)
        TextView nameTextView;
        @BindView(R.id.comments_likes)
        TextView mCommentLikes;
        @BindView(R.id.comment_like_white)
        ImageView mCommentLikeWhite;
        @BindView(R.id.comment_like_purple)
        ImageView mCommentLikePurple;
        @BindView(R.id.messageTextView)
        EmojiconTextView messageTextView;

        public Heart mHeart;


        public EvCommentsViewHolder(View v) {
            super(v);

            ButterKnife.bind(this, itemView);

            // mHeart wraps the white and purple like icons, and setComment switches it according
            // to whether the current user has liked the comment.
            mHeart = new Heart(mCommentLikeWhite, mCommentLikePurple);

            // Only the message text reacts to a long press. The avatar and both like icons react
            // to a tap.
            messageTextView.setOnLongClickListener(this);
            comment_image_user.setOnClickListener(this);
            mCommentLikeWhite.setOnClickListener(this);
            mCommentLikePurple.setOnClickListener(this);

        }

        /**
         * Fills the row from one comment, then starts two one-shot reads of its Likes node. Their
         * results update the like label and the heart when they arrive, after this method has
         * returned.
         */
        void setComment(final EventComment currentComment) {

            int position = getLayoutPosition();

            // The view type is recomputed from the layout position so that the date header matches
            // what getItemViewType decided for this row.
            int viewType = EventCommentAdapter.this.getItemViewType(position);
            int nameColor = currentComment.getNameColor();

            messageTextView.setText(currentComment.getText());
            timeTextViewIn.setText(currentComment.getCurrentTime());

            nameTextView.setText(currentComment.getName());

            final String senderUid = currentComment.getUid();

            // Like icons are hidden on the user's own comments, so this row offers no way to like
            // one's own comment.
            if (senderUid.equals(mAuth.getCurrentUser().getUid())){
                mCommentLikeWhite.setVisibility(View.GONE);
                mCommentLikePurple.setVisibility(View.GONE);
            }else {
                mCommentLikeWhite.setVisibility(View.VISIBLE);
                mCommentLikePurple.setVisibility(View.VISIBLE);
            }

            // A nameColor of 0 means no color was saved, so the name's color is not set here. The
            // same 0 check chooses the avatar color below.
            if (nameColor == 0) {
                Log.d(TAG, "setComment: no nameColor saved.");
            } else {
                nameTextView.setTextColor(nameColor);
            }

            // Likes are stored under EventComments/eventKey/commentKey/Likes with one child per
            // liking user id. The child count is therefore the like total, and hasChild tells
            // whether this user has liked the comment.
            mQueryCommentLikes = mFirebaseDatabase.child("EventComments").child(currentComment.getEventKey())
                    .child(currentComment.getCommentKey()).child("Likes");

            mQueryCommentLikes.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int likesCount = 0;

                    // count likes...
                    for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                        likesCount++;
                    }
                    mCommentLikes.setVisibility(View.VISIBLE);

                    // Label rules: 1 gives "1 like", 2 to 99 give "N likes", and 100 or more give
                    // "99+ likes"; for example, 150 children show "99+ likes". When the Likes node
                    // is missing, the label is hidden below instead.
                    if (likesCount == 1) {
                        mCommentLikes.setText(likesCount + " like");
                    }else if (likesCount >= 100) {
                        mCommentLikes.setText("99+ likes");
                    }else if (likesCount > 1) {
                        mCommentLikes.setText(likesCount + " likes");
                    }
                    if (!dataSnapshot.exists()) {
                        Log.d(TAG, "onDataChange: no likes.");
                        mCommentLikes.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });

            mQueryCommentLikes.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // user liked yes or no? handler
                    if (dataSnapshot.hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        Log.d(TAG, "onDataChange: user liked");
                        mHeart.toggleLike("yes");
                    } else {
                        Log.d(TAG, "onDataChange: user unliked");
                        mHeart.toggleLike("no");
                    }
                    if (!dataSnapshot.exists()) {
                        Log.d(TAG, "onDataChange: no likes.");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });

            // The literal string "null" in the image field marks a comment without a profile
            // picture. In that case a round avatar is drawn from the upper-cased first letter of
            // the name, on nameColor, or on a random material color picked anew on each bind when
            // nameColor is 0.
            if (currentComment.getImage().equals("null")) {

                int color = ColorGenerator.MATERIAL.getRandomColor();
                if (nameColor == 0) {

                    TextDrawable drawable = TextDrawable.builder().beginConfig()
                            .withBorder(4).endConfig()
                            .round()
                            .build(currentComment.getName().substring(0, 1).toUpperCase(), color);
                    comment_image_user.setImageDrawable(drawable);

                }else{

                    TextDrawable drawable = TextDrawable.builder().beginConfig()
                            .withBorder(4).endConfig()
                            .round()
                            .build(currentComment.getName().substring(0, 1).toUpperCase(), nameColor);
                    comment_image_user.setImageDrawable(drawable);

                }
            } else {
                // The picture is first requested from Picasso's cache only. onError retries the
                // same URL with the network allowed, so a cached avatar shows without a network
                // round trip and an uncached one still loads.
                Picasso.with(context.getApplicationContext()).load(currentComment.getImage())
                        .transform(new CircleTransform()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile)
                        .into(comment_image_user, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "onSuccess: Loaded offline");
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context.getApplicationContext()).load(currentComment.getImage())
                                        .transform(new CircleTransform()).placeholder(R.drawable.profile)
                                        .into(comment_image_user);
                            }
                        });
            }

            // The WITH_DATE types map to 0, which shows timeTextView with the timestamp formatted
            // by getDatePretty with the time included. The plain types map to 1, which hides it.
            int groupPosition = 0;

            switch (viewType) {
                case VIEW_TYPE_SENT:
                    groupPosition = 1;
                    break;
                case VIEW_TYPE_RECEIVED:
                    groupPosition = 1;
                    break;
                case VIEW_TYPE_SENT_WITH_DATE:
                    groupPosition = 0;
                    break;
                case VIEW_TYPE_RECEIVED_WITH_DATE:
                    groupPosition = 0;
                    break;
            }
            timeTextView.setVisibility(groupPosition == 0 ? View.VISIBLE : View.GONE);

            if (groupPosition == 0) {
                timeTextView.setText(getDatePretty(currentComment.getTimestamp(), true));
            }

        }

        @Override
        public void onClick(View view) {
            // The comment is read again from the holder's current layout position, so it matches
            // what the row shows when tapped.
            final EventComment comment = getItem(getLayoutPosition());

            switch (view.getId()) {

                case R.id.comment_image_user:
                    Log.d(TAG, "onClick: UserImage clicked for "+ comment.getName());
                    // Opens the author's profile, passing the comment's uid as the userIdExtra
                    // extra.
                    Intent i = new Intent(context, CyriToProfileOtherActivity.class);
                    i.putExtra("userIdExtra", comment.getUid());
                    context.startActivity(i);
                    break;

                // Only logs the comment key.
                case R.id.reply:
                    Log.d(TAG, "onClick: Comment reply clicked " + comment.getCommentKey());
                    break;

                case R.id.comment_like_white:
                    Log.d(TAG, "onClick: Comment reply clicked " + comment.getCommentKey());
                    // Adding a like raises the flag that the profile callback below checks.
                    // Without a connection, only the connectivity bar is shown.
                    mProcessDelete = true;

                    if (!CheckInternetConnection.isConnected(context)){
                        CheckInternetConnection.showSneakerBar(context);
                    }else {
                        mDatabaseLikesNotification = mFirebaseDatabase.child("notifications").child("Likes")
                                .child("events_comments_likes");

                        // push() makes a new unique child key on the client without writing
                        // anything. The notification is stored there only after the like itself
                        // has been written.
                        final DatabaseReference newLikeNotification = mDatabaseLikesNotification.push();

                        newLikeNotification.getKey();

                        // Reads the current user's profile once, to copy their name and image into
                        // the like entry.
                        mFirebaseDatabase.child("Users").child(FirebaseAuth.getInstance().getCurrentUser()
                                .getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (mProcessDelete) {

                                    final Users user = dataSnapshot.getValue(Users.class);

                                    // builds the like entry
                                    final EventComment evLike = new EventComment();

                                    // The like entry reuses EventComment. It carries the liker's
                                    // name, image and uid, plus the event's key, time, title,
                                    // date, reference and owner uid, so the notification can
                                    // describe the event.
                                    evLike.setName(user.getName());
                                    evLike.setImage(user.getImage());
                                    evLike.setEventKey(comment.getEventKey());
                                    evLike.setEventTime(comment.getEventTime());
                                    evLike.setEventTitle(comment.getEventTitle());
                                    evLike.setEventDate(comment.getEventDate());
                                    evLike.setEventReference(comment.getEventReference());
                                    evLike.setEventOwnerUid(comment.getEventOwnerUid());
                                    evLike.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    // The like is stored under the user's own uid in Likes. Liking
                                    // twice therefore overwrites one entry instead of adding a
                                    // second, and the count stays at one per user.
                                    mFirebaseDatabase.child("EventComments").child(comment.getEventKey()).child(comment.getCommentKey())
                                            .child("Likes").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .setValue(evLike)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // The notification is posted only when the like
                                                    // write succeeded and the comment's author is not
                                                    // the current user.
                                                    if (task.isSuccessful()) {
                                                        if(comment.getUid().equals(FirebaseAuth.getInstance()
                                                                .getCurrentUser().getUid())){
                                                            Log.d(TAG, "onComplete: not posting notification cause you are owner of comment.");
                                                        }else{
                                                            newLikeNotification.setValue(evLike);

                                                        }
                                                    }
                                                }
                                            });
                                    // Cleared as soon as the like write has been started, not when
                                    // it completes.
                                    mProcessDelete = false;
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                    break;
                // Removing a like deletes only the current user's child under Likes, with the same
                // connectivity check as adding one.
                case R.id.comment_like_purple:
                    Log.d(TAG, "onClick: Comment reply clicked " + comment.getCommentKey());
                    if (!CheckInternetConnection.isConnected(context)){
                        CheckInternetConnection.showSneakerBar(context);
                    }else {
                        mFirebaseDatabase.child("EventComments").child(comment.getEventKey()).child(comment.getCommentKey())
                                .child("Likes").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .removeValue();
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {

            // Only the event owner, matched by eventOwnerUid, is offered deletion; anyone else
            // gets a toast. The method returns true in every case, so the long press is consumed.
            final EventComment evComments = getItem(getLayoutPosition());

            mProcessDelete = true;

            final String commentKey = evComments.getCommentKey();
            final String postKey = evComments.getEventKey();
            final String userKey = evComments.getUid();
            final String eventOwnerKey = evComments.getEventOwnerUid();
            final String eventRefer = evComments.getEventReference();

            Log.d(TAG, "onLongClick: KEY "+userKey);

            if (mProcessDelete) {

                if (mAuth.getCurrentUser().getUid().equals(eventOwnerKey)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete comment!");
                    builder
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removes the whole comment node under
                                    // EventComments/eventKey/commentKey, which includes its Likes
                                    // children.
                                    commentsEventDatabase.child(postKey).child(commentKey)
                                            .removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // A failed delete gets only the failure toast and
                                                    // leaves the counter as it was.
                                                    if (!task.isSuccessful()) {
                                                        return;
                                                    }
                                                    Toast.makeText(context, "Comment deleted", Toast.LENGTH_SHORT).show();

                                                    // The event's comment counter lives at
                                                    // shared_events/ownerUid/eventKey/eventCommentCount.
                                                    // It is decremented in a transaction so that
                                                    // concurrent changes by other clients are retried
                                                    // rather than overwritten.
                                                    mDatabaseCounter.child(eventOwnerKey).child(postKey)
                                                            .child("eventCommentCount")
                                                            .runTransaction(new Transaction.Handler() {
                                                                @Override
                                                                public Transaction.Result doTransaction(MutableData mutableData) {

                                                                    Integer currentValue = mutableData.getValue(Integer.class);

                                                                    // A missing counter stays missing instead of being
                                                                    // written as a number. Otherwise one is subtracted;
                                                                    // for example, 5 becomes 4.
                                                                    if (currentValue == null) {
                                                                        mutableData.setValue(currentValue);
                                                                    } else {
                                                                        mutableData.setValue(currentValue - 1);
                                                                    }

                                                                    return Transaction.success(mutableData);

                                                                }

                                                                @Override
                                                                public void onComplete(DatabaseError databaseError, boolean b,
                                                                                       DataSnapshot dataSnapshot) {

                                                                    // Only logs the outcome; the user is not shown
                                                                    // whether the counter update succeeded.
                                                                    Log.d(TAG, "likeTransaction:onComplete:" + databaseError);
                                                                }
                                                            });

                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(context, "Failed to delete comment, Please try again", Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                    // Cleared as soon as the removal has been started, before its
                                    // result arrives.
                                    mProcessDelete = false;
                                }
                            })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //Cancels
                                        }
                                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else {
                    // Non-owners see this hint, and the flag is reset at once.
                    Toast.makeText(context, "double tap to copy", Toast.LENGTH_SHORT).show();
                    mProcessDelete = false;
                }

            }
            return true;
        }
    }

    /**
     * Today is the half-open day from today's midnight. Yesterday runs from the midnight of the
     * moment 24 hours before now up to today's midnight. A timestamp in today gives the short
     * local time when includeTime is true, or else the today string. One in yesterday gives the
     * yesterday string, and anything else, including future days, gives the short local date. For
     * example, at 10:00 a comment from 20 hours ago, at 14:00 the previous day, falls in
     * yesterday.
     */
    private String getDatePretty(long timestamp, boolean includeTime) {
        DateTime dt = new DateTime(DateTime.now().getMillis() - (1000 * 60 * 60 * 24)).withTime(0, 0, 0, 0);
        Interval today = new Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE);
        Interval yesterday = new Interval(dt, Days.ONE);
        // Both formatters use Joda's short style for the default locale.
        DateTimeFormatter timeFormatter = DateTimeFormat.shortTime();
        DateTimeFormatter dateFormatter = DateTimeFormat.shortDate();

        if (today.contains(timestamp)) {
            if (includeTime) {
                return timeFormatter.print(timestamp);
            } else {
                return context.getString(R.string.today);
            }
        } else if (yesterday.contains(timestamp)) {
            return context.getString(R.string.yesterday);
        } else {
            return dateFormatter.print(timestamp);
        }
    }


}
