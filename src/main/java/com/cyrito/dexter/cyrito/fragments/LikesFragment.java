/*
 * Lists the users who liked one post, read once from Firebase under Likes/<post key>, and shows
 * them ten at a time, or an empty-state view when there are none. onCreateView takes the post key
 * from the fragment arguments, or else from the host activity's intent. setupFirebaseAuth then
 * builds the Likes reference from that key, and getLikes reads it into mLikes. displayLikes copies
 * the first page into mPaginatedLikes, and displayMoreLikes appends later pages, with mResults
 * marking how many likes have been taken so far. The host activity must implement
 * OnUserClickedListener, a signed-out user is sent to AccountActivity, and LikesViewHolder fills
 * one row's name, status and round photo.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.adapters.LikesListAdapter;
import com.cyrito.dexter.cyrito.model.Like;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LikesFragment extends Fragment {

    private static final String TAG = "LikesFragment";

    private RecyclerView recyclerViewLikes;
    private LinearLayoutManager mLinearLayoutManager;
    private LikesListAdapter mAdapter;
    private TextView mLikesEmptyView;

    private ArrayList<Like> mLikes = new ArrayList<>();
    private ArrayList<Like> mPaginatedLikes = new ArrayList<>();

    /**
     * Index in mLikes where the next page starts; it is set to 10 after the first page, whatever
     * that page's size.
     */
    private int mResults;

    /**
     * Host activities must implement this; onAttach enforces it and keeps the cast activity in
     * mCallBack.
     */
    public interface OnUserClickedListener {
        void onUserSelected(String userId);
    }

    OnUserClickedListener mCallBack;

    // Firebase
    private String mPost_key = null;
    private RecyclerView.AdapterDataObserver mObserver;
    private FirebaseAuth mFirebaseAuth;
    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference mDatabaseLikedBy;
    private FirebaseAuth.AuthStateListener mAuthStateListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement OnUserClickedListener, this throws a
            // ClassCastException naming the context, so the fragment fails at attach time.
            mCallBack = (OnUserClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement onclick listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_likes, container, false);
        Bundle mArgs = this.getArguments();

        // Arguments take priority; without them the key comes from the host activity's intent
        // extras under the same "notes_id" name.
        if (mArgs != null) {
            mPost_key = this.getArguments().getString("notes_id");
        } else {
            mPost_key = getActivity().getIntent().getExtras().getString("notes_id");
        }

        mLikesEmptyView = view.findViewById(R.id.likes_emptyView);

        recyclerViewLikes = view.findViewById(R.id.liked_by);
        recyclerViewLikes.setHasFixedSize(true);
        recyclerViewLikes.setItemViewCacheSize(20);
        recyclerViewLikes.setDrawingCacheEnabled(true);
        recyclerViewLikes.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewLikes.setLayoutManager(mLinearLayoutManager);

        // Order matters: setupFirebaseAuth needs mPost_key for the Likes path, and getLikes needs
        // the mDatabaseLikedBy reference that it builds.
        setupFirebaseAuth();
        getLikes();

        return view;
    }

    private void getLikes() {
        Log.d(TAG, "getLikes: getting likes.");
        // Reads once, so likes added later do not appear until the view is created again. Each new
        // view refills mLikes, which outlives the view, so it is cleared first.
        mDatabaseLikedBy.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // count ends equal to the number of children read; zero shows the empty view and
                // leaves any earlier adapter in place.
                int count = 0;
                mLikes.clear();

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Log.d(TAG, "onDataChange: found like.");

                    // Firebase maps each child onto Like; mLikes keeps the snapshot's child order,
                    // with no sorting.
                    Like like = child.getValue(Like.class);
                    mLikes.add(like);

                    count++;
                }
                if (count >= 1) {
                    mLikesEmptyView.setVisibility(View.GONE);
                    displayLikes();
                } else {
                    mLikesEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void displayLikes() {
        Log.d(TAG, "displayNotes: displaying notes.");
        // A new list on each call, so the first page is rebuilt rather than appended to.
        mPaginatedLikes = new ArrayList<>();

        if (mLikes != null) {
            Log.d(TAG, "displayNotes: Notes found. " + mLikes);
            try {
                // The first page holds at most ten likes: 15 likes give 10 here and 4 give 4.
                int iterations = mLikes.size();
                if (iterations > 10) {
                    iterations = 10;
                }

                mResults = 10;
                for (int i = 0; i < iterations; i++) {
                    mPaginatedLikes.add(mLikes.get(i));
                }
                // A fresh adapter over mPaginatedLikes; displayMoreLikes later adds to that same
                // list and notifies this adapter.
                mAdapter = new LikesListAdapter(getActivity(), mPaginatedLikes);
                recyclerViewLikes.setAdapter(mAdapter);
                mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
            } catch (NullPointerException e) {
                Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());
            }

        }
    }

    public void displayMoreLikes() {
        Log.d(TAG, "displayMoreNotes: displaying more notes.");
        try {

            // Worked example with 15 likes after the first page: 15 > 20 fails, so 15 - 10 = 5
            // likes at indices 10 to 14 are added and mResults becomes 15. A further call adds
            // nothing, because 15 > 15 fails.
            if (mLikes.size() > mResults && mLikes.size() > 0) {

                int iterations;
                if (mLikes.size() > (mResults + 10)) {
                    Log.d(TAG, "displayMoreNotes: there are greater than 10 more notes.");
                    iterations = 10;
                } else {
                    Log.d(TAG, "displayMoreNotes: there is less than 10 notes.");
                    iterations = mLikes.size() - mResults;
                }

                //add the next likes and refresh the list
                for (int i = mResults; i < mResults + iterations; i++) {

                    mPaginatedLikes.add(mLikes.get(i));
                }
                mResults = mResults + iterations;
                // Posts the refresh to this thread's message queue, so it runs after this method
                // and its caller return.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());
        }
    }

    /*---------------------Firebase-----------------------------------------*/

    private void setupFirebaseAuth() {
        Log.d(TAG, "setupFirebaseAuth: checking authState.");
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // The path is Likes/<mPost_key>; keepSynced keeps that node cached locally, so the
        // one-time read in getLikes can be answered offline.
        mDatabaseLikedBy = mFirebaseDatabase.child("Likes").child(mPost_key);
        mDatabaseLikedBy.keepSynced(true);

        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                // Only the signed-out case acts; CLEAR_TOP clears any activities above an existing
                // AccountActivity in the task.
                if (user == null) {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop, so the redirect only happens while the fragment is
        // started.
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
    }


    /**
     * Static, so it holds no reference to the fragment; each setter looks up its child view in the
     * row's root view on every call.
     */
    public static class LikesViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public LikesViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        private void setName(String name) {
            TextView user_name = mView.findViewById(R.id.user_name);
            user_name.setText(name);
        }

        public void setStatus(String status) {
            TextView status_event = mView.findViewById(R.id.user_status);
            status_event.setText(status);
        }

        public void setPhoto(final Context context, final String image, String userName) {
            final ImageView user_image = mView.findViewById(R.id.user_image_like);
            // The literal string "null" marks a user without a photo. The row then gets a round
            // letter avatar showing the upper-cased first letter of userName on a random material
            // colour, which can differ each time the row is bound.
            if (image.equals("null")) {
                int color = ColorGenerator.MATERIAL.getRandomColor();
                TextDrawable textDrawable = TextDrawable.builder()
                        .beginConfig()
                        .withBorder(4)
                        .endConfig()
                        .round()
                        .build(userName.substring(0, 1).toUpperCase(), color);
                user_image.setImageDrawable(textDrawable);
            } else {
                // First tries Picasso with NetworkPolicy.OFFLINE, loading from cache only; on
                // failure onError repeats the load with the network allowed. Both paths crop the
                // image to a circle with CircleTransform and show the profile drawable meanwhile.
                Picasso.with(context.getApplicationContext()).load(image)
                        .transform(new CircleTransform())
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.profile).into(user_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: Loaded offline");
                    }

                    @Override
                    public void onError() {
                        Picasso.with(context.getApplicationContext()).load(image)
                                .transform(new CircleTransform())
                                .placeholder(R.drawable.profile).into(user_image);
                    }
                });
            }
        }
    }
}
