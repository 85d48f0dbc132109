/*
 * Binds friend rows used to pick group members: name, status, an avatar and a check box. The
 * avatar is a round picture, or a coloured initial when the image field is the string "null".
 * Checked uids live in mSelected, so rebinding a recycled row restores its own friend's state.
 * Each user change updates that set and calls CreateGroupActivity.addFriendToList with the uid and
 * the new state; tapping the row toggles the box through the same listener. Binding the last
 * position asks the context, cast to OnLoadMoreItemsListener, for more friends.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.CreateGroupActivity;
import com.cyrito.dexter.cyrito.model.GroupFriend;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the user's friends with a check box each; checking or unchecking one reports the friend's
 * uid to CreateGroupActivity, and the last row asks the host for more.
 */
public class GroupFriendsAdapter extends RecyclerView.Adapter<GroupFriendsAdapter.GroupFriendViewHolder> {
    private static final String TAG = "GroupFriendsAdapter";

    /**
     * Read by position and held by reference, so rows the owner appends appear once it notifies
     * the adapter.
     */
    private ArrayList<GroupFriend> mFriends;
    /**
     * Cast to CreateGroupActivity on every check change and to OnLoadMoreItemsListener when
     * paging, so it is expected to be both.
     */
    private Context mContext;

    /**
     * Uids checked so far, so a recycled row shows its own friend's state.
     */
    private Set<String> mSelected = new HashSet<>();

    /**
     * Reassigned from the context on each loadMoreData call.
     */
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;

    public interface OnLoadMoreItemsListener {
        void onLoadMoreItems();
    }

    public GroupFriendsAdapter(ArrayList<GroupFriend> friends, Context context) {
        mFriends = friends;
        mContext = context;
    }

    @Override
    public GroupFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_friend, parent, false);
        return new GroupFriendViewHolder(view);
    }

    private boolean reachedEndOfTheList(int position) {
        // Example: with 10 friends, only binding position 9 triggers loading; an empty list binds
        // nothing and never asks.
        return position == getItemCount() - 1;
    }

    private void loadMoreData() {
        try {
            // If the context does not implement the interface, the failed cast is only logged and
            // the field keeps its previous value.
            mOnLoadMoreItemsListener = (OnLoadMoreItemsListener) mContext;
        } catch (ClassCastException e) {
            Log.d(TAG, "loadMoreData: ClassCastException " + e.getMessage());
        }

        try {
            // A still-null listener throws NullPointerException, which is caught and logged, so a
            // host without the interface simply gets no more items.
            mOnLoadMoreItemsListener.onLoadMoreItems();
        } catch (NullPointerException e) {
            Log.d(TAG, "loadMoreData: NullPointerException " + e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(final GroupFriendViewHolder holder, int position) {
        final GroupFriend friend = mFriends.get(position);

        holder.mName.setText(friend.getName());
        holder.mStatus.setText(friend.getStatus());
        setFriendImage(holder, friend);

        // The listener is cleared first so restoring a recycled row's state reports nothing.
        holder.mSelect.setOnCheckedChangeListener(null);
        // The state comes from mSelected for this friend, not from whatever friend the recycled
        // row showed before.
        holder.mSelect.setChecked(mSelected.contains(friend.getUid()));
        holder.mSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A set keeps each uid once, however often it is checked.
                    mSelected.add(friend.getUid());
                } else {
                    mSelected.remove(friend.getUid());
                }
                ((CreateGroupActivity) mContext).addFriendToList(friend.getUid(), isChecked);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle flips the box and fires the listener set above, so tapping the row and
                // tapping the box take the same path.
                holder.mSelect.toggle();
            }
        });

        // Runs on every bind of the last position, so scrolling back to the end asks again.
        if (reachedEndOfTheList(position)) {
            loadMoreData();
        }
    }

    private void setFriendImage(final GroupFriendViewHolder holder, final GroupFriend friend) {
        // An image of "null" means the friend has no picture; draw their initial instead
        if (friend.getImage().equals("null")) {
            // A random colour is picked on each bind, so the same friend's initial can change
            // colour when the row is rebound.
            int color = ColorGenerator.MATERIAL.getRandomColor();
            // The initial is the name's first character upper-cased, e.g. a name starting with "k"
            // shows "K", drawn in a round shape with a border width of 4.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .withBorder(4)
                    .endConfig()
                    .round()
                    .build(friend.getName().substring(0, 1).toUpperCase(), color);
            holder.mImage.setImageDrawable(drawable);
        } else {
            // Cache-only first, then a network load in onError; both crop to a circle and show the
            // profile drawable while loading.
            Picasso.with(mContext.getApplicationContext()).load(friend.getImage()).transform(new CircleTransform())
                    .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile).into(holder.mImage, new Callback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "onSuccess: Loaded offline");
                }

                @Override
                public void onError() {
                    Picasso.with(mContext.getApplicationContext()).load(friend.getImage()).transform(new CircleTransform())
                            .placeholder(R.drawable.profile).into(holder.mImage);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    /**
     * Caches the four views of item_group_friend so binding does not look them up again.
     */
    public class GroupFriendViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mName;
        TextView mStatus;
        CheckBox mSelect;

        public GroupFriendViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.group_friend_image);
            mName = itemView.findViewById(R.id.group_friend_name);
            mStatus = itemView.findViewById(R.id.group_friend_status);
            mSelect = itemView.findViewById(R.id.group_friend_check);
        }
    }
}
