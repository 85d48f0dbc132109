/*
 * Shows one shared calendar event's title, time and date above a live list of its comments, lets
 * the signed-in user post comments, and shows when another user is typing. onCreate reads the
 * event details from the launching Intent. initializeViews then builds the Firebase paths under
 * that event key and wires the input box, send button and swipe refresh. The auth listener,
 * attached in onStart, loads the current user's profile, and that load builds the comment adapter
 * and the typing listener. Sending writes the comment, links the two users under
 * event_subscriptions, raises the event's comment count in a transaction and pushes a copy to the
 * notifications node, while the lifecycle methods keep an "Online" value on the user record.
 */
package com.cyrito.dexter.cyrito.calender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bhargavms.dotloader.DotLoader;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.adapters.EventCommentAdapter;
import com.cyrito.dexter.cyrito.model.EventComment;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import icepick.State;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import needle.Needle;

public class EventsCommentsActivity extends AppCompatActivity {
    private static final String TAG = "EventsCommentsActivity";
    /**
     * Page size for the comment query: the limit is mCurrentPage times this, so on page 3 the
     * adapter asks for the 300 newest comments.
     */
    private static final int TOTAL_ITEMS_TO_LOAD = 100;
    /**
     * Starts at 1 and only grows, by one per swipe refresh; nothing here resets it.
     */
    private int mCurrentPage = 1;
    private FirebaseAuth mAuth;
    /**
     * Copied from the signed-in user's profile in loadUserData; mUserId stays null until that
     * profile arrives, and the send button checks for that.
     */
    String mUserName, mUserImage, mUserEmail, mUserId;


    private ExpandableTextView expandableTextView;

    private TextView mEventTime;

    private TextView mEventDate;

    private ProgressBar mProgressBar;

    private RecyclerView mCommentsRecyclerView;

    private RelativeLayout rootView;

    private ImageView emojiButton;

    private TextView mCommentEmptyView;

    private SwipeRefreshLayout mRefreshLayout;

    private DotLoader dotLoader;

    private EmojiconEditText mMessageEditText;

    private ImageView mSendButton;


    private EmojIconActions emojIcon;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private Context mContext = this;

    /**
     * Filled from Intent extras in onCreate before initializeViews runs, because eventKey and
     * userUid are path segments of several references built there.
     */
    String eventKey;
    String eventTime;
    String eventTitle;
    String eventDate;
    String eventReference;

    /**
     * The user named by the "userIdExtra" extra; it picks the shared_events branch and the toolbar
     * profile, and it is compared with the sender to decide subscriptions.
     */
    @State
    String userUid;

    private DatabaseReference mDatabaseProfile;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mCommentTypingListener;
    private DatabaseReference mDatabaseEventNotification;
    private DatabaseReference mDatabaseEventCommentSubscription;
    private DatabaseReference mDatabaseSharedEvents;
    private DatabaseReference mDatabaseEventsComments;
    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference mDatabaseCurrentProfile;
    /**
     * Kept so onStop and onDestroy can detach exactly the listeners that were added.
     */
    private ValueEventListener mProfileListener, mToolbarProfileListener;
    private ChildEventListener mTypingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_comments);

        if (savedInstanceState == null) {
            userUid = getIntent().getStringExtra("userIdExtra");
            eventKey = getIntent().getStringExtra("eventKey");
            eventTime = getIntent().getStringExtra("eventTime");
            eventTitle = getIntent().getStringExtra("eventTitle");
            eventDate = getIntent().getStringExtra("eventDate");
            eventReference = getIntent().getStringExtra("eventReference");
        }

        // The extras are read whatever the saved state is, so these fields always come from the
        // Intent, including when the activity is re-created.
        userUid = getIntent().getStringExtra("userIdExtra");
        eventKey = getIntent().getStringExtra("eventKey");
        eventTime = getIntent().getStringExtra("eventTime");
        eventTitle = getIntent().getStringExtra("eventTitle");
        eventDate = getIntent().getStringExtra("eventDate");
        eventReference = getIntent().getStringExtra("eventReference");


        //method that initializes all the views
        initializeViews();

        //method that shows the event data
        showEventData();

        //initialize toolbar
        initializeToolBar(userUid);

    }

    //method to show the event data
    private void showEventData() {
        // Shows the event title
        expandableTextView.setText(eventTitle);
        //shows the event time
        mEventTime.setText(eventTime);
        //show the event date
        mEventDate.setText(eventDate);
    }

    /**
     * Builds every database reference first, then the auth listener, then binds views and input
     * listeners; the send handler and updateCounter rely on the references set here.
     */
    private void initializeViews() {
        //get instance of the firebase auth
        mAuth = FirebaseAuth.getInstance();
        // get firebase database reference
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        //get database reference of user details which is located in profile
        mDatabaseProfile = mFirebaseDatabase.child("Profiles");
        // //get database reference of user details
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        // Comments live under EventComments/<eventKey>, one push key per comment.
        mDatabaseEventsComments = mFirebaseDatabase.child("EventComments").child(eventKey);
        // The event's comment counter sits below this at <eventKey>/eventCommentCount.
        mDatabaseSharedEvents = mFirebaseDatabase.child("shared_events").child(userUid);
        // Each event has a single "typing" slot holding one uid, so the latest typer overwrites
        // any earlier one.
        mCommentTypingListener = mFirebaseDatabase.child("CommentTypingListener").child(eventKey);
        mDatabaseEventNotification = mFirebaseDatabase.child("notifications").child("event_comments");
        mDatabaseEventCommentSubscription = mFirebaseDatabase.child("event_subscriptions");


        //keep the database reference synced
        mDatabaseProfile.keepSynced(true);
        // keepSynced(true) makes the client keep these locations current in its local cache even
        // when no listener is attached.
        mDatabaseEventsComments.keepSynced(true);
        mDatabaseSharedEvents.keepSynced(true);

        // Signed in loads the profile; signed out sends the user to AccountActivity and closes
        // this screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                if (mAuth.getCurrentUser() != null) {
                    Log.d(TAG, "onAuthStateChanged: Signed in");

                    loadUserData();
                } else {
                    Log.d(TAG, "onAuthStateChanged: Signed out");
                    Intent intent = new Intent(EventsCommentsActivity.this, AccountActivity.class);
                    // These flags clear the task, so Back cannot return to this screen after
                    // signing out.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        };

        expandableTextView = findViewById(R.id.expandable_text_view);
        mEventTime = findViewById(R.id.event_time);
        mEventDate = findViewById(R.id.event_date);
        mProgressBar = findViewById(R.id.progressBar);
        mCommentsRecyclerView = findViewById(R.id.messageListView);
        rootView = findViewById(R.id.root_view);
        emojiButton = findViewById(R.id.emojicon_icon);
        mCommentEmptyView = findViewById(R.id.empty_view_event);
        mRefreshLayout = findViewById(R.id.comments_swipe_refresh_layout);
        dotLoader = findViewById(R.id.dot_loader);
        mMessageEditText = findViewById(R.id.messageEditText);
        mSendButton = findViewById(R.id.sendButton);
        // Disabled until the text watcher sees non-blank text.
        mSendButton.setEnabled(false);

        //emojicon picker icon
        emojIcon = new EmojIconActions(mContext, rootView, mMessageEditText, emojiButton);
        emojIcon.ShowEmojIcon();

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull raises the limit by one page, for example from 100 to 200, and
                // rebuilds the adapter with the larger query.
                mCurrentPage++;
                initializeCommentsRecyclerView();
            }
        });

        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text is trimmed first, so input of only spaces counts as empty and keeps sending
                // disabled.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);

                    mSendButton.setImageResource(R.drawable.ic_send_enabled);
                    // Writes the signed-in uid into the typing slot on every keystroke while the
                    // text is non-blank.
                    mCommentTypingListener.child("typing").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                } else {
                    mSendButton.setEnabled(false);
                    // Disable sendBbutton icon change icon color
                    mSendButton.setImageResource(R.drawable.ic_send_disabled);
                    // Removing the slot fires onChildRemoved in other clients, which hides their
                    // typing dots.
                    mCommentTypingListener.child("typing").removeValue();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //on click listener for the send button
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the profile has loaded there is no author to send as, so the tap does
                // nothing and the text stays in the box.
                if (mUserId == null) {
                    return;
                }
                // Calling helper methods to set random color on the message
                long itemTimestamp = new Date().getTime();
                // Midnight of the send day, stored with the comment next to the exact time.
                long itemDayTimestamp = getDayTimestamp(itemTimestamp);
                int mRandomColor = SharedPrefManager.getInstance(getApplicationContext()).getRandomColor();
                // Twelve-hour clock with marker: a send at 14:05 gives "02:05 PM" in an English
                // locale.
                String AM_PM = new SimpleDateFormat("hh:mm aa").format(Calendar.getInstance().getTime());


                // push() makes the key on the client before any write, so COMMENT_KEY can be
                // stored inside the comment itself.
                final DatabaseReference push = mDatabaseEventsComments.push();
                // The notification copy gets its own push key under notifications/event_comments.
                final DatabaseReference commentNotification = mDatabaseEventNotification.push();
                final String COMMENT_KEY = push.getKey();


                // The negated timestamp lets an ascending orderByChild list newest first: sends at
                // 2000 and 1000 store -2000 and -1000, and -2000 sorts first. The text is read
                // here, before the box is cleared below.
                final EventComment eventComment = new EventComment(mMessageEditText.getText().toString(), mUserName, itemTimestamp
                        , -itemTimestamp, itemDayTimestamp, mUserImage, mUserEmail, eventKey, mUserId, COMMENT_KEY, AM_PM, userUid,
                        eventTime, eventDate, eventTitle, eventReference, mRandomColor);


                // The listeners run when the write finishes; the box is cleared straight away
                // without waiting for them.
                push.setValue(eventComment).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(TAG, "onComplete: Comment sent");
                        if (task.isSuccessful()){

                            // A user commenting on the event of the userUid user gets no
                            // subscription; anyone else gets entries in both directions under
                            // event_subscriptions/<eventKey>.
                            if (userUid.equals(mUserId)) {
                                Log.d(TAG, "COMMENT SUBSCRIPTION: you are already subscribed");
                            } else {
                                mDatabaseEventCommentSubscription.child(eventKey).child(userUid).child(mUserId).setValue(true);
                                mDatabaseEventCommentSubscription.child(eventKey).child(mUserId).child(userUid).setValue(true);
                            }

                            // using needle for this task
                            Needle.onBackgroundThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs only after the comment write succeeded, so the count
                                    // rises once per stored comment.
                                    updateCounter(true);
                                    commentNotification.setValue(eventComment).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                // The delayed runnable only logs; the notification
                                                // is already written at this point.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.d(TAG, "run: noti.");

                                                    }
                                                },3000);
                                            }
                                        }
                                    });
                                }
                            });


                        }
                        else {
                            // The write finished but failed; nothing further runs.
                            Log.d(TAG, "onComplete: Event comment notification not sent");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Shows the post error bar; the text has already been cleared by then.
                        ShowSneakerBar.postCommentError(mContext);
                    }
                });

                // Cleans EditView after sending message
                mMessageEditText.setText("");

            }
        });


    }

    /**
     * runTransaction runs doTransaction again with fresh data if another client changed the count
     * in between, so concurrent comments do not lose increments.
     */
    private void updateCounter(final boolean increment) {
        mDatabaseSharedEvents.child(eventKey).child("eventCommentCount").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                // Get comment count from MutableData
                Integer commentCount = mutableData.getValue(Integer.class);
                // Check there is a value and proceed incrementing or decrementing by 1
                if (commentCount != null) {
                    // An existing count of 4 becomes 5 on increment or 3 on decrement; a null
                    // count is returned as it is, so this handler never creates the counter.
                    if (increment) {
                        commentCount++;
                    } else {
                        commentCount--;
                    }
                    mutableData.setValue(commentCount);
                }

                // Return MutableData
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Only logs the result; the UI does not depend on it.
                Log.d(TAG, "likeTransaction:onComplete:" + databaseError);
            }
        });
    }

    //method that loads the default user data from the database
    private void loadUserData() {
        // This is a persistent listener, removed in onStop and added again by the auth listener in
        // onStart. Every change to the profile rebuilds the comments adapter and attaches the
        // typing listener again, not just the first load.
        mDatabaseCurrentProfile = mDatabaseProfile.child(mAuth.getCurrentUser().getUid());
        // A value listener, so it fires once with the current profile and again on each change.
        mProfileListener = mDatabaseCurrentProfile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Maps the profile snapshot onto the Users model.
                Users user = dataSnapshot.getValue(Users.class);

                //method that initializes the recyclerView
                initializeCommentsRecyclerView();

                // Method that attaches read listener to know which user is typing
                attachTypingStatusReadListener();
                //hide progressBar after board is loaded
                mProgressBar.setVisibility(View.INVISIBLE);


                // Sets the current user details for events
                mUserName = user.getName();
                mUserImage = user.getImageThumbNail();
                mUserEmail = user.getEmail();
                // Once this is set, the send button's null check passes.
                mUserId = user.getUid();


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read shows a toast and closes the screen.
                Toast.makeText(mContext, "Error loading user Data", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    //method to check the typing status of the user
    private void attachTypingStatusReadListener() {
        // The listener of an earlier profile load is removed first, so only one is attached.
        if (mTypingListener != null) {
            mCommentTypingListener.removeEventListener(mTypingListener);
        }
        // onChildAdded also fires for a slot that already exists when the listener attaches, so a
        // user already typing shows the dots at once.
        mTypingListener = mCommentTypingListener.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // When the slot holds the reader's own uid, the dots stay hidden for that user.
                if (((String) dataSnapshot.getValue()).equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    Log.d(TAG, "onChildAdded: Hide typing visibility to the user typing");
                } else {
                    Log.d(TAG, "onChildAdded: Show typing status");
                    dotLoader.setVisibility(View.VISIBLE);
                }
            }

            // A slot that changes from one uid to another is not handled here, so the dots keep
            // their current state.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved: Typing listener removed");
                // Slot removed, meaning the typer cleared the box or paused the screen, so the
                // dots hide.
                dotLoader.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    //method to set up the recyclerView
    private void initializeCommentsRecyclerView() {
        // Initializes the event comment adapter
        final EventCommentAdapter adapter = new EventCommentAdapter(mContext, mDatabaseEventsComments.orderByChild("negatedTimestamp").limitToFirst(mCurrentPage * TOTAL_ITEMS_TO_LOAD));
        // A new adapter replaces any earlier one on each profile update or refresh. Its query
        // takes the first mCurrentPage*100 comments by negatedTimestamp, which are the newest.
        mCommentsRecyclerView.setAdapter(adapter);
        // Stops refresh loading
        mRefreshLayout.setRefreshing(false);


        // Initializes the layout manager in reversed vertical order
        mCommentsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, true));

        // A one-time read of the whole comments node, not just the current page, decides whether
        // the empty text shows at start.
        mDatabaseEventsComments.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any stored comment hides the empty view.
                if (dataSnapshot.exists() && dataSnapshot.hasChildren()) {
                    mCommentEmptyView.setVisibility(View.GONE);

                } else {
                    mCommentEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Adds a changing listener to show the empty view
        mCommentsRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // With the reversed layout, position 0 is the newest comment at the bottom, so each
            // insert scrolls there.
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                mCommentsRecyclerView.smoothScrollToPosition(0);
                if (itemCount >= 1) {
                    mCommentEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // The empty view comes back only when the adapter holds no rows at all.
                if (adapter.getItemCount() == 0) {
                    mCommentEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    //a metohd to initialize the toolbar
    private void initializeToolBar(String userId) {
        // The toolbar shows the profile of the userUid user, not the signed-in one.
        Toolbar toolbar = findViewById(R.id.shared_events_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled by the navigation listener below, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        final ImageView mUserProfilePic = toolbar.findViewById(R.id.conversation_contact_photo);
        final TextView mToolbarName = toolbar.findViewById(R.id.action_bar_title_1);
        final TextView mToolbarStatus = toolbar.findViewById(R.id.action_bar_title_2);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This is also a persistent listener, so toolbar name, status and photo follow later
        // profile edits until onDestroy removes it.
        mToolbarProfileListener = mDatabaseProfile.child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reads the userUid profile, including its name, status and image.
                final Users user = dataSnapshot.getValue(Users.class);

                String uid = user.getUid();

                //check if this is the current user
                if (mAuth.getCurrentUser().getUid().equals(uid)) {
                    // Shows "You" when that profile belongs to the signed-in user.
                    mToolbarName.setText("You");
                } else {
                    mToolbarName.setText(user.getName());

                }
                mToolbarStatus.setText(user.getStatus());
                // Skips image work once the activity is finishing, so no load targets a closing
                // screen.
                if (!EventsCommentsActivity.this.isFinishing()) {
                    // A stored image value of the literal text "null" gets a drawn initial instead
                    // of a photo.
                    if (user.getImage().equals("null")) {
                        // A new random color is picked on each profile update, so the initial's
                        // color can change.
                        int color1 = ColorGenerator.MATERIAL.getRandomColor();
                        // creates an instance of drawable
                        TextDrawable myDrawable = TextDrawable.builder().beginConfig()
                                .withBorder(4) // thickness in px
                                .endConfig()
                                .round().build(user.getName().substring(0, 1).toUpperCase(), color1);

                        mUserProfilePic.setImageDrawable(myDrawable);
                    } else {
                        // Tries Picasso's offline cache first; onError below repeats the load from
                        // the network.
                        Picasso.with(getApplicationContext()).load(user.getImage()).transform(new CircleTransform())
                                .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile).into(mUserProfilePic, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "onSuccess: Loaded offline");
                            }

                            @Override
                            public void onError() {
                                // Network load with the same circle transform and placeholder.
                                Picasso.with(getApplicationContext()).load(user.getImage()).transform(new CircleTransform()).placeholder(R.drawable.profile).into(mUserProfilePic);
                            }
                        });
                    }
                } else {
                    Log.e(TAG, "Glide load error");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(mContext, "Error loading user Data", Toast.LENGTH_SHORT).show();
                finish();
            }
        });


    }

    /**
     * Method that truncates a timestamp to the start of its day
     *
     * @param timestampItem is the timestamp of the current time
     * @return returns the timestamp of midnight of that day
     */
    private long getDayTimestamp(long timestampItem) {
        // Clears hour, minute, second and millisecond in the device's default time zone:
        // 14:35:20.500 on a day gives 00:00:00.000 of that same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampItem);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onPause() {
        // Leaving the screen clears the typing slot, so other users stop seeing the dots.
        super.onPause();
        // Removes from Firebase typing value
        mCommentTypingListener.child("typing").removeValue();

        if (mAuth.getCurrentUser() != null) {
            // Replaces the "true" flag with Constants.SERVER_TIME while the screen is paused.
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAuth.getCurrentUser() != null) {
            // Stored as the string "true", not a boolean.
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Online").setValue("true");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Firebase calls an auth listener once when it is added, so each onStart runs loadUserData
        // again or redirects a signed-out user.
        mAuth.addAuthStateListener(mAuthListener);
        if (mAuth.getCurrentUser() != null) {
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Online").setValue("true");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            // The auth listener is re-added in onStart, keeping one registration per visible
            // period.
            mAuth.removeAuthStateListener(mAuthListener);
        }
        // The profile and typing listeners stop with the screen; the auth listener loads the
        // profile again in onStart, which attaches both anew.
        if (mProfileListener != null) {
            // Both listeners are attached again through loadUserData after the next onStart.
            mDatabaseCurrentProfile.removeEventListener(mProfileListener);
        }
        if (mTypingListener != null) {
            mCommentTypingListener.removeEventListener(mTypingListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same userUid path the toolbar listener was added on, so that registration is
        // the one removed.
        mDatabaseProfile.child(userUid).removeEventListener(mToolbarProfileListener);
    }
}
