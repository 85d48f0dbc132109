/*
 * Shows the comments of one post in a RecyclerView fed by a Firebase query, and lets the signed-in
 * user like, unlike and delete them. The base adapter supplies the items. getItemViewType classes
 * each row as sent or received, with or without a date label, and onCreateViewHolder inflates the
 * matching layout. populateViewHolder hands each model to the holder's setComment, which reads the
 * comment's Likes node to fill in the count and heart state. The holder's click handlers write
 * likes, notification entries, deletions and counter updates under the root reference built in the
 * constructor, and the mProcessDelete flag is shared by all holders.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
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
import com.cyrito.dexter.cyrito.model.Comments;
import com.cyrito.dexter.cyrito.model.Like;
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

public class CommentsAdapter extends FirebaseRecyclerAdapter<Comments, CommentsAdapter.CommentsViewHolder> {

    private static final String TAG = "CommentsAdapter";
    /**
     * Row kinds: own or received comment, each with or without the date label; onCreateViewHolder
     * maps each pair onto one layout.
     */
    private static final int VIEW_TYPE_SENT = 0;
    private static final int VIEW_TYPE_SENT_WITH_DATE = 1;
    private static final int VIEW_TYPE_RECEIVED = 2;
    private static final int VIEW_TYPE_RECEIVED_WITH_DATE = 3;
    private static final int VIEW_TYPE_SENT_AGAIN = 4;
    private static final int VIEW_TYPE_SENT_WITH_DATE_AGAIN = 5;
    private static final int VIEW_TYPE_RECEIVED_AGAIN = 6;
    private static final int VIEW_TYPE_RECEIVED_WITH_DATE_AGAIN = 7;
    /**
     * Shared by every holder. The like click sets it, and the single Users read checks it.
     */
    boolean mProcessDelete = false;
    /**
     * Used for strings, dialogs, toasts and image loading; the avatar click casts it to Activity,
     * so the adapter must be given an Activity context.
     */
    private final Context context;
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference mDatabaseNotes;
    private DatabaseReference commentsDatabase;
    private DatabaseReference mDatabaseLikesNotification;
    private DatabaseReference mDatabaseCounter;
    private DatabaseReference mDatabaseCounterShared;
    private Query mQueryCommentLikes;
    /**
     * Positions that getItemViewType always treats as showing the date, whatever their neighbours;
     * it starts empty.
     */
    private ArrayList<Integer> selectedPositions;

    public CommentsAdapter(Context context, Query query) {
        // The layout passed to the base class is only a default, because onCreateViewHolder is
        // overridden and inflates a layout per view type.
        super(Comments.class, R.layout.item_comment_sent, CommentsViewHolder.class, query);
        this.context = context;
        selectedPositions = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseNotes = mFirebaseDatabase.child("Notes");
        commentsDatabase = mFirebaseDatabase.child("Comments");
        // Points at the same Notes node as mDatabaseNotes; the delete flow decrements commentCount
        // through this reference.
        mDatabaseCounter = mFirebaseDatabase.child("Notes");
        mDatabaseCounterShared = mFirebaseDatabase.child("SharedNotes");

        // keeping the node synced
        mDatabaseNotes.keepSynced(true);
        commentsDatabase.keepSynced(true);
        // Syncing the root also covers the Users, SharedNotes and notifications nodes that the
        // click handlers read and write.
        mFirebaseDatabase.keepSynced(true);
    }

    /**
     * An exception thrown while binding, for example from a missing field in the model or an empty
     * name, is logged and swallowed so that one bad comment does not stop the list; that row keeps
     * whatever the recycled holder showed before.
     */
    @Override
    protected void populateViewHolder(CommentsViewHolder viewHolder, Comments model, int position) {
        try {
            viewHolder.setComment(model);
        } catch (Exception e) {
            Log.d(TAG, "populateViewHolder: Exception " + e.getMessage());
        }
    }

    /**
     * The date label goes on the last comment of each run of same-day comments. Example: if
     * positions 3 and 4 share a dayTimestamp, position 3 gets SENT or RECEIVED with no date. If 4
     * falls on a later day, or 3 is the last item, position 3 gets the WITH_DATE type. A signed-in
     * user is required, because the sender is compared with the current uid.
     */
    @Override
    public int getItemViewType(int position) {
        Comments comments = getItem(position);
        if (comments.getSenderuid().equals(mAuth.getCurrentUser().getUid())) {
            // The last-item test comes first, so the short-circuit OR never calls getItem(position
            // + 1) past the end of the list.
            if (position == getItemCount() - 1 || selectedPositions.contains(position) || getItem(position + 1).getDayTimestamp() != comments.getDayTimestamp()) {
                return VIEW_TYPE_SENT_WITH_DATE;
            } else {
                return VIEW_TYPE_SENT;
            }
        } else {
            if (position == getItemCount() - 1 || selectedPositions.contains(position) || getItem(position + 1).getDayTimestamp() != comments.getDayTimestamp()) {
                return VIEW_TYPE_RECEIVED_WITH_DATE;
            } else {
                return VIEW_TYPE_RECEIVED;
            }
        }
    }


    @Override
    public CommentsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Each sent or received pair shares one layout; whether the date shows is decided later in
        // setComment from the view type, and unknown types fall back to the sent layout.
        final View view;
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
            case VIEW_TYPE_SENT_AGAIN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_sent_again, parent, false);
                break;
            case VIEW_TYPE_SENT_WITH_DATE_AGAIN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_sent_again, parent, false);
                break;
            case VIEW_TYPE_RECEIVED_AGAIN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_received_again, parent, false);
                break;
            case VIEW_TYPE_RECEIVED_WITH_DATE_AGAIN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_received_again, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_sent, parent, false);
                break;
        }
        return new CommentsAdapter.CommentsViewHolder(view);
    }

    /**
     * Today runs from midnight now, and yesterday from midnight of the day 24 hours ago; each
     * spans one day, start inclusive and end exclusive. Example at 10:00 on day D: a timestamp at
     * 09:00 on D prints as the locale short time when returnTime is true. One at 23:00 on D-1
     * gives the yesterday string, and anything older prints as a locale short date. returnTime
     * matters only for today.
     */
    private String getDatePretty(long timestamp, boolean returnTime) {
        DateTime yesterday = new DateTime(DateTime.now().getMillis() - 24 * 60 * 60 * 1000).withTime(0, 0, 0, 0);
        Interval intervalToday = new Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE);
        Interval intervalYesterday = new Interval(yesterday, Days.ONE);
        DateTimeFormatter timeFormatter = DateTimeFormat.shortTime();
        DateTimeFormatter dateFormatter = DateTimeFormat.shortDate();
        String date;
        if (intervalToday.contains(timestamp)) {
            if (returnTime) {
                date = timeFormatter.print(timestamp);
            } else {
                date = context.getString(R.string.today);
            }
        } else if (intervalYesterday.contains(timestamp)) {
            date = context.getString(R.string.yesterday);
        } else {
            date = dateFormatter.print(timestamp);
        }
        return date;
    }

    /**
     * An inner class, so it uses the adapter's auth, context, references and shared flag. The
     * clicked model is looked up by layout position when the click happens instead of being stored
     * in the holder.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Wraps the white and purple like images; setComment passes it "yes" or "no" depending on
         * whether the current user has liked the comment.
         */
        public Heart mHeart;
        @BindView(R.id.comment_image_user)
        ImageView comment_image_user;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.timeTextViewIn)
        TextView timeTextViewIn;
        @BindView(R.id.nameTextView)
        TextView nameTextView;
        @BindView(R.id.item_comment_parent)
        RelativeLayout item_comment_parent;
        @BindView(R.id.comments_likes)
        TextView mCommentLikes;
        @BindView(R.id.comment_like_white)
        ImageView mCommentLikeWhite;
        @BindView(R.id.comment_like_purple)
        ImageView mCommentLikePurple;
        @BindView(R.id.messageTextView)
        EmojiconTextView messageTextView;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            // Binding has to happen first, because the Heart and all listeners below use the bound
            // views.
            ButterKnife.bind(this, itemView);
            mHeart = new Heart(mCommentLikeWhite, mCommentLikePurple);
            // Only the message text takes long presses, and only the avatar and the two like
            // images take clicks.
            messageTextView.setOnLongClickListener(this);
            comment_image_user.setOnClickListener(this);
            mCommentLikeWhite.setOnClickListener(this);
            mCommentLikePurple.setOnClickListener(this);
        }

        /**
         * Recomputes the view type from the layout position, so that the date-label decision
         * matches the one used when the row was created. The Likes node is then read twice, once
         * for the count label and once for the heart state. Both reads are one-shot, so the row
         * reflects likes only as of the last bind.
         */
        void setComment(final Comments comment) {
            int viewType = CommentsAdapter.this.getItemViewType(getLayoutPosition());
            int nameColor = comment.getNameColor();

            messageTextView.setText(comment.getText());
            timeTextViewIn.setText(comment.getCurrentTime());
            nameTextView.setText(comment.getName());

            if (comment.getSenderuid().equals(mAuth.getCurrentUser().getUid())) {
                // hidden for own comments
                mCommentLikeWhite.setVisibility(View.GONE);
                mCommentLikePurple.setVisibility(View.GONE);
            } else {
                // made visible only for received
                mCommentLikeWhite.setVisibility(View.VISIBLE);
                mCommentLikePurple.setVisibility(View.VISIBLE);
            }

            // A stored colour of 0 is read as none saved, and the name keeps its current text
            // colour.
            if (nameColor == 0) {
                Log.d(TAG, "setComment: no nameColor saved.");
            } else {
                nameTextView.setTextColor(nameColor);
            }

            // Path Comments/postKey/commentKey/Likes, whose children are keyed by the liker's uid,
            // as the like click writes them. The field is shared by every holder, but each
            // listener below is attached right after it is assigned.
            mQueryCommentLikes = mFirebaseDatabase.child("Comments").
                    child(comment.getPostKey()).child(comment.getCommentkey()).child("Likes");

            mQueryCommentLikes.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Counts the children one at a time and buckets the label: 1 gives "1 like",
                    // 42 gives "42 likes", 120 gives "99+ likes", 170 gives "150+ likes" and 250
                    // gives "200+ likes". At 0 no branch sets the text, and the exists() check
                    // below hides the label.
                    int count = 0;
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        count = count + 1;
                    }
                    mCommentLikes.setVisibility(View.VISIBLE);
                    if (count == 1) {
                        mCommentLikes.setText(count + " like");
                    } else if (count > 1 && count < 100) {
                        mCommentLikes.setText(count + " likes");
                    } else if (count >= 100 && count < 150) {
                        mCommentLikes.setText("99+ likes");
                    } else if (count >= 150 && count < 200) {
                        mCommentLikes.setText("150+ likes");
                    } else if (count >= 200) {
                        mCommentLikes.setText("200+ likes");
                    }
                    if (!dataSnapshot.exists()) {
                        Log.d(TAG, "onDataChange: no likes.");
                        mCommentLikes.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });


            mQueryCommentLikes.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The comment counts as liked by this user when a child keyed by their uid
                    // exists under Likes.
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
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // The literal string "null" marks a comment with no profile image. A round avatar is
            // then drawn from the name's first letter, in the saved name colour or, when none is
            // saved, a random material colour that can differ on every bind.
            if (comment.getImage().equals("null")) {
                int color = ColorGenerator.MATERIAL.getRandomColor();
                TextDrawable drawable;
                if (nameColor == 0) {
                    drawable = TextDrawable.builder()
                            .beginConfig()
                            .withBorder(4)
                            .endConfig()
                            .round()
                            .build(comment.getName().substring(0, 1).toUpperCase(), color);
                    comment_image_user.setImageDrawable(drawable);

                } else {
                    drawable = TextDrawable.builder()
                            .beginConfig()
                            .withBorder(4)
                            .endConfig()
                            .round()
                            .build(comment.getName().substring(0, 1).toUpperCase(), nameColor);
                    comment_image_user.setImageDrawable(drawable);

                }
            } else {
                // Picasso first tries its cache only; on a miss, onError repeats the load with
                // network access allowed, and the profile placeholder shows in the meantime.
                Picasso.with(context.getApplicationContext())
                        .load(comment.getImage())
                        .transform(new CircleTransform())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.profile)
                        .into(comment_image_user, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "onSuccess: Loaded offline");
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context.getApplicationContext())
                                        .load(comment.getImage())
                                        .transform(new CircleTransform())
                                        .placeholder(R.drawable.profile)
                                        .into(comment_image_user);

                            }
                        });


            }

            // Only the two plain types hide the label. Every other type, including the AGAIN
            // types, shows today's time, the yesterday string or a short date.
            boolean hideTime = (
                    viewType == VIEW_TYPE_SENT
                            || viewType == VIEW_TYPE_RECEIVED
            );
            timeTextView.setVisibility(hideTime ? View.GONE : View.VISIBLE);

            if (!hideTime) {
                timeTextView.setText(getDatePretty(comment.getTimestamp(), true));
            }

        }

        @Override
        public void onClick(View view) {
            // The model is fetched at click time, so the action applies to whatever comment the
            // row currently shows.
            final Comments model = getItem(getLayoutPosition());
            switch (view.getId()) {
                case R.id.comment_image_user:
                    Log.d(TAG, "onClick: UserImage clicked for " + model.getName());
                    Intent profileOther = new Intent(context, CyriToProfileOtherActivity.class);
                    // Opens the sender's profile with a shared-element transition on the avatar;
                    // the transition name comes from a string resource, so the target screen must
                    // use the same name.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context
                            , view.findViewById(R.id.comment_image_user)
                            , context.getString(R.string.profileImage)); // shared element transition name
                    profileOther.putExtra("userIdExtra", model.getSenderuid());
                    context.startActivity(profileOther, options.toBundle());
                    break;

                case R.id.reply:
                    Log.d(TAG, "onClick: Comment reply clicked " + model.getCommentkey());

                    break;

                case R.id.comment_like_purple:
                    Log.d(TAG, "onClick: Comment reply clicked " + model.getCommentkey());
                    if (!CheckInternetConnection.isConnected(context)) {
                        CheckInternetConnection.showSneakerBar(context);
                        return;

                    } else {
                        // Unliking deletes only the current user's entry under the comment's
                        // Likes. When offline, nothing is written and a notice is shown instead.
                        mFirebaseDatabase.child("Comments").
                                child(model.getPostKey()).child(model.getCommentkey()).child("Likes").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
                        break;

                    }

                case R.id.comment_like_white:
                    Log.d(TAG, "onClick: Comment reply clicked " + model.getCommentkey());
                    // Armed before the connectivity check.
                    mProcessDelete = true;

                    if (!CheckInternetConnection.isConnected(context)) {
                        CheckInternetConnection.showSneakerBar(context);
                        return;

                    } else {
                        Log.d(TAG, "onClick: like clicked CommentsAdapter");
                        // Liking copies the liker's name and image from Users, together with the
                        // post owner's data, into a Like. That record is stored under the
                        // comment's Likes keyed by uid, then copied to a notification entry.
                        mDatabaseLikesNotification = mFirebaseDatabase.child("notifications").child("Likes").child("comments_likes");

                        // push() only creates a unique child reference locally; nothing is stored
                        // there until setValue runs after the like write succeeds.
                        final DatabaseReference likeReference = mDatabaseLikesNotification.push();
                        likeReference.getKey();

                        mFirebaseDatabase.child("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (mProcessDelete) {
                                    final Users user = dataSnapshot.getValue(Users.class);

                                    final Like like = new Like();
                                    like.setName(user.getName());
                                    like.setImage(user.getImage());
                                    like.setPostKey(model.getPostKey());
                                    like.setOwnerName(model.getOwnerName());
                                    like.setOwnerImage(model.getOwnerImage());
                                    // The notification goes to the comment's receiver uid, which
                                    // is the same id the long-press handler checks before offering
                                    // deletion.
                                    like.setOwnerId(model.getReceiveruid());
                                    like.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                    mFirebaseDatabase.child("Comments").
                                            child(model.getPostKey()).child(model.getCommentkey()).child("Likes").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                            setValue(like).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                // No notification entry is written when the liker is
                                                // the comment's own sender.
                                                if (model.getSenderuid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                    Log.d(TAG, "onComplete: not posting notification cause you are owner of comment.");

                                                } else {
                                                    likeReference.setValue(like);
                                                }
                                            }
                                        }
                                    });

                                    // Cleared right after starting the write.
                                    mProcessDelete = false;
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        break;

                    }


            }


        }

        @Override
        public boolean onLongClick(View view) {

            // Only the user whose uid equals the comment's receiveruid is offered the delete
            // dialog; everyone else gets a toast. Returning true consumes the long press, so no
            // click follows it.
            final Comments model = getItem(getLayoutPosition());
            mProcessDelete = true;
            final String commentKey = model.getCommentkey();
            final String postKey = model.getPostKey();
            model.getSenderuid();
            final String receiverId = model.getReceiveruid();
            Log.d(TAG, "onLongClick: CommentKey " + commentKey);

            if (mProcessDelete) {
                if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(receiverId)) {

                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                    mBuilder.setTitle("Delete comment!");
                    mBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes the whole comment node, Likes included. Only when the
                            // removal succeeds are both comment counters decremented, in
                            // Notes/postKey and in SharedNotes/receiverId/postKey. A failure only
                            // shows a toast.
                            commentsDatabase.child(postKey).child(commentKey).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        return;
                                    }
                                    Toast.makeText(context, "Comment deleted", Toast.LENGTH_SHORT).show();

                                    // The transaction reruns if another client changes the count
                                    // at the same time, so concurrent deletions each take effect:
                                    // 5 becomes 4, and a second concurrent deletion leaves 3.
                                    mDatabaseCounter.child(postKey).child("commentCount").runTransaction(new Transaction.Handler() {
                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            Integer commentCount = mutableData.getValue(Integer.class);
                                            // With no count stored, null is written back, so the
                                            // node stays absent and no negative value is created.
                                            if (commentCount == null) {
                                                mutableData.setValue(commentCount);
                                            } else {
                                                commentCount--;
                                                mutableData.setValue(commentCount);
                                            }

                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                            Log.d(TAG, "likeTransaction:onComplete:" + databaseError);
                                        }
                                    });

                                    mDatabaseCounterShared.child(receiverId).child(postKey).child("commentCount").runTransaction(new Transaction.Handler() {
                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            Integer commentCount = mutableData.getValue(Integer.class);
                                            if (commentCount == null) {
                                                mutableData.setValue(commentCount);
                                            } else {
                                                commentCount--;
                                                mutableData.setValue(commentCount);
                                            }

                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                            Log.d(TAG, "likeTransaction:onComplete:" + databaseError);
                                        }
                                    });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(context, "Failed to delete comment, Please try again", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Runs as soon as the removal is started, not when it completes.
                            mProcessDelete = false;
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    AlertDialog mAlertDialog = mBuilder.create();
                    mAlertDialog.show();

                } else {
                    // A long press on someone else's post clears the flag set above, so no stale
                    // state is left for the like flow.
                    Toast.makeText(context, "double tap to copy", Toast.LENGTH_SHORT).show();
                    mProcessDelete = false;
                }
            }

            return true;
        }

    }
}
