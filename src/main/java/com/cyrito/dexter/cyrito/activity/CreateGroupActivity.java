/*
 * Lets the signed-in user create a group chat. It reads the user's friends once from
 * Friends/<uid>, shows them newest first in pages of ten, and collects the uids picked through
 * addFriendToList. A menu action checks the name and selection, then writes the group under a
 * pushed key as a chain of dependent database writes, optionally after uploading a cropped icon
 * and a compressed thumbnail to storage. onCreate must run initializeFirebaseAuthListener before
 * initializeUsersRecycler, because the latter reads the reference the former assigns. onStart and
 * onStop pair the auth listener; onStart also marks the user online and decides whether a banner
 * ad loads.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.GroupFriendsAdapter;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.cyrito.dexter.cyrito.model.GroupFriend;
import com.cyrito.dexter.cyrito.model.GroupInfo;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.BottomNavigationViewHelper;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers the adapter's load-more callback by appending the next page of friends to
 * mPaginatedFriends, the same list the adapter was built over, then notifying it.
 */
public class CreateGroupActivity extends AppCompatActivity implements GroupFriendsAdapter.OnLoadMoreItemsListener {

    private static final String TAG = "CreateGroupActivity";

    /**
     * Request code for the gallery pick; onActivityResult uses it to tell this result apart from
     * the cropper's, which returns under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int GALLERY_REQUEST = 2;

    /**
     * Zero-based index of the bottom navigation item to check for this screen, so 3 marks the
     * fourth item.
     */
    private static final int ACTIVITY_NUMBER = 3;
    TextView mEmptyView;
    private LinearLayoutManager linearLayoutManager;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    RecyclerView friendsRecycler;
    ImageView mGroupIcon;
    Toolbar toolbar;
    /**
     * Number of friend records read by initializeUsersRecycler; 1 or more shows the list, 0 shows
     * the empty view.
     */
    int count = 0;
    private GroupFriendsAdapter mAdapter;
    private String mCurrentUserId;
    /**
     * These references are assigned in initializeFirebaseAuthListener: mDatabaseFriends points at
     * Friends/<uid>, mDatabaseProfile at Profiles/<uid>, mDatabaseGroups at groups_data and
     * mDatabaseUsers at Users.
     */
    private DatabaseReference mDatabaseFriends;
    private DatabaseReference mDatabaseGroups;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseProfile;
    private ProgressDialog mProgress;
    private StorageReference mStorageGroup;
    /**
     * Set only when a crop succeeds; a non-null value selects the upload branch when the group is
     * created.
     */
    private Uri mImageUri = null;
    /**
     * How many entries of mGroupFriends the paging logic treats as already shown. displayFriends
     * sets it to 10 even when fewer friends exist, so with 4 friends the check 4 > 10 fails and no
     * further page is added.
     */
    private int mResults;
    private DatabaseReference mFirebaseDatabase;
    /**
     * mPaginatedFriends is the slice the adapter shows; mGroupFriends holds every friend read,
     * sorted newest first, and pages are copied from it in order.
     */
    public ArrayList<GroupFriend> mPaginatedFriends = new ArrayList<>();
    public ArrayList<GroupFriend> mGroupFriends = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Uids the user has picked as members; the creator's own uid is appended just before the group
     * is written, and the list is then turned into the member maps.
     */
    private ArrayList<String> friendsList = new ArrayList<>();
    /**
     * Creator's display name, filled asynchronously from Users/<uid> and saved as the sender of
     * the group's first text; it stays null until that read returns.
     */
    private String currentUserName = null;
    EmojiconEditText inputEditText;
    private AdView mBannerAd;
    private AdRequest mAdRequest;
    /**
     * JPEG bytes of the cropped icon scaled to fit 200x200, uploaded as the group thumbnail
     * alongside the full image at mImageUri.
     */
    private byte [] thumb_byte;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        toolbar = findViewById(R.id.activity_group_toolbar);
        // Any failure while setting the toolbar as action bar is only logged, so the rest of the
        // screen still builds; the action bar calls below are guarded on their own because
        // getSupportActionBar() can return null.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException e) {
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }
        // The toolbar's up arrow just closes this screen instead of navigating to a parent
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        setupBottomNavigationView();

        // Initializes the ads SDK with the app id resource and prepares one request; onStart
        // decides whether that request is actually loaded.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
        mAdRequest = new AdRequest.Builder().build();
        mBannerAd = findViewById(R.id.banner_ad);

        mProgress = new ProgressDialog(this);
        mGroupIcon = findViewById(R.id.groupIcon);
        inputEditText = findViewById(R.id.activity_group_input_edit_text);
        mEmptyView = findViewById(R.id.emptyView);
        progressBar = findViewById(R.id.progress_bar);

        friendsRecycler = findViewById(R.id.activity_main_group_recycler);
        // Fixed size, a 20-view cache and a high-quality drawing cache trade memory for smoother
        // scrolling through the friend rows.
        friendsRecycler.setHasFixedSize(true);
        friendsRecycler.setItemViewCacheSize(20);
        friendsRecycler.setDrawingCacheEnabled(true);
        friendsRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        friendsRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mGroupIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");

                startActivityForResult(galleryIntent, GALLERY_REQUEST);
            }
        });

        // Order matters: the auth setup assigns mDatabaseFriends, which initializeUsersRecycler
        // reads right away.
        initializeFirebaseAuthListener();
        initializeUsersRecycler();
    }

    /**
     * add true records a chosen uid and false drops it. ArrayList.remove(Object) drops only the
     * first match, and adding the same uid twice keeps two entries; such duplicates merge into one
     * key later, when the list becomes HashMaps.
     */
    public void addFriendToList(String uid, boolean add) {
        if (add) {
            friendsList.add(uid);
            Log.d(TAG, "addFriendToList: List " + friendsList);
        } else {
            friendsList.remove(uid);
            Log.d(TAG, "addFriendToList: List " + friendsList);
        }
    }

    // initialize users recycler
    private void initializeUsersRecycler() {

        // A single read of Friends/<uid>: the listener fires once with all children and does not
        // follow later changes.
        mDatabaseFriends.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                    for ( DataSnapshot postSnapshot : dataSnapshot.getChildren() ) {
                        // Each child is mapped to CurrentUser and copied field by field into a
                        // GroupFriend; its datePosted becomes the dateAdded used for sorting.
                        CurrentUser user = postSnapshot.getValue( CurrentUser.class );

                        GroupFriend friend = new GroupFriend();
                        friend.setName( user.getName() );
                        friend.setStatus( user.getStatus() );
                        friend.setImage( user.getImage());
                        friend.setUid( user.getUid() );
                        friend.setDateAdded(user.getDatePosted());
                        mGroupFriends.add( friend );

                        count++;
                    }

                    // The spinner is hidden in both outcomes; with at least one friend the first
                    // page is built, otherwise the empty view is shown.
                    if(count >= 1){
                        progressBar.setVisibility(View.GONE);
                        displayFriends();
                    }else{
                        mEmptyView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }


            // A cancelled read leaves the spinner visible and the list empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        } );
    }

    private void displayFriends() {
        Log.d(TAG, "displayFriends: displaying list of friends.");


        // The layout manager is attached here, once data has arrived, rather than in onCreate.
        linearLayoutManager = new LinearLayoutManager(this);
        friendsRecycler.setLayoutManager(linearLayoutManager);
        try {

            // Sorts descending by dateAdded by comparing u2 against u1, so the most recently added
            // friends come first. A null dateAdded makes compareTo throw a NullPointerException,
            // which the catch below logs, and no adapter is set.
            Collections.sort(mGroupFriends, new Comparator<GroupFriend>() {
                @Override
                public int compare(GroupFriend u1, GroupFriend u2) {

                    return u2.getDateAdded().compareTo(u1.getDateAdded());
                }
            });
            // The first page holds min(size, 10) friends: 25 friends give 10 rows, 4 give 4, and
            // mResults becomes 10 in both cases.
            int iterations = mGroupFriends.size();

            if (iterations > 10) {
                iterations = 10;
            }
            mResults = 10;
            for (int i = 0; i < iterations; i++) {

                mPaginatedFriends.add(mGroupFriends.get(i));
            }
            // The adapter is built over mPaginatedFriends, so later pages appended to that list
            // appear after notifyDataSetChanged.
            mAdapter = new GroupFriendsAdapter(mPaginatedFriends, CreateGroupActivity.this);
            friendsRecycler.setAdapter(mAdapter);
        } catch (NullPointerException e) {
            Log.d(TAG, "displayNotes: NullPointerException " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "displayNotes: IndexOutOfBoundsException " + e.getMessage());
        }

    }

    public void displayMoreFriends() {
        Log.d(TAG, "displayMoreNotes: displaying more notes.");


        try {

            // A page is added only while unshown friends remain. With 25 friends: mResults is 10
            // and 25 > 20, so 10 more (indices 10 to 19) and mResults becomes 20; next, 25 is not
            // > 30, so 25 - 20 = 5 more (20 to 24) and mResults becomes 25; a further call finds
            // 25 > 25 false and adds nothing.
            if (mGroupFriends.size() > mResults && mGroupFriends.size() > 0) {
                int iterations;
                if (mGroupFriends.size() > (mResults + 10)) {
                    Log.d(TAG, "displayMoreNotes: there are greater than 10 more notes.");
                    iterations = 10;

                } else {
                    Log.d(TAG, "displayMoreNotes: there is less than 10 notes.");
                    iterations = mGroupFriends.size() - mResults;
                }

                //add the new notes to the paginated list
                for (int i = mResults; i < mResults + iterations; i++) {
                    mPaginatedFriends.add(mGroupFriends.get(i));
                }
                // Advancing mResults after the copy makes the next call start at the first unshown
                // friend.
                mResults = mResults + iterations;
                // notify on the next loop pass, not while the list is scrolling
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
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
    public void onLoadMoreItems() {

        displayMoreFriends();

    }

    private void initializeFirebaseAuthListener()
    {
        mAuth = FirebaseAuth.getInstance();
        // Storage root; group icons are stored beneath it by group key.
        mStorageGroup = FirebaseStorage.getInstance().getReference();
        // Fires when registered and on each sign-in change; a signed-out state opens
        // AccountActivity and closes this screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {


            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("@@@@", "home:signed_in:" + user.getUid());

                } else {
                    // User is signed out
                    Log.d("@@@@", "home:signed_out");
                    Intent login = new Intent(CreateGroupActivity.this, AccountActivity.class);
                    startActivity(login);
                    finish();

                }

            }
        };

        // Needs a signed-in user at this point: getCurrentUser() is dereferenced directly, before
        // any listener has reported the auth state.
        mCurrentUserId = mAuth.getCurrentUser().getUid();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // groups_data holds each group's members and info; group_admin, unread_group_messages and
        // in_chat_group_messages are separate top-level nodes, keyed by the same group key and
        // written from the root reference.
        mDatabaseGroups = mFirebaseDatabase.child("groups_data");
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        try {
            mDatabaseFriends = mFirebaseDatabase.child( "Friends" ).child( mCurrentUserId );
            mDatabaseProfile = mFirebaseDatabase.child("Profiles").child(mCurrentUserId);
        } catch (NullPointerException e) {
            Log.d(TAG, "initializeFirebaseAuthListener: NullPointerException " + e.getMessage());
        }

        // keepSynced keeps these locations synchronized in the local cache even while no listener
        // is attached, so the single-value reads here can be answered from cache.
        mDatabaseFriends.keepSynced(true);
        mDatabaseProfile.keepSynced(true);
        mFirebaseDatabase.keepSynced(true);
        mDatabaseGroups.keepSynced(true);
        try {
            // Reads the creator's Users record once to get the display name saved as the group's
            // first sender.
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                        Users user = dataSnapshot.getValue(Users.class);
                        currentUserName = user.getName();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (NullPointerException e) {
            Log.d(TAG, "initializeFirebaseAuthListener: NullPointerException " + e.getMessage());
        }

    }

    private void setupBottomNavigationView() {
        // Applies the shared bottom-navigation styling and click handling, then checks item
        // ACTIVITY_NUMBER to mark this screen as current.
        BottomNavigationViewEx bottomNavigationViewEx = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationViewEx);
        BottomNavigationViewHelper.enableNavigation(CreateGroupActivity.this, CreateGroupActivity.this, bottomNavigationViewEx);
        Menu menu = bottomNavigationViewEx.getMenu();
        MenuItem menuItem = menu.getItem(ACTIVITY_NUMBER);
        menuItem.setChecked(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop, so sign-out redirects happen only while the screen is
        // visible.
        mAuth.addAuthStateListener(mAuthListener);
        final FirebaseUser firebaseUser = mAuth.getCurrentUser();

        if (firebaseUser != null) {
            // Marks the user online with the string "true", not a boolean.
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Online").setValue("true");
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // remove_ads is read as text, and only the exact value "true" suppresses the
                    // banner; the node must exist, because getValue() is dereferenced without a
                    // check.
                    String show = dataSnapshot.child("remove_ads").getValue().toString();


                    if (show.equals("true")) {
                        Log.d(TAG, "onDataChange: Paid." + show);

                    } else {
                        // The banner starts loading and then gets its listener: it is hidden if
                        // loading fails and made visible once an ad arrives.
                        mBannerAd.loadAd(mAdRequest);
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
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }

                            @Override
                            public void onAdLoaded() {
                                mBannerAd.setVisibility(View.VISIBLE);
                            }
                        });

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            // Pairs with the add in onStart, so the listener is not kept while the screen is
            // stopped.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two stages: a gallery result starts the square cropper, and the cropper's own result
        // comes back into this method under CROP_IMAGE_ACTIVITY_REQUEST_CODE, handled by the
        // second branch.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {

            Uri imageUri = data.getData();

            // A 1:1 aspect ratio forces a square icon; start(this) makes the cropper report back
            // to this activity.
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .start(this);

        }


        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                // The cropped file's Uri is kept for the full-size upload and shown at once in the
                // icon view.
                mImageUri = result.getUri();
                File file = new File(mImageUri.getPath());

                mGroupIcon.setImageURI(mImageUri);


                Bitmap thumb_bitmap;
                try {
                    // Compressor scales the cropped file to fit 200x200 at quality 75; on
                    // IOException the method returns and thumb_byte keeps its previous value.
                    thumb_bitmap = new Compressor(this)
                        .setMaxWidth(200)
                        .setMaxHeight(200)
                        .setQuality(75)
                        .compressToBitmap(file);
                } catch (IOException e) {
                    Log.d(TAG, "onActivityResult: IOException " + e.getMessage());
                    return;
                }


                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The scaled bitmap is re-encoded as JPEG at quality 100 into memory; these bytes
                // are what putBytes later uploads as the thumbnail.
                thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                thumb_byte = baos.toByteArray();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A failed crop leaves mImageUri, thumb_byte and the icon view unchanged.
                Exception error = result.getError();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_group_menu, menu);

        // The create action's handler does the whole check-and-save, and it returns false on every
        // path, so the click is not marked as consumed.
        MenuItem menuItem = menu.findItem(R.id.action_create_group);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d(TAG, "onMenuItemClick: creating group chat.");

                // Both checks run before the combined return, so the name error and the
                // missing-friend toast appear together when both apply.
                if (TextUtils.isEmpty(inputEditText.getText())) {

                    inputEditText.setError("Group Name Required");
                }

                if (friendsList.isEmpty()) {
                    Toast.makeText(CreateGroupActivity.this, "No friend Added", Toast.LENGTH_SHORT).show();
                }

                if (TextUtils.isEmpty(inputEditText.getText()) || friendsList.isEmpty()) {
                    return false;
                }

                Log.d(TAG, "onMenuItemClick: adding group to database.");

                // When offline, only a notice is shown; nothing is written and friendsList is not
                // changed.
                if(!CheckInternetConnection.isConnected(CreateGroupActivity.this)){
                   CheckInternetConnection.showSneakerBar(CreateGroupActivity.this);
                }else {

                    // push().getKey() makes a new unique child key on the client; that key names
                    // the storage folder, every database node of the group and groupInfo's
                    // groupKey.
                    String key = mDatabaseGroups.push().getKey();

                    // Appends the creator to friendsList itself, so every map below includes them.
                    // A retry after a failure appends the uid again, but the duplicate merges into
                    // the same map key.
                    friendsList.add(mAuth.getCurrentUser().getUid());// we add ourselves to the group
                    final GroupInfo groupInfo = new GroupInfo();

                    // The admin map comes from a one-element list turned into text and back:
                    // "[uid]" loses its brackets, splitting on commas leaves one entry, and the
                    // loop yields {uid: true}.
                    List<String> list = new ArrayList<String>();
                    list.add(mAuth.getCurrentUser().getUid());
                    String tempAdmin = list.toString();
                    tempAdmin = tempAdmin.replace("[", "");
                    tempAdmin = tempAdmin.replace("]", "");
                    tempAdmin = tempAdmin.trim();


                    List<String> adminList = new ArrayList<String>(Arrays.asList(tempAdmin.split(",")));

                    final HashMap<String, Object> admin = new HashMap<>();

                    for (String adminItem : adminList) {

                        adminItem = adminItem.trim();
                        admin.put(adminItem, true);

                    }


                    // members is friendsList itself, not a copy. Its text form looks like "[a, b,
                    // me]"; stripping the brackets and splitting on "," gives "a", " b", " me",
                    // and the trim in the loop removes the spaces, giving {a: true, b: true, me:
                    // true}.
                    List<String> members = friendsList;
                    String tempGroupMembers = members.toString();
                    tempGroupMembers = tempGroupMembers.replace("[", "");
                    tempGroupMembers = tempGroupMembers.replace("]", "");
                    tempGroupMembers = tempGroupMembers.trim();


                    List<String> items = new ArrayList<String>(Arrays.asList(tempGroupMembers.split(",")));

                    final HashMap<String, Object> groupMembers = new HashMap<>();

                    for (String memberItem : items) {

                        memberItem = memberItem.trim();
                        groupMembers.put(memberItem, true);

                    }

                    Log.d(TAG, "onMenuItemClick: SEE " + groupMembers);


                    // The same text round trip, with each member starting at false; this map is
                    // written to in_chat_group_messages.
                    List<String> inChats = friendsList;
                    String newInChats = inChats.toString();
                    newInChats = newInChats.replace("[", "");
                    newInChats = newInChats.replace("]", "");
                    newInChats = newInChats.trim();

                    List<String> newItems = new ArrayList<String>(Arrays.asList(newInChats.split(",")));

                    final HashMap<String, Object> messagers = new HashMap<>();

                    for (String newItem : newItems) {
                        newItem = newItem.trim();
                        messagers.put(newItem, false);

                    }

                    Log.d(TAG, "onMenuItemClick: SEE 2 " + messagers);


                    // The same round trip again, with each member set to the integer 0; this map
                    // is written to unread_group_messages.
                    List<String> unreads = friendsList;
                    String newUnreads = unreads.toString();
                    newUnreads = newUnreads.replace("[", "");
                    newUnreads = newUnreads.replace("]", "");
                    newUnreads = newUnreads.trim();


                    List<String> unreadItems = new ArrayList<String>(Arrays.asList(newUnreads.split(",")));

                    final HashMap<String, Object> unreadMsg = new HashMap<>();

                    for (String unreadItem : unreadItems) {

                        unreadItem = unreadItem.trim();
                        unreadMsg.put(unreadItem, 0);

                    }


                    // With a cropped icon the database writes start only after both uploads
                    // succeed; without one, the else branch runs the same write chain at once with
                    // the icon fields set to the text "null".
                    if (mImageUri != null) {

                        // The full image and the thumbnail go under <key>/group_images and
                        // <key>/group_images_thumb, each named <key>.jpg, so a group's files can
                        // be found by its key alone.
                        final StorageReference filePath = mStorageGroup.child(key).child("group_images").child(key + ".jpg");
                        final StorageReference filePathThumb = mStorageGroup.child(key).child("group_images_thumb").child(key + ".jpg");
                        // ..User choose to set icon

                        mProgress.setMessage("Creating Group Please wait...");
                        // Not cancelable, so the dialog stays up until one of the listeners below
                        // dismisses it.
                        mProgress.setCancelable(false);
                        mProgress.show();

                        // A final copy of the key is needed so the nested anonymous listeners can
                        // read it.
                        final String finalKey = key;
                        // Uploads run in sequence: the thumbnail upload starts only after the full
                        // image succeeds, so both download URLs are known before groupInfo is
                        // filled.
                        filePath.putFile(mImageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                // The full-size icon link is taken from the upload snapshot, with
                                // no separate request.
                                final String downloadUrl = taskSnapshot.getDownloadUrl().toString();
                                UploadTask uploadTask = filePathThumb.putBytes(thumb_byte);
                                uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                                        if (task.isSuccessful()) {
                                            // With the thumbnail link as well, groupInfo can be
                                            // filled and the database chain can begin.
                                            String thumb_downloadUrl = task.getResult().getDownloadUrl().toString();


                                            groupInfo.setGroupIcon(downloadUrl);
                                            groupInfo.setGroupIconThumb(thumb_downloadUrl);
                                            groupInfo.setGroupName(inputEditText.getText().toString().trim());
                                            // getTimeStamp gives local time with a numeric zone
                                            // offset; the group's opening text is fixed as "Hello
                                            // All", sent by the creator.
                                            groupInfo.setDateCreated(getTimeStamp());
                                            groupInfo.setGroupKey(finalKey);
                                            groupInfo.setGroupTextSender(currentUserName);
                                            groupInfo.setGroupCreatorId(mAuth.getCurrentUser().getUid());
                                            groupInfo.setGroupText("Hello All");




                                            // The writes run strictly one after another, each
                                            // started only from the success of the one before:
                                            // group_admin, then group_members, then
                                            // unread_group_messages, then in_chat_group_messages,
                                            // then group_info. On a failure the chain stops,
                                            // groups_data/<key> is removed, the dialog closes and
                                            // a toast is shown.
                                            // The other top-level nodes written by earlier steps
                                            // are left as they are.
                                            mFirebaseDatabase.child("group_admin").child(finalKey).child("group_admin").setValue(admin).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    //this action has succeeded
                                                    mDatabaseGroups.child(finalKey).child("group_members").setValue(groupMembers).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {

                                                            mFirebaseDatabase.child("unread_group_messages").child(finalKey).child("group_members").setValue(unreadMsg).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {

                                                                    mFirebaseDatabase.child("in_chat_group_messages").child(finalKey).child("group_members").setValue(messagers).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                        @Override
                                                                        public void onSuccess(Void aVoid) {

                                                                            // The last write uses a complete listener, so on any
                                                                            // completion, failure included, the dialog closes
                                                                            // and GroupListActivity opens; the failure listener
                                                                            // also runs in that case.
                                                                            mDatabaseGroups.child(finalKey).child("group_info").setValue(groupInfo).addOnCompleteListener(new OnCompleteListener<Void>() {

                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                                    mProgress.dismiss();
                                                                                    startActivity(new Intent(CreateGroupActivity.this, GroupListActivity.class));
                                                                                    finish();
                                                                                }
                                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                                @Override
                                                                                public void onFailure(@NonNull Exception e) {
                                                                                    // this action has failed
                                                                                    mDatabaseGroups.child(finalKey).removeValue();
                                                                                    Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                                                                }
                                                                            });


                                                                        }
                                                                    }).addOnFailureListener(new OnFailureListener() {
                                                                        @Override
                                                                        public void onFailure(@NonNull Exception e) {
                                                                            mDatabaseGroups.child(finalKey).removeValue();
                                                                            mProgress.dismiss();
                                                                            Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                                                        }
                                                                    });


                                                                }
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    mDatabaseGroups.child(finalKey).removeValue();
                                                                    mProgress.dismiss();
                                                                    Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                                                }
                                                            });

                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            mDatabaseGroups.child(finalKey).removeValue();
                                                            mProgress.dismiss();
                                                            Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                                        }
                                                    });

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    mDatabaseGroups.child(finalKey).removeValue();
                                                    mProgress.dismiss();
                                                    Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                                }
                                            });

                                        } else {
                                            // The thumbnail upload failed before any database
                                            // write, so only the dialog is closed; the full image
                                            // already uploaded stays in storage.
                                            mProgress.dismiss();
                                            Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // The full image upload failed before anything was written to the
                                // database, so there is no node to remove.
                                mProgress.dismiss();
                                Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();
                            }
                        });


                    } else {
                        // No-icon branch: the dialog is shown and groupInfo is filled at once, and
                        // then the same five-step write chain runs with finalKey1.
                        mProgress.setMessage("Creating Group Please wait...");
                        mProgress.setCancelable(false);
                        mProgress.show();


                        // The icon fields hold the literal text "null" rather than being left
                        // absent.
                        groupInfo.setGroupIcon("null");
                        groupInfo.setGroupIconThumb("null");
                        groupInfo.setGroupName(inputEditText.getText().toString().trim());
                        groupInfo.setDateCreated(getTimeStamp());
                        groupInfo.setGroupKey(key);
                        groupInfo.setGroupTextSender(currentUserName);
                        groupInfo.setGroupCreatorId(mAuth.getCurrentUser().getUid());
                        groupInfo.setGroupText("Hello All");

                        final String finalKey1 = key;
                        // Mirrors the write chain of the upload branch step for step, with the
                        // same cleanup on each failure.
                        mFirebaseDatabase.child("group_admin").child(finalKey1).child("group_admin").setValue(admin).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                //this action has succeeded
                                mDatabaseGroups.child(finalKey1).child("group_members").setValue(groupMembers).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mFirebaseDatabase.child("unread_group_messages").child(finalKey1).child("group_members").setValue(unreadMsg).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                mFirebaseDatabase.child("in_chat_group_messages").child(finalKey1).child("group_members").setValue(messagers).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {

                                                        // As in the upload branch, the complete listener
                                                        // closes the dialog and opens GroupListActivity
                                                        // whatever the outcome.
                                                        mDatabaseGroups.child(finalKey1).child("group_info").setValue(groupInfo).addOnCompleteListener(new OnCompleteListener<Void>() {

                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {

                                                                mProgress.dismiss();
                                                                startActivity(new Intent(CreateGroupActivity.this, GroupListActivity.class));
                                                                finish();
                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                // this action has failed
                                                                mDatabaseGroups.child(finalKey1).removeValue();
                                                                Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                                            }
                                                        });


                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        mDatabaseGroups.child(finalKey1).removeValue();
                                                        mProgress.dismiss();
                                                        Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                                    }
                                                });
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                mDatabaseGroups.child(finalKey1).removeValue();
                                                mProgress.dismiss();
                                                Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                            }
                                        });

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        mDatabaseGroups.child(finalKey1).removeValue();
                                        mProgress.dismiss();
                                        Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mDatabaseGroups.child(finalKey1).removeValue();
                                mProgress.dismiss();
                                Toast.makeText(CreateGroupActivity.this, "Error creating group...please try again!", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
                // false on every path: an invalid or offline attempt does nothing more, and a
                // started save reports back through its own listeners.
                return false;
            }
        });
        // Returning the superclass result lets the inflated menu be displayed.
        return super.onCreateOptionsMenu(menu);
    }

    private String getTimeStamp() {
        // The pattern gives local date and time, then a numeric zone offset such as -0500;
        // Locale.CANADA fixes the symbols and digits the formatter uses.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA);
        Calendar calendar = Calendar.getInstance();
        String gmtTime = df.format(calendar.getTime());

        Date date = new Date();

        // The returned text comes from a fresh Date for the current moment, in the device's
        // default time zone.
        return df.format(date);
    }


}
