/*
 * Lists the users who liked something, one row per Like with picture, name and status, and opens
 * that user's profile with a shared-element transition when a row is tapped. onBindViewHolder
 * animates each row by scroll direction, picks the picture through setUserImage, shows "You" for
 * the signed-in user, and asks the host context for more rows once the last one is bound. The
 * context is used as an Activity: a LikesActivity for the empty-image case and any Activity for
 * the transition.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.CyriToProfileOtherActivity;
import com.cyrito.dexter.cyrito.activity.LikesActivity;
import com.cyrito.dexter.cyrito.animation.AnimationUtil;
import com.cyrito.dexter.cyrito.model.Like;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class LikesListAdapter extends RecyclerView.Adapter<LikesListAdapter.LikesViewHolder> {
    private static final String TAG = "LikesListAdapter";

    private Context mContext;

    /**
     * Position of the last bound row, held in a one-element array that onBindViewHolder updates;
     * only index 0 is used.
     */
    final int[] previousPosition = {0};

    // vars
    private List<Like> mLikessList;

    // Firebase variables
    private DatabaseReference mReference;
    private FirebaseAuth mAuth;

    // Interface
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;

    /**
     * Implemented by the hosting context; loadMoreData casts mContext to it rather than taking a
     * listener.
     */
    public interface OnLoadMoreItemsListener {
        void onLoadMoreItems();
    }

    // Constructor
    public LikesListAdapter(Context mContext, List<Like> mLikessList) {
        this.mLikessList = mLikessList;
        this.mContext = mContext;
        mAuth = FirebaseAuth.getInstance();

        mReference = FirebaseDatabase.getInstance().getReference();
        mReference.keepSynced(true);
    }

    @Override
    public LikesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_likes, viewGroup, false);
        return new LikesViewHolder(view);
    }

    /**
     * With 20 likes only position 19 matches; an empty list never binds, so it never fires.
     */
    private boolean reachedEndOfTheList(int position) {
        return position == getItemCount() - 1;
    }

    private void loadMoreData() {
        // Ask the host activity to add more items
        try {
            // If the cast fails, the field stays null the first time, and the call below throws
            // and is logged, so no more likes are requested.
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
    public void onBindViewHolder(LikesViewHolder holder, int position) {

        final Like like = mLikessList.get(position);

        // animate views
        if (position > previousPosition[0]) {
            AnimationUtil.animate(holder, true);
        } else {
            AnimationUtil.animate(holder, false);
        }

        previousPosition[0] = position;


        // An empty image string is taken as data that did not load: a toast is shown and the
        // LikesActivity is closed, while the rest of the row is still filled. getImage() must not
        // be null.
        if (!like.getImage().equals("")) {
            setUserImage(holder, like);
        } else {
            Toast.makeText(mContext, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            ((LikesActivity) mContext).finish();
        }

        // Needs a signed-in user; the match is by uid, so the current user's own like reads "You".
        if (like.getUid().equals(mAuth.getCurrentUser().getUid())) {
            holder.mUserName.setText("You");
        } else {
            holder.mUserName.setText(like.getName());
        }
        holder.mUserStatus.setText(like.getStatus());

        holder.mLikeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: navigating to user profile.");

                Intent mLikedUserProfile = new Intent(mContext, CyriToProfileOtherActivity.class);
                // Pairs the picture and name views with transition names from string resources, so
                // the profile screen can animate its matching views in.
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair<View, String>(holder.mUserImage, mContext.getString(R.string.profileImage));
                pairs[1] = new Pair<View, String>(holder.mUserName, mContext.getString(R.string.userName));

                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, pairs);

                // The profile screen is given only the liked user's uid.
                mLikedUserProfile.putExtra("userIdExtra", like.getUid());
                mContext.startActivity(mLikedUserProfile, options.toBundle());

            }
        });

        if (reachedEndOfTheList(position)) {
            loadMoreData();
        }
    }

    private void setUserImage(LikesViewHolder viewHolder, Like like) {
        Log.d(TAG, "setUserImage: setting user image.");
        // An image of "null" means the user has no picture; draw their initial instead
        if (like.getImage().equals("null")) {
            int color = ColorGenerator.MATERIAL.getRandomColor();

            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .withBorder(4)
                    .endConfig()
                    .round()
                    .build(like.getName().substring(0, 1).toUpperCase(), color);
            viewHolder.mUserImage.setImageDrawable(drawable);
        } else {
            //Offline image caching
            Picasso.with(mContext.getApplicationContext()).load(like.getImage()).transform(new CircleTransform()).networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.profile).into(viewHolder.mUserImage, new Callback() {
                // The first request uses NetworkPolicy.OFFLINE, so Picasso only reads its caches;
                // success just logs.
                @Override
                public void onSuccess() {
                    //image loaded successfully
                    Log.d(TAG, "onSuccess: Loaded offline");
                }

                // On a cache miss the same image is requested again without the offline policy, so
                // it comes from the network, still circle-cropped.
                @Override
                public void onError() {
                    //try again online if cache failed
                    Picasso.with(mContext.getApplicationContext()).load(like.getImage()).transform(new CircleTransform()).placeholder(R.drawable.profile)
                            .into(viewHolder.mUserImage);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mLikessList.size();
    }

    public class LikesViewHolder extends RecyclerView.ViewHolder {

        EmojiconTextView mUserStatus;

        ImageView mUserImage;

        TextView mUserName;

        RelativeLayout mLikeHolder;

        public LikesViewHolder(View itemView) {
            super(itemView);

            // Views are looked up by id in item_likes; each result is typed by the field it is
            // assigned to, so a mismatched view type in the layout fails here.
            mUserName = itemView.findViewById(R.id.user_name);
            mUserStatus = itemView.findViewById(R.id.user_status);
            mUserImage = itemView.findViewById(R.id.user_image_like);
            mLikeHolder = itemView.findViewById(R.id.likeParentHolder);

        }
    }

}
