/*
 * Loads the signed-in user's notes from SharedNotes/<uid> in Firebase Realtime Database and shows
 * them newest first in a RecyclerView. The list starts with ten notes, and each
 * displayNotes-then-displayMoreNotes step adds up to ten more. mNotes holds every loaded note,
 * mPaginatedNotes is the part handed to the adapter, and mResults counts how many have been copied
 * so far. The fragment also sends the user to AccountActivity on sign-out and to SetupActivity
 * when no Users record exists. A banner ad is loaded unless that record's remove_ads value is
 * "true".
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
import com.cyrito.dexter.cyrito.adapters.MyNotesListAdapter;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.model.Users;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyNotesFragment extends Fragment {

    /*
     * inflate fragment_my_notes
     * this is used to show notes that is created by the specific user
     *
     * */
    final String TAG = getClass().getName();
    /**
     * Set in onAttach from the host context, so the host activity must implement
     * OnNotesItemClickListener or attaching throws ClassCastException.
     */
    OnNotesItemClickListener mCallBack;
    private RecyclerView mNotesList;
    private TextView mEmptyView;
    private DatabaseReference mFirebaseDatabase, mDatabaseSharedNotes, mDatabaseUsers, mDatabaseLike, mDatabaseLikesNotification;
    private FirebaseAuth auth;
    private ProgressBar progressBar;
    private Users user;
    /**
     * Every note from the last load, sorted newest first by displayNotes; mPaginatedNotes is built
     * from its leading entries.
     */
    public ArrayList<Notes> mNotes = new ArrayList<>();
    private AdRequest mAdRequest;
    private AdView mBannerAd;
    private LinearLayoutManager mlinearLayoutManager;
    private FirebaseAuth.AuthStateListener mAuthListener;
    public MyNotesListAdapter notesListAdapter;
    /**
     * Backing list of the current adapter; displayMoreNotes appends to it in place, so the adapter
     * sees new rows after notifyDataSetChanged.
     */
    public ArrayList<Notes> mPaginatedNotes;
    /**
     * Index in mNotes of the next note to page in; displayNotes sets it to 10 even when fewer
     * notes exist, e.g. 4 notes leave it at 10, so displayMoreNotes adds nothing.
     */
    private int mResults;
    /**
     * Number of rows read by the last load, used only to choose between the list and the empty
     * view.
     */
    int count = 0;
    private RecyclerView.AdapterDataObserver mObserver;
    private InterstitialAd mInterstitialAd;

    public interface OnNotesItemClickListener {
        void onItemSelected(String notesDate, String notesTime, String notesDesc, String notesDatePosted, String notesId, String notesUserName, String notesUserId, String notesImageUrl, String notesUserImage, String notesTitle, String type, String notesThumbImage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallBack = (OnNotesItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement onclick listener");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_notes, container, false);
        MobileAds.initialize(getContext(), getResources().getString(R.string.app_id));
        mAdRequest = new AdRequest.Builder().build();
        mBannerAd = view.findViewById(R.id.banner_ad);
        auth = FirebaseAuth.getInstance();
        // Only created here; onStart registers it and onStop removes it.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        };


        mEmptyView = view.findViewById(R.id.public_emptyView);
        // Assumes a signed-in user when the view is built; getCurrentUser() returning null would
        // throw here.
        String user_id = auth.getCurrentUser().getUid();

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseLike = mFirebaseDatabase.child("Likes");
        try {
            mDatabaseSharedNotes = mFirebaseDatabase.child("SharedNotes").child(user_id);

        } catch (NullPointerException e) {
            Log.d(TAG, "onCreateView: NullPointerException " + e.getMessage());
        }

        mDatabaseUsers = mFirebaseDatabase.child("Users");


        // Keeps these paths cached locally and synced, so the single-value reads below can be
        // served while offline.
        mDatabaseSharedNotes.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLike.keepSynced(true);
        mFirebaseDatabase.keepSynced(true);

        mNotesList = view.findViewById(R.id.notes_list);
        // Fixed size means content changes don't trigger a resize of the RecyclerView itself; up
        // to 20 off-screen item views are kept ready for reuse.
        mNotesList.setHasFixedSize(true);
        mNotesList.setItemViewCacheSize(20);
        mNotesList.setDrawingCacheEnabled(true);
        mNotesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mlinearLayoutManager = new LinearLayoutManager(getContext());
        mNotesList.setLayoutManager(mlinearLayoutManager);
        progressBar = view.findViewById(R.id.progress_bar);


        //auth user status validation
        checkUserExist();

        //load the notes
        getCurrentUserNotes();
        return view;
    }

    private void getCurrentUserNotes() {
        Log.d(TAG, "getCurrentUserNotes: getting notes.");

        // Reads the whole database root once and then picks SharedNotes/<uid> from the snapshot.
        // Rows are appended to mNotes and counted in count; both start over on each load, so a
        // recreated view does not add the same notes again.
        mFirebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mNotes.clear();
                count = 0;
                for (DataSnapshot item : dataSnapshot.child("SharedNotes").child(auth.getCurrentUser().getUid()).getChildren()) {
                    mNotes.add(item.getValue(Notes.class));
                    count++;
                }

                // Either way the progress bar is hidden; only a non-empty load builds the adapter.
                if (count >= 1) {
                    progressBar.setVisibility(View.GONE);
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

    private void displayNotes() {
        Log.d(TAG, "displayNotes: displaying notes.");
        // Each call starts a fresh page list and a new adapter, so the list returns to the first
        // page and scrolls back to the top.
        mPaginatedNotes = new ArrayList<>();
        if (mNotes != null) {
            Log.d(TAG, "displayNotes: Notes found. " + mNotes);
            try {
                // Comparing o2 to o1 reverses the natural order of getDatePosted(), so the largest
                // value comes first.
                Collections.sort(mNotes, new Comparator<Notes>() {
                    @Override
                    public int compare(Notes o1, Notes o2) {
                        return o2.getDatePosted().compareTo(o1.getDatePosted());
                    }
                });

                // Caps the first page at ten; for 25 notes this copies indices 0 to 9.
                int iterations = mNotes.size();
                if (iterations > 10) {
                    iterations = 10;
                }

                mResults = 10;
                for (int i = 0; i < iterations; i++) {
                    mPaginatedNotes.add(mNotes.get(i));
                }
                notesListAdapter = new MyNotesListAdapter(getActivity(), mPaginatedNotes);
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
     * Appends the next page of up to ten notes to the list shown. It does nothing useful until
     * displayNotes has created mPaginatedNotes and notesListAdapter; before that, the null access
     * is caught and logged.
     */
    public void displayMoreNotes() {
        Log.d(TAG, "displayMoreNotes: displaying more notes.");

        try {
            if (mNotes.size() > mResults && mNotes.size() > 0) {

                int iterations;

                // Worked case with 25 notes and mResults 10: 25 > 20, so 10 are copied (10–19) and
                // mResults becomes 20. Next call: 25 > 30 fails, so 25 − 20 = 5 are copied (20–24)
                // and mResults becomes 25. A further call fails the outer test and adds nothing.
                if (mNotes.size() > (mResults + 10)) {
                    Log.d(TAG, "displayMoreNotes: there are greater than 10 more notes.");

                    iterations = 10;
                } else {
                    Log.d(TAG, "displayMoreNotes: there is less than 10 notes.");
                    iterations = mNotes.size() - mResults; // how many notes remain after those already shown
                }

                for (int i = mResults; i < mResults + iterations; i++) {
                    mPaginatedNotes.add(mNotes.get(i));

                }
                mResults = mResults + iterations;
                // Posts the refresh to the calling thread's message queue, so it runs after the
                // current call returns rather than inside it.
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
        // The auth listener is registered here, not when it is created, and removed in onStop, so
        // sign-out redirects to AccountActivity only happen while the fragment is started.
        auth.addAuthStateListener(mAuthListener);

        // The ad check needs a uid, so it is skipped when nobody is signed in.
        if (auth.getCurrentUser() != null) {
            mDatabaseUsers.child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A value of "true" leaves the banner unloaded; any other value loads an ad.
                    String paid = dataSnapshot.child("remove_ads").getValue().toString();
                    if (paid.equals("true")) {
                        Log.d(TAG, "onDataChange: Paid." + paid);

                    } else {


                        mBannerAd.loadAd(mAdRequest);
                        // Visibility follows the load result: shown on success, hidden on failure
                        // so the empty banner takes no space.
                        mBannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                mBannerAd.setVisibility(View.GONE);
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
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no auth callback reaches a stopped fragment.
        auth.removeAuthStateListener(mAuthListener);
    }

    /**
     * Reads the entire Users node once, and sends the user to SetupActivity when no child matches
     * the current uid.
     */
    private void checkUserExist() {
        // Captured as final so the callback below can compare it against the children of Users.
        final String user_id = auth.getCurrentUser().getUid();
        mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // hasChild checks only for a child keyed by the uid, not its contents, so an empty
                // record still counts as existing.
                if (!dataSnapshot.hasChild(user_id)) {
                    Intent newIntent = new Intent(getContext(), SetupActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);
                    try {
                        finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows a message and closes the host activity. If the fragment is already
                // detached, getActivity() returns null and the resulting exception is only logged.
                try {
                    Toast.makeText(getContext(), "Failed to load user data", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } catch (NullPointerException e) {
                    Log.d(TAG, "onCancelled: NullPointerException " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls made before onCreateView has found the banner;
        // each call forwards the matching lifecycle step to the AdView.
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
    public void onDestroy() {
        // Releases the banner before the fragment itself is destroyed.
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        super.onDestroy();
    }


}
