/*
 * Shows a grid of pictures in a RecyclerView, each cell a square image loaded cache-first with
 * Picasso. It holds two parallel lists, full image URLs and thumbnail URLs, read at the same
 * position; only the full URL is displayed. A tap opens the image viewer with that URL, and a long
 * press passes both URLs, the whole URL list and the position to the hosting
 * GroupImagesListActivity.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.GroupChatImageViewActivity;
import com.cyrito.dexter.cyrito.activity.GroupImagesListActivity;
import com.cyrito.dexter.cyrito.utils.SquareImageView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.ViewHolder> {

    private static final String TAG = "GridImageAdapter";
    // vars
    private List<String> imageUrls;
    /**
     * Read at the same index as imageUrls, so it needs at least as many entries; getItemCount
     * counts only imageUrls.
     */
    private List<String> imageUrlsThumb;

    private Context mContext;

    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference groupCommentsDatabase;
    private FirebaseAuth mAuth;

    private ProgressDialog mProgress;


    public ImagesListAdapter(Context mContext, List<String> imageUrls, ArrayList<String> thumbUrls) {
        this.imageUrlsThumb = thumbUrls;
        this.mContext = mContext;
        this.imageUrls = imageUrls;
        mProgress = new ProgressDialog(mContext);
        mAuth = FirebaseAuth.getInstance();

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        groupCommentsDatabase = mFirebaseDatabase.child("groupComments");

        mFirebaseDatabase.keepSynced(true);
        groupCommentsDatabase.keepSynced(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_grid_imageview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final String imageUrl = imageUrls.get(position);
        final String imageThumb = imageUrlsThumb.get(position);

        setImage(holder, imageUrl);


        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageViewer = new Intent(mContext, GroupChatImageViewActivity.class);
                imageViewer.putExtra("selectedImage", imageUrl);
                mContext.startActivity(imageViewer);
            }
        });

        // Returning true consumes the long press, so no plain click follows. mContext must be a
        // GroupImagesListActivity, otherwise the cast throws.
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick: IMAGE CLICKED." + imageThumb);
                ((GroupImagesListActivity) mContext).onItemLongClicked(imageUrl, imageThumb, imageUrls, position);
                return true;
            }
        });
    }


    /**
     * The first request uses NetworkPolicy.OFFLINE, so Picasso only reads its caches, with the
     * progress animation shown meanwhile.
     */
    private void setImage(final ViewHolder holder, final String imgURL) {
        Log.d(TAG, "setImage: setting image.");
        //use cache image at first
        Picasso.with(mContext.getApplicationContext()).load(imgURL).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.progress_animation).into(holder.image, new Callback() {

            @Override
            public void onSuccess() {
                //image loaded successfully
                Log.d(TAG, "onSuccess: Loaded offline");
            }

            // On a cache miss the same URL is loaded again without the offline policy, so it comes
            // from the network.
            @Override
            public void onError() {
                //try to load image from online if cache failed
                Picasso.with(mContext.getApplicationContext()).load(imgURL)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.image);
            }
        });
    }


    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SquareImageView image;
        private boolean mProcessDelete = false;

        public ViewHolder(View itemView) {
            super(itemView);
            // gridImageView in layout_grid_imageview must be a SquareImageView, since the result
            // is assigned to that type.
            image = itemView.findViewById(R.id.gridImageView);
        }
    }
}
