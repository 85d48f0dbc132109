/*
 * Shows the user's private notes as cards with date, time, title, description and a thumbnail,
 * animating each card by scroll direction. The direction comes from comparing each bound position
 * with the one bound before it. A tap passes every field of the note to the context, cast to the
 * notes fragment's click listener. Binding the last row asks the context, cast to
 * OnLoadMoreItemsListener, for more notes. Thumbnails are read from Picasso's cache first and
 * fetched over the network only if that fails.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.animation.AnimationUtil;
import com.cyrito.dexter.cyrito.fragments.PrivateNotesFragment;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.utils.SquareImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the user's private notes in the private_notes_row layout; a tap hands the note to the
 * host's OnPrivateNotesClickListener and the last row asks the host for more.
 */
public class PrivatesNotesListAdapter extends RecyclerView.Adapter<PrivatesNotesListAdapter.PrivateNotesViewHolder> {
    private static final String TAG = "PrivatesNotesListAdapte";

    private Context mContext;
    /**
     * Held by reference and indexed by adapter position.
     */
    private List<Notes> mNotesList;

    /**
     * One-element array holding the last bound position, shared by all binds and starting at 0.
     */
    final int[] previousPosition = {0};

    OnLoadMoreItemsListener mOnLoadMoreItemsListener;

    public interface OnLoadMoreItemsListener {
        void onLoadMoreItems();
    }

    public PrivatesNotesListAdapter(Context context, List<Notes> notes) {
        mContext = context;
        mNotesList = notes;
    }

    @Override
    public PrivateNotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.private_notes_row, parent, false);
        return new PrivateNotesViewHolder(view);
    }

    private boolean reachedEndOfTheList(int position) {
        // Example: with 8 notes, binding position 7 triggers paging; an empty list never does.
        return position == getItemCount() - 1;
    }

    private void loadMoreData() {
        try {
            // A context without the interface makes the cast fail; that is only logged.
            mOnLoadMoreItemsListener = (OnLoadMoreItemsListener) mContext;
        } catch (ClassCastException e) {
            Log.d(TAG, "loadMoreData: ClassCastException " + e.getMessage());
        }

        try {
            // A null listener throws here, which is caught and logged, so paging silently does
            // nothing.
            mOnLoadMoreItemsListener.onLoadMoreItems();
        } catch (NullPointerException e) {
            Log.d(TAG, "loadMoreData: NullPointerException " + e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(PrivateNotesViewHolder holder, int position) {
        final Notes notes = mNotesList.get(position);

        // Example: binding 5 after 4 animates with true (scrolling down); binding 3 after 4, or
        // position 0 first, uses false.
        if (position > previousPosition[0]) {
            AnimationUtil.animate(holder, true);
        } else {
            AnimationUtil.animate(holder, false);
        }
        // Stored for the next bind's comparison.
        previousPosition[0] = position;

        holder.mDate.setText(notes.getDate());
        holder.mTime.setText(notes.getTime());
        holder.mTitle.setText(notes.getTitle());
        holder.mDesc.setText(notes.getDesc());
        // The row uses the thumbnail URL, not the full image.
        setNotesImage(holder, notes);

        // Set anew on each bind so a recycled card reports the note it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity implements the fragment's listener (PrivateNotesActivity).
                ((PrivateNotesFragment.OnPrivateNotesClickListener) mContext).onNotesSelected(
                        notes.getPrivateNotesKey(),
                        notes.getDate(),
                        notes.getTime(),
                        notes.getTitle(),
                        notes.getDesc(),
                        notes.getImage(),
                        notes.getUserImage(),
                        notes.getUserName(),
                        notes.getImageThumbNail(),
                        notes.getDatePosted());
            }
        });

        // Runs whenever the last position is bound, including after scrolling back to it.
        if (reachedEndOfTheList(position)) {
            loadMoreData();
        }
    }

    private void setNotesImage(final PrivateNotesViewHolder holder, final Notes notes) {
        // Cache-only load; the progress drawable shows until it completes.
        Picasso.with(mContext.getApplicationContext())
                .load(notes.getImageThumbNail())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.progress_animation)
                .into(holder.mImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: Loaded offline");
                    }

                    @Override
                    public void onError() {
                        // Network fallback for the same thumbnail when the cache has no copy.
                        Picasso.with(mContext.getApplicationContext())
                                .load(notes.getImageThumbNail())
                                .placeholder(R.drawable.progress_animation)
                                .into(holder.mImage);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mNotesList.size();
    }

    /**
     * Caches the five views of private_notes_row for binding.
     */
    public class PrivateNotesViewHolder extends RecyclerView.ViewHolder {
        TextView mDate;
        TextView mTime;
        TextView mTitle;
        TextView mDesc;
        SquareImageView mImage;

        public PrivateNotesViewHolder(View itemView) {
            super(itemView);
            mDate = itemView.findViewById(R.id.private_notes_date);
            mTime = itemView.findViewById(R.id.private_notes_time);
            mTitle = itemView.findViewById(R.id.private_notes_title);
            mDesc = itemView.findViewById(R.id.private_notes_desc);
            mImage = itemView.findViewById(R.id.private_notes_image);
        }
    }
}
