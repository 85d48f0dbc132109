/*
 * Shows the rows of the local SQLite quotes table as a list, ten at a time, sorted by datePosted
 * in descending string order, and shows a banner ad unless the signed-in user's Firebase record
 * says ads are removed. onCreateView builds the view and sets up auth, then addQuotesData fills
 * mQuotes and calls displayQuotes, which sorts it and copies the first page into mPaginatedQuotes
 * with a fresh adapter. displayMoreQuotes appends later pages, using mResults as the index of the
 * next row to take. The auth listener is added in onStart and removed in onStop, and a signed-out
 * user is sent to LoginActivity.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.LoginActivity;
import com.cyrito.dexter.cyrito.adapters.QuotesListAdapter;
import com.cyrito.dexter.cyrito.model.Quote;
import com.cyrito.dexter.cyrito.sqlite.EventsDdHelper;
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
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentQuotesList extends Fragment
        implements QuotesListAdapter.AdapterCallback {

    private static final String TAG = "FragmentQuotesList";

    /**
     * Bound to mPaginatedQuotes, not mQuotes; it is replaced each time displayQuotes runs and
     * stays null until at least one row has been read.
     */
    public QuotesListAdapter quotesListAdapter;
    private EventsDdHelper eventsDdHelper;
    private TextView mEmptyView;
    private LinearLayoutManager mlinearLayoutManager;
    /**
     * Every row read from the quotes table; pages are copied out of this list.
     */
    public ArrayList<Quote> mQuotes;
    /**
     * The part of mQuotes the list shows; it grows by up to ten rows per displayMoreQuotes call.
     */
    public ArrayList<Quote> mPaginatedQuotes;
    private RecyclerView recyclerView;
    private Context mContext;
    /**
     * Index in mQuotes where the next page starts. It is set to 10 after the first page even when
     * fewer rows exist: with 4 rows it is 10, so displayMoreQuotes finds 4 > 10 false and adds
     * nothing.
     */
    private int mResults;

    //Firebase
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mDatabaseUser;

    //Ads
    private AdView mBannerAd;
    private AdRequest mAdRequest;


    @Override
    public void onMethodCallback() {
        Log.d(TAG, "onMethodCallback: updating adapter.");
        quotesListAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes_list, container, false);
        mContext = getActivity();

        //Initialize and request ads
        MobileAds.initialize(getContext(), getResources().getString(R.string.app_id));
        mAdRequest = new AdRequest.Builder()
                .build();
        mBannerAd = view.findViewById(R.id.banner_ad);

        // Must run here, because onStart uses mAuth, mAuthStateListener and mDatabaseUser.
        setupFirebaseAuth();

        eventsDdHelper = new EventsDdHelper(getActivity());

        mEmptyView = view.findViewById(R.id.emptyView);
        mQuotes = new ArrayList<>();
        recyclerView = view.findViewById(R.id.quotes_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        mlinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mlinearLayoutManager);
        Log.d(TAG, "onCreateView: started.");
        // The RecyclerView and its layout manager must exist before this call, because
        // displayQuotes attaches the adapter and scrolls synchronously.
        addQuotesData(eventsDdHelper);
        return view;
    }

    private void addQuotesData(EventsDdHelper eventsDdHelper) {
        SQLiteDatabase db = eventsDdHelper.getReadableDatabase();

        // Reads all rows of the quotes table with no filter or order; sorting happens in
        // displayQuotes.
        Cursor cursor = db.query(
                "quotes",
                new String[]{"quote", "date", "datePosted"},
                null,
                null,
                null,
                null,
                null
        );

        try {
            // Column indexes are looked up once, by name, before the loop.
            int quoteIndex = cursor.getColumnIndex("quote");
            int dateIndex = cursor.getColumnIndex("date");
            int dateSavedIndex = cursor.getColumnIndex("datePosted");
            while (cursor.moveToNext()) {
                String quote = cursor.getString(quoteIndex);
                String date = cursor.getString(dateIndex);
                String datePosted = cursor.getString(dateSavedIndex);

                Quote quotes = new Quote();
                quotes.setQuote(quote);
                quotes.setDate(date);
                quotes.setDatePosted(datePosted);
                mQuotes.add(quotes);
                Log.d(TAG, "addQuotesData: There is data.");
                // Runs after every row, so each row re-sorts mQuotes and rebuilds the first page;
                // only the pass after the last row has all rows in place. With no rows it never
                // runs and no adapter is set.
                displayQuotes();
                Log.d(TAG, "loadQuotesFromSQL: DATA " + quote + " " + date + " " + datePosted);
            }
        } finally {
            // In finally, so the cursor closes even when reading a row throws.
            cursor.close();
            Log.d(TAG, "addQuotesData: closing cursor.");
        }
    }


    private void displayQuotes() {
        Log.d(TAG, "displayQuotes: displaying notes.");
        // A new list on each call, so the first page is rebuilt from scratch rather than appended
        // to.
        mPaginatedQuotes = new ArrayList<>();

        if (mQuotes != null) {
            Log.d(TAG, "displayQuotes: Notes found. " + mQuotes);
            try {
                Collections.sort(mQuotes, new Comparator<Quote>() {
                    @Override
                    public int compare(Quote o1, Quote o2) {
                        // Descending by the datePosted string compared character by character; for
                        // example "b" sorts before "a". A null datePosted on o2 throws a
                        // NullPointerException, which the catch below only logs.
                        return o2.getDatePosted().compareTo(o1.getDatePosted());
                    }
                });

                // The first page holds at most ten rows: 25 rows give 10 here and 3 rows give 3.
                int iterations = mQuotes.size();
                if (iterations > 10) {
                    iterations = 10;
                }

                mResults = 10;
                for (int i = 0; i < iterations; i++) {
                    mPaginatedQuotes.add(mQuotes.get(i));
                }
                // Passes this fragment as the AdapterCallback, so the adapter can trigger
                // onMethodCallback.
                quotesListAdapter = new QuotesListAdapter(getActivity(), mPaginatedQuotes, FragmentQuotesList.this);
                recyclerView.setAdapter(quotesListAdapter);
                // Jumps back to the top, since the list has just been replaced.
                mlinearLayoutManager.scrollToPositionWithOffset(0, 0);
            } catch (NullPointerException e) {
                Log.d(TAG, "displayQuotes: NullPointerException " + e.getMessage());
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG, "displayQuotes: IndexOutOfBoundsException " + e.getMessage());
            }

        }
    }

    public void displayMoreQuotes() {
        Log.d(TAG, "displayMoreQuotes: displaying more Quotes.");
        try {

            if (mQuotes.size() > mResults && mQuotes.size() > 0) {

                int iterations;
                // Worked example with 25 rows and mResults 10: 25 > 20, so ten rows at indices 10
                // to 19 are added and mResults becomes 20. On the next call 25 > 30 fails, so 25 -
                // 20 = 5 rows at 20 to 24 are added and mResults becomes 25; after that the outer
                // check fails.
                if (mQuotes.size() > (mResults + 10)) {
                    Log.d(TAG, "displayMoreQuotes: there are greater than 10 more notes.");
                    iterations = 10;
                } else {
                    Log.d(TAG, "displayMoreQuotes: there is less than 10 notes.");
                    iterations = mQuotes.size() - mResults;
                }

                //add the next notes and refresh the list
                for (int i = mResults; i < mResults + iterations; i++) {

                    mPaginatedQuotes.add(mQuotes.get(i));
                }
                mResults = mResults + iterations;
                // Posts the refresh to this thread's message queue, so notifyDataSetChanged runs
                // after this method and its caller return rather than in the middle of them.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        quotesListAdapter.notifyDataSetChanged();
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
     * ------------------------------- FireBase ---------------------------
     */

    private void setupFirebaseAuth() {
        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mDatabaseUser = mFirebaseDatabase.getReference();
        // Keeps data under the database root synced in the local cache, so the Users read in
        // onStart can be answered while offline.
        mDatabaseUser.keepSynced(true);

        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Reads the user from mAuth rather than from the callback argument; both come from
                // FirebaseAuth.getInstance().
                FirebaseUser user = mAuth.getCurrentUser();
                if (user != null) {
                    Log.d(TAG, "onAuthStateChanged: sign in " + user.getUid());
                } else {
                    Log.d(TAG, "onAuthStateChanged: signed Out ");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // These flags clear the current task, so back navigation cannot return to this
                    // screen while signed out.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        };

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so the sign-out redirect only happens while the
        // fragment is started.
        mAuth.addAuthStateListener(mAuthStateListener);
        if (mAuth.getCurrentUser() != null) {
            // Reads Users/<uid>/remove_ads once per onStart; a later change to the flag only takes
            // effect on the next start.
            mDatabaseUser.child("Users").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String adStatus = dataSnapshot.child("remove_ads").getValue().toString();

                    // Compared as text, so only the exact string "true" suppresses the ad; any
                    // other value loads the banner.
                    if (adStatus.equals("true")) {
                        Log.d(TAG, "onDataChange: Paid." + adStatus);
                    } else {
                        mBannerAd.loadAd(mAdRequest);

                        // The banner's visibility follows the load result: it is shown when the ad
                        // loads and removed from the layout when loading fails.
                        mBannerAd.setAdListener(new AdListener() {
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
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthStateListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBannerAd is only assigned in onCreateView, so it can be null before the view exists.
        if (mBannerAd != null) {
            mBannerAd.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the ad before super.onPause, mirroring onResume, which resumes it after super.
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
