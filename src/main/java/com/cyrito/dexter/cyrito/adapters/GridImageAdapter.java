/*
 * Fills a grid with square thumbnails loaded from a list of URLs. Each cell first asks Picasso for
 * a cached copy only, and falls back to a network load if that fails; a progress placeholder shows
 * meanwhile. The number of cells comes from a count passed in, not from the list size.
 */
package com.cyrito.dexter.cyrito.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.utils.SquareImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Fills a GridView with image thumbnails, one layoutResource cell (holding gridImageView) each.
 */
public class GridImageAdapter extends ArrayAdapter<String> {
    private static final String TAG = "GridImageAdapter";

    private Context mContext;
    private int layoutResource;
    private ArrayList<String> imgURLs;
    /**
     * Cell count reported to the grid; getView reads imgURLs.get(position), so this must not
     * exceed the list size.
     */
    private int mCount;

    public GridImageAdapter(Context context, int layoutResource, ArrayList<String> imgURLs, int count) {
        super(context, layoutResource, imgURLs);
        mContext = context;
        this.layoutResource = layoutResource;
        this.imgURLs = imgURLs;
        mCount = count;
    }

    @Override
    public int getCount() {
        // Returns the passed count rather than imgURLs.size(), so fewer cells than URLs can be
        // shown.
        return mCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SquareImageView image;
        // Reuses a recycled cell when the grid supplies one; only new cells are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutResource, parent, false);
        }
        image = convertView.findViewById(R.id.gridImageView);

        // Final so the fallback callback can load the same URL.
        final String imgURL = imgURLs.get(position);
        // use cache image at first
        Picasso.with(mContext.getApplicationContext()).load(imgURL).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.progress_animation).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // Logging only; Picasso has already placed the image.
                Log.d(TAG, "onSuccess: Loaded offline");
            }

            // Repeats the request without the offline policy so Picasso may fetch over the
            // network, keeping the same placeholder.
            @Override
            public void onError() {
                // try to load image from online if cache failed
                Picasso.with(mContext.getApplicationContext()).load(imgURL)
                        .placeholder(R.drawable.progress_animation)
                        .into(image);
            }
        });

        return convertView;
    }
}
