/*
 * Hosts a two-tab pager: a quote-of-the-day page (FragmentDiaryQuote) and a paged quotes list
 * (FragmentQuotesList). onCreate prepares the Firebase references before building the pager. A
 * live listener on the user's Profiles node keeps userName and imageUrl current. onItemClicked
 * uses those two fields to set a quote as the user's status, or sends the quote to a share
 * chooser. Load-more requests from the list adapter are passed on to the list page.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.QuotesListAdapter;
import com.cyrito.dexter.cyrito.fragments.FragmentDiaryQuote;
import com.cyrito.dexter.cyrito.fragments.FragmentQuotesList;
import com.cyrito.dexter.cyrito.utils.FirebaseMethods;
import com.cyrito.dexter.cyrito.utils.SectionsPagerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class QuotesActivity extends AppCompatActivity implements QuotesListAdapter.OnLoadMoreItemsListener{

    private static final String TAG = "QuotesActivity";
    private ViewPager viewPager;
    //var
    private Context mContext = QuotesActivity.this;
    /**
     * Dialog handed to FirebaseMethods.updateStatus while a status update runs.
     */
    private ProgressDialog mProgress;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * userName and imageUrl come from the profile listener and stay null until its first
     * onDataChange.
     */
    private String userName;

    //firebase
    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseMethods mFirebaseMethods;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;

    private DatabaseReference mDatabaseUser;
    private DatabaseReference mDatabaseUserProfile;
    private DatabaseReference mDatabaseUserUpdate, mDatabaseFriends;
    private String imageUrl;


    @Override
    public void onLoadMoreItems() {
        Log.d(TAG, "onLoadMoreItems: getting more Quotes.");
        // The pager's fragments carry the pager's own tags, so the list is its second page.
        FragmentQuotesList fragment = (FragmentQuotesList)((SectionsPagerAdapter)viewPager.getAdapter()).getItem(1);
        // The fragment is null only if the adapter holds nothing at that position. Otherwise it is
        // asked for the next page of quotes.
        if(fragment != null){
            fragment.displayMoreQuotes();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quoates);

        Log.d(TAG, "onCreate: started.");
        viewPager = findViewById(R.id.container_view_pager);
        mCoordinatorLayout = findViewById(R.id.quotesLayout);
        mProgress = new ProgressDialog(this);
        mFirebaseMethods = new FirebaseMethods(this);
        // Must run before the pager is built. It calls getCurrentUser().getUid(), so a user has to
        // be signed in when this activity is created.
        setupFirebaseAuth();
        setupQuotesViewPager();
    }

    private void setupQuotesViewPager() {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls sets the tab positions: 0 is the quote of the day and 1
        // is the list that onLoadMoreItems looks up.
        adapter.addFragment(new FragmentDiaryQuote());
        adapter.addFragment(new FragmentQuotesList());
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Titles are set only after setupWithViewPager, because that call creates the tabs from
        // the adapter's pages.
        tabLayout.getTabAt(0).setText("QUOTE OF THE DAY").setTag("FragmentQuotesList");
        tabLayout.getTabAt(1).setText("QUOTES");
    }

    /**
     * The two action strings are checked separately, and any other value does nothing. If the
     * profile has not loaded yet, userName and imageUrl are passed as null.
     */
    public void onItemClicked(String quote, String action){
        if(action.equals("status")){
            Log.d(TAG, "onItemClicked: Putting quote as Status.");
            mFirebaseMethods.updateStatus(quote, mAuth.getCurrentUser().getUid(), mProgress, mDatabaseUserProfile,
                    mDatabaseUserUpdate, mDatabaseFriends, userName, imageUrl);
        }
        if(action.equals("SocialShare")){
            Log.d(TAG, "onItemClicked: sharing quote to social.");
            Intent intent = new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_SUBJECT, "D Diary Quote of the Day")
                    .putExtra(Intent.EXTRA_TEXT, quote)
                    .setType("text/plain");
            // The chooser lets the user pick a target app for the plain-text quote each time.
            startActivity(Intent.createChooser(intent, "Share using"));
        }
    }

    /**
     * FirebaseAuth
     */
    private void setupFirebaseAuth() {

        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();

        // mDatabaseUser is the database root, so keepSynced on it covers the whole tree, not just
        // one user.
        mDatabaseUser = mFirebaseDatabase.getReference();
        mDatabaseUserProfile = mFirebaseDatabase.getReference().child("Profiles").child(mAuth.getCurrentUser().getUid());
        mDatabaseUserUpdate = mFirebaseDatabase.getReference().child("Users");
        mDatabaseFriends = mFirebaseDatabase.getReference().child("Friends");

        // keepSynced keeps the local cache of each path updated from the server even while no
        // listener is attached.
        mDatabaseUser.keepSynced(true);
        mDatabaseUserProfile.keepSynced(true);
        mDatabaseUserUpdate.keepSynced(true);
        mDatabaseFriends.keepSynced(true);

        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = mAuth.getCurrentUser();
                //check if user is logged in
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged: sign in " + user.getUid());

                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged: signed Out ");
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // CLEAR_TOP together with NEW_TASK brings up LoginActivity and clears the
                    // activities above it if it is already in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };

        // Fires once with the current profile and again on every change to it. onCancelled is
        // empty, so on an error the fields keep their last values.
        mDatabaseUserProfile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing "name" or "imageThumbNail" leaves the field null, as before the first
                // onDataChange.
                userName = (String) dataSnapshot.child("name").getValue();
                imageUrl = (String) dataSnapshot.child("imageThumbNail").getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
