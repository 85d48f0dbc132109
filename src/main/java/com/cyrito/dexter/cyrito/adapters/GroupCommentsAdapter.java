/*
 * Shows the comments of a group chat from a Firebase Realtime Database query as RecyclerView rows
 * and handles likes, image viewing and deletion on them. getItemViewType picks a sent or received
 * layout by comparing each sender with the signed-in user. It also picks whether the row shows its
 * date, which happens when the next comment falls on another day or the row is last. setComment
 * fills a bound row with text, a single image or a grid of thumbnails, the sender's avatar, and a
 * like count and heart state read from the comment's Likes node. Clicks open image viewers or the
 * sender's profile and add or remove the user's like. Long presses let the sender delete a
 * comment, and an image's storage files with it, and then rewrite the group's preview text under
 * groups_data. The shared mProcessDelete flag decides whether the like callback and the delete
 * dialogs do their one-time work.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.cyrito.dexter.cyrito.activity.GroupChatImageViewActivity;
import com.cyrito.dexter.cyrito.activity.GroupImagesListActivity;
import com.cyrito.dexter.cyrito.model.GroupComment;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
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
 * The base adapter keeps the rows in step with the query given to the constructor and calls
 * populateViewHolder for each bound position.
 */
public class GroupCommentsAdapter extends FirebaseRecyclerAdapter<GroupComment, GroupCommentsAdapter.CommentsViewHolder> {
    private static final String TAG = "CommentsAdapter";

    /**
     * getItemViewType returns only values 0 to 3; any other value reaches the default branch of
     * onCreateViewHolder and gets the sent layout.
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
     * Used to size grid columns as screen width divided by this value, e.g. a 1080 px wide screen
     * gives 540 px columns.
     */
    private static final int NUM_OF_GRID_COLUMN = 2;

    /**
     * Shared by every row, not kept per row. A like or long-click sets it, and the one-time work
     * in the matching callback clears it.
     */
    boolean mProcessDelete = false;

    /**
     * Used to start activities, build dialogs and toasts, and is cast to Activity for the profile
     * transition, so it must be an Activity.
     */
    private final  Context context;
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference groupCommentsDatabase;
    /**
     * Any position in this list always gets a with-date view type, whatever day its neighbour has.
     * The constructor creates it empty.
     */
    private ArrayList<Integer> selectedPositions;

    /**
     * Points at the Likes node of whichever comment setComment bound most recently; each listener
     * added to it keeps a reference to its own row.
     */
    private Query mQueryCommentLikes;
    private DatabaseReference mDatabaseLikesNotification;
    /**
     * One dialog shared by every image deletion, built from the constructor's context.
     */
    private ProgressDialog mProgress;
    /**
     * Set by the image long-press loops to the storage file of the last non-null URL. The later
     * delete callback reads whatever value the most recent long press left, and the same holds for
     * the thumbnail reference below.
     */
    private StorageReference mStorageGroupImage;
    private StorageReference mStorageGroupImageThumb;



    public GroupCommentsAdapter(Context context, Query query) {
        // The base class gets the sent layout, but onCreateViewHolder is overridden and inflates
        // by view type, so that layout acts only as the base default.
        super(GroupComment.class, R.layout.item_comment_sent_group, CommentsViewHolder.class, query);
        this.context=context;
        selectedPositions = new ArrayList<>();
        mProgress = new ProgressDialog( context );
        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        groupCommentsDatabase = mFirebaseDatabase.child("groupComments");
        // keepSynced keeps a local copy of these paths up to date even when no listener is
        // attached, so the one-time reads below can be answered from the cache.
        groupCommentsDatabase.keepSynced(true);
        mFirebaseDatabase.keepSynced(true);
    }


    @Override
    protected void populateViewHolder(CommentsViewHolder viewHolder, GroupComment model, int position) {
        // Any exception while filling a row is only logged. A recycled row can then keep views and
        // text from the comment it showed before.
        try {
            viewHolder.setComment(model);
        }catch (Exception e){
            Log.d(TAG, "populateViewHolder: Exception "+e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row gets the compact type, which has no date line, only when three things hold: it is
        // not the last row, it is not in selectedPositions, and the next item has the same day
        // timestamp. Example: items 3 and 4 on one day and item 5 on the next make 3 compact and 4
        // with-date. The last row is always with-date. A signed-in user is required, since the
        // current user's uid is read.
        GroupComment item = getItem(position);

        if (item.getSenderUid().equals( mAuth.getCurrentUser().getUid() )) {
            // The last-row test comes first, so getItem(position + 1) is never reached for the
            // final position.
            if ((position != getItemCount() - 1) && (!selectedPositions.contains(position)) && getItem(position+1).getDayTimestamp() == item.getDayTimestamp()) {
                return VIEW_TYPE_SENT;

            }else {
                return VIEW_TYPE_SENT_WITH_DATE;
            }
        } else {
            if ((position != getItemCount() - 1) && (!selectedPositions.contains(position)) && getItem(position+1).getDayTimestamp() == item.getDayTimestamp()) {
                return VIEW_TYPE_RECEIVED;

            } else {
                return VIEW_TYPE_RECEIVED_WITH_DATE;

            }
        }
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The plain and with-date variants of one side inflate the same layout; the date
        // difference is applied later in setComment by showing or hiding timeTextView.
        View convertView;
        switch (viewType) {
            case VIEW_TYPE_SENT:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment_sent_group, parent, false);
                break;

            case VIEW_TYPE_SENT_WITH_DATE:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment_sent_group, parent, false);
                break;

            case VIEW_TYPE_RECEIVED:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment_received_group, parent, false);
                break;

            case VIEW_TYPE_RECEIVED_WITH_DATE:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment_received_group, parent, false);
                break;

            default:
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment_sent_group, parent, false);
                break;
        }
        return new CommentsViewHolder(convertView);
    }

    /**
     * Holds one row's views. It listens for clicks and long presses on its own views and
     * dispatches them by view id to Firebase reads and writes or to other activities.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener ,View.OnLongClickListener {

        @BindView(R.id.gridView)
        GridView gridView;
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
        @BindView(R.id.group_image_view)
        ImageView mSingleImageView;
        @BindView(R.id.messageTextView)
        EmojiconTextView messageTextView;

        /**
         * Wraps the white and purple like icons; toggleLike is called with "yes" or "no" from the
         * like-state read in setComment.
         */
        public Heart mHeart;

        public CommentsViewHolder(View view) {
            super(view);
            // Binding must come before the lines below, because the annotated fields are null
            // until ButterKnife fills them from the row view.
            ButterKnife.bind(this,view);
            mHeart = new Heart(mCommentLikeWhite,mCommentLikePurple);
            // Long presses are handled for the message text and the single image. Clicks are
            // handled for the single image, the avatar and both hearts. Grid cells get their own
            // item listener in setComment.
            messageTextView.setOnLongClickListener(this);
            mSingleImageView.setOnLongClickListener(this);
            mSingleImageView.setOnClickListener(this);
            comment_image_user.setOnClickListener(this);
            mCommentLikeWhite.setOnClickListener(this);
            mCommentLikePurple.setOnClickListener(this);


        }


        /**
         * Fills the row from one comment in this order: name and inner time, body by message type,
         * heart visibility, name color, two one-time reads of the Likes node, avatar, and finally
         * the date line.
         */
        void setComment(final GroupComment comment) {

            // The view type is recomputed from the current layout position rather than read from
            // the holder, so it reflects the neighbours at bind time.
            int comment_type = GroupCommentsAdapter.this.getItemViewType(getLayoutPosition());

            // A value of 0 is treated as no saved color, both for the name text and for the letter
            // avatar.
            int nameColor = comment.getSenderNameColor();
            timeTextViewIn.setText(comment.getCurrentTime());
            nameTextView.setText(comment.getSenderName());



            // Only "multipleImages", "singleImage" and "text" set the body views; any other
            // message type leaves their visibility as the recycled row had it.
            if (comment.getMessageType().equals("multipleImages")){
                gridView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.GONE);
                mSingleImageView.setVisibility(View.GONE);

                // Example: a 720 px wide screen gives 360 px columns.
                int columnWidth = context.getResources().getDisplayMetrics().widthPixels/NUM_OF_GRID_COLUMN;
                gridView.setColumnWidth(columnWidth);
                // Trimmed copies of the thumbnail URLs feed the grid, with the count of the
                // model's thumbnail list passed alongside.
                final ArrayList<String> groupImagesThumbNail = new ArrayList<>();
                for (int i=0;i<comment.getImageUrlsThumb().size();i++){
                    groupImagesThumbNail.add(comment.getImageUrlsThumb().get(i).trim());
                }
                int groupImageThumbNailCount = comment.getImageUrlsThumb().size();
                GridImageAdapter gridImageAdapter = new GridImageAdapter(context,R.layout.layout_grid_imageview,groupImagesThumbNail,
                        groupImageThumbNailCount);
                gridView.setAdapter(gridImageAdapter);


                // On a cell click, full-size and thumbnail URL lists without nulls are built from
                // the model and sent, with the sender, group and comment keys and the group name,
                // to GroupImagesListActivity.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ArrayList<String> groupImages = new ArrayList<>();
                        ArrayList<String> groupImagesThumbNail = new ArrayList<>();
                        for (int i=0;i<comment.getImageUrls().size();i++){
                            // Removing the item at i shifts the next one into slot i, so i steps
                            // back to read it. The lists held by the model are changed in place.
                            if (comment.getImageUrls().get(i)==null){
                                comment.getImageUrls().remove(i--);
                                Log.d(TAG, "onClick: Null Removed ");
                            }else {
                                groupImages.add(comment.getImageUrls().get(i).trim());
                                Log.d(TAG, "onClick: value "+groupImages);
                            }
                        }

                        // Same null removal and trimming as the loop above, applied to the
                        // thumbnail list.
                        for (int i=0;i<comment.getImageUrlsThumb().size();i++){
                            if (comment.getImageUrlsThumb().get(i)==null){
                                comment.getImageUrlsThumb().remove(i--);
                                Log.d(TAG, "onClick: Null Removed ");
                            }else {
                                groupImagesThumbNail.add(comment.getImageUrlsThumb().get(i).trim());
                                Log.d(TAG, "onClick: value "+groupImagesThumbNail);
                            }
                        }
                        Log.d(TAG, "onClick: ARRAY "+groupImages);
                        // These extra keys must match the names GroupImagesListActivity reads.
                        Intent intent = new Intent(context,GroupImagesListActivity.class);
                        intent.putStringArrayListExtra("groupImagesArray",groupImages);
                        intent.putStringArrayListExtra("groupImagesThumbArray",groupImagesThumbNail);
                        intent.putExtra("senderUid",comment.getSenderUid());
                        intent.putExtra("groupKey",comment.getGroupKey());
                        intent.putExtra("groupCommentKey",comment.getCommentKey());
                        intent.putExtra("groupName",comment.getGroupName());
                        context.startActivity(intent);
                    }
                });

            } else if (comment.getMessageType().equals("singleImage")){
                gridView.setVisibility(View.GONE);
                messageTextView.setVisibility(View.GONE);
                mSingleImageView.setVisibility(View.VISIBLE);
                ArrayList<String> selectedImage = new ArrayList<>();
                String selectedImageThumb = null;
                // Null entries are removed from the model's list in place, and the variable ends
                // as the last non-null trimmed URL. Example: [null, "a ", "b"] gives "b". An empty
                // or all-null list leaves it null.
                for (int j=0;j<comment.getImageUrlsThumb().size();j++){
                    if (comment.getImageUrlsThumb().get(j)==null){
                        comment.getImageUrlsThumb().remove(j--);
                        Log.d(TAG, "onClick: Null Removed ");
                    }else {
                        selectedImageThumb = comment.getImageUrlsThumb().get(j).trim();
                        Log.d(TAG, "onClick: value "+selectedImageThumb);
                    }
                }

                // A final copy is needed so the anonymous callback can reuse the same URL for its
                // retry.
                final String finalImageUrlThumb = selectedImageThumb;
                // The first load uses only Picasso's local cache. If that fails, onError loads the
                // same URL again and may use the network.
                Picasso.with(context.getApplicationContext()).load(selectedImageThumb).networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.progress_animation)
                        .into(mSingleImageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG,"onSuccess: Loaded offline");
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context.getApplicationContext()).load(finalImageUrlThumb)
                                        .placeholder(R.drawable.progress_animation).into(mSingleImageView);
                            }
                        });
            }else if (comment.getMessageType().equals("text")){
                gridView.setVisibility(View.GONE);
                mSingleImageView.setVisibility(View.GONE);
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setText(comment.getComment());
            }



            // Both hearts are hidden on the user's own comments, so likes can only be given from
            // the UI to other people's comments.
            if (comment.getSenderUid().equals( mAuth.getCurrentUser().getUid())) {
                mCommentLikeWhite.setVisibility(View.GONE);
                mCommentLikePurple.setVisibility(View.GONE);
            } else {
                mCommentLikeWhite.setVisibility(View.VISIBLE);
                mCommentLikePurple.setVisibility(View.VISIBLE);
            }

            if(nameColor==0){
                Log.d(TAG, "setComment: no nameColor saved.");
            }else{
                nameTextView.setTextColor(nameColor);
            }


            // Path is groupComments/groupKey/commentKey/Likes; each child is keyed by the uid of
            // the user who liked, as written by the like click.
            mQueryCommentLikes = mFirebaseDatabase.child("groupComments").child(comment.getGroupKey())
                    .child(comment.getCommentKey()).child("Likes");

            // Counts the Likes children once and turns the count into a label: 1 gives "1 like", 2
            // to 99 give "N likes", 100 to 149 "99+ likes", 150 to 199 "150+ likes" and 200 or
            // more "200+ likes". Example: 120 children show "99+ likes".
            mQueryCommentLikes.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int count = 0;
                    for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                        count ++;
                    }
                    mCommentLikes.setVisibility(View.VISIBLE);
                    if (count==1){
                        mCommentLikes.setText(count+" like");
                    }else if (count>1 && count<100){
                        mCommentLikes.setText(count+" likes");
                    }else if (count>=100 && count<150){
                        mCommentLikes.setText("99+ likes");
                    }else if (count>=150 && count<200){
                        mCommentLikes.setText("150+ likes");
                    }else if (count>=200){
                        mCommentLikes.setText("200+ likes");
                    }
                    // A missing Likes node gives a count of 0, which no branch above labels, so
                    // the label is hidden here instead.
                    if(!dataSnapshot.exists()){
                        Log.d(TAG, "onDataChange: no likes.");
                        mCommentLikes.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            // A second one-time read of the same node sets the heart: filled when the current uid
            // is among the children, empty otherwise.
            mQueryCommentLikes.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        Log.d(TAG, "onDataChange: user liked");
                        mHeart.toggleLike("yes");
                    }else {
                        Log.d(TAG, "onDataChange: user unliked");
                        mHeart.toggleLike("no");
                    }
                    if (!dataSnapshot.exists()){
                        Log.d(TAG, "onDataChange: no likes.");
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            // The literal string "null" marks a sender without a picture. Such senders get a round
            // letter avatar made from the first character of their name, upper-cased. An empty
            // name makes substring throw, which populateViewHolder catches.
            if ( comment.getSenderImageThumb().equals("null") ){

                // With no saved name color, a new random palette color is picked on every bind, so
                // the avatar color can change when the row is rebound.
                ColorGenerator generator = ColorGenerator.MATERIAL;
                int randomAndroidColor = generator.getRandomColor();
                if (nameColor==0){
                    TextDrawable drawable = TextDrawable.builder().beginConfig()
                            .withBorder(4).endConfig().round().build
                                    (comment.getSenderName().substring(0,1).toUpperCase(),randomAndroidColor);
                    comment_image_user.setImageDrawable(drawable);
                }else {
                    TextDrawable drawable = TextDrawable.builder().beginConfig()
                            .withBorder(4).endConfig().round().build
                                    (comment.getSenderName().substring(0,1).toUpperCase(),nameColor);
                    comment_image_user.setImageDrawable(drawable);
                }

            }else {
                // Same order as the single image: the circular thumbnail is loaded from the cache
                // first and fetched again with network allowed only if that fails.
                Picasso.with(context.getApplicationContext()).load(comment.getSenderImageThumb())
                        .transform(new CircleTransform())
                        .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile)
                        .into(comment_image_user, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG,"onSuccess: Loaded offline");
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context.getApplicationContext()).load(comment.getSenderImageThumb())
                                        .transform(new CircleTransform())
                                        .placeholder(R.drawable.profile).into(comment_image_user);
                            }
                        });

            }




            // Only the last comment of a day shows the time
            boolean hideTime = comment_type == VIEW_TYPE_SENT || comment_type == VIEW_TYPE_RECEIVED;




            // With-date rows show getDatePretty with isComment true: a short time for today, the
            // yesterday string, or a short date for older comments.
            timeTextView.setVisibility(hideTime ? View.GONE : View.VISIBLE);

            if (!hideTime) {
                timeTextView.setText(getDatePretty(comment.getTimestamp(),true));
            }
        }

        /**
         * The comment is read at the holder's current layout position, and the clicked view's id
         * chooses the action.
         */
        @Override
        public void onClick(View v) {
            GroupComment groupComment = getItem(getLayoutPosition());

            switch (v.getId()){
                // Each loop removes nulls from the model's list in place and keeps the last
                // non-null trimmed URL; an empty list leaves that extra null.
                case R.id.group_image_view:

                    String selectedImage = null;
                    String selectedImageThumb = null;

                    for (int i=0;i<groupComment.getImageUrls().size();i++){
                        if (groupComment.getImageUrls().get(i)==null){
                            groupComment.getImageUrls().remove(i--);
                            Log.d(TAG, "onClick: Null Removed ");
                        }else {
                            selectedImage = groupComment.getImageUrls().get(i).trim();
                            Log.d(TAG, "onClick: value "+selectedImage);
                        }
                    }

                    for (int j=0;j<groupComment.getImageUrls().size();j++){
                        Log.d(TAG, "onClick: DATA "+groupComment.getImageUrls().get(j));
                        if (groupComment.getImageUrls().get(j)==null){
                            groupComment.getImageUrls().remove(j--);
                            Log.d(TAG, "onClick: Null Removed ");
                        }else {
                            selectedImageThumb = groupComment.getImageUrls().get(j).trim();
                            Log.d(TAG, "onClick: value "+selectedImageThumb);
                        }
                    }

                    Intent intent = new Intent(context,GroupChatImageViewActivity.class);
                    intent.putExtra("selectedImage", selectedImage);
                    intent.putExtra("selectedImageThumb", selectedImageThumb);

                    context.startActivity(intent);
                    break;
                // Opens the sender's profile with a shared-element transition. findViewById on the
                // clicked view returns that view itself because its id matches, and the cast needs
                // context to be an Activity.
                case R.id.comment_image_user:
                    Log.d(TAG,"onClick: UserImage clicked for "+groupComment.getSenderName());
                    Intent iProfile = new Intent(context, CyriToProfileOtherActivity.class);
                    ActivityOptions optionsProfile = ActivityOptions.makeSceneTransitionAnimation((Activity)context,
                            v.findViewById(R.id.comment_image_user),
                            context.getString(R.string.profileImage));
                    iProfile.putExtra("userIdExtra",groupComment.getSenderUid());
                    context.startActivity(iProfile,optionsProfile.toBundle());
                    break;
                case R.id.reply:
                    Log.d(TAG, "onClick: Comment reply clicked "+ groupComment.getCommentKey());
                    break;
                // Sets the shared flag, then, only when online, reserves a notification key and
                // reads the current user's profile once. The callback builds a Like from that
                // profile and the comment, stores it under the comment's Likes child for this uid,
                // and on success writes the notification unless the liker is the comment's sender.
                case R.id.comment_like_white:
                    Log.d(TAG, "onClick: Comment reply clicked "+ groupComment.getCommentKey());
                    mProcessDelete = true;

                    if (!CheckInternetConnection.isConnected(context)){

                        CheckInternetConnection.showSneakerBar(context);


                    }else {
                        Log.d(TAG, "onClick: like clicked CommentsAdapter");
                        mDatabaseLikesNotification = mFirebaseDatabase.child("notifications").child("Likes").child("groupComments");

                        // push only generates a new key on the client; nothing is stored at
                        // notifications/Likes/groupComments until the setValue after a successful
                        // like write.
                        DatabaseReference notificationLikePush =  mDatabaseLikesNotification.push();
                        final String pushLikeId = notificationLikePush.getKey();
                        mFirebaseDatabase.child("Users").child(FirebaseAuth.getInstance().getCurrentUser()
                                .getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The flag is cleared right after the like write is started, so
                                // the profile callback does its work at most once per flag set.
                                if (mProcessDelete){
                                    Users users = dataSnapshot.getValue(Users.class);
                                    Like like = new Like();
                                    like.setName(users.getName());
                                    like.setImage(users.getImage());
                                    like.setPostKey(groupComment.getGroupKey());
                                    like.setOwnerName(groupComment.getGroupName());
                                    like.setOwnerImage(groupComment.getGroupImageThumb());
                                    like.setOwnerId(groupComment.getSenderUid());

                                    like.setUid(FirebaseAuth.getInstance().getCurrentUser()
                                            .getUid());

                                    // Keying the like by the user's uid means a repeated like
                                    // overwrites the same child instead of adding a second one.
                                    mFirebaseDatabase.child("groupComments").child(groupComment.getGroupKey())
                                            .child(groupComment.getCommentKey()).child("Likes")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .setValue(like).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()){
                                                if (groupComment.getSenderUid().equals(FirebaseAuth.getInstance().getCurrentUser()
                                                        .getUid())){
                                                    Log.d(TAG, "onComplete: not posting notification cause you are owner of comment.");
                                                }else {
                                                    notificationLikePush.setValue(like);
                                                }

                                            }
                                        }
                                    });
                                    mProcessDelete = false;
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }


                    break;
                // Removes only the current user's child under the comment's Likes node; no
                // notification entry is touched.
                case R.id.comment_like_purple:
                    Log.d(TAG, "onClick: Comment reply clicked "+ groupComment.getCommentKey());
                    if (!CheckInternetConnection.isConnected(context)){

                        CheckInternetConnection.showSneakerBar(context);

                    }else {
                        mFirebaseDatabase.child("groupComments").child(groupComment.getGroupKey())
                                .child(groupComment.getCommentKey()).child("Likes").child(FirebaseAuth.getInstance().getCurrentUser()
                                .getUid()).removeValue();
                    }
                    break;


            }
        }

        /**
         * Returns true so the long press is consumed and no click is delivered for the same touch.
         */
        @Override
        public boolean onLongClick(View v) {
            GroupComment groupComment = getItem(getLayoutPosition());
            mProcessDelete = true;
            final String commentKey = groupComment.getCommentKey();
            final String postKey = groupComment.getGroupKey();
            final String senderUid = groupComment.getSenderUid();
            final String senderEmail = groupComment.getSenderEmail();
            Log.d(TAG, "onLongClick: CommentKey "+commentKey);

            switch (v.getId()){
                // Only the comment's sender gets the delete dialog; anyone else sees a toast and
                // the flag is cleared.
                case R.id.messageTextView:
                    if (mProcessDelete){
                        if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(senderUid)){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle("Delete comment!");
                            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the whole comment node, likes included. Only a
                                    // successful removal goes on to refresh the group preview; a
                                    // failed one shows the failure toast through the failure
                                    // listener.
                                    groupCommentsDatabase.child(postKey)
                                            .child(commentKey)
                                            .removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        return;
                                                    }

                                                    // After a delete, the group's newest remaining
                                                    // comment becomes the preview in groups_data. If no
                                                    // comments are left, default text is written.
                                                    groupCommentsDatabase.child(postKey).limitToLast(1)
                                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    // limitToLast(1) returns at most one child, so this
                                                                    // loop runs zero or one time and writes that
                                                                    // comment's text and sender name.
                                                                    for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                                                                        GroupComment groupMessage = snapshot.getValue(GroupComment.class);
                                                                        String groupText = groupMessage.getComment();
                                                                        String groupTextSender = groupMessage.getSenderName();
                                                                        Log.d(TAG, "onDataChange: Last message "+groupText);
                                                                        mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                .child("groupText").setValue(groupText);
                                                                        mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                .child("groupTextSender").setValue(groupTextSender);
                                                                    }
                                                                    if(!dataSnapshot.exists()){
                                                                        Log.d(TAG, "onDataChange: messages yet");
                                                                        mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                .child("groupText").setValue("Hello All");
                                                                        mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                .child("groupTextSender").setValue("admin");

                                                                    }

                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                    // The toast appears once the preview read has been
                                                    // started, not after it has finished.
                                                    Toast.makeText(context, "Comment deleted", Toast.LENGTH_SHORT).show();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(context, "Failed to delete comment, Please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // The flag is cleared when Delete is pressed, before the
                                    // removal has completed.
                                    mProcessDelete = false;
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.create().show();
                        }else {
                            Toast.makeText(context, "double tap to copy", Toast.LENGTH_SHORT).show();
                            mProcessDelete = false;
                        }

                    }
                    break;
                // Before the dialog opens, these loops drop nulls from both URL lists in place and
                // resolve storage references for the last non-null full-size and thumbnail URLs.
                // getReferenceFromUrl throws IllegalArgumentException for a URL that is not a
                // Firebase Storage location.
                case R.id.group_image_view:
                    Log.d(TAG, "onLongClick: IMAGE CLICKED.");
                    String imageUrl = null;
                    for (int i=0;i<groupComment.getImageUrls().size();i++){
                        if (groupComment.getImageUrls().get(i)==null){
                            groupComment.getImageUrls().remove(i--);
                            Log.d(TAG, "onClick: Null Removed1 ");
                        }else {
                            imageUrl = groupComment.getImageUrls().get(i).trim();
                            Log.d(TAG, "onClick: value1 "+imageUrl);
                            mStorageGroupImage = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl);

                        }
                    }
                    String imageUrlThumb = null;
                    for (int i=0;i<groupComment.getImageUrlsThumb().size();i++){
                        if (groupComment.getImageUrlsThumb().get(i) ==null){
                            groupComment.getImageUrlsThumb().remove(i--);
                            Log.d(TAG, "onClick: Null Removed2 ");
                        }else {
                            imageUrlThumb = groupComment.getImageUrlsThumb().get(i).trim();
                            Log.d(TAG, "onClick: value2 "+imageUrlThumb);
                            mStorageGroupImageThumb = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrlThumb);
                        }
                    }

                    Log.d(TAG, "onLongClick: imageUrl "+imageUrl);
                    Log.d(TAG, "onLongClick: imageUrlThumb "+imageUrlThumb);
                    // As with text, only the sender may delete. Others get the toast and the flag
                    // is cleared.
                    if (mProcessDelete){
                        if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(senderUid)){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle("Delete This Image!");
                            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A non-cancelable progress dialog covers the delete sequence
                                    // so the user cannot dismiss it while the steps run.
                                    mProgress.setMessage("Deleting image, Please wait...");
                                    mProgress.setCancelable(false);
                                    mProgress.show();
                                    // The steps run in order. First the comment node is removed.
                                    // Only after that succeeds is the full-size file deleted, and
                                    // only after that succeeds is the thumbnail deleted, with its
                                    // result not awaited, before the preview is refreshed.
                                    groupCommentsDatabase.child(postKey)
                                            .child(commentKey)
                                            .removeValue()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        mProgress.dismiss();
                                                        return;
                                                    }

                                                    // Uses the adapter-level reference set by the most
                                                    // recent image long press, not one captured for this
                                                    // dialog.
                                                    mStorageGroupImage.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()){

                                                                mStorageGroupImageThumb.delete();
                                                                Toast.makeText(context, "Image deleted", Toast.LENGTH_SHORT).show();
                                                                groupCommentsDatabase.child(postKey).limitToLast(1)
                                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                                                                                    GroupComment groupMessage = snapshot.getValue(GroupComment.class);
                                                                                    String groupText = groupMessage.getComment();
                                                                                    String groupTextSender = groupMessage.getSenderName();
                                                                                    Log.d(TAG, "onDataChange: Last message "+groupText);
                                                                                    mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                            .child("groupText").setValue(groupText);
                                                                                    mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                            .child("groupTextSender").setValue(groupTextSender);
                                                                                }
                                                                                if(!dataSnapshot.exists()){
                                                                                    Log.d(TAG, "onDataChange: messages yet");
                                                                                    mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                            .child("groupText").setValue("Hello All");
                                                                                    mFirebaseDatabase.child("groups_data").child(postKey).child("group_info")
                                                                                            .child("groupTextSender").setValue("admin");
                                                                                    // Dismiss is only called here when no comments
                                                                                    // remain; the dismiss calls after this listener
                                                                                    // cover the other paths.
                                                                                    mProgress.dismiss();
                                                                                }

                                                                            }

                                                                            @Override
                                                                            public void onCancelled(DatabaseError databaseError) {

                                                                            }
                                                                        });
                                                            }
                                                            // Runs whether or not the full-size delete
                                                            // succeeded, so the dialog closes once that task
                                                            // completes.
                                                            mProgress.dismiss();
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            mProgress.dismiss();
                                                            Toast.makeText(context, "Error Deleting image, Please try again", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    // Runs right after the storage delete is started, so
                                                    // the dialog closes before the storage and preview
                                                    // steps finish. Later dismiss calls then act on an
                                                    // already closed dialog.
                                                    mProgress.dismiss();

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(context, "Failed to delete comment, Please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // Cleared when Delete is pressed, before any of the
                                    // asynchronous deletes complete.
                                    mProcessDelete = false;
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.create().show();
                        }else {
                            Toast.makeText(context, "double tap to copy", Toast.LENGTH_SHORT).show();
                            mProcessDelete = false;
                        }

                    }
                    break;


            }
            return true;
        }
    }

    /**
     * Returns a label for a timestamp in milliseconds. Today gives a short locale time when
     * isComment is true, or the today string otherwise. The yesterday window gives the yesterday
     * string. Anything else gives a short date.
     */
    private String getDatePretty(long timestamp, boolean isComment) {
        // Yesterday's start is found by going back 24 hours from now and moving to midnight.
        // Example: at 10:00 on day D, a comment from 23:30 on day D-1 falls in yesterday's window,
        // while one from day D-2 gets a short date.
        long yesterday = DateTime.now().getMillis() - DateUtils.DAY_IN_MILLIS;
        yesterday = new DateTime(yesterday)
                .withTime(0, 0, 0, 0).getMillis();

        // Each window starts at midnight and lasts one day. Joda intervals include their start and
        // exclude their end, so exactly midnight on day D counts as today, not yesterday.
        Interval today = new Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE);
        Interval yesterdayInterval = new Interval(new DateTime(yesterday), Days.ONE);

        DateTimeFormatter timeFormatter = DateTimeFormat.shortTime();
        DateTimeFormatter postTimeFormatter = DateTimeFormat.shortDate();

        // time format depends on the locale
        if (today.contains(timestamp)) {
            if (isComment) return timeFormatter.print(timestamp);
            else return context.getString(R.string.today);
        } else if (yesterdayInterval.contains(timestamp)) {
            return context.getString(R.string.yesterday);
        }
        return postTimeFormatter.print(timestamp);
    }




}
