/*
 * Lists quotes with their date and two actions per row. Status checks the connection first; when
 * offline it only shows the offline bar. When online it sends the quote text and "status" to
 * QuotesActivity.onItemClicked, then calls the AdapterCallback. Share sends the text with
 * "SocialShare" and needs no connection check. Binding the last row asks the context, cast to
 * OnLoadMoreItemsListener, for more quotes, so the context is expected to be a QuotesActivity that
 * implements it.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.QuotesActivity;
import com.cyrito.dexter.cyrito.model.Quote;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;

import java.util.ArrayList;

/**
 * Lists the saved quotes; each row can set its quote as the user's status or share it through
 * QuotesActivity, and the last row asks the host for more.
 */
public class QuotesListAdapter extends RecyclerView.Adapter<QuotesListAdapter.QuoteViewHolder> {
    private static final String TAG = "QuotesListAdapter";

    private Context mContext;
    private ArrayList<Quote> mQuotes;
    /**
     * Called after each online status click, letting the owner refresh the list.
     */
    private AdapterCallback mAdapterCallback;

    /**
     * Reassigned from the context on every loadMoreData call.
     */
    OnLoadMoreItemsListener mOnLoadMoreItemsListener;

    public interface OnLoadMoreItemsListener {
        void onLoadMoreItems();
    }

    /**
     * Lets the list's owner refresh the rows after a row action.
     */
    public interface AdapterCallback {
        void onMethodCallback();
    }

    public QuotesListAdapter(Context context, ArrayList<Quote> quotes, AdapterCallback callback) {
        mContext = context;
        mQuotes = quotes;
        mAdapterCallback = callback;
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quote, parent, false);
        return new QuoteViewHolder(view);
    }

    private boolean reachedEndOfTheList(int position) {
        // True only for the last index, e.g. 4 of 5 quotes.
        return position == getItemCount() - 1;
    }

    private void loadMoreData() {
        try {
            // A failed cast is only logged; the listener stays as it was.
            mOnLoadMoreItemsListener = (OnLoadMoreItemsListener) mContext;
        } catch (ClassCastException e) {
            Log.d(TAG, "loadMoreData: ClassCastException " + e.getMessage());
        }

        try {
            // A null listener throws and is caught, so a host without the interface gets no
            // paging.
            mOnLoadMoreItemsListener.onLoadMoreItems();
        } catch (NullPointerException e) {
            Log.d(TAG, "loadMoreData: NullPointerException " + e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(QuoteViewHolder holder, int position) {
        final Quote quote = mQuotes.get(position);

        holder.mQuote.setText(quote.getQuote());
        holder.mDate.setText(quote.getDate());

        // Listeners are set on every bind so a recycled row acts on the quote it now shows.
        holder.mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the status writes to the database, so it is only offered online.
                if (!CheckInternetConnection.isConnected(mContext)) {
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {
                    ((QuotesActivity) mContext).onItemClicked(quote.getQuote(), "status");
                    // Called in the same click right after onItemClicked returns.
                    mAdapterCallback.onMethodCallback();
                }
            }
        });

        // Sharing skips the connection check.
        holder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((QuotesActivity) mContext).onItemClicked(quote.getQuote(), "SocialShare");
            }
        });

        // Runs on every bind of the last position.
        if (reachedEndOfTheList(position)) {
            loadMoreData();
        }
    }

    @Override
    public int getItemCount() {
        return mQuotes.size();
    }

    /**
     * Caches the row's text, date, status button and share icon.
     */
    public class QuoteViewHolder extends RecyclerView.ViewHolder {
        TextView mQuote;
        TextView mDate;
        Button mStatus;
        ImageView mShare;

        public QuoteViewHolder(View itemView) {
            super(itemView);
            mQuote = itemView.findViewById(R.id.quote_text);
            mDate = itemView.findViewById(R.id.quote_date);
            mStatus = itemView.findViewById(R.id.quote_status);
            mShare = itemView.findViewById(R.id.quote_share);
        }
    }
}
