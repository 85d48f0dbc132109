/*
 * Shows the signed-in user's profile screen and keeps it live from Firebase Realtime Database.
 * onCreateView first builds the auth state and the database references. It then registers a
 * listener on the user's Profiles entry and, through init, a listener on the user's Requests entry
 * that drives the friend request badge. Every profile update fills in the texts and images and
 * calls getCounters, which listens on the database root and hands each snapshot to FirebaseMethods
 * to count notes, friends and status likes. onResume re-attaches the profile listener and
 * onDestroyView detaches all three listeners. The auth listener is active only between onStart and
 * onStop, and it sends a signed-out user to AccountActivity.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.DUsersActivity;
import com.cyrito.dexter.cyrito.activity.EditProfileActivity;
import com.cyrito.dexter.cyrito.activity.FriendRequestActivity;
import com.cyrito.dexter.cyrito.activity.MyNotesActivity;
import com.cyrito.dexter.cyrito.activity.PrivateNotesActivity;
import com.cyrito.dexter.cyrito.calender.CalenderActivity;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.FirebaseMethods;
import com.cyrito.dexter.cyrito.utils.GetTimeAgo;
import com.cyrito.dexter.cyrito.utils.Heart;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nex3z.notificationbadge.NotificationBadge;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";

    private ImageView mProfileCover, mProfilePicture, mHeartWhite, mHeartPurple;
    private TextView mEmail, mProfileName, mStatusLikes;
    private TextView mFriendsText, mPubliCount, mPrivateCount, mUserPublicNotes, mUserPrivateNotes, mUserFriends;
    private TextView mTextPhone;
    private EmojiconTextView mHobbiesText;
    private EmojiconTextView mStatus;
    private TextView mTimeAgo;
    private ProgressBar progressBar;
    private FloatingActionButton mProfileSettings, mCalenderSet;
    /**
     * These references are built in setupFirebaseAuth. mDatabaseUserProfile and mDatabaseRequest
     * point under the current user's uid and stay null when no user is signed in.
     */
    private DatabaseReference mFirebaseDatabase, mDatabaseUserProfile, mDatabasePrivateNotes, mDatabasePublicNotes,
    mDatabaseFriends, mDatabaseUserUpdate, mDatabaseRequest;
    private FirebaseMethods mFirebaseMethods;
    private NotificationBadge mBadge;
    private ImageView mFriendRequestIcon;
    private RelativeLayout mRequestLayout, mHeartLayout;
    private CardView mHobbiesView;
    private Heart heart;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListerner;
    /**
     * Holds the latest Users read from the Profiles snapshot. Each profile update overwrites it,
     * and the Picasso error callbacks read it whenever they run later.
     */
    private Users user;
    /**
     * These hold the last values computed in getCounters, and each root snapshot recomputes all
     * four of them.
     */
    private int publicNotesCount = 0;
    private int privateNotesCount = 0;
    private int friendsCount = 0;
    private int statusLikesCount = 0;
    boolean mProcessLike;
    /**
     * Handles returned by addValueEventListener. They are kept so the re-attach steps and
     * onDestroyView can remove each listener from the reference it was added to.
     */
    private ValueEventListener mProfileListener, mCountersListener, mRequestListener;

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added here and removed in onStop, so a sign-out only redirects while the
        // fragment is started.
        mAuth.addAuthStateListener(mAuthListerner);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mAuthListerner != null){
            mAuth.removeAuthStateListener(mAuthListerner);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // setupFirebaseAuth must run before the check below: it sets mAuth, which the check reads,
        // and the references that initializeUserInfo and the request listener attach to.
        mFirebaseMethods = new FirebaseMethods(getContext());
        setupFirebaseAuth();
        // Without a signed-in user there is nothing to load; the auth listener added in onStart
        // sends the user to AccountActivity.
        if (mAuth.getCurrentUser() == null) {
            return view;
        }
        initializeUserInfo();
        init(view);
        return view;
    }



    /**
     * Binds the views, starts the request listener and wires each clickable view to the screen it
     * opens. Both friends views open DUsersActivity, both private-note views open
     * PrivateNotesActivity, and both public-note views open MyNotesActivity.
     */
    private void init(View view){
        mBadge = view.findViewById(R.id.friend_request_badge);
        mUserPrivateNotes = view.findViewById(R.id.private_notes_icon);
        mUserPublicNotes = view.findViewById(R.id.public_notes_icon);
        mUserFriends = view.findViewById(R.id.profile_friends);
        //------------Enabling the text view to send user to other views of the app
        mUserPrivateNotes.setEnabled(true);
        mUserPublicNotes.setEnabled(true);
        mUserFriends.setEnabled(true);

        progressBar = view.findViewById(R.id.progressBar);
        mPrivateCount = view.findViewById(R.id.private_notes_count);
        mPubliCount = view.findViewById(R.id.public_notes_count);
        mProfileName = view.findViewById(R.id.profile_name);
        mEmail = view.findViewById(R.id.profile_email);
        mProfilePicture = view.findViewById(R.id.profile_picture);
        mProfileCover = view.findViewById(R.id.profile_cover);
        mTextPhone = view.findViewById(R.id.profile_phone);
        mFriendsText = view.findViewById(R.id.user_friends);
        mHobbiesText = view.findViewById(R.id.hobbies_text);
        mProfileSettings = view.findViewById(R.id.profile_settings);
        mCalenderSet = view.findViewById(R.id.calender_setup);
        //Status
        mStatus = view.findViewById(R.id.status_text);
        mTimeAgo = view.findViewById(R.id.timeAgo);
        //CardViews
        mHobbiesView = view.findViewById(R.id.cardHobbiesView);

        //-------------Setting everything to Visible
        mProfileSettings.setVisibility(View.VISIBLE);
        mCalenderSet.setVisibility(View.VISIBLE);
        mEmail.setVisibility(View.VISIBLE);

        //friend Requests
        mFriendRequestIcon = view.findViewById(R.id.friend_request_icon);
        mRequestLayout = view.findViewById(R.id.request_layout);

        mHeartLayout = view.findViewById(R.id.heartLayout);
        mHeartWhite = view.findViewById(R.id.status_like_white);
        mHeartPurple = view.findViewById(R.id.status_like_purple);
        mStatusLikes = view.findViewById(R.id.status_likes);
        // Heart is given both heart images. getCounters also switches the visibility of these same
        // two views directly.
        heart = new Heart(mHeartWhite, mHeartPurple);

        // This call comes after mBadge and mRequestLayout are bound, because the request callback
        // writes to both of them.
        attachValueEventLister();

        mCalenderSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CalenderActivity.class);
                startActivity(intent);
            }
        });
        //-----------SETUP THE PROFILE SETTINGS PAGE
        mProfileSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                startActivity(intent);
            }
        });
        //------------Friends request Icon Click
        mFriendRequestIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FriendRequestActivity.class);
                startActivity(intent);
            }
        });

        //-----------------Setting up the friends list
        mUserFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DUsersActivity.class);
                startActivity(intent);
            }
        });
        //-----------------SETTING UP THE PRIVATE NOTES LIST
        mUserPrivateNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PrivateNotesActivity.class);
                startActivity(intent);
            }
        });
        //------------SETTING UP MY NOTES ACTIVITY
        mUserPublicNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyNotesActivity.class);
                startActivity(intent);
            }
        });
        mFriendsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DUsersActivity.class);
                startActivity(intent);
            }
        });

        mPrivateCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PrivateNotesActivity.class);
                startActivity(intent);
            }
        });


        mPubliCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyNotesActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Sets mAuth, the database references and the auth listener that onStart registers. It must
     * run before anything reads those fields.
     */
    private void setupFirebaseAuth(){
        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseUserUpdate = mFirebaseDatabase.child("Users");
        mDatabasePublicNotes = mFirebaseDatabase.child("Notes");
        mDatabasePrivateNotes = mFirebaseDatabase.child("Private");
        mDatabaseFriends = mFirebaseDatabase.child("Friends");
        //Accessing the User database
        try{
            // When no one is signed in, getCurrentUser() is null and getUid throws. The catch then
            // leaves mDatabaseUserProfile and mDatabaseRequest null and skips every keepSynced
            // call, and onCreateView returns before anything uses them.
            mDatabaseUserProfile = mFirebaseDatabase.child("Profiles").child(mAuth.getCurrentUser().getUid());
            mDatabaseRequest = mFirebaseDatabase.child("Requests").child(mAuth.getCurrentUser().getUid());

            // keepSynced(true) keeps each of these paths cached on the device and refreshed from
            // the server, even while no listener is attached to it.
            mDatabaseUserProfile.keepSynced(true);
            mDatabasePrivateNotes.keepSynced(true);
            mDatabaseUserUpdate.keepSynced(true);
            mDatabaseFriends.keepSynced(true);
            mDatabaseRequest.keepSynced(true);
            mDatabasePublicNotes.keepSynced(true);
            mFirebaseDatabase.keepSynced(true);
        }catch (NullPointerException e){
            Log.d(TAG, "setupFirebaseAuth: NullPointerException "+e.getMessage());
        }

        mAuthListerner = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Reacts only to a signed-out state. It opens AccountActivity and finishes the
                // host activity, which removes that activity from the back stack.
                if(firebaseAuth.getCurrentUser() == null){
                    //user is not signed in
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        };

    }

    /**
     * Keeps the friend request badge and its layout in step with the user's Requests entry. The
     * listener is added once per view, from init.
     */
    private void attachValueEventLister(){
        mRequestListener = mDatabaseRequest.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any child under the user's Requests entry counts as one request. With three
                // children the layout shows and the badge reads 3; with none the layout is hidden
                // and the badge reads 0.
                boolean exists = dataSnapshot.hasChildren();
                if (exists) {
                    mRequestLayout.setVisibility(View.VISIBLE);
                }else{
                    mRequestLayout.setVisibility(View.GONE);
                }

                // Counting the children one by one gives the same number as the snapshot's child
                // count.
                int count = 0;
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    count++;
                }

                mBadge.setText(String.valueOf(count));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: Error "+databaseError);
            }
        });
    }
    /**
     * THis method initializes the users information>>>>>>>>>>>>>>>>>>>>
     */

    private void initializeUserInfo(){

        final String phone_hint = String.valueOf(R.string.phone_hint);
        // onCreateView and every onResume come here; the listener added before is removed first,
        // so one listener stays until onDestroyView.
        if (mProfileListener != null) {
            mDatabaseUserProfile.removeEventListener(mProfileListener);
        }
        // Fires once with the current data and then again on every change to the user's Profiles
        // entry. The callback converts the snapshot to Users and refreshes the texts, the images
        // and the counters listener.
        mProfileListener = mDatabaseUserProfile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(Users.class);

                // Image loading needs an attached activity, so it is skipped while detached. The
                // email, hobbies, name, status and counters below are still set in that case.
                if(getActivity() == null){
                    Log.e(TAG, "GLIDE ERROR: cannot start a load on a fragment before it is attached" );

                }else{
                    try{
                        //get the timestamp
                        long timePosted = Long.parseLong(dataSnapshot.child("statusTimePosted").getValue().toString());
                        String lastSeen = GetTimeAgo.getTimeAgo(timePosted, getActivity());
                        mTimeAgo.setText(lastSeen);

                        //get the images based on whether user is using his cover photo or picture
                        if(user.getImageThumbNail().equals("null")){
                            int color  = ColorGenerator.MATERIAL.getRandomColor();
                            int sharedColor = SharedPrefManager.getInstance(getActivity()).getRandomColor();
                            // When SharedPrefManager returns 0, the avatar gets a random material
                            // color, which can change on every update. Any other value is used as
                            // the color as it is.
                            if(sharedColor == 0){
                                TextDrawable drawable = TextDrawable.builder()
                                        .beginConfig()
                                        .withBorder(4)
                                        .endConfig().round()
                                        .build(user.getName().substring(0,1).toUpperCase(), color);
                                mProfilePicture.setImageDrawable(drawable);
                            }else{
                                TextDrawable drawable = TextDrawable.builder()
                                        .beginConfig()
                                        .withBorder(4)
                                        .endConfig().round()
                                        .build(user.getName().substring(0,1).toUpperCase(), sharedColor);
                                mProfilePicture.setImageDrawable(drawable);
                            }

                        }else{
                            // Tries Picasso's cache only first, because of NetworkPolicy.OFFLINE.
                            // onError then repeats the same load with the network allowed, still
                            // cropped to a circle.
                            Picasso.with(getActivity().getApplicationContext())
                                    .load(user.getImageThumbNail())
                                    .transform(new CircleTransform())
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.profile)
                                    .into(mProfilePicture, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d(TAG, "onSuccess: Loaded offline");

                                        }

                                        @Override
                                        public void onError() {
                                            // This callback reads user when it runs, so it loads
                                            // whatever thumbnail the latest update stored.
                                            Picasso.with(getActivity().getApplicationContext())
                                                    .load(user.getImageThumbNail())
                                                    .transform(new CircleTransform())
                                                    .placeholder(R.drawable.profile)
                                                    .into(mProfilePicture);
                                        }
                                    });

                        }
                        //Profile Cover
                        Picasso.with(getActivity().getApplicationContext())
                                .load(user.getProfileCoverImage())
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .placeholder(R.drawable.purple)
                                .into(mProfileCover, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "onSuccess: Loaded offline");
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        try{
                                            Picasso.with(getActivity().getApplicationContext())
                                                    .load(user.getProfileCoverImage())
                                                    .placeholder(R.drawable.purple)
                                                    .into(mProfileCover);
                                            // The bar is hidden as soon as the network load is
                                            // queued, not when it finishes. A NullPointerException
                                            // here, such as from getActivity() after detach, is
                                            // caught and logged.
                                            progressBar.setVisibility(View.GONE);

                                            Log.d(TAG, "onError: Loaded offline.");

                                        }catch (NullPointerException e){
                                            Log.d(TAG, "onError: NullPointerException "+e.getMessage());
                                        }


                                    }
                                });


                    }catch (NullPointerException e){
                        Log.d(TAG, "onDataChange: NullPointerException "+e.getMessage());
                    }
                }


                // An empty email leaves the field blank; any other value is shown as it is.
                if(user.getEmail().equals("")) {
                    mEmail.setText("");
                }else {
                    mEmail.setText(user.getEmail());
                }

                // The hobbies card is shown only when the hobbies text is non-empty.
                if(user.getHobbies().equals("")){
                    mHobbiesView.setVisibility(View.GONE);
                }else{
                    mHobbiesView.setVisibility(View.VISIBLE);
                    mHobbiesText.setText(user.getHobbies());
                }
                mProfileName.setText(user.getName());
                mStatus.setText(user.getStatus());
                // Every profile update restarts counting with the current status text, because the
                // likes count is looked up by a key built from that text.
                getCounters(user.getStatus(), user.getUid());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows a toast and finishes the host activity. If the fragment is already
                // detached, the NullPointerException from getActivity() is caught and logged
                // instead.
                try {
                    Toast.makeText(getContext(), "Failed to load user data", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } catch (NullPointerException e) {
                    Log.d(TAG, "onCancelled: NullPointerException " + e.getMessage());
                }
            }
        });
    }

    /**
     * Retrieves the Friends list count, public notes and private notes count
     * and the status likes count
     */
    private void getCounters(String status, final String userId){
        // Turns the status text into a key by replacing each non-word character (anything other
        // than a letter, digit or underscore) with '_'. For example, "Good day!" becomes
        // "Good_day_".
        String replaceString = status.replaceAll("\\W", "_");
        final String result = replaceString.trim();
        Log.d(TAG, "onDataChange: NEW TEXT "+result);
        // The counters listener for the previous status text is replaced by this one.
        if (mCountersListener != null) {
            mFirebaseDatabase.removeEventListener(mCountersListener);
        }
        // Listens on the database root, so any write anywhere re-runs all four counts. Each count
        // comes from FirebaseMethods, given the whole root snapshot and the user's id.
        mCountersListener = mFirebaseDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //--------------Retrieving public notes count
                publicNotesCount = mFirebaseMethods.getPublicNotesCount(dataSnapshot, userId);
                //---------------Retrieving private notes count
                privateNotesCount = mFirebaseMethods.getPrivateNotesCount(dataSnapshot, userId);
                //---------------Retrieving the friends count
                friendsCount = mFirebaseMethods.getFriendsCount(dataSnapshot, userId);
                //---------------Retrieve the status like count
                statusLikesCount = mFirebaseMethods.getStatusLikesCount(dataSnapshot, userId, result);
                Log.d(TAG, "onDataChange: STATUS LIKES "+statusLikesCount);

                // A count from 1 to 99 is shown as the number, and 100 or more is shown as "99+":
                // 42 shows "42" and 150 shows "99+". With 0 likes, neither block runs and the
                // heart views stay as they are.
                if(statusLikesCount >= 1 && statusLikesCount < 100){
                    mHeartLayout.setVisibility(View.VISIBLE);
                    mHeartWhite.setVisibility(View.GONE);
                    mHeartPurple.setVisibility(View.VISIBLE);
                    mStatusLikes.setText(String.valueOf(statusLikesCount));
                    mStatusLikes.setVisibility(View.VISIBLE);
                }

                if(statusLikesCount >= 100){
                    mHeartLayout.setVisibility(View.VISIBLE);
                    mHeartWhite.setVisibility(View.GONE);
                    mHeartPurple.setVisibility(View.VISIBLE);
                    mStatusLikes.setText("99+");
                    mStatusLikes.setVisibility(View.VISIBLE);
                }
                //---------- setting the friends, private and public notes counts
                mFriendsText.setText(String.valueOf(friendsCount));
                mPrivateCount.setText(String.valueOf(privateNotesCount));
                mPubliCount.setText(String.valueOf(publicNotesCount));

                // getResources() needs the fragment to be attached. The counts above are set
                // either way; only the color change is skipped.
                if(isAdded()) {
                    mFriendsText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mPrivateCount.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mPubliCount.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the profile listener on each resume, but only while attached and signed in.
        // A signed-out resume has a null profile reference and attaches nothing. The request
        // listener is not re-added here.
        if(isAdded() && mAuth.getCurrentUser() != null){
            initializeUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each listener is removed from the same reference it was added to. A null handle means
        // that listener was never attached, as after a signed-out onCreateView.
        if(mProfileListener != null){
            mDatabaseUserProfile.removeEventListener(mProfileListener);
        }
        if(mCountersListener != null){
            mFirebaseDatabase.removeEventListener(mCountersListener);
        }
        if(mRequestListener != null){
            mDatabaseRequest.removeEventListener(mRequestListener);
        }
    }
}
