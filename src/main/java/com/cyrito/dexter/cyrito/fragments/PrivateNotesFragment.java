/*
 * Shows the signed-in user's private notes from Firebase Realtime Database, newest first, ten at a
 * time. It also sends the user elsewhere when they sign out or have no record, and shows a banner
 * ad unless their record turns ads off. onCreateView builds the views and database references,
 * then starts two one-time reads: checkUserExist and getPrivateNotes. getPrivateNotes fills
 * mNotes, and displayNotes sorts it and copies the first page into mPaginatedNotes for the
 * adapter. displayMoreNotes then appends further pages, using mResults as the count copied so far.
 * The host context must implement OnPrivateNotesClickListener, which is checked in onAttach and
 * called when a row built by declareAdapter is tapped.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.SetupActivity;
import com.cyrito.dexter.cyrito.adapters.PrivatesNotesListAdapter;
import com.cyrito.dexter.cyrito.animation.AnimationUtil;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.utils.SquareImageView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PrivateNotesFragment extends Fragment {

    /**
     * Set in onAttach from the host context; the row click listeners in declareAdapter pass the
     * chosen note to it.
     */
    OnPrivateNotesClickListener mCallBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The rethrown exception carries the context's description, so a host that lacks the
            // interface fails when the fragment attaches rather than at the first tap.
            mCallBack = (OnPrivateNotesClickListener) context;
        } catch ( ClassCastException e){
            throw new ClassCastException(context.toString() + "must implement onclick listener");
        }
    }

    public interface OnPrivateNotesClickListener{
        /**
         * post_key is the database key of the tapped note; the other nine values come from that
         * note's Notes getters, in this order.
         */
        void onNotesSelected(String post_key, String date, String time, String title,
                             String desc, String image, String userImage,String userName,
                             String imageThumbNail, String datePosted);
    }

    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference mDatabasePrivateNotes;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mFirebaseDatabase;
    private LinearLayoutManager mlinearLayoutManager;
    private RecyclerView mPrivateNotesList;
    private TextView mEmptyView;
    private RecyclerView.AdapterDataObserver mObserver;
    /**
     * Given to the layout manager's onRestoreInstanceState in declareAdapter to restore the list's
     * scroll position.
     */
    Parcelable state;
    private ProgressBar progressBar;

    //Ad variables
    private AdView mBannerAd;
    private AdRequest mAdRequest;
    private InterstitialAd mInterstitialAd;

    private static final String TAG = "PrivateNotesFragment";

    public PrivateNotesFragment(){
        //required empty constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_private_notes, container, false);

        // The ad request built here is reused for each banner load in onStart.
        MobileAds.initialize(getContext(), getResources().getString(R.string.app_id));
        mAdRequest = new AdRequest.Builder().build();
        mBannerAd = view.findViewById(R.id.banner_ad);

        auth = FirebaseAuth.getInstance();

        // Registered in onStart and removed in onStop, so it reacts only while the fragment is
        // started; a null current user opens AccountActivity with FLAG_ACTIVITY_CLEAR_TOP.
        mAuthListener = new FirebaseAuth.AuthStateListener(){
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                if (firebaseAuth.getCurrentUser() == null) {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }
        };

        mEmptyView = view.findViewById(R.id.private_emptyView);
        // getUid is called straight on the current user here, so the view can only be created
        // while someone is signed in.
        mDatabasePrivateNotes = FirebaseDatabase.getInstance().getReference().child("Private").child(auth.getCurrentUser().getUid());
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        mDatabasePrivateNotes.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        // keepSynced on the root reference keeps the whole database mirrored locally, not just the
        // two child paths above.
        mFirebaseDatabase.keepSynced(true);

        mPrivateNotesList = view.findViewById(R.id.private_notes_list);
        // Tells RecyclerView that content changes don't change its own size, and caches up to 20
        // off-screen row views for reuse.
        mPrivateNotesList.setHasFixedSize(true);

        mPrivateNotesList.setItemViewCacheSize(20);
        mPrivateNotesList.setDrawingCacheEnabled(true);
        mPrivateNotesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mlinearLayoutManager = new LinearLayoutManager(getContext());

        mPrivateNotesList.setLayoutManager(mlinearLayoutManager);

        progressBar = view.findViewById(R.id.progress_bar);

        // Both calls are asynchronous one-time reads that may finish in either order; the setup
        // redirect does not stop the notes load.
        checkUserExist();

        getPrivateNotes();

        return view;
    }

    /**
     * Index of the next note displayMoreNotes will copy. displayNotes sets it to 10 even with
     * fewer notes: with 4 notes it becomes 10, and displayMoreNotes then copies nothing because 4
     * > 10 fails.
     */
    private int mResults;
    /**
     * mNotes holds every loaded note in sorted order; mPaginatedNotes holds the leading part given
     * to notesListAdapter. displayMoreNotes grows mPaginatedNotes and then notifies that adapter.
     */
    public ArrayList<Notes> mNotes = new ArrayList<>();
    public ArrayList<Notes> mPaginatedNotes;
    public PrivatesNotesListAdapter notesListAdapter;
    private void getPrivateNotes(){
        Log.d(TAG, "getPrivateNotes: getting private notes.");

        // A one-time read, not a live listener: notes added later appear only when getPrivateNotes
        // runs again with a new view.
        mFirebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Reads the whole database root once and walks only Private/<uid>, so the listener
                // receives every top-level branch. mNotes and count start over on each load, so a
                // recreated view does not append the same notes again.
                mNotes.clear();
                count = 0;
                for ( DataSnapshot ds : snapshot.child("Private").child(auth.getCurrentUser().getUid()).getChildren()) {
                    // Each child is mapped to a Notes object; displayNotes sets the display order,
                    // not the order of this loop.
                    Notes notes = ds.getValue(Notes.class);

                    mNotes.add(notes);
                    count++;
                }

                // The progress bar is hidden on both paths, but onCancelled leaves it and the empty
                // view unchanged.
                if (count >= 1){

                    progressBar.setVisibility(View.GONE);
                    // Called while mNotes holds at least one note, so the sort and first page
                    // always have data.
                    displayNotes();
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void displayNotes(){
        Log.d(TAG, "displayNotes: displaying notes.");

        // A fresh list on each call, so a reload resets paging to the first page.
        mPaginatedNotes = new ArrayList<>();

        if (mNotes != null) {

            try {
                Log.d(TAG, "displayNotes: Notes found. " + mNotes);
                // Sorts in descending datePosted order using string compareTo. The text order
                // matches time order only when the strings are in a format whose text order
                // follows time. A null datePosted throws NullPointerException, which is caught
                // below before any adapter is set.
                Collections.sort(mNotes, new Comparator<Notes>() {
                    @Override
                    public int compare(Notes o1, Notes o2) {
                        return o2.getDatePosted().compareTo(o1.getDatePosted());
                    }

                });

                int iterations = mNotes.size();

                // Caps the first page at ten: 7 notes give 7 iterations, 23 notes give 10.
                if (iterations > 10) {
                    iterations = 10;
                }

                mResults = 10;

                for (int i = 0; i < iterations; i++) {
                    mPaginatedNotes.add(mNotes.get(i));
                }

                notesListAdapter = new PrivatesNotesListAdapter(getActivity(), mPaginatedNotes);
                mPrivateNotesList.setAdapter(notesListAdapter);
                // Scrolls to the top so the newest note is visible after the adapter is replaced.
                mlinearLayoutManager.scrollToPositionWithOffset(0,0);
            } catch (NullPointerException e){
                Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
            } catch (IndexOutOfBoundsException e){
                Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());
            }
        }
    }


    public void displayMoreNotes(){
        Log.d(TAG, "displayMoreNotes: displaying more notes.");

        try{
            if (mNotes.size() > mResults && mNotes.size() > 0) {
                int iterations;

                // Adds at most ten more. With 25 notes the first call copies indexes 10 to 19
                // (mResults 20), the next copies 20 to 24 (mResults 25), and later calls do
                // nothing because 25 > 25 fails.
                if (mNotes.size() > (mResults + 10)) {
                    Log.d(TAG, "displayMoreNotes: there are greater than 10 more notes.");
                    iterations = 10;
                } else {
                    Log.d(TAG, "displayMoreNotes: there is less than 10 notes.");
                    iterations = mNotes.size() - mResults;
                }

                for (int i = mResults; i < mResults + iterations; i++) {
                    mPaginatedNotes.add(mNotes.get(i));
                }

                mResults = mResults + iterations;
                // A new Handler binds to the calling thread's Looper, so the notify runs on a
                // later pass of that thread's message loop instead of within the current call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notesListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }catch (NullPointerException e){
            Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
        }catch (IndexOutOfBoundsException e){
            Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());
        }
    }

    /**
     * Counts the notes of the latest getPrivateNotes load. It decides whether the empty view or
     * the list is shown.
     */
    int count = 0;

    /**
     * Each setter looks up its view inside the row on every call, so the row layout must contain
     * these ids.
     */
    public static class PrivateNotesVieHolder extends RecyclerView.ViewHolder{
        public View mView;
        private static final String TAG = "PrivateNotesVieHolder";

        public PrivateNotesVieHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setDate(String date){
            TextView notes_date = mView.findViewById(R.id.private_notes_date);
            notes_date.setText(date);
        }

        public void setTime(String time){
            TextView notes_time = mView.findViewById(R.id.private_notes_time);
            notes_time.setText(time);
        }
        public void setTitle(String title){
            TextView notes_title = mView.findViewById(R.id.private_notes_title);
            notes_title.setText(title);
        }
        public void setDesc(String desc){
            TextView notes_desc = mView.findViewById(R.id.private_notes_desc);
            notes_desc.setText(desc);
        }

        public void setImage(final Context context, final String image){
            final SquareImageView notes_image = mView.findViewById(R.id.private_notes_image);
            // Try the offline cache first, fall back to a network load on failure
            Picasso.with(context.getApplicationContext()).load(image).networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.progress_animation).into(notes_image, new Callback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "onSuccess: Loaded offline");
                }

                @Override
                public void onError() {
                    // Second attempt uses Picasso's default policy and the same placeholder, with
                    // no callback, so a second failure is not logged.
                    Picasso.with(context.getApplicationContext()).load(image).placeholder(R.drawable.progress_animation).into(notes_image);
                }
            });

        }
    }

    /**
     * Binds the list to a FirebaseRecyclerAdapter on the user's Private node. It fills rows live
     * from the database rather than from mPaginatedNotes, and replaces whatever adapter the list
     * had.
     */
    private void declareAdapter(){
        // A one-element array so the anonymous adapter can update it. A position above the last
        // one bound animates with true, and any other with false; binding rows 3 then 4 passes
        // true, then 2 passes false.
        final int[] previousPosition = {0};
        final FirebaseRecyclerAdapter<Notes, PrivateNotesVieHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Notes, PrivateNotesVieHolder>(
                Notes.class,
                R.layout.private_notes_row,
                PrivateNotesVieHolder.class,
                mDatabasePrivateNotes) {
            @Override
            protected void populateViewHolder(PrivateNotesVieHolder viewHolder, final Notes model, final int position) {

                // The child key of the bound row, captured as a final copy so the click listener
                // can pass it as post_key.
                String post_key = getRef(position).getKey();


                viewHolder.setDate(model.getDate());
                viewHolder.setTime(model.getTime());
                viewHolder.setTitle(model.getTitle());
                viewHolder.setDesc(model.getDesc());
                viewHolder.setImage(getContext(), model.getImageThumbNail());

                if (position > previousPosition[0]) {
                    AnimationUtil.animate(viewHolder, true);
                } else {
                    AnimationUtil.animate(viewHolder, false);
                }
                previousPosition[0] = position;

                final String finalPost_key = post_key;
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mCallBack.onNotesSelected(finalPost_key,
                                model.getDate(),
                                model.getTime(),
                                model.getTitle(),
                                model.getDesc(),
                                model.getImage(),
                                model.getUserImage(),
                                model.getUserName(),
                                model.getImageThumbNail(),
                                model.getDatePosted());
                    }
                });
            }
        };

        mPrivateNotesList.setAdapter(firebaseRecyclerAdapter);
        mlinearLayoutManager.onRestoreInstanceState(state);
        // Sets the empty view once from a single read. After that the observer below keeps it
        // current: inserts hide it, and removals that leave zero items show it.
        mDatabasePrivateNotes.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if ( snapshot.hasChildren()){
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                int count = firebaseRecyclerAdapter.getItemCount();
                if (itemCount >= 1) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                int count = firebaseRecyclerAdapter.getItemCount();

                if (count == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        firebaseRecyclerAdapter.registerAdapterDataObserver(mObserver);
    }

    @Override
    public void onStart(){
        super.onStart();

        auth.addAuthStateListener(mAuthListener);

        // The ad check runs only with a signed-in user, since it reads that user's record under
        // Users.
        if (auth.getCurrentUser() != null) {

            mDatabaseUsers.child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Only the text "true" under remove_ads skips the ad; any other value loads
                    // the banner.
                    String adBlocked = snapshot.child("remove_ads").getValue().toString();
                    if(adBlocked.equals("true")) {
                        Log.d(TAG, "onDataChange: Paid." + adBlocked);
                    } else {
                        mBannerAd.loadAd(mAdRequest);
                        mBannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                // The banner stays hidden on failure and becomes visible only once
                                // an ad has loaded.
                                mBannerAd.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLeftApplication() {
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdLoaded() {
                                mBannerAd.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


    }

    @Override
    public void onStop(){
        super.onStop();
        // Pairs with the registration in onStart, so sign-out redirects don't fire while the
        // fragment is stopped.
        auth.removeAuthStateListener(mAuthListener);
    }

    private void checkUserExist() {
        // Like onCreateView, this needs a signed-in user before getUid is called.
        final String user_id = auth.getCurrentUser().getUid();

        mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reads the whole Users node and opens SetupActivity with FLAG_ACTIVITY_CLEAR_TOP
                // when it has no child keyed by this uid.
                if (!dataSnapshot.hasChild(user_id)) {
                    Intent setupIntent = new Intent(getContext(), SetupActivity.class);
                    setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(setupIntent);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // Keeps the banner in step with the fragment's lifecycle. It pauses before super.onPause
        // and is destroyed before super.onDestroy, with each call guarded against a banner that
        // was never found.
        if (mBannerAd != null) {
            mBannerAd.resume();
        }
    }
    @Override
    public void onPause() {

        if (mBannerAd != null) {
            mBannerAd.pause();
        }

        super.onPause();
    }
    @Override
    public void onDestroy(){
        if ( mBannerAd != null) {
            mBannerAd.destroy();
        }
        super.onDestroy();
    }
}
