/*
 * Shows one group's chat. It reads the group's details from the launching intent, pages comments
 * from groupComments/<groupKey> into a reversed RecyclerView, and posts either text or picked
 * images as new comments. onCreate builds the views, then the Firebase references, then starts the
 * member read. The auth listener registered in onStart loads the signed-in user, and that load
 * builds the comment list, attaches the typing listener and writes the toolbar's members line.
 * Each send pushes one comment key and writes the comment there, then copies it under
 * notifications while the sender's group_members flag is briefly false. The lifecycle methods keep
 * the current user's presence, in-chat and unread-count nodes in step with whether the screen is
 * shown.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bhargavms.dotloader.DotLoader;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.GroupCommentsAdapter;
import com.cyrito.dexter.cyrito.model.GroupComment;
import com.cyrito.dexter.cyrito.model.GroupFriendInfo;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.cyrito.dexter.cyrito.utils.ImageFilePath;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import needle.Needle;

public class GroupChatActivity extends AppCompatActivity {

    private static final String TAG = "GroupChatActivity";

    //request code for picking images
    private static final int RESULT_LOAD_IMAGE = 5;

    //Toolbar

    private LinearLayout tooBarLinear;
    private ImageView mGroupIcon;
    private TextView mGroupTitle;
    private TextView mGroupUsers;

    /**
     * Thumbnail bytes for a single-image pick. onActivityResult sets this just before the
     * thumbnail upload that reads it, and the next single pick overwrites it.
     */
    private byte[] thumb_byte;

    private Users user;
    /**
     * Key of this group under groups_data, groupComments, groupCommentsTyping and the unread and
     * in-chat nodes. Every reference built in setupFirebase depends on it, so it must be read from
     * the intent before setupFirebase runs.
     */
    private String groupKey = null;
    private String groupName = null;
    /**
     * May hold the text "null" instead of a URL. In that case inItViews draws a lettered circle
     * rather than loading an image.
     */
    private String groupImageThumb = null;
    private String groupImage = null;
    private String groupDateCreated = null;
    private String groupCreatorId = null;

    private RecyclerView mCommentsRecyclerView;

    /**
     * Filled by initializeUserDetails from the signed-in user's Users record. These values are
     * written into every comment this screen sends.
     */
    private String mUserName = null;
    private String mUserEmail = null;
    private String mUserImage = null;
    private String mUserStatus = null;
    private String mUserImageThumb = null;
    private String mUserId = null;

    /**
     * Page size. The comment query asks for this value times mCurrentPage items, and the
     * RecyclerView keeps this many off-screen item views cached.
     */
    private static final int TOTAL_ITEMS_TO_LOAD = 20;
    /**
     * Number of pages shown. Each pull-to-refresh adds one and nothing resets it, so the adapter
     * rebuilt by loadUserDetails on the next onStart keeps the larger window.
     */
    private int mCurrentPage = 1;

    //Database
    private DatabaseReference mMessagesDatabaseReference, mDatabaseCommentNotification;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    private DatabaseReference mFirebaseDatabase;

    /**
     * Points at the whole Users node. showListOfGroupMembers reads all of it to turn member uids
     * into names.
     */
    private DatabaseReference mDatabaseCurrentUser;
    /**
     * unread_group_messages/<groupKey>/group_members. The current user's entry is set to 0 each
     * time the screen starts or resumes.
     */
    private DatabaseReference mDatabaseCommentsCount;
    private DatabaseReference mDatabaseSubcribeToComments;
    private ArrayList<String> membersList = new ArrayList<>();
    /**
     * Download URLs of the current pick's full images and thumbnails, in the order their thumbnail
     * uploads finish. Both lists are cleared at the start of each pick.
     */
    private List<String> fileNameList, fileNameThumbList;

    //Widgets
    private LinearLayoutManager mlinearLayoutManager;
    private EmojiconEditText mMessageEditText;
    private ImageView mSendButton;
    private EmojIconActions emojIcon;
    private ImageView emojiButton;
    /**
     * Typing indicator. It shows when another user's uid appears under the typing child and hides
     * when that child is deleted.
     */
    private DotLoader dotLoader;
    private SwipeRefreshLayout mRefreshLayout;
    private ProgressBar mProgressBar;
    private TextView mCommentEmptyView;
    private Query mCommentsQuery;

    //Firebase Storage
    private StorageReference mStorage;
    private ProgressDialog mProgress;

    //Typing status listener
    private DatabaseReference mCommentTypingListener;
    /**
     * Kept so that onStop can detach the listener that attachTypingStatusReadListener registers.
     */
    private ChildEventListener typingChildEventListener;
    private ArrayList<Integer> unreadNumber = new ArrayList<>();
    private GroupFriendInfo userData = new GroupFriendInfo();
    private GridView gridView;
    private String inGroupString;
    private StringBuilder usersString;

    /**
     * Uids read from groups_data/<groupKey>/group_members in onCreate. showListOfGroupMembers
     * names only users whose uid is in this list.
     */
    private ArrayList<String> mGroupMembers = new ArrayList<>();

    private ArrayList<String> groupListMembers = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);

        //Widgets for toolbar
        Toolbar toolbar = findViewById(R.id.activity_thread_toolbar);
        // If setting the toolbar fails, the failure is only logged and onCreate goes on to the
        // action bar calls below.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable throwable) {
            Log.d(TAG, "onCreate: NullPointerException " + throwable.getMessage());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow finishes this activity, which returns to the screen beneath it on
        // the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created here, before any pick can happen, because onActivityResult clears and fills
        // these lists.
        fileNameList = new ArrayList<>();
        fileNameThumbList = new ArrayList<>();

        mProgress = new ProgressDialog(this);

        //GET INTENT FROM PREVIOUS ACTIVITY
        groupName = getIntent().getExtras().getString("groupName");
        // All six values come from the launching intent's extras, so getExtras() must not be null.
        // groupKey in particular feeds every database path built later.
        groupImageThumb = getIntent().getExtras().getString("groupImageThumb");
        groupKey = getIntent().getExtras().getString("groupKey");
        groupImage = getIntent().getExtras().getString("groupImage");
        groupDateCreated = getIntent().getExtras().getString("groupDateCreated");
        groupCreatorId = getIntent().getExtras().getString("groupCreatorId");

        Log.d(TAG, "onCreate: ID 1" + groupCreatorId);

        // The order of these three calls matters. inItViews finds mMessageEditText and
        // mSendButton, which setupFirebase then wires to the typing node. setupFirebase creates
        // mFirebaseDatabase, which getGroupMembers reads through.
        inItViews(toolbar);

        setupFirebase();

        getGroupMembers();
    }

    /**
     * Reads the member uids once, as the keys under groups_data/<groupKey>/group_members, and
     * appends them to mGroupMembers. The values are ignored, so a member whose flag the send flow
     * has set to false still counts. A NullPointerException thrown while building the path closes
     * the activity.
     */
    private void getGroupMembers() {
        try {
            mFirebaseDatabase.child("groups_data").child(groupKey).child("group_members").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                        String memberKey = singleSnapshot.getKey();
                        mGroupMembers.add(memberKey);
                    }
                    Log.d(TAG, "onDataChange: GROUP MEMBERS " + String.valueOf(mGroupMembers));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, "getGroupMembers: NullPointerException " + e.getMessage());
            finish();
        }
    }

    /**
     * Binds the views, fills the toolbar from the intent's group values, and sets up the emoji
     * keyboard, pull-to-refresh and the send button. This runs before setupFirebase, but the send
     * handler reads its references only when clicked, which needs text in the box first.
     */
    private void inItViews(Toolbar toolbar) {
        mProgressBar = findViewById(R.id.progressBar);

        mCommentsRecyclerView = findViewById(R.id.messageListView);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip a
        // full re-layout on each insert.
        mCommentsRecyclerView.setHasFixedSize(true);
        // Keeps up to one page, 20 rows, of off-screen item views for reuse without rebinding.
        mCommentsRecyclerView.setItemViewCacheSize(TOTAL_ITEMS_TO_LOAD);
        mCommentsRecyclerView.setDrawingCacheEnabled(true);
        mCommentsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mRefreshLayout = findViewById(R.id.comments_swipe_refresh_layout);
        RelativeLayout rootView = findViewById(R.id.root_view);
        emojiButton = findViewById(R.id.emojicon_icon);
        mCommentEmptyView = findViewById(R.id.empty_view_comment);

        mGroupIcon = toolbar.findViewById(R.id.conversation_contact_photo);
        mGroupTitle = toolbar.findViewById(R.id.action_bar_title_1);
        mGroupUsers = toolbar.findViewById(R.id.action_bar_title_2);
        tooBarLinear = toolbar.findViewById(R.id.layout_user_details);

        mGroupTitle.setText(groupName);

        // Tapping the name area opens GroupInfoActivity with the same six values this screen
        // received from its intent.
        tooBarLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatActivity.this, GroupInfoActivity.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupKey", groupKey);
                intent.putExtra("groupDateCreated", groupDateCreated);
                intent.putExtra("groupImage", groupImage);
                intent.putExtra("groupImageThumb", groupImageThumb);
                intent.putExtra("groupCreatorId", groupCreatorId); //userId of the admin/creator
                startActivity(intent);
            }
        });

        // When the activity is already finishing, no icon is drawn and only an error line is
        // logged.
        if (!isFinishing())
        {
            try {
                // The literal text "null" marks a group with no picture. The icon becomes a round
                // tile showing the group name's first letter in upper case on a random material
                // colour, so a group named "design" shows "D". A missing extra leaves the field
                // null, which throws here and lands in the catch below.
                if (groupImageThumb.equals("null")) {
                    int color = ColorGenerator.MATERIAL.getRandomColor();
                    TextDrawable myDrawable = TextDrawable.builder().beginConfig()
                            .withBorder(4).endConfig()
                            .round().build(groupName.substring(0, 1).toUpperCase(), color);
                    mGroupIcon.setImageDrawable(myDrawable);
                } else {
                    // On this first try, NetworkPolicy.OFFLINE makes Picasso use only its cache.
                    // onError then repeats the load with the network allowed.
                    Picasso.with(getApplicationContext()).load(groupImageThumb).transform(new CircleTransform()).
                            networkPolicy(NetworkPolicy.OFFLINE)
                            .placeholder(R.drawable.profile).into(mGroupIcon, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess: Loaded offline");
                        }

                        @Override
                        public void onError() {
                            //Try to  load online if  local load cache fails.
                            Picasso.with(getApplicationContext()).load(groupImageThumb).transform(new CircleTransform())
                                    .placeholder(R.drawable.profile).into(mGroupIcon);
                        }
                    });
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "onDataChange: NullPointerException " + e.getMessage());
                Toast.makeText(this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.e(TAG, "Glide load error");
        }

        dotLoader = findViewById(R.id.dot_loader);
        mMessageEditText = findViewById(R.id.messageEditText);
        mSendButton = findViewById(R.id.sendButton);
        // Starts disabled. The TextWatcher added in setupFirebase enables it only while the
        // trimmed text is not empty.
        mSendButton.setEnabled(false);

        // Ties the emoji popup to the root layout, the edit box and the toggle button.
        emojIcon = new EmojIconActions(this, rootView, mMessageEditText, emojiButton);
        emojIcon.ShowEmojIcon();

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull widens the window by one page: the first pull asks for 40 comments and
                // the second for 60. loadMoreComments then rebuilds the list with that limit.
                mCurrentPage++;
                loadMoreComments();
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a text comment from the box and the cached user fields, all under one new
                // push key, then fires the database writes. The timestamp is taken once so that
                // timestamp, dayTimestamp and negatedTimestamp agree; currentTime is read again
                // from Calendar and serves only as a display string.
                Date date = new Date();
                final long timestamp = date.getTime();
                long dayTimeStamp = getDayTimestamp(timestamp);

                // A colour from SharedPrefManager, stored with the comment as the sender name
                // colour.
                int randomColor = SharedPrefManager.getInstance(GroupChatActivity.this).getRandomColor();

                // hh:mm aa gives a 12-hour clock with an AM/PM marker, for example 02:05 PM, in
                // the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                String currentTime = sdf.format(Calendar.getInstance().getTime());

                Log.d(TAG, "onClick: SAVE TIME " + currentTime);

                // push() creates the new child key on the device without a round trip. The same
                // key is also stored inside the comment as commentKey.
                DatabaseReference postReference = mMessagesDatabaseReference.push(); //create key
                // A separate key under notifications/groupComments. It receives a copy of the same
                // comment later in this handler.
                final DatabaseReference notificationRef = mDatabaseCommentNotification.push();
                final String notifyKey = notificationRef.getKey();

                final String commentKey = postReference.getKey();

                final GroupComment comment = new GroupComment();
                comment.setComment(mMessageEditText.getText().toString());
                comment.setMessageType("text");
                comment.setImageUrls(null);
                comment.setSenderName(mUserName);
                comment.setSenderImage(mUserImage);
                comment.setSenderImageThumb(mUserImageThumb);
                comment.setSenderEmail(mUserEmail);
                comment.setSenderUid(mUserId);
                comment.setSenderNameColor(randomColor);
                comment.setGroupName(groupName);
                comment.setGroupKey(groupKey);
                comment.setCommentKey(commentKey);
                comment.setCurrentTime(currentTime);
                comment.setDayTimestamp(dayTimeStamp);
                comment.setTimestamp(timestamp);
                // Newer comments have larger timestamps and therefore smaller negated ones: 2000
                // becomes -2000, which sorts before -1000 from 1000. Ordering by negatedTimestamp
                // ascending therefore lists the newest comment first.
                comment.setNegatedTimestamp(-timestamp);

                comment.setGroupImageThumb(groupImageThumb);
                comment.setGroupImage(groupImage);
                comment.setGroupDateCreated(groupDateCreated);
                comment.setGroupCreatorId(groupCreatorId);

                // A failure here only shows the error bar. The group's last text below is written
                // whatever happens to this write.
                postReference.setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "onComplete: Comment sent");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                ShowSneakerBar.postCommentError(GroupChatActivity.this);
                            }
                        });
                // groupText and groupTextSender read the box before it is cleared two lines down,
                // so they hold the text just sent. Clearing the box fires onTextChanged with empty
                // text, which disables the send button and deletes the typing child.
                mFirebaseDatabase.child("groups_data").child(groupKey).child("group_info").child("groupText").setValue(mMessageEditText.getText().toString());
                mFirebaseDatabase.child("groups_data").child(groupKey).child("group_info").child("groupTextSender").setValue(mUserName);
                mMessageEditText.setText("");

                // The background thread only starts the first write. The Task listeners it
                // registers are called on the main thread, so the Handler created inside them
                // posts to the main looper.
                Needle.onBackgroundThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        //set uid for current user to false
                        mFirebaseDatabase.child("groups_data").child(groupKey).child("group_members").
                                child(mFirebaseAuth.getCurrentUser().getUid()).setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task1) {
                                // The steps run in a fixed order. First the sender's group_members
                                // flag is set to false. Only if that succeeds is the comment
                                // copied to the notification key. Only if that also succeeds does
                                // the flag return to true 5000 ms later. If any step fails, the
                                // flag stays false.
                                if (task1.isSuccessful()) {
                                    notificationRef.setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //set uid for current user back to true
                                                        mFirebaseDatabase.child("groups_data").child(groupKey).child("group_members").
                                                                child(mFirebaseAuth.getCurrentUser().getUid()).setValue(true);
                                                    }
                                                }, 5000);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Replaces the adapter with one built on a query for the newest TOTAL_ITEMS_TO_LOAD *
     * mCurrentPage comments, 40 on page 2, and stops the refresh spinner. A new reversed layout
     * manager comes with it. Unlike initializeCommentsRecyclerView, this does not touch the
     * empty-view state.
     */
    private void loadMoreComments() {
        GroupCommentsAdapter secondAdapter = new GroupCommentsAdapter(this,
                mMessagesDatabaseReference.orderByChild("negatedTimestamp").limitToFirst(TOTAL_ITEMS_TO_LOAD * mCurrentPage));

        mCommentsRecyclerView.setAdapter(null);
        mCommentsRecyclerView.setAdapter(secondAdapter);
        mRefreshLayout.setRefreshing(false);
        mlinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mCommentsRecyclerView.setLayoutManager(mlinearLayoutManager);

        // Scrolls to the start of each insertion rather than to position 0, as the first adapter's
        // observer does.
        mCommentsRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                mCommentsRecyclerView.smoothScrollToPosition(positionStart);
            }
        });
    }

    /**
     * Creates this group's database and storage references, keeps the comment, Users and
     * unread-count nodes synced locally, builds the auth listener and hooks the message box to the
     * typing node. It needs groupKey and mMessageEditText, so it must run after the intent is read
     * and after inItViews. The auth listener is only built here; onStart registers it.
     */
    private void setupFirebase() {
        // Firebase Auth
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseCurrentUser = mFirebaseDatabase.child("Users");

        // Initialize references
        mMessagesDatabaseReference = mFirebaseDatabase.child("groupComments").child(groupKey);
        // All groups share this one notifications node. Each sent comment is copied here under a
        // fresh push key.
        mDatabaseCommentNotification = mFirebaseDatabase.child("notifications").child("groupComments");
        mCommentTypingListener = mFirebaseDatabase.child("groupCommentsTyping").child(groupKey);
        mDatabaseCommentsCount = mFirebaseDatabase.child("unread_group_messages").child(groupKey).child("group_members");

        // Initialize storage reference
        mStorage = FirebaseStorage.getInstance().getReference();

        // keepSynced keeps these locations cached and current on the device even with no listener
        // attached, so later reads can be served locally. mDatabaseCurrentUser covers the whole
        // Users node.
        mMessagesDatabaseReference.keepSynced(true);
        mDatabaseCurrentUser.keepSynced(true);
        mDatabaseCommentsCount.keepSynced(true);

        // Firebase calls this listener once right after it is registered and again on each sign-in
        // change. When signed in, it loads the user and, from there, the comment list. When signed
        // out, it opens AccountActivity with CLEAR_TOP and closes this screen.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (mFirebaseAuth.getCurrentUser() != null) {
                    loadUserDetails();
                } else {
                    Log.d(TAG, "onAuthStateChanged: Signed out");
                    Intent i = new Intent(GroupChatActivity.this, AccountActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        };

        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so whitespace alone neither enables sending nor marks
                // typing. With real text, the typist's uid is written as the single typing child.
                // Each keystroke rewrites it, and a second typist's uid replaces the first.
                if (s.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                    mSendButton.setImageResource(R.drawable.ic_send_enabled);

                    //set typing status here
                    mCommentTypingListener.child("typing").setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                } else {
                    mSendButton.setEnabled(false);
                    mSendButton.setImageResource(R.drawable.ic_send_disabled);

                    //remove typing status here
                    mCommentTypingListener.child("typing").removeValue();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the signed-in user's record once. It then, in order, builds the comment list, attaches
     * the typing listener, fills the cached user fields and members line, and hides the progress
     * bar. Because it runs on every onStart through the auth listener, each start makes a fresh
     * adapter using the current page count. A cancelled read shows a toast and closes the screen.
     */
    private void loadUserDetails() {
        mDatabaseCurrentUser.child(mFirebaseAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(Users.class);
                initializeCommentsRecyclerView();
                attachTypingStatusReadListener();

                //set the user details
                initializeUserDetails(user);
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    Toast.makeText(GroupChatActivity.this, "Failed to load user data", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (NullPointerException e) {
                    Log.d(TAG, "onCancelled: NullPointerException " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sets the first adapter on a query for the newest TOTAL_ITEMS_TO_LOAD * mCurrentPage
     * comments, 20 on page 1, with a reversed layout. A one-time read decides the empty view at
     * start, and the observer then updates it as rows arrive.
     */
    private void initializeCommentsRecyclerView() {
        final GroupCommentsAdapter adapter = new GroupCommentsAdapter(this,
                mMessagesDatabaseReference.orderByChild("negatedTimestamp").limitToFirst(TOTAL_ITEMS_TO_LOAD * mCurrentPage));
        mCommentsRecyclerView.setAdapter(adapter);
        // With reverseLayout set to true, the list lays out from the bottom. Position 0 is the
        // bottom row, next to the input box, and later positions stack above it.
        mlinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mCommentsRecyclerView.setLayoutManager(mlinearLayoutManager);
        // This read fetches every comment in the group, not only the loaded page, to learn whether
        // any exist. keepSynced lets it use the local copy.
        mMessagesDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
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

        //SCROLL TO POSITION ZERO
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Each insert scrolls to position 0, the bottom row of the reversed layout, so the
                // newest arrival comes into view. Any insert of one or more rows also hides the
                // empty view.
                mCommentsRecyclerView.smoothScrollToPosition(0);
                int messageCount = adapter.getItemCount();
                if (itemCount >= 1) {
                    mCommentEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int messageCount = adapter.getItemCount();
                if (itemCount == 0) {
                    mCommentEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Returns midnight at the start of the same local day as timestamp, by zeroing hour, minute,
     * second and millisecond in the default time zone. For example, 14:37:12.500 on a given day
     * gives 00:00:00.000 of that day, so every comment sent that day shares one dayTimestamp.
     */
    private long getDayTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The listener is attached each time user details load, which the auth listener does on each
     * onStart. It is kept and removed in onStop.
     */
    private void attachTypingStatusReadListener() {
        //listen for other people currently typing

        typingChildEventListener = mCommentTypingListener.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                // The only child this screen writes here is typing, whose value is a uid. When it
                // appears with another user's uid the dots show; the typist's own uid leaves them
                // as they are.
                String status = (String) dataSnapshot.getValue();
                if (status.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    Log.d(TAG, "onChildAdded: Hide typing visibility to the user typing");
                } else {
                    Log.d(TAG, "onChildAdded: Show typing status");
                    dotLoader.setVisibility(View.VISIBLE);
                }
            }

            // A change of the typing value, such as one typist's uid replacing another's, does
            // nothing here. The dots keep whatever state onChildAdded set.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The typing child is deleted when the box is cleared or onPause runs, and the
                // dots then hide.
                Log.d(TAG, "onChildRemoved: Typing listener removed");
                dotLoader.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Copies the user's fields into the cached mUser values that the send paths read, then
     * rebuilds the members line. This is called from loadUserDetails and again from onResume, so a
     * changed name in the user's record reaches new comments after the next resume.
     */
    private void initializeUserDetails(Users user) {
        mUserName = user.getName();
        mUserEmail = user.getEmail();
        mUserImage = user.getImage();
        mUserStatus = user.getStatus();
        mUserImageThumb = user.getImageThumbNail();
        mUserId = user.getUid();

        showListOfGroupMembers(mUserName);

    }

    /**
     * Builds the toolbar's members line from the whole Users node. Each user whose uid is in
     * mGroupMembers adds their name and a comma to usersString, in the order the Users children
     * are read. If the current user's name appears in that text, it becomes You and the names are
     * joined in English; otherwise the line is left unchanged.
     */
    private void showListOfGroupMembers(final String currentUsername) {
        inGroupString = "";
        mDatabaseCurrentUser.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onDataChange: DATABUSS " + dataSnapshot.getChildren());
                usersString = new StringBuilder();

                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                    Users memberUser = singleSnapshot.getValue(Users.class);
                    Log.d(TAG, "onDataChange: UIDS " + memberUser.getUid());

                    for (int i = 0; i < mGroupMembers.size(); i++) {
                        if (memberUser.getUid().equals(mGroupMembers.get(i))) {
                            usersString.append(memberUser.getName());
                            usersString.append(",");
                        }
                    }
                }

                if (usersString.toString().contains(currentUsername)) {
                    // split drops the trailing empty piece left by the final comma. With members
                    // Ann, Ben and Cal and the current user Ben, "Ann,Ben,Cal," becomes
                    // "Ann,You,Cal,", which splits into three names shown as "Ann, You and Cal".
                    String[] memberNames = usersString.toString()
                            .replace(currentUsername, "You").split(",");

                    // matchIndex is only logged. The names keep their read order, so You is not
                    // moved to the front.
                    int matchIndex = usersString.toString().indexOf(currentUsername);
                    Log.d(TAG, "onDataChange: INDEX " + matchIndex);
                    if (matchIndex > 0) {
                        Log.d(TAG, "onDataChange: need a method to move " + matchIndex + " at position 0");
                    }

                    if (memberNames.length == 1) {
                        inGroupString = memberNames[0];
                    } else if (memberNames.length == 2) {
                        inGroupString = memberNames[0] + " and " + memberNames[1];
                    } else if (memberNames.length == 3) {
                        inGroupString = memberNames[0] + ", " + memberNames[1] + " and " + memberNames[2];
                    } else if (memberNames.length == 4) {
                        inGroupString = memberNames[0] + ", " + memberNames[1] + ", " + memberNames[2] + " and " + memberNames[3];
                    } else if (memberNames.length == 5) {
                        inGroupString = memberNames[0] + ", " + memberNames[1] + ", " + memberNames[2] + " and " + (memberNames.length - 3) + " other";
                    } else if (memberNames.length > 5) {
                        // Past five names, only the first three are shown and the rest are
                        // counted: six names give the first three followed by "and 3 others".
                        inGroupString = memberNames[0] + ", " + memberNames[1] + ", " + memberNames[2] + " and " + (memberNames.length - 3) + " others";
                    }

                    mGroupUsers.setText(inGroupString);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Leaving the screen clears the typing child and, while signed in, stores the server time as
     * the last-seen value under Online and marks the user as not in this group chat.
     */
    @Override
    public void onPause() {
        super.onPause();

        //remove user from typing listener
        mCommentTypingListener.child("typing").removeValue();

        // a signed-out user has no uid to mark
        if (mFirebaseAuth.getCurrentUser() != null) {
            //set Last seen
            mDatabaseCurrentUser.child(mFirebaseAuth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);

            //remove the user from the group opened list
            mFirebaseDatabase.child("in_chat_group_messages").child(groupKey).child("group_members").child(mFirebaseAuth.getCurrentUser().getUid()).setValue(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onStart makes the same three writes. Repeating them here restores them after onPause
        // turned them off, because returning from a paused state calls onResume without onStart.
        // Online is stored as the text "true", and onPause writes the server time in its place.
        if (mFirebaseAuth.getCurrentUser() != null) {
            mDatabaseCurrentUser.child(mFirebaseAuth.getCurrentUser().getUid()).child("Online").setValue("true");
            //add the user to the group opened list
            mFirebaseDatabase.child("in_chat_group_messages").child(groupKey).child("group_members").child(mFirebaseAuth.getCurrentUser().getUid()).setValue(true);
            //reset unread messages count for current user

            mDatabaseCommentsCount.child(mFirebaseAuth.getCurrentUser().getUid()).setValue(0);
        }

        // Both reads below share one try. If nobody is signed in, getCurrentUser() returns null
        // and getUid() throws, so the catch skips both the user reload and the title refresh.
        try {
            mDatabaseCurrentUser.child(mFirebaseAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    user = dataSnapshot.getValue(Users.class);
                    initializeUserDetails(user);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(GroupChatActivity.this, "Failed to load data", Toast.LENGTH_SHORT).show();
                }
            });
            // The title is refreshed from the stored group name on each resume. The toolbar then
            // follows a rename made elsewhere, such as in GroupInfoActivity. Without a stored
            // name, for example after the group was deleted, the title stays as it is.
            mFirebaseDatabase.child("groups_data").child(groupKey).child("group_info").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.child("groupName").getValue() != null) {
                        mGroupTitle.setText(dataSnapshot.child("groupName").getValue().toString().trim());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, "onResume: NullPointerException " + e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering the listener makes Firebase call it right away, which starts
        // loadUserDetails. onStop removes it again, so listeners do not pile up across starts.
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);

        //only mark the user online when signed in
        if (mFirebaseAuth.getCurrentUser() != null) {
            mDatabaseCurrentUser.child(mFirebaseAuth.getCurrentUser().getUid()).child("Online").setValue("true");
            mFirebaseDatabase.child("in_chat_group_messages").child(groupKey).child("group_members").child(mFirebaseAuth.getCurrentUser().getUid()).setValue(true);
            //reset unread messages count for current user
            mDatabaseCommentsCount.child(mFirebaseAuth.getCurrentUser().getUid()).setValue(0);
        }

        mFirebaseDatabase.child("in_chat_group_messages").child(groupKey).child("group_members").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                    Log.d(TAG, "onDataChange: MEMBERS " + singleSnapshot);
                    String memberUid = singleSnapshot.getKey();

                    membersList.add(memberUid);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_chat_menu, menu);

        // The info item opens GroupInfoActivity with the same extras as the toolbar tap. Returning
        // false leaves the click unconsumed, so normal menu handling still runs.
        MenuItem infoMenuItem = menu.findItem(R.id.action_group_info);
        infoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem e) {
                Intent intent = new Intent(GroupChatActivity.this, GroupInfoActivity.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupKey", groupKey);
                intent.putExtra("groupDateCreated", groupDateCreated);
                intent.putExtra("groupImage", groupImage);
                intent.putExtra("groupImageThumb", groupImageThumb);
                intent.putExtra("groupCreatorId", groupCreatorId); //userId of the admin/creator
                startActivity(intent);
                return false;
            }
        });

        MenuItem imageMenuItem = menu.findItem(R.id.action_group_image);
        imageMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem e) {
                Intent intent = new Intent();
                intent.setType("image/*");
                // Multiple selection is requested only from API 18 on. onActivityResult checks
                // getClipData() first and falls back to getData(), so either kind of result is
                // handled.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser's result comes back to onActivityResult tagged with
                // RESULT_LOAD_IMAGE.
                startActivityForResult(Intent.createChooser(intent, "Select picture"), RESULT_LOAD_IMAGE);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code does nothing. A result with clip data takes the
        // multi-image branch; otherwise a single URI takes the single-image branch. Each branch
        // pushes one comment key for the whole pick.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
            // each pick makes a message of its own images only
            fileNameList.clear();
            fileNameThumbList.clear();
            // Clip data is checked first, so a multiple-selection result holding one item still
            // takes this branch and is stored as multipleImages.
            if (data.getClipData() != null) {

                //number of files selected
                int totalItemsSelected = data.getClipData().getItemCount();

                //init here
                final DatabaseReference postReference = mMessagesDatabaseReference.push(); //create key here
                // Every file in this pick writes into the same comment and notification keys, so
                // the pick shows as one message.
                final DatabaseReference notificationRef = mDatabaseCommentNotification.push();
                final String notifyKey = notificationRef.getKey();

                // commentKey also names the storage folders, which keeps each pick's files apart
                // from other picks.
                final String commentKey = postReference.getKey();
                // Files are prepared one at a time, but their uploads run concurrently and can
                // finish in any order.
                for (int i = 0; i < totalItemsSelected; i++) {
                    final Uri fileUri = data.getClipData().getItemAt(i).getUri();
                    String fileName = getFileName(fileUri);

                    // ImageFilePath turns the URI into a file path so Compressor can read the
                    // file. The upload itself sends the URI.
                    File filePath = new File(ImageFilePath.getPath(this, fileUri));
                    Log.d(TAG, "onActivityResult: FILENAME " + filePath);

                    Bitmap thumb_bitmap;
                    try {
                        // The thumbnail fits within 200 by 200 pixels. If compression fails, the
                        // file is skipped and the loop moves on, and no other file uses its index
                        // i.
                        thumb_bitmap = new Compressor(this)
                            .setMaxWidth(200)
                            .setMaxHeight(200)
                            .setQuality(85)
                            .compressToBitmap(filePath);
                    } catch (IOException e) {
                        Log.d(TAG, "onActivityResult: IOException " + e.getMessage());
                        continue;
                    }

                    Log.d(TAG, "onActivityResult: PATHY " + filePath);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The thumbnail bitmap is re-encoded as JPEG at quality 100 into the byte form
                    // that putBytes uploads.
                    thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // each upload sends its own file's thumbnail
                    final byte[] fileThumbByte = baos.toByteArray();

                    // The same dialog is set up and shown again for each file. It cannot be
                    // cancelled, so it stays until one of the dismiss calls below runs.
                    mProgress.setMessage("Uploading images please wait...");
                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgress.setCancelable(false);
                    mProgress.show();
                    // The storage path keeps the display name under the comment key and the file's
                    // place in the pick, so files with the same name never share an object. The
                    // thumbnail goes under groupImagesThumb with that same path.
                    final StorageReference fileToUpload = mStorage.child("groupImages").child(groupKey).child(commentKey + "_" + i).child(fileName);
                    final StorageReference fileToUploadThumb = mStorage.child("groupImages").child(groupKey).child("groupImagesThumb").child(commentKey + "_" + i).child(fileName);
                    // Written before each file's upload starts, using whatever the edit box holds
                    // at that moment as the group's last text and sender.
                    mFirebaseDatabase.child("groups_data").child(groupKey).child("group_info").child("groupText").setValue(mMessageEditText.getText().toString());
                    mFirebaseDatabase.child("groups_data").child(groupKey).child("group_info").child("groupTextSender").setValue(mUserName);

                    // Each file uploads in two steps: first the full image, then, on success, its
                    // thumbnail. The comment is written only after the thumbnail succeeds.
                    fileToUpload.putFile(fileUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            final Uri downloadUrl = taskSnapshot.getDownloadUrl(); //get the url

                            //upload thumb image
                            fileToUploadThumb.putBytes(fileThumbByte).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        String imageThumb = task.getResult().getDownloadUrl().toString().trim();

                                        // Each finished file appends its pair of URLs and rewrites
                                        // the whole comment at postReference. With three files,
                                        // the message is written first with one image, then with
                                        // two, then with three. Both lists grow at the same point,
                                        // so full image k and thumbnail k belong to the same file.
                                        fileNameList.add(String.valueOf(downloadUrl));
                                        fileNameThumbList.add(String.valueOf(imageThumb));
                                        Log.d(TAG, "onSuccess: IMAGE UPLOADED " + String.valueOf(downloadUrl));

                                        // Lists print as "[a, b]". With the brackets removed and
                                        // the text split at commas, this gives one piece per URL
                                        // for a fresh list stored in the comment.
                                        String images = fileNameList.toString().replace("[","").replace("]","").trim();
                                        String imagesThumb = fileNameThumbList.toString().replace("[","").replace("]","").trim();

                                        ArrayList<String> final_image_list = new ArrayList<>(Arrays.asList(images.split(",")));
                                        ArrayList<String> final_thumb_image_list = new ArrayList<>(Arrays.asList(imagesThumb.split(",")));

                                        //upload single details
                                        Date date = new Date();
                                        // The timestamps are taken when this file's thumbnail
                                        // lands, so each rewrite moves the comment's sort position
                                        // to the latest finished upload.
                                        final long timestamp = date.getTime();
                                        long dayTimeStamp = getDayTimestamp(timestamp);

                                        int randomColor = SharedPrefManager.getInstance(GroupChatActivity.this).getRandomColor();
                                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                                        String currentTime = sdf.format(Calendar.getInstance().getTime());

                                        Log.d(TAG, "onClick: SAVE TIME " + currentTime);

                                        final GroupComment comment = new GroupComment();
                                        // The comment text is the literal string "null", not a
                                        // null reference. The images are carried in imageUrls and
                                        // imageUrlsThumb.
                                        comment.setComment("null");
                                        comment.setMessageType("multipleImages");
                                        comment.setImageUrls(final_image_list);
                                        comment.setImageUrlsThumb(final_thumb_image_list);
                                        comment.setSenderName(mUserName);
                                        comment.setSenderImage(mUserImage);
                                        comment.setSenderImageThumb(mUserImageThumb);
                                        comment.setSenderEmail(mUserEmail);
                                        comment.setSenderUid(mUserId);
                                        comment.setSenderNameColor(randomColor);
                                        comment.setGroupName(groupName);
                                        comment.setGroupKey(groupKey);
                                        comment.setCommentKey(commentKey);
                                        comment.setCurrentTime(currentTime);
                                        comment.setDayTimestamp(dayTimeStamp);
                                        comment.setTimestamp(timestamp);
                                        comment.setNegatedTimestamp(-timestamp);

                                        comment.setGroupImageThumb(groupImageThumb);
                                        comment.setGroupImage(groupImage);
                                        comment.setGroupDateCreated(groupDateCreated);
                                        comment.setGroupCreatorId(groupCreatorId);

                                        postReference.setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            Log.d(TAG, "onComplete: Comment sent");
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        ShowSneakerBar.postCommentError(GroupChatActivity.this);
                                                    }
                                                });

                                        mMessageEditText.setText("");
                                        // Each finished file repeats the flag-false, notification,
                                        // flag-true chain, writing the latest state of the comment
                                        // to the same notification key.
                                        Needle.onBackgroundThread().execute(new Runnable() {
                                            @Override
                                            public void run() {

                                                //set uid for current user to false
                                                mFirebaseDatabase.child("groups_data").child(groupKey).child("group_members").
                                                        child(mFirebaseAuth.getCurrentUser().getUid()).setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task1) {
                                                        if (task1.isSuccessful()) {
                                                            notificationRef.setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()) {

                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                //set uid for current user back to true
                                                                                mFirebaseDatabase.child("groups_data").child(groupKey).child("group_members").
                                                                                        child(mFirebaseAuth.getCurrentUser().getUid()).setValue(true);
                                                                            }
                                                                        }, 5000);

                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // A failed thumbnail upload removes the comment at
                                    // postReference, including images that other files of this
                                    // pick have already added there.
                                    postReference.removeValue();
                                    mProgress.dismiss();

                                    Toast.makeText(GroupChatActivity.this, "Error uploading images...please try again", Toast.LENGTH_SHORT).show();
                                }
                            });

                            // The dialog closes as soon as this file's full image is stored,
                            // without waiting for its thumbnail. With several files, the first one
                            // to finish closes it.
                            mProgress.dismiss();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            postReference.removeValue();
                            mProgress.dismiss();

                            Toast.makeText(GroupChatActivity.this, "Error uploading images...please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } else if (data.getData() != null) {
                //init here
                final DatabaseReference postReference = mMessagesDatabaseReference.push(); //create key here
                final DatabaseReference notificationRef = mDatabaseCommentNotification.push();
                final String notifyKey = notificationRef.getKey();

                final String commentKey = postReference.getKey();

                //single image picked
                final Uri fileUri = data.getData();
                // The display name becomes the last part of the storage path.
                String fileName = getFileName(fileUri);

                Random rand = new Random();
                int randomNum = rand.nextInt(1000);

                File filePath = new File(ImageFilePath.getPath(this, data.getData()));
                Log.d(TAG, "onActivityResult: FILENAME " + filePath);

                Bitmap thumb_bitmap;
                try {
                    thumb_bitmap = new Compressor(this)
                        .setMaxWidth(200)
                        .setMaxHeight(200)
                        .setQuality(85)
                        .compressToBitmap(filePath);
                } catch (IOException e) {
                    Log.d(TAG, "onActivityResult: IOException " + e.getMessage());
                    // A failed compression ends the handler before anything is written to the
                    // database or to storage.
                    return;
                }

                Log.d(TAG, "onActivityResult: PATHY " + filePath);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Kept in the thumb_byte field, which the thumbnail upload below reads when it
                // starts.
                thumb_byte = baos.toByteArray();

                mProgress.setMessage("Uploading image please wait...");
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setCancelable(false);
                mProgress.show();
                // Unlike the multi-image branch, the folder here is commentKey alone, because this
                // pick holds a single file.
                final StorageReference fileToUpload = mStorage.child("groupImages").child(groupKey).child(commentKey).child(fileName);
                final StorageReference fileToUploadThumb = mStorage.child("groupImages").child(groupKey).child("groupImagesThumb").child(commentKey).child(fileName);

                fileToUpload.putFile(fileUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        final Uri downloadUrl = taskSnapshot.getDownloadUrl(); //get the url

                        //upload thumb image
                        fileToUploadThumb.putBytes(thumb_byte).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                // The lists were cleared when this pick started, so the comment is
                                // written once as singleImage with this file's URLs.
                                if (task.isSuccessful()) {
                                    String imageThumb = task.getResult().getDownloadUrl().toString().trim();
                                    fileNameList.add(String.valueOf(downloadUrl));
                                    fileNameThumbList.add(String.valueOf(imageThumb));
                                    Log.d(TAG, "onSuccess: IMAGE UPLOADED " + String.valueOf(downloadUrl));

                                    String images = fileNameList.toString().replace("[","").replace("]","").trim();
                                    String imagesThumb = fileNameThumbList.toString().replace("[","").replace("]","").trim();

                                    ArrayList<String> final_image_list = new ArrayList<>(Arrays.asList(images.split(",")));
                                    ArrayList<String> final_thumb_image_list = new ArrayList<>(Arrays.asList(imagesThumb.split(",")));

                                    //upload single details
                                    Date date = new Date();
                                    final long timestamp = date.getTime();
                                    long dayTimeStamp = getDayTimestamp(timestamp);

                                    int randomColor = SharedPrefManager.getInstance(GroupChatActivity.this).getRandomColor();
                                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                                    String currentTime = sdf.format(Calendar.getInstance().getTime());

                                    Log.d(TAG, "onClick: SAVE TIME " + currentTime);

                                    final GroupComment comment = new GroupComment();
                                    comment.setComment("null");
                                    comment.setMessageType("singleImage");
                                    comment.setImageUrls(final_image_list);
                                    comment.setImageUrlsThumb(final_thumb_image_list);
                                    comment.setSenderName(mUserName);
                                    comment.setSenderImage(mUserImage);
                                    comment.setSenderImageThumb(mUserImageThumb);
                                    comment.setSenderEmail(mUserEmail);
                                    comment.setSenderUid(mUserId);
                                    comment.setSenderNameColor(randomColor);
                                    comment.setGroupName(groupName);
                                    comment.setGroupKey(groupKey);
                                    comment.setCommentKey(commentKey);
                                    comment.setCurrentTime(currentTime);
                                    comment.setDayTimestamp(dayTimeStamp);
                                    comment.setTimestamp(timestamp);
                                    comment.setNegatedTimestamp(-timestamp);

                                    comment.setGroupImageThumb(groupImageThumb);
                                    comment.setGroupImage(groupImage);
                                    comment.setGroupDateCreated(groupDateCreated);
                                    comment.setGroupCreatorId(groupCreatorId);

                                    postReference.setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        Log.d(TAG, "onComplete: Comment sent");
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    ShowSneakerBar.postCommentError(GroupChatActivity.this);
                                                }
                                            });

                                    // In this branch the last text is written after the upload,
                                    // using the box's current contents, and only then is the box
                                    // cleared.
                                    mFirebaseDatabase.child("groups_data").child(groupKey).child("group_info").child("groupText").setValue(mMessageEditText.getText().toString());
                                    mFirebaseDatabase.child("groups_data").child(groupKey).child("group_info").child("groupTextSender").setValue(mUserName);
                                    mMessageEditText.setText("");
                                    Needle.onBackgroundThread().execute(new Runnable() {
                                        @Override
                                        public void run() {

                                            //set uid for current user to false
                                            mFirebaseDatabase.child("groups_data").child(groupKey).child("group_members").
                                                    child(mFirebaseAuth.getCurrentUser().getUid()).setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task1) {
                                                    if (task1.isSuccessful()) {
                                                        notificationRef.setValue(comment).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {

                                                                    new Handler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            //set uid for current user back to true
                                                                            mFirebaseDatabase.child("groups_data").child(groupKey).child("group_members").
                                                                                    child(mFirebaseAuth.getCurrentUser().getUid()).setValue(true);
                                                                        }
                                                                    }, 5000);

                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // Here the dialog stays up until the thumbnail has uploaded
                                    // and the comment write has started.
                                    mProgress.dismiss();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                postReference.removeValue();
                                mProgress.dismiss();

                                Toast.makeText(GroupChatActivity.this, "Error uploading image...please try again", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed full-image upload happens before anything is written at
                        // postReference, and the thumbnail is never sent.
                        postReference.removeValue();
                        mProgress.dismiss();

                        Toast.makeText(GroupChatActivity.this, "Error uploading image...please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    /**
     * Returns the name used for the storage object. For content URIs this is the provider's
     * DISPLAY_NAME, such as photo.jpg. Otherwise, or when that name is missing, it is the text
     * after the last slash of the URI path, so /storage/emulated/0/DCIM/a.png gives a.png. A path
     * with no slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart, so each start adds exactly one auth listener.
        if (mAuthStateListener != null) {
            mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        }
        // onStart attaches the typing listener again through the auth listener
        if (typingChildEventListener != null) {
            mCommentTypingListener.removeEventListener(typingChildEventListener);
        }
    }
}
