/*
 * Shows another user's profile, picked by the "userIdExtra" id, and lets the current user like
 * that user's status, send a friend request, chat, view shared notes and events, or phone them.
 * onCreateView reads the id first, then builds the database references and views, and only then
 * attaches the value listeners. Those listeners fill fields such as the share flags, hasEvents and
 * phoneNumber, which later callbacks read as they stand at that moment. Each profile change
 * re-renders the page and re-attaches the counter and like listeners for the new status text.
 * Every attached listener is kept in a field so onDestroyView can detach it.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.CyriToProfileActivity;
import com.cyrito.dexter.cyrito.calender.SharedEventsActivity;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.shared.SharedNotesActivity;
import com.cyrito.dexter.cyrito.thread.ThreadActivity;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.FirebaseMethods;
import com.cyrito.dexter.cyrito.utils.GetTimeAgo;
import com.cyrito.dexter.cyrito.utils.Heart;
import com.cyrito.dexter.cyrito.utils.PermissionsUtils;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Objects;

/**
 * Shown for a profile id that is not the signed-in user's; when the two ids match, init opens the
 * owner's own profile activity and finishes the host activity.
 */
public class ProfileFragmentOther extends Fragment {

    private static final String TAG = "ProfileFragmentOther";

    /**
     * An internal selector passed to checkPermission, not a request code sent to the system.
     */
    private static final int MAKE_CALL = 15;

    /**
     * The only request code whose result onRequestPermissionsResult records.
     */
    private static final int REQUEST_CODE = 12;
    /**
     * The request code requestPermission sends to the system with the CALL_PHONE request.
     */
    private static final int REQUEST_CALL = 7;

    private TextView mPrivateNotesList;
    private TextView mPublicNotesList;

    //widgets
    private TextView mPublicCount;
    private TextView mPrivateCount;
    private TextView mProfileName;
    private TextView mEmail;
    private ImageView mProfileCover;
    private ImageView mProfilePicture;
    /**
     * Key code of the last key pressed on the phone field; the formatter reads it to tell
     * deletions (KeyEvent.KEYCODE_DEL) from typing.
     */
    private int mPreviousKeyStroke;
    private TextView mTextPhone;
    private TextView mFriendsText;
    private TextView mFriendsProfile;
    private ImageView mPermission;
    private ImageView mProfileChat;
    private TextView mHobbiesText;
    private TextView mGenderText;
    private LinearLayout mSharedEvents;
    private CardView mPhoneLayout;
    private TextView mStatus;
    private TextView mTimeAgo;
    private CardView mHobbiesLayout;
    private ProgressBar progressBar;

    //firebase
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    private FirebaseMethods mFirebaseMethods;
    private FirebaseAuth.AuthStateListener mAuthListerner;
    private DatabaseReference mDatabaseSharedEvents;
    private DatabaseReference mDatabaseFriends;
    private DatabaseReference mDatabaseUserProfile;
    private DatabaseReference mDatabaseRequest;
    private DatabaseReference mDatabaseRequestSubscription;
    private DatabaseReference mDatabaseRequestNotification;
    /**
     * The three show flags come from the viewed profile and are compared against the string
     * "true", so null or any other value counts as hidden.
     */
    private String showEmail;
    private String showPhoneNumber;
    private String showGender;
    private DatabaseReference mDatabaseUser;
    private Users user;
    private DatabaseReference mDatabaseOwner;
    /**
     * The viewed user's id. It must be set before setupFirebase, because several references are
     * built as children of it.
     */
    private String userIdExtra = null;
    private Button mSendRequest;
    /**
     * Written by the shared-events listener and read only when the friends listener fires, so it
     * holds whatever that node said at that moment.
     */
    private Boolean hasEvents = false;
    private DatabaseReference mDatabaseStatusLikes;
    private TextView mStatusLikes;
    private RelativeLayout mHeartLayout;
    private DatabaseReference mDatabaseLikesNotification;
    private Heart heart;
    boolean mProcessLike;
    /**
     * The viewed user's current status text, which the like handler turns into a database key.
     * Until the profile loads it is the literal string "null", so a like sent before then goes
     * under a "null" key.
     */
    private String status = "null";

    private int publicNotesCount = 0;
    private int privateNotesCount = 0;
    private int friendsCount = 0;
    private int statusLikesCount = 0;
    /**
     * The viewed user's stored phone number, set on each profile change; the friends listener uses
     * it to decide whether to show the phone card.
     */
    private String phoneNumber;

    //permissions
    private boolean permissionToCallAccepted = false;
    private String [] permissions = {Manifest.permission.CALL_PHONE};
    private PermissionsUtils permissionsUtils;

    /**
     * The database listeners this view added, removed again in onDestroyView; mStatusLikesRef is
     * where the status likes listener of the current status text listens.
     */
    private ValueEventListener mProfileListener, mCountersListener, mStatusLikesListener,
            mSharedDataListener, mEventsListener, mRequestListener, mFriendsListener;
    private DatabaseReference mStatusLikesRef;

    /**
     * The EventBus registration and the sign-out redirect are active only while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        mAuth.addAuthStateListener(mAuthListerner);
    }

    /**
     * The null check guards against onStop running without an earlier setupFirebase having built
     * the listener.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mAuthListerner != null) {
            mAuth.removeAuthStateListener(mAuthListerner);
        }
    }

    /**
     * Also removes the auth listener; onStop already did this, and removing it a second time does
     * no harm.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAuthListerner != null) {
            mAuth.removeAuthStateListener(mAuthListerner);
        }
    }

    /**
     * The database listeners are tied to the view, so they are detached here and not in onStop.
     * Otherwise they would keep firing into views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProfileListener != null) {
            mDatabaseUserProfile.removeEventListener(mProfileListener);
        }
        // mStatusLikesRef and mStatusLikesListener are set in the same getCounters call as
        // mCountersListener, so a non-null counter listener means the like pair exists too.
        if (mCountersListener != null) {
            mFirebaseDatabase.removeEventListener(mCountersListener);
            mStatusLikesRef.removeEventListener(mStatusLikesListener);
        }
        if (mSharedDataListener != null) {
            mDatabaseUserProfile.removeEventListener(mSharedDataListener);
        }
        if (mEventsListener != null) {
            mDatabaseSharedEvents.removeEventListener(mEventsListener);
        }
        // The request listener is attached to the Requests child of userIdExtra, so it has to be
        // removed from that same child.
        if (mRequestListener != null) {
            mDatabaseRequest.child(userIdExtra).removeEventListener(mRequestListener);
        }
        if (mFriendsListener != null) {
            mDatabaseFriends.removeEventListener(mFriendsListener);
        }
    }

    /**
     * Only a result carrying REQUEST_CODE updates permissionToCallAccepted, and the first entry of
     * grantResults decides it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                permissionToCallAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }

        if (!permissionToCallAccepted) {
            try {
                super.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * The setup order matters. userIdExtra is read first, setupFirebase builds references from it,
     * init wires views that use those references, and the listener methods then write into the
     * found views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mFirebaseMethods = new FirebaseMethods(getContext());
        permissionsUtils = new PermissionsUtils(Objects.requireNonNull(getContext()));

        // Fragment arguments take priority. Without them the id is read from the host activity's
        // intent extras.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userIdExtra = bundle.getString("userIdExtra");
        } else {
            Bundle bundleActivity = getActivity().getIntent().getExtras();
            assert bundleActivity != null;
            userIdExtra = bundleActivity.getString("userIdExtra");
        }

        // setupFirebase must run before init, because init's click handlers and its own-profile
        // check use mAuth and the references it builds.
        setupFirebase();
        init(view);
        initializeUserInfo();
        initOnTextChangedListener();
        checkSharedData();
        checkIFHasSharedEvents();
        checkIfIsFriend();
        checkRequestStatus();

        return view;
    }

    /**
     * Looks up every view and wires the click handlers. Most handlers act on references built in
     * setupFirebase and on userIdExtra.
     */
    private void init(View view) {
        mPrivateNotesList = view.findViewById(R.id.private_notes_icon);
        mPublicNotesList = view.findViewById(R.id.public_notes_icon);
        FloatingActionButton mCalenderIcon = view.findViewById(R.id.calender_event_icon);
        progressBar = view.findViewById(R.id.progressBar);
        mPrivateCount = view.findViewById(R.id.private_notes_count);
        mPublicCount = view.findViewById(R.id.public_notes_count);
        mProfileName = view.findViewById(R.id.profile_name);
        mEmail = view.findViewById(R.id.profile_email);
        mProfilePicture = view.findViewById(R.id.profile_picture);
        mProfileCover = view.findViewById(R.id.profile_cover);
        mTextPhone = view.findViewById(R.id.profile_phone);
        mFriendsText = view.findViewById(R.id.user_friends);
        mFriendsProfile = view.findViewById(R.id.profile_friends);
        mPermission = view.findViewById(R.id.phone_permission);
        ImageView mPhoneCall = view.findViewById(R.id.phone_icon);
        mHobbiesText = view.findViewById(R.id.hobbies_text);
        mGenderText = view.findViewById(R.id.gender_text);
        mSharedEvents = view.findViewById(R.id.profile_other_events);
        mPhoneLayout = view.findViewById(R.id.cardViewPhoneLayout);
        mStatus = view.findViewById(R.id.status_text);
        mTimeAgo = view.findViewById(R.id.timeAgo);
        mHobbiesLayout = view.findViewById(R.id.cardHobbiesView);
        mHeartLayout = view.findViewById(R.id.heartLayout);
        mHeartLayout.setVisibility(View.VISIBLE);
        ImageView mHeartWhite = view.findViewById(R.id.status_like_white);
        ImageView mHeartPurple = view.findViewById(R.id.status_like_purple);
        mStatusLikes = view.findViewById(R.id.status_likes);
        heart = new Heart(mHeartWhite, mHeartPurple);
        mSendRequest = view.findViewById(R.id.send_friend_request);
        mProfileChat = view.findViewById(R.id.profile_chat);

        // This icon sends the user to the app's system settings page when the call permission is
        // missing, since a denied request may no longer show a prompt.
        mPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission(MAKE_CALL) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getString(R.string.allow_phone_call_permission_text), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    assert getActivity() != null;
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivity(intent);

                }else {
                    Toast.makeText(getActivity(), getString(R.string.have_phone_call_permission), Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Likes are stored at status_likes/<viewedId>/<statusKey>/<currentUid>. A click reads the
        // viewed user's node once and then either deletes the current user's entry or adds a like.
        mHeartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: heart layout clicked.");
                // This key must match the one getCounters builds. For example, "Good day!" becomes
                // "Good_day_".
                final String status_title = status.replaceAll("\\W", "_").trim();
                // The result is discarded; the call only throws when the fragment is detached,
                // which stops the handler before it uses the context.
                Objects.requireNonNull(getContext());
                if (!CheckInternetConnection.isConnected(getContext())) {
                    CheckInternetConnection.showSneakerBar(getContext());
                } else {
                    // A single read is enough here, since the live like state is already watched
                    // by the listener that getCounters attaches.
                    mDatabaseStatusLikes.child(userIdExtra)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // If the current user's id is under this status key, the click
                                    // counts as an unlike; otherwise it counts as a new like.
                                    if (dataSnapshot.child(status_title).hasChild(mAuth.getCurrentUser().getUid())) {
                                        //remove likes
                                        mDatabaseStatusLikes.child(userIdExtra)
                                                .child(status_title)
                                                .child(mAuth.getCurrentUser().getUid())
                                                .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The profile is reloaded only when the removal
                                                // succeeded; on failure the page stays as it is.
                                                if (task.isSuccessful()) {
                                                    // This replaces the profile listener, so the
                                                    // profile is read again.
                                                    initializeUserInfo();
                                                }
                                            }
                                        });
                                    } else {
                                        //add new like
                                        mFirebaseMethods.sendStatusNotification(userIdExtra,
                                                mDatabaseLikesNotification,
                                                status_title,
                                                mDatabaseUser,
                                                mDatabaseStatusLikes);

                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                }
            }
        });


        // Both the phone icon and the number text start the same permission-then-confirm flow.
        mPhoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPhoneCallPermission();
            }
        });

        mTextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneCallPermission();
            }
        });

        // mDatabaseOwner points at Users/<viewedId>, so its key is the viewed user's id, which is
        // what the chat screen receives.
        mProfileChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onUserSelected(mDatabaseOwner);
            }
        });

        // Opens the viewed user's shared events through the same method EventBus can deliver to.
        mCalenderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSharedEventClicked(mDatabaseOwner);
            }
        });

        // The friend request is only sent when the device is online; offline, the no-internet
        // dialog is shown and nothing is written.
        mSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getContext());
                if (!CheckInternetConnection.isConnected(getContext())) {
                    buildDialog(getContext()).show();
                } else {
                    // All request, notification and subscription writes are done inside
                    // FirebaseMethods, using the references built in setupFirebase.
                    mFirebaseMethods.sendFriendRequest(mDatabaseRequest,
                            userIdExtra,
                            mDatabaseRequestNotification,
                            mFirebaseDatabase,
                            mDatabaseUser,
                            mDatabaseRequestSubscription);
                }
            }
        });

        // Viewing one's own id redirects to the owner's profile screen. The listeners that
        // onCreateView attaches after init still run until the activity is gone.
        if (userIdExtra.equals(mAuth.getCurrentUser().getUid())) {
            startActivity(new Intent(getContext(), CyriToProfileActivity.class));
            assert this.getActivity() != null;
            this.getActivity().finish();
        }
    }

    /**
     * Either asks for the call permission or, when it is already held, confirms the call and dials
     * the number shown in the phone field.
     */
    private void checkPhoneCallPermission() {
        Log.d(TAG, "checkPhoneCallPermission: initializing phone call permission.");

        // Without the permission there are three paths. The rationale dialog is shown when the
        // system says so. The first time, a direct request is made and remembered in the
        // "phoneCall" preference. After that, the request is only logged.
        if (checkPermission(MAKE_CALL) != PackageManager.PERMISSION_GRANTED) {
            assert getActivity() != null;
            // This returns true after the user has denied the request once without choosing not to
            // be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {
                showPermissionExplanation();
            } else if (!permissionsUtils.checkPermissionsPreferences("phoneCall")) {
                requestPermission();
                permissionsUtils.updatePermissionsPreferences("phoneCall");
            } else {
                Log.d(TAG, "checkCameraPermission: permission not granted.");
            }
            // The settings shortcut stays visible whenever the permission is missing, whichever
            // path was taken above.
            mPermission.setVisibility(View.VISIBLE);

        } else {
            Log.d(TAG, "checkCameraPermission: you have permission.");
            mPermission.setVisibility(View.GONE);
            // The number is read from the displayed text, which may include the "(xxx) xxx-x"
            // formatting that the text watcher adds.
            final String number = mTextPhone.getText().toString().trim();
            final String userName = mProfileName.getText().toString().trim();

            assert getContext() != null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.standard_call_charges_apply);
            builder.setIcon(R.drawable.ic_alert);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // ACTION_CALL dials right away with no dialer step, which is why the
                    // CALL_PHONE permission and the charges warning come first.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                    Toast.makeText(
                            getContext(),
                            "Calling " + userName,
                            Toast.LENGTH_LONG).show();
                }
            })

                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Maps an internal code to a permission check. Any code other than MAKE_CALL returns
     * PERMISSION_DENIED.
     */
    private int checkPermission(int permissionCode) {
        Log.d(TAG, "checkPermission: checking permission.");

        // Starts as denied, so any code that has no case below reports denied.
        int permissionRequest = PackageManager.PERMISSION_DENIED;

        switch (permissionCode) {
            case MAKE_CALL:
                assert getContext() != null;
                permissionRequest = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
                break;
        }
        return permissionRequest;

    }

    /**
     * Asks the system for CALL_PHONE under REQUEST_CALL.
     */
    private void requestPermission() {
        Log.d(TAG, "requestPermission: requesting permission.");

        // Below API 23 permissions are granted at install time, so there is no runtime request to
        // make.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            assert getActivity() != null;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CALL);
        }
    }


    /**
     * Shows why the call permission is needed. Only the positive button goes on to the system
     * request.
     */
    private void showPermissionExplanation() {
        Log.d(TAG, "showPermissionExplanation: showing explanation.");

        assert getContext() != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.call_permission_needed_title));
        builder.setMessage(getString(R.string.call_permission_needed_message));

        builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestPermission();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * Builds every database reference and the sign-out listener. It reads userIdExtra, so it must
     * run after onCreateView has set it.
     */
    private void setupFirebase() {
        mAuth = FirebaseAuth.getInstance();
        // The root reference is used both for the counter listener and as the base that all other
        // paths are built on.
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        assert mAuth.getCurrentUser() != null;
        // Friends is keyed by the current user's id, so the friends check looks for the viewed id
        // under the signer's own list.
        mDatabaseFriends = mFirebaseDatabase.child("Friends").child(mAuth.getCurrentUser().getUid());
        mDatabaseRequest = mFirebaseDatabase.child("Requests");
        mDatabaseRequestNotification = mFirebaseDatabase.child("notifications").child("friendRequest");
        mDatabaseRequestSubscription = mFirebaseDatabase.child("request_subscription");
        mDatabaseStatusLikes = mFirebaseDatabase.child("status_likes");
        mDatabaseLikesNotification = mFirebaseDatabase.child("notifications").child("status_likes");

        // The references built from userIdExtra sit in this try. A failure finishes the activity,
        // but the method still goes on to build the auth listener.
        try {
            mDatabaseUser = mFirebaseDatabase.child("Users").child(mAuth.getCurrentUser().getUid());
            // Profiles/<viewedId> is read by three listeners: the profile render, the share flags
            // and the shared notes lookup.
            mDatabaseUserProfile = mFirebaseDatabase.child("Profiles").child(userIdExtra);
            mDatabaseOwner = mFirebaseDatabase.child("Users").child(userIdExtra);
            mDatabaseSharedEvents = mFirebaseDatabase.child("shared_events").child(userIdExtra);

            // keepSynced keeps these locations cached and updated even while no listener is
            // attached. Syncing the root mirrors the whole database.
            mDatabaseUserProfile.keepSynced(true);
            mDatabaseFriends.keepSynced(true);
            mDatabaseRequest.keepSynced(true);
            mFirebaseDatabase.keepSynced(true);
            mDatabaseRequestNotification.keepSynced(true);
            mDatabaseRequestSubscription.keepSynced(true);
            mDatabaseSharedEvents.keepSynced(true);
            mDatabaseStatusLikes.keepSynced(true);

        } catch (NullPointerException e) {
            Log.d(TAG, "setupFirebase: NullPointerException " + e.getMessage());
            Toast.makeText(getContext(), "Error Loading User Data...Please try again", Toast.LENGTH_SHORT).show();
            assert getActivity() != null;
            getActivity().finish();
        }

        // When the user signs out while this screen is started, the listener sends them to
        // AccountActivity and closes the host activity.
        mAuthListerner = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    startActivity(intent);
                    assert getActivity() != null;
                    getActivity().finish();
                }
            }
        };

    }

    /**
     * Watches the phone field. The key listener records the last key, so the text watcher can skip
     * formatting right after a delete.
     */
    private void initOnTextChangedListener() {
        // Returning false leaves the key event unconsumed, so the field still handles it normally.
        mTextPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //record the previous keystroke
                mPreviousKeyStroke = keyCode;
                return false;
            }
        });

        // Only afterTextChanged does any work; the other two callbacks are required by
        // TextWatcher.
        mTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each setText below runs this watcher again. Every rewritten string is a length
                // that none of the branches match (4, 7 or 11), so the nested call changes
                // nothing.
                String input = s.toString();
                Log.d(TAG, "afterTextChanged: " + input);
                //formats the number as "(xxx) xxx-x" while typing, except after a delete. The
                //later steps need the "(" of the first, so a whole stored number is left as it is


                if (input.length() == 3
                        && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL
                        && !input.contains("(")) {

                    // For example, "555" becomes "(555". Because the stored key code starts at 0,
                    // a three-character number set from the profile is also rewritten this way.
                    String number = String.format("(%s", s.toString().substring(0, 3));
                    mTextPhone.setText(number);
                } else if (input.length() == 5
                        && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL
                        && input.startsWith("(")
                        && !input.contains(")")) {

                    // For example, "(5551" becomes "(555) 1". The digits at positions 1–3 keep the
                    // area code, and position 4 holds the digit just typed.
                    String number = String.format("(%s) %s"
                            , s.toString().substring(1, 4)
                            , s.toString().substring(4, 5));

                    mTextPhone.setText(number);
                } else if (input.length() == 10
                        && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL
                        && input.startsWith("(")
                        && !input.contains("-")) {

                    // For example, "(555) 1234" becomes "(555) 123-4". Positions 1–3 and 6–8 keep
                    // the digit groups, and position 9 holds the new digit.
                    String number = String.format("(%s) %s-%s"
                            , s.toString().substring(1, 4)
                            , s.toString().substring(6, 9)
                            , s.toString().substring(9, 10));
                    mTextPhone.setText(number);
                }
            }
        });
    }

    /**
     * Keeps the three share flags current from the viewed profile; the friends listener reads them
     * later.
     */
    private void checkSharedData() {
        try {

            // The listener is kept so onDestroyView can detach it from the same profile reference.
            mSharedDataListener = mDatabaseUserProfile.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onDataChange: get private data status");
                    // A missing child gives null, which the later "true" comparisons treat as not
                    // shared.
                    showEmail = (String) dataSnapshot.child("showEmail").getValue();
                    showGender = (String) dataSnapshot.child("showGender").getValue();
                    showPhoneNumber = (String) dataSnapshot.child("showPhone").getValue();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, "checkSharedData: NullPointerException " + e.getMessage());
        }

    }

    /**
     * Records whether the viewed user has any shared events node at all.
     */
    private void checkIFHasSharedEvents() {
        mEventsListener = mDatabaseSharedEvents.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // exists() is false both for a missing node and for an empty one, so either case
                // hides the events row.
                hasEvents = dataSnapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Runs when an EventBus event carries a DatabaseReference, and is also called directly by the
     * calendar icon's click handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    private void onSharedEventClicked(DatabaseReference databaseReference) {
        Intent intent = new Intent(getContext(), SharedEventsActivity.class);
        // getKey() is the last path segment, which for mDatabaseOwner is the viewed user's id.
        intent.putExtra("userIdExtra",databaseReference.getKey());
        startActivity(intent);
    }

    /**
     * Starts a chat thread with the user whose id is the reference's last key. It is reached both
     * by EventBus and by the chat icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSelected(DatabaseReference userRef){
        Intent intent = new Intent(getContext(), ThreadActivity.class);
        intent.putExtra("userIdExtra", userRef.getKey());
        startActivity(intent);
    }

    /**
     * Returns the builder unshown, so the caller decides when to show it.
     */
    public AlertDialog.Builder buildDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(R.string.no_internet);
        builder.setMessage(R.string.no_internet_alert_move);
        builder.setPositiveButton("Ok", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder;
    }

    /**
     * Hides the send-request button once the current user's id appears under Requests/<viewedId>.
     * Nothing here shows the button again.
     */
    private void checkRequestStatus() {
        mRequestListener = mDatabaseRequest.child(userIdExtra).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means no requests exist for this user, so the button is left as it
                // is.
                if (dataSnapshot.getValue() != null) {
                    if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                        mSendRequest.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Switches the page between friend and stranger views each time the signer's friends list
     * changes. Friend-only details are gated by the share flags.
     */
    private void checkIfIsFriend() {
        try {
            mFriendsListener = mDatabaseFriends.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // Friendship is one-directional here: the check looks for the viewed id under
                    // Friends/<currentUid>.
                    if (dataSnapshot.hasChild(userIdExtra)) {
                        Log.d(TAG, "onDataChange: user is friend.");
                        // getResources throws when the fragment is not attached, so the colour
                        // change only runs while it is added.
                        if (isAdded()) {
                            mPublicNotesList.setTextColor(getResources().getColor(R.color.colorPrimary));
                            mPublicCount.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }

                        //opens the shared notes of this user
                        mPublicNotesList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The name and image are read fresh on each click, so the notes
                                // screen gets the current values.
                                mDatabaseUserProfile.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        String name = (String) dataSnapshot.child("name").getValue();
                                        String image = (String) dataSnapshot.child("image").getValue();
                                        Intent intent = new Intent(getContext(), SharedNotesActivity.class);
                                        intent.putExtra("userIdExtra", userIdExtra);
                                        intent.putExtra("userName", name);
                                        intent.putExtra("userImage", image);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }
                        });

                        // The count label gets the same handler as the notes label, so tapping
                        // either opens the shared notes.
                        mPublicCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDatabaseUserProfile.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        String name = (String) dataSnapshot.child("name").getValue();
                                        String image = (String) dataSnapshot.child("image").getValue();
                                        Intent intent = new Intent(getContext(), SharedNotesActivity.class);
                                        intent.putExtra("userIdExtra", userIdExtra);
                                        intent.putExtra("userName", name);
                                        intent.putExtra("userImage", image);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });

                        // These checks use the flags and phoneNumber as they are when this
                        // callback runs. A later flag change has no effect until the friends list
                        // changes again.
                        if ("true".equals(showEmail)) {
                            mEmail.setVisibility(View.VISIBLE);
                        } else {
                            mEmail.setVisibility(View.GONE);
                        }
                        // The phone card needs both the share flag and a non-empty stored number.
                        // For example, showPhone "true" with an empty number keeps it hidden.
                        if ("true".equals(showPhoneNumber)) {
                            if (phoneNumber != null && !phoneNumber.equals("")) {
                                mPhoneLayout.setVisibility(View.VISIBLE);
                            }else {
                                mPhoneLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mPhoneLayout.setVisibility(View.GONE);
                        }
                        if ("true".equals(showGender)) {
                            mGenderText.setVisibility(View.VISIBLE);
                        } else {
                            mGenderText.setVisibility(View.GONE);
                        }

                        // hasEvents is a Boolean, and equals(true) compares it against the boxed
                        // true.
                        if (hasEvents.equals(true)) {
                            mSharedEvents.setVisibility(View.VISIBLE);
                        } else {
                            mSharedEvents.setVisibility(View.GONE);
                        }

                        // Friends can chat and need no request button; this overrides whatever
                        // checkRequestStatus set.
                        mProfileChat.setVisibility(View.VISIBLE);
                        mSendRequest.setVisibility(View.GONE);
                        mPublicNotesList.setEnabled(true);


                    } else {
                        Log.d(TAG, "onDataChange: user is not friend.");
                        // For non-friends the request button is shown even if checkRequestStatus
                        // hid it earlier; whichever listener fires last decides.
                        mProfileChat.setVisibility(View.GONE);
                        mSendRequest.setVisibility(View.VISIBLE);
                        mSharedEvents.setVisibility(View.GONE);
                        mPublicNotesList.setEnabled(false);
                    }
                }

                // A failed read of the friends list is treated as fatal and closes the host
                // activity.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toast.makeText(getContext(), "Error loading data", Toast.LENGTH_SHORT).show();
                    assert getActivity() != null;
                    getActivity().finish();
                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, "checkIfIsFriend: NullPointerException " + e.getMessage());
            Toast.makeText(getContext(), "Error loading data", Toast.LENGTH_SHORT).show();
            assert getActivity() != null;
            getActivity().finish();
        }
    }

    /**
     * Renders the viewed profile from the Profiles node. It runs on every change; each call
     * replaces the listener of the call before. A missing profile is reported like a failed read.
     */
    private void initializeUserInfo() {
        // The NullPointerException catches here and below turn missing data or views into a toast,
        // and then either end the activity or skip that step.
        try {
            // Only one profile listener is kept at a time, so a reload does not stack duplicate
            // callbacks.
            if (mProfileListener != null) {
                mDatabaseUserProfile.removeEventListener(mProfileListener);
            }
            mProfileListener = mDatabaseUserProfile.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // A null result, meaning no data at Profiles/<viewedId>, closes the host
                    // activity before any view is touched.
                    user = dataSnapshot.getValue(Users.class);
                    if (user == null) {
                        Toast.makeText(getContext(), "Failed to load user data", Toast.LENGTH_SHORT).show();
                        assert getActivity() != null;
                        getActivity().finish();
                        return;
                    }
                    status = user.getStatus();

                    //set the image views
                    if (getActivity() == null) {
                        // Without an activity there is no context for the image loads or for
                        // GetTimeAgo, so the image and time block is skipped.
                        Log.e(TAG, "GLIDE ERROR: cannot start a load on a fragment before it is attached");
                    } else {
                        try {
                            // A missing statusTimePosted throws here. The catch at the end of this
                            // block then skips the time and both image loads.
                            String timePosted = dataSnapshot.child("statusTimePosted").getValue().toString();
                            long lastTime = Long.parseLong(timePosted);

                            String lastSeenTime = GetTimeAgo.getTimeAgo(lastTime, getActivity());
                            mTimeAgo.setText(lastSeenTime);

                            // The string "null", not a Java null, marks a missing thumbnail; it
                            // gets a round letter avatar instead.
                            if (user.getImageThumbNail().equals("null")) {
                                int color = ColorGenerator.MATERIAL.getRandomColor();
                                int sharedColor = SharedPrefManager.getInstance(getActivity()).getRandomColor();

                                // A saved colour of 0 counts as no saved colour, so a random
                                // material colour is used. For example, a name starting with "k"
                                // draws "K".
                                if (sharedColor == 0) {
                                    TextDrawable drawable = TextDrawable.builder()
                                            .beginConfig()
                                            .withBorder(4)
                                            .endConfig()
                                            .round()
                                            .build(user.getName().substring(0, 1).toUpperCase(), color);
                                    mProfilePicture.setImageDrawable(drawable);

                                } else {
                                    TextDrawable drawable = TextDrawable.builder()
                                            .beginConfig()
                                            .withBorder(4)
                                            .endConfig()
                                            .round()
                                            .build(user.getName().substring(0, 1).toUpperCase(), sharedColor);
                                    mProfilePicture.setImageDrawable(drawable);
                                }
                            } else {
                                // The image is first loaded from cache only. onError then retries
                                // over the network, without the offline policy.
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
                                                //try online
                                                Picasso.with(getActivity().getApplicationContext())
                                                        .load(user.getImageThumbNail())
                                                        .transform(new CircleTransform())
                                                        .placeholder(R.drawable.profile)
                                                        .into(mProfilePicture);
                                            }
                                        });
                            }

                            // The cover uses the same cache-then-network order as the thumbnail.
                            Picasso.with(getActivity().getApplicationContext())
                                    .load(user.getProfileCoverImage())
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.purple)
                                    .into(mProfileCover, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d(TAG, "onSuccess: Loaded offline");
                                            // The progress bar is hidden only from the cover
                                            // callbacks, so an exception before this load leaves
                                            // it showing.
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            try {
                                                //try online
                                                Picasso.with(getActivity().getApplicationContext())
                                                        .load(user.getProfileCoverImage())
                                                        .placeholder(R.drawable.purple)
                                                        .into(mProfileCover);
                                                progressBar.setVisibility(View.GONE);

                                            } catch (NullPointerException e) {
                                                Log.d(TAG, "onError: NullPointerException " + e.getMessage());
                                            }
                                        }
                                    });


                        } catch (NullPointerException nullPointerException) {
                            Log.d(TAG, "onDataChange: Exception " + nullPointerException.getMessage());
                        }
                    }

                    // An empty hobbies string hides the whole card. A later non-empty value sets
                    // the text but does not make the card visible again.
                    if (user.getHobbies().equals("")) {
                        mHobbiesLayout.setVisibility(View.GONE);
                    } else {
                        mHobbiesText.setText(user.getHobbies());
                    }

                    // The default status text and an empty status hide the heart, since there is
                    // nothing to like.
                    if (user.getStatus().equals("Hey there am on D Diary") || user.getStatus().equals("")){
                        mHeartLayout.setVisibility(View.GONE);
                        mStatus.setText(user.getStatus());
                    }else {
                        mHeartLayout.setVisibility(View.VISIBLE);
                        mStatus.setText(user.getStatus());
                    }

                    // phoneNumber is stored for the friends listener. Setting the text also runs
                    // the phone formatter.
                    phoneNumber = user.getPhoneNumber();
                    mTextPhone.setText(user.getPhoneNumber());
                    mProfileName.setText(user.getName());
                    mEmail.setText(user.getEmail());
                    mGenderText.setText(user.getGender());

                    // A null status makes getCounters throw on replaceAll, which is handled here
                    // by finishing the activity.
                    try {
                        getCounters(user.getStatus());
                    }catch (NullPointerException e){
                        Log.d(TAG, "onDataChange: NullPointerException " + e.getMessage());
                        Toast.makeText(getContext(), "Error loading User Data...Please try again", Toast.LENGTH_SHORT).show();
                        assert getActivity() != null;
                        getActivity().finish();
                    }



                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    try {
                        Toast.makeText(getContext(), "Failed to load user data", Toast.LENGTH_SHORT).show();
                        assert getActivity() != null;
                        getActivity().finish();
                    }catch (NullPointerException e){
                        Log.d(TAG, "onCancelled: NullPointerException " + e.getMessage());
                    }
                }
            });

        } catch (NullPointerException e) {
            Log.d(TAG, "initializeUserInfo: NullPointerException " + e.getMessage());
            Toast.makeText(getContext(), "Failed to load user data", Toast.LENGTH_SHORT).show();
            assert getActivity() != null;
            getActivity().finish();
        }
    }

    /**
     * Attaches the counter listeners for the current status. Each profile change replaces the root
     * and like listeners of the change before.
     */
    private void getCounters(String statusText) {
        //the status text is used as a database key, so non-word characters are replaced
        final String status_title = statusText.replaceAll("\\W","_").trim();

        // Each call removes the previous pair of listeners before adding new ones, so only the
        // current status text's likes are watched.
        Log.d(TAG, "onDataChange: NEW TEXT " + status_title);

        // The old like listener must be removed from the reference it was added to, so
        // mStatusLikesRef is reassigned only after this.
        if (mCountersListener != null) {
            mFirebaseDatabase.removeEventListener(mCountersListener);
            mStatusLikesRef.removeEventListener(mStatusLikesListener);
        }
        // Listening on the root means any change anywhere in the database recomputes all four
        // counts from the full snapshot.
        mCountersListener = mFirebaseDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // FirebaseMethods extracts each count from the root snapshot for the viewed id;
                // the like count is for this status key only.
                publicNotesCount = mFirebaseMethods.getPublicNotesCount(dataSnapshot,userIdExtra);
                privateNotesCount = mFirebaseMethods.getPrivateNotesCount(dataSnapshot,userIdExtra);
                friendsCount = mFirebaseMethods.getFriendsCount(dataSnapshot,userIdExtra);
                statusLikesCount = mFirebaseMethods.getStatusLikesCount(dataSnapshot,userIdExtra, status_title);
                Log.d(TAG, "onDataChange: STATUS LIKES " + statusLikesCount);

                // Counts from 1 to 99 are shown as they are, and 100 or more shows "99+". For
                // example, 150 becomes "99+". A count of 0 leaves the label unchanged.
                if (statusLikesCount >= 1 && statusLikesCount < 100){
                    mStatusLikes.setText(String.valueOf(statusLikesCount));
                    mStatusLikes.setVisibility(View.VISIBLE);
                }

                if (statusLikesCount >= 100){
                    mStatusLikes.setText("99+");
                    mStatusLikes.setVisibility(View.VISIBLE);
                }

                // The friends and notes counters are rewritten on every root change, whatever part
                // of the database changed.
                mFriendsText.setText(String.valueOf(friendsCount));
                mPrivateCount.setText(String.valueOf(privateNotesCount));
                mPublicCount.setText(String.valueOf(publicNotesCount));


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // This reference is saved so the next call and onDestroyView can detach the like listener
        // from it.
        mStatusLikesRef = mDatabaseStatusLikes.child(userIdExtra).child(status_title);
        mStatusLikesListener = mStatusLikesRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The heart shows liked only when the current user's id is a child of this
                        // status key.
                        if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                            Log.d(TAG, "onDataChange: LIKE.");
                            heart.toggleLike("yes");
                        } else {
                            Log.d(TAG, "onDataChange: NOT LIKES.");
                            heart.toggleLike("no");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }


}
