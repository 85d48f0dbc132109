/*
 * Shows the group chats in a RecyclerView, one row per GroupItem with its name, icon, latest text
 * and sender, and opens the group chat screen when a row is tapped. The constructor needs a
 * signed-in Firebase user and keeps the database root, the user's Friends node and Profiles node
 * synced. onBindViewHolder fills a row, delegating the picture to setGroupIcon, which either draws
 * the group's initial or loads its thumbnail cache-first with Picasso. When the last row is bound,
 * it asks the hosting context, through OnLoadMoreItemsListener, to append more items.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.cyrito.dexter.cyrito.activity.GroupChatActivity;
import com.cyrito.dexter.cyrito.model.GroupItem;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {
    private static final String TAG = "GroupListAdapter";

    private Context mContext;

    // vars
    private List<GroupItem> mGroupLists;

    // Firebase variables
    private DatabaseReference mFirebaseDatabase;

    private FirebaseAuth mAuth;
    private String mCurrentUserId;

    private DatabaseReference mDatabaseFriends;
    private DatabaseReference mDatabaseProfile;


    // Interface
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;

    /**
     * Implemented by the hosting context to append more groups; the adapter gets it by casting
     * mContext in loadMoreData, not from a setter.
     */
    public interface OnLoadMoreItemsListener {
        void onLoadMoreItems();
    }

    // Constructor
    public GroupListAdapter(List<GroupItem> mGroupLists, Context mContext) {
        // The list is stored by reference, so items the caller adds later appear once the adapter
        // is notified.
        this.mGroupLists = mGroupLists;
        this.mContext = mContext;
        // Stable ids here are the positions themselves, see getItemId.
        setHasStableIds(true);

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() returns null otherwise; build the
        // adapter only after login.
        mCurrentUserId = mAuth.getCurrentUser().getUid();

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseFriends = mFirebaseDatabase.child("Friends").child(mCurrentUserId);
        mDatabaseProfile = mFirebaseDatabase.child("Profiles").child(mCurrentUserId);

        // keepSynced(true) makes Firebase keep local copies of these locations current even with
        // no active listener.
        mDatabaseFriends.keepSynced(true);
        mDatabaseProfile.keepSynced(true);
        mFirebaseDatabase.keepSynced(true);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_group, viewGroup, false);
        return new GroupViewHolder(view);
    }

    /**
     * True only for the final row: with 10 groups, binding position 9 returns true. An empty list
     * binds nothing, so it never fires.
     */
    private boolean reachedEndOfTheList(int position) {
        return position == getItemCount() - 1;
    }

    private void loadMoreData() {
        // Ask the host activity to add more items
        try {
            // If the context does not implement the interface, the cast fails and the field keeps
            // its earlier value (null the first time); the call below then throws and is logged,
            // and no more items are requested.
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
    public void onBindViewHolder(GroupViewHolder holder, int position) {

        final GroupItem groupItem = mGroupLists.get(position);
        holder.itemFriendNameTextView.setText(groupItem.getGroupName());

        // setGroupIcon expects a non-null thumb string and, for the initial, a group name of at
        // least one character.
        setGroupIcon(holder, groupItem);

        holder.itemFriendEmailTextView.setText(groupItem.getGroupText());
        holder.textSender.setText(groupItem.getGroupTextSender());

        // The listener is replaced on every bind, so a recycled row always opens the group it
        // currently shows; groupItem is final so the anonymous class can capture it.
        holder.itemUserParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These extra keys carry everything the chat screen is given about the group,
                // including both the full icon and its thumb.
                Intent mGroupChatActivity = new Intent(mContext, GroupChatActivity.class);
                mGroupChatActivity.putExtra("groupName", groupItem.getGroupName());
                mGroupChatActivity.putExtra("groupKey", groupItem.getGroupKey());
                mGroupChatActivity.putExtra("groupDateCreated", groupItem.getDateCreated());
                mGroupChatActivity.putExtra("groupImage", groupItem.getGroupIcon());
                mGroupChatActivity.putExtra("groupImageThumb", groupItem.getGroupIconThumb());
                mGroupChatActivity.putExtra("groupCreatorId", groupItem.getGroupCreatorId());
                mContext.startActivity(mGroupChatActivity);
            }
        });

        // Checked after the row is filled, so the host is asked for more only once the last
        // current item is bound.
        if (reachedEndOfTheList(position)) {
            loadMoreData();
        }
    }

    private void setGroupIcon(GroupViewHolder viewHolder, GroupItem groupItem) {
        // A thumb of "null" means the group has no icon; draw its initial instead
        if (groupItem.getGroupIconThumb().equals("null")) {
            // The string "null", not a null reference, marks a missing thumb. A group named
            // "study" gets an "S" on a round badge with border width 4; the colour is picked at
            // random on every bind, so it can change when the row is rebound.
            int color = ColorGenerator.MATERIAL.getRandomColor();

            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .withBorder(4)
                    .endConfig()
                    .round()
                    .build(groupItem.getGroupName().substring(0, 1).toUpperCase(), color);

            viewHolder.itemUserImageView.setImageDrawable(drawable);
        } else {
            //Offline image caching for thumb images
            Picasso.with(mContext.getApplicationContext()).load(groupItem.getGroupIconThumb()).transform(new CircleTransform()).networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.profile).into(viewHolder.itemUserImageView, new Callback() {
                // The first request uses NetworkPolicy.OFFLINE, so Picasso only reads its caches;
                // success just logs.
                @Override
                public void onSuccess() {
                    //image loaded successfully
                    Log.d(TAG, "onSuccess: Loaded offline");
                }

                // On a cache miss the same thumb is requested again without the offline policy, so
                // it comes from the network with the same circle crop and placeholder.
                @Override
                public void onError() {
                    // try again online if cache failed
                    Picasso.with(mContext.getApplicationContext()).load(groupItem.getGroupIconThumb()).transform(new CircleTransform()).placeholder(R.drawable.profile)
                            .into(viewHolder.itemUserImageView);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mGroupLists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items are inserted or removed above
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for that same
        // position and inflates a new row for every other one.
        return position;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_friend_email_text_view)
        EmojiconTextView itemFriendEmailTextView;

        @BindView(R.id.item_user_image_view)
        ImageView itemUserImageView;

        @BindView(R.id.item_friend_name_text_view)
        TextView itemFriendNameTextView;

        @BindView(R.id.unread_count)
        TextView textSender;

        @BindView(R.id.item_user_parent)
        RelativeLayout itemUserParent;

        public GroupViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; they are package-private so the binding
            // class can assign them.
            ButterKnife.bind(this, itemView);

        }
    }
}
