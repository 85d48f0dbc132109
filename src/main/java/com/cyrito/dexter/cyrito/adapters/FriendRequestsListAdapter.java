/*
 * Shows the signed-in user's pending friend requests in a RecyclerView and carries out Accept and
 * Ignore against the Firebase Realtime Database. Each bind animates the row, loads the requester's
 * avatar, and reads the current user's Users record into the holder; only then is Accept enabled.
 * Accept reads the user's Friends node once. If the requester is not already a friend, it writes
 * mirrored friend entries, unread counters and notes subscriptions, removes the request,
 * decrements requestCount and pushes a reply notification. Ignore removes the request and
 * decrements the counter after the removal succeeds. Binding the last row asks the hosting context
 * for more items.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.FriendRequestActivity;
import com.cyrito.dexter.cyrito.animation.AnimationUtil;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import needle.Needle;

/**
 * The list belongs to the caller and is changed in place on Accept and Ignore. For those clicks
 * the hosting context must be a FriendRequestActivity, and for paging it must be an
 * OnLoadMoreItemsListener.
 */
public class FriendRequestsListAdapter extends RecyclerView.Adapter<FriendRequestsListAdapter.FriendRequestViewHolder> {

    /**
     * Last bound position, compared on each bind to pick the animation direction; starts at 0.
     */
    final int[] previousPosition = {0};
    /**
     * Requests/<current uid>: one child per pending request, keyed by the requester's uid.
     */
    private DatabaseReference mDatabaseRequestList;
    /**
     * Root of Friends, used to write the current user into the requester's own friend list.
     */
    private DatabaseReference mdatabaseFriendRef;

    private static final String TAG = "FriendRequestsListAdapter";

    /**
     * Implemented by the hosting context and called when the last row is bound, so it can append
     * more requests.
     */
    public interface OnLoadMoreItemsListener {
        void onLoadMoreItems();
    }

    /**
     * Row views are filled by ButterKnife in the constructor; user holds the signed-in user's
     * record, not the requester's.
     */
    public class FriendRequestViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.request_user_image)
        ImageView mRequestImage;
        @BindView(R.id.request_text)
        TextView mRequestName;
        @BindView(R.id.accept_friend)
        Button mAcceptFriend;
        @BindView(R.id.ignore_friend)
        Button mIgnoreFriend;

        /**
         * Set on Accept and cleared once the friends snapshot has been handled.
         */
        boolean mProcessAddFriend = false;
        /**
         * Set by getCurrentUserData; null until that read returns, and Accept stays disabled while
         * it is null.
         */
        Users user;

        public FriendRequestViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    //Firebase
    private String mCurrentUserId;
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference mDatabaseRequestSubscription;
    private DatabaseReference mDatabaseFriends;
    private DatabaseReference mDatabaseProfile;
    private DatabaseReference mDatabaseNotesSubscription;
    private DatabaseReference mDatabaseMessageCount;
    private DatabaseReference mDatabaseMessageCountFriend;
    private DatabaseReference mDatabaseRequestReply;

    //instance variables
    private List<CurrentUser> mFriendRequestsList;
    private Context mContext;

    //listener
    FriendRequestsListAdapter.OnLoadMoreItemsListener mOnLoadMoreItemsListener;

    //constructor
    public FriendRequestsListAdapter(@NonNull Context context, List<CurrentUser> requesterList) {

        // Requires a signed-in user, because each getCurrentUser().getUid() call here is
        // dereferenced directly. The references below only build paths; nothing is read until a
        // bind or a click.
        mFriendRequestsList = requesterList;
        this.mContext = context;
        mAuth = FirebaseAuth.getInstance();
        mCurrentUserId = mAuth.getCurrentUser().getUid();
        //database root reference
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        //database reference to create request reply notification
        mDatabaseRequestReply = mFirebaseDatabase.child("notifications").child("requestReply");
        //request subscription database reference
        mDatabaseRequestSubscription = mFirebaseDatabase.child("request_subscription");
        //friend list database reference
        mDatabaseFriends = mFirebaseDatabase.child("Friends").child(mAuth.getCurrentUser().getUid());
        //current user profile database
        mDatabaseProfile = mFirebaseDatabase.child("Profiles").child(mAuth.getCurrentUser().getUid());
        //notes subscribtion
        mDatabaseNotesSubscription = mFirebaseDatabase.child("notes_subscription");

        //friend requests database ref
        mDatabaseRequestList = mFirebaseDatabase.child("Requests").child(mAuth.getCurrentUser().getUid());
        //friend list database reference
        mdatabaseFriendRef = mFirebaseDatabase.child("Friends");

        // Both unread_messages references point at the same node; Accept uses them for the two
        // directions, unread_messages/<a>/<b> and unread_messages/<b>/<a>.
        mDatabaseMessageCount = mFirebaseDatabase.child("unread_messages");

        mDatabaseMessageCountFriend = mFirebaseDatabase.child("unread_messages");
    }

    @NonNull
    @Override
    public FriendRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated without being attached to parent, since RecyclerView attaches them
            // itself.
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_request, parent, false);
            return new FriendRequestViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final FriendRequestViewHolder holder, final int position) {
        // The click listeners below capture this bind's position and friendRequest.
        final CurrentUser friendRequest = mFriendRequestsList.get(position);

        // A larger position than the last bind means scrolling down: previous 4 then 5 animates
        // with true, and going back to 3 animates with false.
        if (position > previousPosition[0]) {
            AnimationUtil.animate(holder, true);
        } else {
            AnimationUtil.animate(holder, false);
        }
        previousPosition[0] = position;

        // Reads the user record once per bind; Accept stays disabled until it has loaded.
        holder.mAcceptFriend.setEnabled(false);
        getCurrentUserData(holder);
        setRequestImage(holder, friendRequest);
        holder.mRequestName.setText(friendRequest.getRequestText());

        holder.mAcceptFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: accepting a friend request.");
                // An offline tap only shows the connectivity bar; nothing is removed or written.
                if (!CheckInternetConnection.isConnected(mContext)) {
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {

                    //accept add friend request
                    holder.mProcessAddFriend = true;
                    mDatabaseNotesSubscription = mFirebaseDatabase.child("notes_subscription");
                    // The row is dropped from the list and the screen refreshed before any
                    // database work, so the UI does not wait for Firebase.
                    mFriendRequestsList.remove(position);
                    ((FriendRequestActivity) mContext).updateAdapter();

                    // The push key is taken first so the reply notification can be written last
                    // under that same key. The notification carries the current user's profile,
                    // the requester as receiver, and this key as requestKey.
                    final DatabaseReference requestNotification = mDatabaseRequestReply.push();
                    final String replyNotificationKey = requestNotification.getKey();

                    // The runnable only registers a one-time read of the current user's Friends
                    // node; all writes happen in its callback.
                    Runnable mRunnable = new Runnable() {
                        public void run() {


                            mDatabaseFriends.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    // Skips every write unless this holder's accept flag is still
                                    // set when the snapshot arrives.
                                    if (holder.mProcessAddFriend) {
                                        // Already a friend: only the stale request is removed,
                                        // with no counter change or notification.
                                        if (dataSnapshot.hasChild(friendRequest.getUid())) {
                                            mDatabaseRequestList.child(friendRequest.getUid()).removeValue();
                                            // The toast names the requester, whereas the sneaker
                                            // bar shown at the click already announced the
                                            // addition.
                                            Toast.makeText(mContext, " You are already friend with " + friendRequest.getName(), Toast.LENGTH_SHORT).show();
                                        } else {

                                            //current users uid and info
                                            CurrentUser userInfo = new CurrentUser();
                                            // Uses holder.user, loaded before Accept was enabled.
                                            userInfo.setName(holder.user.getName());
                                            userInfo.setImage(holder.user.getImage());
                                            userInfo.setEmail(holder.user.getEmail());
                                            userInfo.setStatus(holder.user.getStatus());
                                            userInfo.setUid(holder.user.getUid());
                                            userInfo.setReceiverUid(friendRequest.getUid());
                                            userInfo.setRequestKey(replyNotificationKey);
                                            userInfo.setDatePosted(getTimeStamp());

                                            //current users info stored in the other user's friend list
                                            CurrentUser userInfo2 = new CurrentUser();
                                            // Stored under Friends/<requester>/<current user>,
                                            // with email, gender and phone visibility set to the
                                            // string "false".
                                            userInfo2.setName(holder.user.getName());
                                            userInfo2.setImage(holder.user.getImage());
                                            userInfo2.setEmail(holder.user.getEmail());
                                            userInfo2.setStatus(holder.user.getStatus());
                                            userInfo2.setUid(holder.user.getUid());
                                            userInfo2.setShowEmail("false");
                                            userInfo2.setShowGender("false");
                                            userInfo2.setShowPhone("false");
                                            userInfo2.setDatePosted(getTimeStamp());


                                            //other users uid and info
                                            CurrentUser userInfoFriend = new CurrentUser();
                                            // Stored under Friends/<current user>/<requester>,
                                            // built from the request row's own fields.
                                            userInfoFriend.setName(friendRequest.getName());
                                            userInfoFriend.setImage(friendRequest.getImage());
                                            userInfoFriend.setEmail(friendRequest.getEmail());
                                            userInfoFriend.setStatus(friendRequest.getStatus());
                                            userInfoFriend.setUid(friendRequest.getUid());
                                            userInfoFriend.setShowEmail("false");
                                            userInfoFriend.setShowGender("false");
                                            userInfoFriend.setShowPhone("false");
                                            userInfoFriend.setDatePosted(getTimeStamp());

                                            // The writes are issued one at a time rather than as a
                                            // single multi-path update, and their results are not
                                            // observed. Both directions get a friend entry, an
                                            // unread_counter of 0, inChat false and a
                                            // notes_subscription of true.
                                            mDatabaseFriends.child(friendRequest.getUid()).setValue(userInfoFriend);
                                            mdatabaseFriendRef.child(friendRequest.getUid()).child(mCurrentUserId).setValue(userInfo2);
                                            mDatabaseMessageCount.child(mCurrentUserId).child(friendRequest.getUid()).child("unread_counter").setValue(0);
                                            mDatabaseMessageCountFriend.child(friendRequest.getUid()).child(mCurrentUserId).child("unread_counter").setValue(0);
                                            mDatabaseMessageCount.child(mCurrentUserId).child(friendRequest.getUid()).child("inChat").setValue(false);
                                            mDatabaseMessageCountFriend.child(friendRequest.getUid()).child(mCurrentUserId).child("inChat").setValue(false);
                                            mDatabaseNotesSubscription.child(mCurrentUserId).child(friendRequest.getUid()).setValue(true);
                                            mDatabaseNotesSubscription.child(friendRequest.getUid()).child(mCurrentUserId).setValue(true);
                                            mDatabaseRequestList.child(friendRequest.getUid()).removeValue();

                                            //Add a Transaction
                                            mDatabaseProfile.child("requestCount").runTransaction(new Transaction.Handler() {
                                                @Override
                                                public Transaction.Result doTransaction(MutableData mutableData) {
                                                    // Decrements Profiles/<uid>/requestCount atomically,
                                                    // so 3 becomes 2. A missing value stays absent and
                                                    // the transaction still succeeds. Firebase may rerun
                                                    // this handler with fresh data if another write
                                                    // lands first.
                                                    Integer currentValue = mutableData.getValue(Integer.class);

                                                    if (mutableData.getValue() != null) {
                                                        currentValue--;
                                                        mutableData.setValue(currentValue);
                                                    }
                                                    return Transaction.success(mutableData);
                                                }

                                                @Override
                                                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                                    // Only logs the outcome; a failed decrement is not
                                                    // retried.
                                                    Log.d("friendCount", "likeTransaction:onComplete:" + databaseError);
                                                }
                                            });
                                            //send request reply notification
                                            requestNotification.setValue(userInfo);

                                        }


                                    }
                                    // Cleared whether or not the writes ran.
                                    holder.mProcessAddFriend = false;
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }

                    };
                    // Starts the Friends read from a Needle background thread rather than from the
                    // click handler itself.
                    Needle.onBackgroundThread().execute(mRunnable);


                    // The confirmation shows at once, before the Friends read or any write has
                    // finished.
                    ShowSneakerBar.friendAdded(mContext,friendRequest.getName());
                }

            }

        });

        holder.mIgnoreFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: denying a friend request.");
                if (!CheckInternetConnection.isConnected(mContext)) {
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {


                    // As with Accept, the row leaves the list before the server call is made.
                    mFriendRequestsList.remove(position);
                    ((FriendRequestActivity) mContext).updateAdapter();
                    // The counter is decremented only after the request node removal succeeds.
                    mDatabaseRequestList.child(friendRequest.getUid()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // On failure the request node stays in place and requestCount is not
                            // touched.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Same decrement as Accept: a requestCount of 5 becomes 4, and a null
                            // value stays null.
                            mDatabaseProfile.child("requestCount").runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    Integer currentValue = mutableData.getValue(Integer.class);

                                    if (mutableData.getValue() != null) {
                                        currentValue--;
                                        mutableData.setValue(currentValue);
                                    }
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    Log.d("friendCount", "likeTransaction:onComplete:" + databaseError);
                                }
                            });
                        }
                    });

                }

            }
        });

        // With 10 rows, binding position 9 triggers a load request.
        if (reachedEndOfTheList(position)) {
            loadMoreData();
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd'T'HH:mm:ss followed by a numeric zone offset such as
     * -0500, used for the datePosted fields.
     */
    private String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA);
        sdf.format(Calendar.getInstance().getTime());
        return sdf.format(new Date());
    }

    private void setRequestImage(final FriendRequestViewHolder holder, final CurrentUser request) {
        Log.d(TAG, "setRequestImage: setting image.");
        // getImage() must not be null; the text "null" marks a request without a picture.
        if (request.getImage().equals("null")) {
            //no image: draw the first letter of the name
            int color = ColorGenerator.MATERIAL.getRandomColor();
            // The letter avatar gets a random Material colour on each bind and needs a non-empty
            // name for substring(0, 1).
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .withBorder(4)
                    .endConfig()
                    .round()
                    .build(request.getName().substring(0, 1).toUpperCase(), color);
            holder.mRequestImage.setImageDrawable(drawable);
        } else {
            // Tries Picasso's cache only at first, so a cached avatar shows without any network
            // access.
            Picasso.with(mContext.getApplicationContext())
                    .load(request.getImage())
                    .transform(new CircleTransform())
                    .networkPolicy(NetworkPolicy.OFFLINE) //check cache first
                    .placeholder(R.drawable.profile)
                    .into(holder.mRequestImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess: Loaded offline");
                        }

                        @Override
                        public void onError() {
                            // On a cache miss or error, loads the same URL again with the default
                            // network policy and no callback.
                            Picasso.with(mContext.getApplicationContext())
                                    .load(request.getImage())
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.profile)
                                    .into(holder.mRequestImage);
                        }
                    });

        }

    }

    /**
     * Reads Users/<current uid> once and stores it on this holder, so every bind repeats the same
     * read.
     */
    private void getCurrentUserData(final FriendRequestViewHolder holder) {
        Log.d(TAG, "getCurrentUserData: getting current user data.");
        mFirebaseDatabase.child("Users").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Users user = dataSnapshot.getValue(Users.class);
                holder.user = user;
                // Accept is enabled only when the record exists; a missing record keeps it
                // disabled.
                holder.mAcceptFriend.setEnabled(user != null);

            }

            // If the read is cancelled, Accept stays disabled and holder.user keeps whatever value
            // a previous bind left.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private boolean reachedEndOfTheList(int position) {
        return position == getItemCount() - 1;
    }

    private void loadMoreData() {

        //ask the hosting context to load more data from the database
        try {
            // If the context is not an OnLoadMoreItemsListener, the cast failure is only logged.
            // The field then keeps any earlier value, and if there is none, the call below is
            // caught and logged.
            mOnLoadMoreItemsListener = (OnLoadMoreItemsListener) mContext;
        } catch (ClassCastException e) {
            Log.d(TAG, "loadMoreData: ClassCastException " + e.getMessage());
        }
        try {
            mOnLoadMoreItemsListener.onLoadMoreItems();
        } catch (NullPointerException e) {
            Log.d(TAG, "loadMoreData: NullPointerException " + e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, which Accept and Ignore shrink before calling
        // updateAdapter.
        return mFriendRequestsList.size();
    }
}
