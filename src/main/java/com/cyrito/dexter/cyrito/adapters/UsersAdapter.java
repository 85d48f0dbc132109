/*
 * Feeds a RecyclerView with one row per user in the given list, showing avatar, name and status,
 * and opens the profile screen with a shared-element transition on tap. Each bind posts a task
 * that hides the row of the signed-in user, then reads the current user's Friends node once and
 * hides the row if its uid appears there. Binding the last position asks the hosting context, as
 * an OnLoadMoreItemsListener, to load more. Construction requires a signed-in Firebase user.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.CyriToProfileOtherActivity;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserViewHolder> {
    private static final String TAG = "UsersAdapter";
    private String mCurrentUserId;
    private Context mContext;
    private List<Users> mUsersList;
    private DatabaseReference mdatabaseUsers;
    private DatabaseReference mDatabaseFriends;
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;
    final int[] previousPosition = new int[]{0};

    private ArrayList<Users> mFriends = new ArrayList();


    /**
     * Stores the caller's list itself, so the count and rows reflect whatever that list holds when
     * the RecyclerView next asks.
     */
    public UsersAdapter(Context context, ArrayList<Users> usersList) {
        mUsersList = usersList;
        mContext = context;
        setHasStableIds(true);

        // Current user information
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is null when nobody is signed in, so building the adapter then throws a
        // NullPointerException.
        mCurrentUserId = mAuth.getCurrentUser().getUid();

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mdatabaseUsers = mFirebaseDatabase.child("Users");
        mDatabaseFriends = mFirebaseDatabase.child("Friends").child(mCurrentUserId);

        // Keeping both nodes synced holds a local copy up to date, so the single-value friend
        // reads can still be answered while offline.
        mdatabaseUsers.keepSynced(true);
        mDatabaseFriends.keepSynced(true);
    }

    @Override
    public int getItemCount() {
        return mUsersList.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cyrito_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {

        final Users users = mUsersList.get(position);

        // The handler uses this thread's looper, so the posted task runs after the current bind
        // has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Holders are reused, so the row is made visible again first; otherwise a row
                // hidden for an earlier user would stay hidden for this one.
                holder.itemUserParent.setVisibility(View.VISIBLE);
                // Hide the current user from the users list
                if (users.getUid().equals(mCurrentUserId)) {
                    holder.itemUserParent.setVisibility(View.GONE);
                }
                getFriends(holder, users);
            }
        });
        setUserImage(holder, users);
        holder.itemFriendNameTextView.setText(users.getName());
        holder.itemFriendEmailTextView.setText(users.getStatus());

        holder.itemUserParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.d(TAG, "onClick: navigating to user Profile.");
                Intent intent = new Intent(mContext, CyriToProfileOtherActivity.class);

                // Each row view is paired with a transition name from string resources so the
                // profile screen can animate the matching views.
                Pair<View, String> p1 = Pair.create(view.findViewById(R.id.cyrito_user_image), mContext.getString(R.string.profileImage));
                Pair<View, String> p2 = Pair.create(view.findViewById(R.id.user_name), mContext.getString(R.string.userName));
                Pair<View, String> p3 = Pair.create(view.findViewById(R.id.user_email), mContext.getString(R.string.userStatus));
                // The cast requires the adapter's context to be an Activity; any other context
                // throws ClassCastException on tap.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, p1, p2, p3);

                intent.putExtra("userIdExtra", users.getUid());
                mContext.startActivity(intent, options.toBundle());
            }
        });
        // True only for the final index; with 10 users, binding position 9 requests more data, and
        // does so again each time that row is rebound.
        if (reachedEndOfTheList(position))
            loadMoreData();
    }

    /**
     * Reads Friends/<current uid> once, turns each child into a Users object and hides the row
     * when a child's uid equals the row user's uid. Read errors are ignored and leave the row as
     * it is.
     */
    private void getFriends(final UserViewHolder holder,final Users users){
        Log.d(TAG, "getFriends: getting user's friends.");

        mDatabaseFriends.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot: dataSnapshot.getChildren()){
                    Users user = snapshot.getValue(Users.class);

                    // Hide the friends from the list
                    if (users.getUid().equals(user.getUid())) {
                        holder.itemUserParent.setVisibility(View.GONE);
                    }
                    Log.d(TAG, "onDataChange: FRIENDS "+user.getName());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    /**
     * An image value of the literal string "null" means no photo. In that case a round letter
     * avatar is drawn in a random colour, so the colour can change each time the row is bound.
     * Otherwise the thumbnail is loaded through Picasso.
     */
    private void setUserImage(final UserViewHolder holder, final Users users) {
        Log.d(TAG, "setUserImage: setting userImage.");

        if (users.getImage().equals("null")) {
            int color = ColorGenerator.MATERIAL.getRandomColor();
            // Uses the uppercased first character of the name, so "maria" shows "M"; an empty name
            // would make substring throw.
            TextDrawable drawable = TextDrawable.builder().beginConfig().withBorder(4).endConfig().round().build(users.getName().substring(0, 1).toUpperCase(), color);
            holder.itemUserImageView.setImageDrawable(drawable);

        } else {
            // OFFLINE restricts the first attempt to Picasso's cache so cached thumbnails appear
            // without a network request.
            Picasso.with(mContext.getApplicationContext()).load(users.getImageThumbNail()).transform(new CircleTransform()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile).into(holder.itemUserImageView, new Callback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "onSuccess: Loaded offline");
                }

                @Override
                public void onError() {
                    // Reached when the thumbnail is not cached; this second load has no network
                    // policy, so it may fetch from the network.
                    Picasso.with(mContext.getApplicationContext()).load(users.getImageThumbNail()).transform(new CircleTransform()).placeholder(R.drawable.profile).into(holder.itemUserImageView);
                }
            });
        }
    }

    /**
     * If the context does not implement the listener, the cast fails and the field keeps its
     * earlier value. When that is still null, the call below throws and is caught and logged, so
     * no loading happens.
     */
    private void loadMoreData() {
        try {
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

    /**
     * Fields are filled by ButterKnife.bind in the constructor, which must run before any bind
     * code touches them.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.user_email)
        EmojiconTextView itemFriendEmailTextView;
        @BindView(R.id.user_name)
        TextView itemFriendNameTextView;
        @BindView(R.id.users_list_item)
        RelativeLayout itemUserParent;
        @BindView(R.id.cyrito_user_image)
        ImageView itemUserImageView;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private boolean reachedEndOfTheList(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * With stable ids on, each id follows its position rather than the user shown there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position is its own view type, so a recycled holder is only handed back to the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Implemented by the hosting context to fetch the next page when the last row is shown.
     */
    public interface OnLoadMoreItemsListener {
        void onLoadMoreItems();
    }
}
