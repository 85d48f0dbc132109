/*
 * Shows the notes stored under SharedNotes for the user id passed in the host activity's intent,
 * ten at a time in a RecyclerView, and manages a banner ad. onCreateView sets up views and
 * database references, checks that the signed-in user has a Users record, then reads the database
 * once to fill mNotes. displayNotes builds the adapter over mPaginatedNotes from the ten newest of
 * those notes. displayMoreNotes appends further slices of mNotes to that same list, using mResults
 * as the count already shown. onStart registers the auth listener and reads the user's remove_ads
 * flag to decide whether to load the banner; onStop unregisters the listener, and the other
 * lifecycle methods pass pause, resume and destroy on to the ad.
 */
package com.cyrito.dexter.cyrito.shared;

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
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.SetupActivity;
import com.cyrito.dexter.cyrito.adapters.SharedNotesListAdapter;
import com.cyrito.dexter.cyrito.model.Notes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SharedNotesFragment extends Fragment {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    final String TAG = getClass().getName();

    private FirebaseAuth auth;
    private AdView mBannerAd;
    private AdRequest mAdRequest;
    private InterstitialAd mInterstitialAd;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private DatabaseReference mDatabaseSharedNotes;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseNotes;
    private Query mQueryCurrentUser;
    private DatabaseReference mFirebaseDatabase;
    private Query mQuerySearch;
    private DatabaseReference mDatabaseLike;
    private DatabaseReference mDatabaseLikeCount;
    private DatabaseReference mDatabaseLikeCountShared;
    private DatabaseReference mDatabaseLikesNotification;
    private DatabaseReference mDatabaseCurrentUser;
    private DatabaseReference mDatabaseCurrentUserInfo;
    private TextView mEmptyView;

    private ProgressBar progressBar;

    private LinearLayoutManager mlinearLayoutManager;
    private RecyclerView mNotesList;
    /**
     * Key under SharedNotes whose children are listed; set from the activity intent in
     * onCreateView and read later inside the database callback.
     */
    private String currentUserId = null;
    private RecyclerView.AdapterDataObserver mObserver;
    Parcelable state;
    /**
     * Number of entries of mNotes already shown, which is also the start index of the next slice
     * displayMoreNotes copies; displayNotes resets it to 10.
     */
    private int mResults;
    public SharedNotesListAdapter notesListAdapter;

    /**
     * All loaded notes, sorted newest first by displayNotes; mPaginatedNotes holds the leading
     * part of it that the adapter shows.
     */
    public ArrayList<Notes> mNotes = new ArrayList<>();
    public ArrayList<Notes> mPaginatedNotes;

    int count = 0;

    /**
     * Host activity, cast and stored in onAttach.
     */
    OnNotesItemClickListener mCallBack;

    /**
     * Contract the host activity must implement; onAttach rejects any context that does not.
     */
    public interface OnNotesItemClickListener {
        void onItemSelected(String notesDate, String notesTime, String notesDescription, String notesPostedDate, String notesId,
                            String ownerName, String ownerId, String ownerToken, String ownerImage, String notesTitle,
                            String clickType, String notesImageThumb, View notesImage, View notesTitleView,
                            View notesTimeView, View notesDateView, View notesDescriptionView, View profileImage, View userNameView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast makes a host without the interface fail as soon as the fragment attaches, with
        // a message naming the context.
        try{
            mCallBack = (OnNotesItemClickListener) context;
        } catch (ClassCastException e){
            throw  new ClassCastException(context.toString() + "must implement onclick listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_notes, container, false);

        // The ads SDK is initialised with the app id from resources before onStart first loads the
        // banner.
        MobileAds.initialize(getContext(), getResources().getString(R.string.app_id));

        // One request object is reused for every banner load.
        mAdRequest = new AdRequest.Builder().build();

        mBannerAd = view.findViewById(R.id.banner_ad);

        auth = FirebaseAuth.getInstance();

        // Whenever the signed-in user becomes null, the login screen is opened. The listener is
        // registered in onStart and removed in onStop.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                if (firebaseAuth.getCurrentUser() == null) {
                    Intent loginIntent = new Intent(getContext(), AccountActivity.class);
                    // CLEAR_TOP closes any activities above an existing AccountActivity in the
                    // task instead of stacking another copy.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                }

            }
        };

        mEmptyView = view.findViewById(R.id.public_emptyView);

        if (savedInstanceState == null){

            currentUserId = getActivity().getIntent().getExtras().getString("userIdExtra");

        }

        currentUserId = getActivity().getIntent().getExtras().getString("userIdExtra");

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseLike = mFirebaseDatabase.child("Likes");
        // Points at the list being shown; keepSynced on it and on the root keeps a local copy of
        // that data current for offline reads.
        mDatabaseSharedNotes = mFirebaseDatabase.child("SharedNotes").child(currentUserId);
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        mDatabaseNotes = mFirebaseDatabase.child("Notes");
        mDatabaseSharedNotes.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLike.keepSynced(true);
        mFirebaseDatabase.keepSynced(true);

        mNotesList = view.findViewById(R.id.notes_list);
        // Tells the RecyclerView its own size does not change with adapter contents, which saves
        // relayouts.
        mNotesList.setHasFixedSize(true);
        mlinearLayoutManager = new LinearLayoutManager(getContext());
        mNotesList.setLayoutManager(mlinearLayoutManager);

        progressBar = view.findViewById(R.id.progress_bar);

        // Both reads are asynchronous, so a redirect to setup can arrive after the notes query has
        // already been sent.
        checkUserExist();

        getUsersSharedNotes();

        return view;
    }

    /**
     * Reads the whole database root once, then walks SharedNotes/<currentUserId>. Each child is
     * mapped to Notes and appended to mNotes, which each load starts over.
     */
    private void getUsersSharedNotes(){

        Log.d(TAG, "getUsersSharedNotes: getting users shared notes.");

        // A single-value read of the root rather than of the SharedNotes reference, so the
        // callback gets the whole tree and drills into SharedNotes/currentUserId itself.
        mFirebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                mNotes.clear();
                count = 0;
                for (DataSnapshot ds: dataSnapshot.child("SharedNotes").child(currentUserId).getChildren()){

                    Notes note = ds.getValue(Notes.class);
                    mNotes.add(note);
                    count++;

                }

                // count holds the notes of this load. Any note at all hides the empty view.
                if (count >= 1){

                    progressBar.setVisibility(View.GONE);
                    displayNotes();
                    mEmptyView.setVisibility(View.GONE);

                } else {

                    progressBar.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Sorts mNotes newest first, copies at most the first ten into a new mPaginatedNotes, and
     * installs a new adapter over that list, scrolled to the top. With 4 notes iterations is 4 and
     * four rows appear; with 25 notes ten appear, and displayMoreNotes can add the other 15. A
     * null or index error while sorting or slicing is logged, and the previous adapter stays
     * attached.
     */
    private void displayNotes() {

        Log.d(TAG, "displayNotes: displaying notes.");

        mPaginatedNotes = new ArrayList<>();
        if (mNotes != null) {

            Log.d(TAG, "displayNotes: Notes found. " + mNotes);
            try {

                Collections.sort(mNotes, new Comparator<Notes>() {
                    @Override
                    public int compare(Notes note1, Notes note2) {
                        // The arguments are swapped so that later datePosted values sort first.
                        return note2.getDatePosted().compareTo(note1.getDatePosted());
                    }
                });

                int iterations = mNotes.size();
                if (iterations > 10) {
                    iterations = 10;
                }

                // Set to 10 however many notes were copied; displayMoreNotes acts only while
                // mNotes.size() exceeds it, so with ten or fewer notes it adds nothing.
                mResults = 10;

                for (int i = 0; i < iterations; i++) {

                    mPaginatedNotes.add(mNotes.get(i));

                }

                // displayMoreNotes later adds to this same mPaginatedNotes and calls
                // notifyDataSetChanged on this adapter.
                notesListAdapter = new SharedNotesListAdapter(getActivity(), mPaginatedNotes);

                mNotesList.setAdapter(notesListAdapter);

                mlinearLayoutManager.scrollToPositionWithOffset(0, 0);

            } catch (NullPointerException e) {

                Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
            } catch (IndexOutOfBoundsException e) {

                Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());

            }
        }
    }

    /**
     * Appends the next slice of at most ten notes, starting at index mResults, to mPaginatedNotes
     * and moves mResults forward by the slice length. With 25 notes and mResults at 10, 25 > 20,
     * so ten are added and mResults becomes 20. The next call finds 25 is not > 30, adds 5 and
     * sets mResults to 25; after that nothing happens. It needs displayNotes to have run first,
     * since that creates mPaginatedNotes and notesListAdapter.
     */
    public void displayMoreNotes() {
        Log.d(TAG, "displayMoreNotes: displaying more notes.");
        try {

            if (mNotes.size() > mResults && mNotes.size() > 0) {

                int iterations;
                if (mNotes.size() > (mResults + 10)) {

                    Log.d(TAG, "displayMoreNotes: there are greater than 10 more notes.");
                    iterations = 10;

                } else {

                    Log.d(TAG, "displayMoreNotes: there is less than 10 notes.");
                    iterations = mNotes.size() - mResults;

                }

                //add the new notes to the paginated notes
                for (int i = mResults; i < mResults + iterations; i++) {
                    mPaginatedNotes.add(mNotes.get(i));
                }

                mResults = mResults + iterations;

                // The notify call is queued on the current thread's Looper, so it runs after the
                // current call returns rather than inline.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notesListAdapter.notifyDataSetChanged();
                    }
                });

            }
        } catch (NullPointerException e) {
            Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so the login redirect can fire only while the
        // fragment is started.
        auth.addAuthStateListener(mAuthListener);

        FirebaseUser currentUser = auth.getCurrentUser();
        if (currentUser != null){

            DatabaseReference removeAdsReference = mDatabaseUsers.child(auth.getCurrentUser().getUid());

            removeAdsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // remove_ads under Users/<uid> is compared as text; only the exact string true
                    // skips the banner, and any other value loads it.
                    String ads_status = dataSnapshot.child("remove_ads").getValue().toString();

                    if (ads_status.equals("true")){

                        Log.d(TAG, "onDataChange: Paid." + ads_status);

                    } else {

                        mBannerAd.loadAd(mAdRequest);

                        // The banner's visibility follows the load result: it is shown when an ad
                        // loads and set to GONE when loading fails.
                        mBannerAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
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
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        auth.removeAuthStateListener(mAuthListener);
    }

    /**
     * Sends a user with no child under Users keyed by their uid to SetupActivity and finishes the
     * host activity. It calls getCurrentUser() without a check, so a user must be signed in when
     * onCreateView runs.
     */
    private void checkUserExist() {

        final String user_id = auth.getCurrentUser().getUid();

        // A single read of all of Users. If the read is cancelled, a toast is shown and the
        // activity closes.
        mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // hasChild tests only that the uid key exists, not what it holds.
                if (!dataSnapshot.hasChild(user_id)) {

                    Intent setupIntent = new Intent(getContext(), SetupActivity.class);
                    setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(setupIntent);
                    getActivity().finish();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Toast.makeText(getContext(), R.string.error_loading_user, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBannerAd != null) {

            mBannerAd.resume();

        }

    }

    @Override
    public void onPause() {

        // The banner is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        if (mBannerAd != null) {

            mBannerAd.pause();

        }

        super.onPause();

        // Keeps the layout manager's scroll position in the field state.
        state = mlinearLayoutManager.onSaveInstanceState();

    }

    @Override
    public void onDestroy() {

        // mBannerAd is assigned in onCreateView, so the null check covers a fragment destroyed
        // before its view was created.
        if (mBannerAd != null) {

            mBannerAd.destroy();

        }

        super.onDestroy();

    }
}
