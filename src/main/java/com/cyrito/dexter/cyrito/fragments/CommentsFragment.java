/*
 * Shows the comment thread of one note from Firebase Realtime Database and lets the signed-in user
 * post to it. onCreateView reads the note key and owner details from the fragment arguments, or
 * else from the host activity's intent. It then builds the database paths and wires the input box,
 * send button and pull-to-refresh. When onStart finds a signed-in user, loadUserDetails reads that
 * user's profile and only then sets up the list, the typing indicator and the sender fields. A
 * send pushes a Comments record, then on a background thread raises both comment counters, writes
 * subscriptions and stores a notification copy. mCurrentPage is shared by the first load and every
 * refresh and sets how many comments the query fetches.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bhargavms.dotloader.DotLoader;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.adapters.CommentsAdapter;
import com.cyrito.dexter.cyrito.model.Comments;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import needle.Needle;

@SuppressWarnings("ALL")
public class CommentsFragment extends Fragment {

    private static final String TAG = "CommentsFragment";
    /**
     * Page size for the comments query: the limit is mCurrentPage times this value, so after two
     * refreshes (page 3) the list holds up to 60 of the newest comments.
     */
    private static final int TOTAL_ITEMS_TO_LOAD = 20;

    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseAuth mFirebaseAuth;
    /**
     * All of these are built in onCreateView from mPost_key and ownerId, so they stay null until
     * the view has been created.
     */
    private DatabaseReference mDatabase,mDatabaseSubcribeToComments,
            mMessagesDatabaseReference,mCommentTypingListener,
            mDatabaseCommentNotification, mDatabaseCommentCount,mDatabaseCommentCountShared,mDatabaseCurrentUser;

    private FirebaseAuth.AuthStateListener mAuthStateListener;

    private RecyclerView mCommentsRecyclerView;
    private LinearLayoutManager mlinearLayoutManager;
    private EmojiconEditText mMessageEditText;
    private ImageView mSendButton,emojiButton;
    private TextView mCommentEmptyView;

    /**
     * Set from the "commentKey" extra and used as a path segment for the comments, counters,
     * subscriptions and typing marker.
     */
    private String mPost_key = null;
    private String ownerName = null;
    private String ownerImage = null;
    private String ownerId = null;
    private String commentRef = null;

    /**
     * Filled only by initializeUserDetails once the profile has loaded; until then mUserId stays
     * null and the send button does nothing.
     */
    private String mUserName = null;
    private String mUserEmail = null;
    private String mUserImage = null;
    private String mUserId = null;

    private View rootView;
    private DotLoader dotLoader;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Starts at 1 and only grows, one step per swipe refresh; it is never reset here.
     */
    private int mCurrentPage = 1;
    private EmojIconActions emojIcon;
    private Users user;

    private Query mCommentsQuery;
    /**
     * Handle returned by addChildEventListener, kept so that onStop can detach exactly this
     * listener.
     */
    private ChildEventListener mTypingStatusListener;



    public CommentsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater
                .inflate(R.layout.fragment_comments, container, false);

        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mFirebaseAuth = FirebaseAuth.getInstance();

        // Reads the four extras from the fragment arguments if there are any, otherwise from the
        // host activity's intent extras.
        if (savedInstanceState == null) {
            // If there is no saved state, we need to decide where to get the information
            // from.
            Bundle arguments = getArguments();
            if (arguments != null) {
                // If we have arguments then we need to parse it
                ownerName = arguments.getString("owner_name");
                ownerId = arguments.getString("owner_id");
                ownerImage = arguments.getString("owner_image");
                mPost_key = arguments.getString("commentKey");
            } else {
                // If there are no arguments, fetch the data directly from the intent
                ownerName = getActivity().getIntent().getExtras().getString("owner_name");
                ownerId = getActivity().getIntent().getExtras().getString("owner_id");
                ownerImage = getActivity().getIntent().getExtras().getString("owner_image");
                mPost_key = getActivity().getIntent().getExtras().getString("commentKey");
            }
        }

        // This lookup runs whether or not there is saved state, so the fields are refilled on
        // every view creation. Without arguments, the activity's intent must carry extras, since
        // getExtras() is dereferenced directly.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If we have arguments then we need to parse it
            ownerName = arguments.getString("owner_name");
            ownerId = arguments.getString("owner_id");
            ownerImage = arguments.getString("owner_image");
            mPost_key = arguments.getString("commentKey");
        } else {
            // If there are no arguments, fetch the data directly from the intent
            ownerName = getActivity().getIntent().getExtras().getString("owner_name");
            ownerId = getActivity().getIntent().getExtras().getString("owner_id");
            ownerImage = getActivity().getIntent().getExtras().getString("owner_image");
            mPost_key = getActivity().getIntent().getExtras().getString("commentKey");

        }


        // The comment count is kept in two places, Notes/<key>/commentCount and
        // SharedNotes/<ownerId>/<key>/commentCount, and both are updated on each send.
        mDatabaseCurrentUser = mFirebaseDatabase.getReference().child("Users");
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Notes");
        mMessagesDatabaseReference = mFirebaseDatabase.getReference().child("Comments").child(mPost_key);
        mDatabaseCommentCount = mFirebaseDatabase.getReference().child("Notes").child(mPost_key).child("commentCount");
        mDatabaseCommentCountShared = mFirebaseDatabase.getReference().child("SharedNotes").child(ownerId).child(mPost_key).child("commentCount");
        mDatabaseCommentNotification = mFirebaseDatabase.getReference().child("notifications").child("comments");
        mDatabaseSubcribeToComments = mFirebaseDatabase.getReference().child("subscriptions");
        mCommentTypingListener = mFirebaseDatabase.getReference().child("CommentTypingListener").child(mPost_key);

        // keepSynced keeps the local cache of these locations current even while no listener is
        // attached.
        mDatabase.keepSynced(true);
        mDatabaseCommentCount.keepSynced(true);
        mDatabaseCommentCountShared.keepSynced(true);
        mMessagesDatabaseReference.keepSynced(true);
        mDatabaseCurrentUser.keepSynced(true);

        mProgressBar = rootView.findViewById(R.id.progressBar);

        mCommentsRecyclerView = rootView.findViewById(R.id.messageListView);
        mCommentsRecyclerView.setHasFixedSize(true);
        mCommentsRecyclerView.setItemViewCacheSize(20);
        mCommentsRecyclerView.setDrawingCacheEnabled(true);
        mCommentsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mRefreshLayout = rootView.findViewById(R.id.comments_swipe_refresh_layout);

        RelativeLayout layout = rootView.findViewById(R.id.root_view);

        // Initialize references to views
        emojiButton = layout.findViewById(R.id.emojicon_icon);
        mCommentEmptyView = layout.findViewById(R.id.empty_view_comment);
        dotLoader = layout.findViewById(R.id.dot_loader);
        mMessageEditText = layout.findViewById(R.id.messageEditText);
        mSendButton = layout.findViewById(R.id.sendButton);
        // Send starts disabled; the text watcher below enables it only once the box holds
        // non-blank text.
        mSendButton.setEnabled(false);

        // Initialize variable
        emojIcon = new EmojIconActions(getContext(), layout, mMessageEditText, emojiButton);
        emojIcon.ShowEmojIcon();

        // The comment list and the user details load only after sign-in is confirmed. Sending
        // relies on mUserName and mUserId, so a tap before loadUserDetails completes sends nothing.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                // A signed-out user is sent to AccountActivity with FLAG_ACTIVITY_CLEAR_TOP
                // instead of loading anything.
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged: Signed in " + user);

                    loadUserDetails();

                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged: Signed out");
                    Intent login = new Intent(getContext(), AccountActivity.class);
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                }
            }
        };

        // Enable Send button when there's text to send
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Because of the trim, text such as "   " counts as empty: it disables Send and
                // clears the typing marker.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                    mSendButton.setImageResource(R.drawable.ic_send_enabled);

                    //Notifies the user is typing something set to the locator
                    mCommentTypingListener.child("typing").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                } else {
                    mSendButton.setEnabled(false);
                    mSendButton.setImageResource(R.drawable.ic_send_disabled);
                    //Removes the user typing locator
                    mCommentTypingListener.child("typing").removeValue();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send messages on click
                if (mUserId == null) {
                    return;
                }

                // Epoch milliseconds. The record stores both the time and its negation because the
                // list orders by negatedTimestamp ascending. For times 1000 and 2000 the keys are
                // -1000 and -2000, so the newer comment (2000) comes first and limitToFirst keeps
                // the newest ones.
                long timeDate = new Date().getTime();
                long dayStartTime = getDayTimestamp(timeDate);
                int randomColor = SharedPrefManager.getInstance(getActivity()).getRandomColor();

                //Gets the current time
                String saveCurrentTime = new SimpleDateFormat("hh:mm aa").format(Calendar.getInstance().getTime());
                Log.d(TAG, "onClick: SAVE TIME " + saveCurrentTime);

                //Creates a empty chiled location in the database to hold the messages
                DatabaseReference mCommentSent = mMessagesDatabaseReference.push();
                final DatabaseReference mCommentSentNotification = mDatabaseCommentNotification.push();
                mCommentSentNotification.getKey();

                final String mCommentSentKey = mCommentSent.getKey();

                // The text is read here, before the box is cleared below, so the comment keeps
                // what the user typed.
                final Comments comments = new Comments(mMessageEditText.getText().toString(), mUserName,
                        timeDate, -timeDate,dayStartTime, mUserImage, mUserEmail, mPost_key,
                        mUserId,ownerId, mCommentSentKey, ownerName, saveCurrentTime, ownerImage, randomColor);

                //Set the value for the database child
                mCommentSent.setValue(comments)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                    Log.d(TAG, "onComplete: Comment sent");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                ShowSneakerBar.postCommentError(getContext());
                            }
                        });

                // Clear input box
                mMessageEditText.setText("");

                // Queued on a Needle background thread right after setValue, without waiting for
                // that write's result.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Update the comment count
                        updateCounter(true);
                        updateCounterShared(true);

                        // Subscribe the sender and the owner to the comment
                        if (ownerId.equals(mUserId)) {
                            Log.d(TAG, "COMMENT SUBSCRIPTION: you are already subscribed");

                        } else {
                            mDatabaseSubcribeToComments.child(mPost_key).child(ownerId).child(mUserId).setValue(true);
                            mDatabaseSubcribeToComments.child(mPost_key).child(mUserId).child(ownerId).setValue(true);
                        }

                        // Set the notifications for comment
                        mCommentSentNotification.setValue(comments);

                    }
                };

                // Send the notification
                Needle.onBackgroundThread().execute(r);
            }
        });
        // Swipe refresh listener
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Each pull-to-refresh raises the limit by one page, for example from 20 to 40
                // comments when the page goes from 1 to 2.
                mCurrentPage++;
                loadMoreComments();

            }
        });
        return layout;


    }



    /**
     * Rebuilds the list with a larger limit instead of appending. It makes a new adapter over the
     * same ordered query and swaps it in after detaching the old one with setAdapter(null). It
     * then stops the refresh spinner and installs a fresh reversed layout manager.
     */
    private void loadMoreComments() {
        // Load more messages

        CommentsAdapter loadMoreComments = new CommentsAdapter(getActivity(), mMessagesDatabaseReference
                .orderByChild("negatedTimestamp")
                .limitToFirst(mCurrentPage * TOTAL_ITEMS_TO_LOAD));

        mCommentsRecyclerView.setAdapter(null);
        mCommentsRecyclerView.setAdapter(loadMoreComments);

        mRefreshLayout.setRefreshing(false);

        // Instantiates a new linear layout manager
        mlinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);

        mCommentsRecyclerView.setLayoutManager(mlinearLayoutManager);
        // Scroll down when a new message arrives
        mCommentsRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                // Unlike the first load, which always jumps to position 0, this scrolls to
                // wherever the new items were inserted.
                mCommentsRecyclerView.smoothScrollToPosition(positionStart);
            }
        });

    }

    /**
     * First setup of the list, called from loadUserDetails each time the profile loads. The
     * adapter uses the current mCurrentPage limit. A one-time read of the whole thread decides
     * whether the empty view starts visible. An observer then scrolls to the newest comment on
     * inserts and shows the empty view again when the list drops to zero items.
     */
    private void initializeCommentsRecyclerView() {
        final CommentsAdapter commentsAdapter = new CommentsAdapter(getActivity(), mMessagesDatabaseReference
                .orderByChild("negatedTimestamp")
                .limitToFirst(mCurrentPage * TOTAL_ITEMS_TO_LOAD));


        mCommentsRecyclerView.setAdapter(commentsAdapter);

        // Instantiates a new linear layout manager
        mlinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);

        mCommentsRecyclerView.setLayoutManager(mlinearLayoutManager);

        // Verify if there is comments or not
        mMessagesDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {



            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The empty view is hidden only when the thread node exists and has at least one
                // comment under it.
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



        // Scroll down when a new comment is added
        mCommentsRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                // Position 0 is the newest comment, shown at the bottom because of the reversed
                // layout.
                mCommentsRecyclerView.smoothScrollToPosition(0);
                int friendlyMessageCount = commentsAdapter.getItemCount();
                if (itemCount >= 1) {

                    mCommentEmptyView.setVisibility(View.GONE);


                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int friendlyMessageCount = commentsAdapter.getItemCount();
                // Checks the adapter's total count, not the removed range, so the empty view
                // returns only after the last comment is removed.
                if (friendlyMessageCount == 0) {

            mCommentEmptyView.setVisibility(View.VISIBLE);




                }
            }

        });

    }

    /**
     * Adjusts the shared note's comment count by one inside a Firebase transaction, so concurrent
     * senders don't overwrite each other. doTransaction may run again with fresher data. When no
     * count is stored, the data is returned unchanged and no counter is created. Only the
     * increment path is used in this class.
     */
    private void updateCounterShared (final boolean counterIncrement) {
        mDatabaseCommentCountShared.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null) {
                    return Transaction.success(mutableData);
                }
                // The stored count is read as an Integer; a value of 5 becomes 6 when incrementing
                // or 4 when decrementing.
                int count = mutableData.getValue(Integer.class);

                if (counterIncrement) {
                    count = count + 1;
                } else {
                    count = count - 1;
                }

                // Set value and report transaction success
                mutableData.setValue(count);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Transaction completed
                Log.d(TAG, "likeTransaction:onComplete:" + databaseError);
            }
        });
    }

    /**
     * Same transaction as updateCounterShared, applied to Notes/<key>/commentCount. An absent
     * count again stays absent.
     */
    private void updateCounter(final boolean counterIncrement) {
        mDatabaseCommentCount.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null) {
                    return Transaction.success(mutableData);
                }
                int count = mutableData.getValue(Integer.class);

                if (counterIncrement) {
                    count = count + 1;
                } else {
                    count = count - 1;
                }

                // Set value and report transaction success
                mutableData.setValue(count);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Transaction completed
                Log.d(TAG, "likeTransaction:onComplete:" + databaseError);
            }
        });
    }

    /**
     * Returns local midnight of the day that contains the given time, in the device's default time
     * zone. For example, 14:35:20.123 becomes 00:00:00.000 of the same date. All four sub-day
     * fields are cleared.
     */
    private long getDayTimestamp(long time) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(time);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Reads the signed-in user's Users/<uid> record once. It is reached only from the auth
     * listener's signed-in branch, so getCurrentUser() has a value here. The list, typing listener
     * and sender fields are all set up inside the callback, after the read.
     */
    private void loadUserDetails() {


        mDatabaseCurrentUser.child(mFirebaseAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot objectSnapshot) {

                // The list is set up only once the profile has loaded; the send button sends
                // nothing before that.
                user = objectSnapshot.getValue(Users.class);

                initializeCommentsRecyclerView();

                attachTypingStatusReadListener();

                // Initialize user data for the comments
                initializeUserDetails(user);

                mProgressBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // The try catches the NullPointerException raised when the fragment is no longer
                // attached and getActivity() returns null.
                try {

                    Toast.makeText(getContext(), "Failed to load user data", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } catch (NullPointerException e){
                    Log.d(TAG, "onCancelled: NullPointerException " + e.getMessage());
                }
            }

        });
    }

    /**
     * Watches this note's typing node, whose only child written in this class is "typing", holding
     * a uid. When another user's uid is added, the dot loader appears. It hides when the child is
     * removed, which happens when the sender's box empties or their fragment pauses.
     */
    private void attachTypingStatusReadListener() {

        mTypingStatusListener = mCommentTypingListener.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {

                // The "typing" child is written as a uid string, so the cast matches what
                // onTextChanged stores.
                String value = (String) dataSnapshot.getValue();

                if(value.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    //No typing indicator for the user who is typing
                    Log.d(TAG, "onChildAdded: Hide typing visibility to the user typing");
                }else{
                    //Show the typing indicator to the other users
                    Log.d(TAG, "onChildAdded: Show typing status");

                    dotLoader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved: Typing listener removed");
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

    /**
     * Copies the profile fields used by each new comment. Once mUserId is set here, the send
     * button starts posting.
     */
    private void initializeUserDetails(Users user){
        mUserName = user.getName();
        mUserEmail = user.getEmail();
        mUserImage = user.getImageThumbNail();
        mUserId = user.getUid();


    }


    @Override
    public void onPause() {
        super.onPause();
        // Removes the typing marker when this screen pauses, so other readers don't keep seeing a
        // typing indicator for someone who has left.
        mCommentTypingListener.child("typing").removeValue();
    }

    @Override
    public void onStart() {
        super.onStart();

            // Firebase calls the listener once on registration with the current auth state. Each
            // start therefore reloads the profile and rebuilds the list for a signed-in user.
            mFirebaseAuth.addAuthStateListener(mAuthStateListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Detached here so that the next onStart does not register a second copy.
        if (mAuthStateListener != null) {
            mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        }
        // The auth listener attaches it again through loadUserDetails when the fragment starts.
        if (mTypingStatusListener != null) {
            mCommentTypingListener.removeEventListener(mTypingStatusListener);
        }

    }


}
