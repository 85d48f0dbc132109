/*
 * Builds a feed of shared notes from the signed-in user and their friends, newest first, shown ten
 * at a time. onCreateView sets up references and the list, then calls checkUserExits, which sends
 * users without a Users entry to SetupActivity, and getFriends. getFriends gathers friend uids
 * plus the user's own, then getEntries sends one SharedNotes query per uid; when the last one
 * answers, displayNotes sorts everything and shows the first ten. The public displayMoreNotes
 * appends up to ten more to the same adapter list. onAttach requires the host to implement
 * OnNotesItemClickListener.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.SetupActivity;
import com.cyrito.dexter.cyrito.adapters.NotesListAdapter;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.model.Users;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

/**
 * Displays the entries from the current user and their friends.
 */

public class FragmentMain extends Fragment {
    /**
     * Uses the fully qualified class name as the log tag.
     */
    final String TAG = this.getClass().getName();

//    Adapter
    public NotesListAdapter notesListAdapter;

    //    references
    private RecyclerView mNotesList;
    private ProgressBar progressBar;
    private TextView mEmptyView;
    private AdView mBannerAd;
    private AdRequest mAdRequest;
    private RecyclerView.AdapterDataObserver mObserver;

//    vars
    private int mResults;
    /**
     * Uids to query: friends in snapshot order, followed by the user's own uid.
     */
    private ArrayList<String> mFriends;
    /**
     * Every loaded note, sorted newest first by displayNotes; mPaginatedNotes holds the leading
     * part that the adapter shows.
     */
    public ArrayList<Notes> mNotes;
    public ArrayList<Notes> mPaginatedNotes;
    private LinearLayoutManager mlinearLayoutManager;

    // interface
    OnNotesItemClickListener mCallBack;

    /**
     * Counts notes added across all queries; decides between the list and the empty view.
     */
    int notesCount = 0;

    //    firebase
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Root of the default database; every other reference here is a child of it.
     */
    private DatabaseReference mFirebaseDatabase;
    /**
     * getEntries overwrites this on each loop pass, so afterwards it holds only the last query
     * built.
     */
    private Query query;
    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseLike;
    private final String comment = "comment";
    private final String likes = "likes";
    private final String mainNotes = "mainNotes";
    private DatabaseReference mDatabaseUsers;
    private final String userProfile = "profile";
    private DatabaseReference mDatabaseUserProfile;
    private Users user;

    public FragmentMain() {
        //required empty constructor
    }

    /**
     * The host activity receives a selected note's fields together with views from its row;
     * onAttach casts the context to this type.
     */
    public interface OnNotesItemClickListener {
        void onItemSelected(String date,
                            String time,
                            String desc,
                            String dateTimePosted,
                            String notesId,
                            String ownerName,
                            String ownerUid,
                            String notesImage,
                            String userImage,
                            String notesTitle,
                            String type,
                            String notesImageThumbNail,
                            View notesImageTrans,
                            View notesTitleTrans,
                            View notesDateTrans,
                            View notesTimeTrans,
                            View notesDescTrans,
                            View notesUserImageTrans,
                            View notesUserNameTrans);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // ClassCastException naming the context.
        try {
            mCallBack = (OnNotesItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement onclick listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        //init banner
        MobileAds.initialize(getContext(), getResources().getString(R.string.app_id));
        mAdRequest = new AdRequest.Builder().build();
        mBannerAd = view.findViewById(R.id.banner_ad);

        auth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();

        //auth state
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Only sign-out acts: it opens AccountActivity and finishes the host, so the feed
                // cannot remain visible.
                if (user == null) {
                    //user logged out
                    Intent mainIntent = new Intent(getContext(), AccountActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    getActivity().finish();
                }
            }
        };

        //init variables
        mFriends = new ArrayList<>();
        mNotes = new ArrayList<>();
        // Fresh lists and a zero count on each view creation keep a recreated view from showing or
        // counting earlier results twice.
        notesCount = 0;

        //database
        mEmptyView = view.findViewById(R.id.main_emptyView);
        mDatabaseLike = mFirebaseDatabase.child("Likes");
        mDatabase = mFirebaseDatabase.child("Notes");
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        mDatabaseUserProfile = mFirebaseDatabase.child("Profiles");
        // Starts as the whole Notes reference; getEntries replaces it with per-user queries.
        query = mDatabase;
        //keep database synced
        mDatabaseLike.keepSynced(true);
        mDatabase.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseUserProfile.keepSynced(true);


        //init ui
        mNotesList = view.findViewById(R.id.notes_list);
        mlinearLayoutManager = new LinearLayoutManager(getActivity());
        // Declares that item changes do not change the RecyclerView's own size, so it can skip a
        // full layout pass.
        mNotesList.setHasFixedSize(true);
        // Keeps up to 20 offscreen rows bound, so they are not rebound on a short scroll back.
        mNotesList.setItemViewCacheSize(20);
        mNotesList.setDrawingCacheEnabled(true);
        mNotesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mNotesList.setLayoutManager(mlinearLayoutManager);

        progressBar = view.findViewById(R.id.progress_bar);

        //go to setup page if the user does not exist yet.
        checkUserExits();
        if (auth.getCurrentUser() != null) {
            //current user
            try {
                // A NullPointerException while starting the load shows a toast and finishes the
                // host activity.
                getFriends();
            } catch (NullPointerException e) {
                Log.d(TAG, "onCreateView: NullPointerException " + e.getMessage());
                Toast.makeText(getActivity(), "Failed to load User", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        return view;
    }

    private void getFriends() {
        Log.d(TAG, "getFriends: searching for friends.");
        // Reads Friends/<uid> once; each child is expected to hold a "uid" value naming the
        // friend.
        mFirebaseDatabase.child("Friends").child(auth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            Log.d(TAG, "onDataChange: found user: "
                                    + dataSnapshot1.child("uid").getValue());

                            mFriends.add(dataSnapshot1.child("uid").getValue().toString());
                        }
                        // Appending the user's own uid last includes their notes and means
                        // mFriends is never empty when getEntries runs, so the answer counter has
                        // a target of at least one.
                        mFriends.add(auth.getCurrentUser().getUid());
                        Log.d(TAG, "onDataChange: Friends " + mFriends);


                        // Called only after the friend list is complete, since getEntries loops
                        // over it.
                        getEntries();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void getEntries() {
        Log.d(TAG, "getEntries: getting the diary entries.");

        // Queries answered so far, shared by the callbacks, used to decide when the list is
        // treated as finished.
        final int[] answered = {0};
        // One query per uid, all sent before any answer arrives.
        for (int i = 0; i < mFriends.size(); i++) {

            // Example: for friends A and B plus own uid C, three queries run: SharedNotes/A
            // filtered to uid A, SharedNotes/B to uid B, and SharedNotes/C to uid C.
            query = mFirebaseDatabase.child("SharedNotes").child(mFriends.get(i))
                    .orderByChild("uid").equalTo(mFriends.get(i));

            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    Log.d(TAG, "onDataChange: DATA AVAILABLE" + dataSnapshot);
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                        Notes notes = dataSnapshot1.getValue(Notes.class);
                        // Notes arrive in callback order; displayNotes fixes the order by sorting.
                        mNotes.add(notes);

                        notesCount = notesCount + 1;
                        Log.d(TAG, "onDataChange: notes available " + mNotes);

                    }

                    // The list is finished once every query has answered, in whatever order the
                    // callbacks arrive.
                    if (++answered[0] >= mFriends.size()) {
                        Log.d(TAG, "onDataChange: notes and count " + mNotes);
                        Log.d(TAG, "onDataChange: number of notes " + notesCount);

                        // At least one note shows the list; otherwise the spinner gives way to the
                        // empty view.
                        if (notesCount >= 1) {
                            progressBar.setVisibility(View.GONE);
                            displayNotes();
                            mEmptyView.setVisibility(View.GONE);
                        } else {
                            Log.d(TAG, "onDataChange: no notes found.");

                            progressBar.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    private void displayNotes() {
        Log.d(TAG, "displayNotes: displaying notes.");
        // A new list and a new adapter on each call, so earlier paging is discarded.
        mPaginatedNotes = new ArrayList<>();
        if (mNotes != null) {

            Log.d(TAG, "displayNotes: Notes found. " + mNotes);
            try {

                // Comparing o2 to o1 reverses the natural order of getDatePosted, so the largest
                // value comes first.
                Collections.sort(mNotes, new Comparator<Notes>() {
                    @Override
                    public int compare(Notes o1, Notes o2) {
                        return o2.getDatePosted().compareTo(o1.getDatePosted());
                    }
                });

                // Example: 25 notes gives 10 iterations; 4 notes gives 4.
                int iterations = mNotes.size();
                if (iterations > 10) {
                    iterations = 10;
                }

                // Set to 10 even when fewer were copied; with 4 notes, displayMoreNotes sees 4 >
                // 10 as false and adds nothing.
                mResults = 10;

                for (int i = 0; i < iterations; i++) {
                    mPaginatedNotes.add(mNotes.get(i));
                }

                notesListAdapter = new NotesListAdapter(getActivity(), mPaginatedNotes);

                mNotesList.setAdapter(notesListAdapter);
                // Starts the new list at its first row.
                mlinearLayoutManager.scrollToPositionWithOffset(0, 0);

            } catch (NullPointerException e) {
                // A null note or a null date during the sort ends up here, so nothing is shown and
                // only a log line is written.
                Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());
            }
        }
    }

    public void displayMoreNotes() {
        Log.d(TAG, "displayMoreNotes: displaying more notes.");
        try {

            // Acts only while unshown notes remain; the second test follows from the first because
            // mResults is never negative.
            if (mNotes.size() > mResults && mNotes.size() > 0) {

                int iterations;
                // Example: with 25 notes and mResults 10, 25 > 20 gives 10 iterations, copying
                // indexes 10 to 19; the next call gives 25 - 20 = 5, copying 20 to 24; after that
                // 25 > 25 is false.
                if (mNotes.size() > (mResults + 10)) {
                    Log.d(TAG, "displayMoreNotes: there are greater than 10 more notes.");
                    iterations = 10;

                } else {
                    Log.d(TAG, "displayMoreNotes: there is less than 10 notes.");
                    iterations = mNotes.size() - mResults;
                }

                //add the new notes in showing list
                for (int i = mResults; i < mResults + iterations; i++) {
                    mPaginatedNotes.add(mNotes.get(i));
                }

                mResults = mResults + iterations;
                // Posted to the calling thread's looper, so the adapter is notified after the
                // current callback returns rather than during it.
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

    /**
     * Same single read of Users/<uid> on each start as the ad check, but a missing user record
     * only logs here.
     */
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(mAuthListener);

        if (auth.getCurrentUser() != null) {
            mDatabaseUsers.child(auth.getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (!dataSnapshot.exists()) {

                                Log.d(TAG, "onDataChange: user not yet created.");
                            } else {
                                // toString lets both a stored boolean true and the string "true"
                                // skip the banner.
                                String paidValue = dataSnapshot.child("remove_ads").getValue().toString();

                                if (paidValue.equals("true")) {
                                    Log.d(TAG, "onDataChange: Paid." + paidValue);
                                } else {

                                    mBannerAd.loadAd(mAdRequest);

                                    mBannerAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            mBannerAd.setVisibility(View.VISIBLE);
                                        }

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
                                    });
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener only if onCreateView has created it.
        if (mAuthListener != null) {
            auth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerAd != null) {
            // mBannerAd is null only before onCreateView has run.
            mBannerAd.resume();
        }
    }

    @Override
    public void onPause() {
        if (mBannerAd != null) {
            // Pauses the ad before the fragment itself pauses.
            mBannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mBannerAd != null) {
            // Releases the ad view's resources; the fragment may be destroyed without a view,
            // hence the null check.
            mBannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Reads the whole Users node once and checks it for a child named by the current uid.
     */
    private void checkUserExits() {
        if (auth.getCurrentUser() != null) {
            final String user_id = auth.getCurrentUser().getUid();

            mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.hasChild(user_id)) {

                        // With no entry for this uid, setup is opened and the host finished so the
                        // feed is not shown.
                        Intent mainIntent = new Intent(getContext(), SetupActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        getActivity().finish();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read finishes the host; the catch covers a fragment that is no
                    // longer attached, where getActivity() returns null.
                    Log.d(TAG, "onCancelled: Failed to load user data");
                    try {

                        getActivity().finish();
                    } catch (NullPointerException e) {
                        Log.d(TAG, "onCancelled: NullPointerException " + e.getMessage());
                    }

                }
            });
        }
    }

}
