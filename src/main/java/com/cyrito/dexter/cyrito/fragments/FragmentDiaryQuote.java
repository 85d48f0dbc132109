/*
 * Shows a quote stored by SharedPrefManager, lets the user share it through the system chooser or
 * post it as their status, and shows a banner ad unless the user's record has remove_ads set to
 * true. onCreateView builds the helpers and calls setupFirebaseAuth before wiring the buttons,
 * because the status handler reads mAuth and the references it assigns. A profile listener keeps
 * userName and imageUrl current so the status button can pass them on, and onDestroyView removes
 * it. onStart and onStop add and remove the auth listener, which sends a signed-out user to
 * LoginActivity.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.LoginActivity;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.FirebaseMethods;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.cyrito.dexter.cyrito.utils.ShowAlertDialog;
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

/**
 * Shares the Quote of the day
 */

public class FragmentDiaryQuote extends Fragment {
    private static final String TAG = "FragmentDiaryQuote";

    //  references
    private TextView mQuote;
    /**
     * Stays unloaded until onStart's remove_ads check decides; once loading starts, a successful
     * load shows it and a failed one hides it.
     */
    private AdView mBannerAd;

    //declare firebase
    private FirebaseAuth mAuth;
    /**
     * Added in onStart and removed in onStop, so a sign-out redirects only while the fragment is
     * started.
     */
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private FirebaseDatabase mFirebaseDatabase;
    /**
     * Root reference; onStart reads Users/<uid> under it.
     */
    private DatabaseReference mDatabaseUser;
    private DatabaseReference mDatabaseUserUpdate;
    private FirebaseMethods mFirebaseMethods;
    /**
     * Passed to updateStatus along with the references below.
     */
    private ProgressDialog mProgress;
    private AdRequest mAdRequest;

    //    vars
    private String imageUrl;
    /**
     * Both fields stay null until the first profile snapshot arrives, so a status click before
     * then passes nulls for the name and image.
     */
    private String userName;
    private DatabaseReference mDatabaseUserProfile;
    private DatabaseReference mDatabaseFriends;
    private ValueEventListener mProfileListener;
    /**
     * The host activity captured in onCreateView; the sign-out intent is built from it.
     */
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_quote, container, false);

        //init banner
        MobileAds.initialize(getContext(), getResources().getString(R.string.app_id));
        // Built once per view and reused by every onStart that decides ads should show.
        mAdRequest = new AdRequest.Builder().build();
        mBannerAd = view.findViewById(R.id.banner_ad);

        //init
        mProgress = new ProgressDialog(getContext());
        mFirebaseMethods = new FirebaseMethods(getContext());
        // mContext holds the activity because the auth listener needs a Context after onCreateView
        // returns.
        mContext = getActivity();

        //setup  firebase
        setupFirebaseAuth();

        //  get Quote from Shared Pref
        String quote = SharedPrefManager.getInstance(getActivity()).getQuote();

        //init ui
        mQuote = view.findViewById(R.id.dairyQuote);
        FloatingActionButton share = view.findViewById(R.id.shareButton);
        Button btnStatus = view.findViewById(R.id.btnStatus);

        //  display quote
        Log.d(TAG, "onCreateView: QUOTE " + quote);
        mQuote.setText(quote);
        // Lets the user select and copy part of the quote.
        mQuote.setTextIsSelectable(true);

        //share
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //share the quote
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "D Diary Quote of the Day");
                // Reads the TextView at click time, so it shares exactly what is displayed.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mQuote.getText().toString());
                sharingIntent.setType("text/plain");
                // A chooser is always shown, even if the user has set a default sharing app.
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        //set status as quote
        btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: setting Quote as status.");

                // Without a connection, only a dialog is shown and nothing is sent.
                if (!CheckInternetConnection.isConnected(getContext())) {
                    ShowAlertDialog.noInternetDialog(getContext());
                } else {

                    // Sends the displayed quote with the current uid, the three references built
                    // in setupFirebaseAuth, and the cached name and thumbnail. getCurrentUser()
                    // must be non-null here.
                    mFirebaseMethods.updateStatus
                            (mQuote.getText().toString(),
                                    mAuth.getCurrentUser().getUid(),
                                    mProgress,
                                    mDatabaseUserProfile,
                                    mDatabaseUserUpdate,
                                    mDatabaseFriends,
                                    userName,
                                    imageUrl);
                }
            }
        });
        return view;
    }

    //  setup firebase
    private void setupFirebaseAuth() {
        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();

        mDatabaseUser = mFirebaseDatabase.getReference();
        // Fixed to the uid signed in when the view is created, and getUid is called directly, so
        // setup requires a signed-in user.
        mDatabaseUserProfile = mFirebaseDatabase.getReference().child("Profiles").child(mAuth.getCurrentUser().getUid());
        mDatabaseUserUpdate = mFirebaseDatabase.getReference().child("Users");
        mDatabaseFriends = mFirebaseDatabase.getReference().child("Friends");

        //keep syced
        mDatabaseUser.keepSynced(true);
        mDatabaseUserProfile.keepSynced(true);
        mDatabaseUserUpdate.keepSynced(true);
        mDatabaseFriends.keepSynced(true);

        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // The listener is registered on mAuth, so reading mAuth gives the same user as the
                // firebaseAuth argument.
                FirebaseUser user = mAuth.getCurrentUser();

                if (user != null) {
                    //user is signed in
                    Log.d(TAG, "onAuthStateChanged: sign in " + user.getUid());
                } else {
                    //user is signed out
                    Log.d(TAG, "onAuthStateChanged: signed Out ");
                    Intent intent = new Intent(mContext, LoginActivity.class);

                    // Clearing the task leaves LoginActivity alone on the back stack, so Back
                    // cannot return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        };

        //get username; the listener is removed with the view in onDestroyView
        mProfileListener = mDatabaseUserProfile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing "name" or "imageThumbNail" leaves the field null, as before the first
                // onDataChange.
                userName = (String) dataSnapshot.child("name").getValue();
                // Values are cast directly to String, so these children must hold strings.
                imageUrl = (String) dataSnapshot.child("imageThumbNail").getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Each start reads Users/<uid> once; toString makes a stored boolean true and the string
     * "true" both skip the banner, and any other value loads it.
     */
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthStateListener);

        if (mAuth.getCurrentUser() != null) {
            mDatabaseUser.child("Users").child(mAuth.getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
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

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the add in onStart so listeners never pile up across start cycles.
        mAuth.removeAuthStateListener(mAuthStateListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops profile updates from writing the fields after the view is gone; a recreated view
        // registers a fresh listener in setupFirebaseAuth.
        mDatabaseUserProfile.removeEventListener(mProfileListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBannerAd is null only before onCreateView has run.
        if (mBannerAd != null) {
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
}
