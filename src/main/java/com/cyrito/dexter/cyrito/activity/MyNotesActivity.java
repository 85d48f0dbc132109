/*
 * Shows the user's notes list in MyNotesFragment and routes each tap on a note to its comments,
 * its likes, the owner's profile, the full note, or a Facebook photo share. When the inflated
 * layout contains notes_data_layout the screen runs two-pane and swaps fragments into side
 * containers; otherwise it starts a separate activity for each choice. The search box rebuilds the
 * fragment's mPaginatedNotes from its mNotes by title, and load-more requests go to the same
 * fragment. Lifecycle callbacks register a FirebaseAuth listener between onStart and onStop and
 * write the user's Online node under Users.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.MyNotesListAdapter;
import com.cyrito.dexter.cyrito.fragments.CommentsFragment;
import com.cyrito.dexter.cyrito.fragments.LikesFragment;
import com.cyrito.dexter.cyrito.fragments.MyNotesFragment;
import com.cyrito.dexter.cyrito.fragments.ProfileFragmentOther;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.tablets.SingleNotesViewFragment;
import com.cyrito.dexter.cyrito.utils.BottomNavigationViewHelper;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyNotesActivity extends AppCompatActivity implements MyNotesFragment.OnNotesItemClickListener, SearchView.OnQueryTextListener,
        LikesFragment.OnUserClickedListener, MyNotesListAdapter.OnLoadMoreItemsListener{

    /**
     * Uses the runtime class name, so a subclass would log under its own name.
     */
    final String TAG = this.getClass().getName();

    /**
     * Set once in onCreate from the layout variant and read by onItemSelected to choose between
     * fragments in this screen and separate activities.
     */
    private boolean mTwoPane;

    /**
     * Held so the search callbacks can reach the list fragment's note lists and adapter directly;
     * after recreation it is looked up again rather than created.
     */
    private MyNotesFragment myNotesFragment;

    /**
     * Index into the bottom navigation menu of the item marked as current for this screen.
     */
    private static final int ACTIVITY_NUMBER = 2;

    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference mDatabaseUsers;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * These keys are matched against the type string that the list fragment passes to
     * onItemSelected.
     */
    private final String comment = "comment";
    private final String likes = "likes";
    private final String mainNotes = "mainNotes";
    private final String userProfile = "profile";
    /**
     * Matched with endsWith rather than equals, so any type ending in this text starts a share.
     */
    private final String facebookShare = "facebookShare";

    /**
     * Passed to the share dialog when a share callback is registered.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    @Override
    public void onLoadMoreItems() {
        Log.d(TAG, "onLoadMoreItems: displaying more notes.");
        // The tag is given when onCreate first adds the fragment, and the fragment manager keeps
        // it after recreation; the null check covers a call before the fragment is attached.
        MyNotesFragment fragment = (MyNotesFragment)getSupportFragmentManager().findFragmentByTag("MyNotesFragment");
        if (fragment != null){
            fragment.displayMoreNotes();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mAuthListener is built in onCreate, which always runs before onStart, so it is never
        // null here.
        auth.addAuthStateListener(mAuthListener);
        // This method, onResume and onPause write the flag only while someone is signed in; after a
        // sign-out the auth listener opens AccountActivity and this screen pauses without a user.
        if (auth.getCurrentUser() != null) mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue("true");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removal in onStop pairs with the add in onStart, so the listener only fires while the
        // screen is visible.
        if (mAuthListener != null) {
            auth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (auth.getCurrentUser() != null) mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue("true");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the screen leaves the foreground, the "true" written by onStart and onResume is
        // replaced with Constants.SERVER_TIME.
        if (auth.getCurrentUser() != null) mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the ShareDialog is built below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_my_notes);

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // Only the two-pane layout variant has this view, so its presence selects tablet behaviour
        // for the rest of the activity's life.
        if (findViewById(R.id.notes_data_layout) != null) {
            mTwoPane = true;
            // On a fresh start the list fragment is added under the tag that onLoadMoreItems
            // searches for; after recreation the fragment manager has already restored it, so
            // adding again would stack a second copy.
            if (savedInstanceState == null) {
                myNotesFragment = new MyNotesFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.my_notes_fragment_container, myNotesFragment, "MyNotesFragment")
                        .commit();
            } else {
                myNotesFragment = (MyNotesFragment)getSupportFragmentManager().findFragmentById(R.id.my_notes_fragment_container);
            }
        } else {
            mTwoPane = false;
            if (savedInstanceState == null) {
                myNotesFragment = new MyNotesFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.my_notes_fragment_container, myNotesFragment, "MyNotesFragment")
                        .commit();
            } else {
                myNotesFragment = (MyNotesFragment)getSupportFragmentManager().findFragmentById(R.id.my_notes_fragment_container);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // A failure here is only logged, and the toolbar calls below still run on the same view.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable t) {
            Log.d(TAG, "onCreate: NullPointerException " + t.getMessage());
        }
        // getSupportActionBar returns null if no action bar was set, so the resulting
        // NullPointerException is caught and logged instead of stopping onCreate.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException e){
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation button closes this screen rather than navigating to a
                // parent screen.
                finish();
            }
        });

        auth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseUsers = mFirebaseDatabase.child("Users");

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Only a sign-out (no current user) acts; CLEAR_TOP drops activities above
                // AccountActivity if it is already in the stack.
                if (firebaseAuth.getCurrentUser() == null) {
                    Intent accountIntent = new Intent(MyNotesActivity.this, AccountActivity.class);
                    accountIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(accountIntent);
                }
            }
        };

        setupBottomNavigationView();
    }

    /**
     * setup for bottomNavigationView
     */
    private void setupBottomNavigationView() {

        BottomNavigationViewEx bottomNavigationViewEx = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationViewEx);
        BottomNavigationViewHelper.enableNavigation(MyNotesActivity.this, MyNotesActivity.this, bottomNavigationViewEx);
        Menu menu = bottomNavigationViewEx.getMenu();
        // Marks the item at ACTIVITY_NUMBER as checked so the bar shows this screen as selected.
        MenuItem menuItem = menu.getItem(ACTIVITY_NUMBER);
        menuItem.setChecked(true);

    }

    /**
     * The type argument decides the action: at most one of the five flags can be true, since none
     * of the four exact keys ends in "facebookShare"; an unknown type does nothing, and a null
     * type throws at the first equals call.
     */
    @Override
    public void onItemSelected(String notesDate, String notesTime, String notesDesc, String notesDatePosted,
                               String notesId, String notesUserName, String notesUserId, String notesImageUrl,
                               String notesUserImage, String notesTitle, String type, String notesThumbImage) {

        boolean commentsTrue = type.equals(comment);
        boolean likesTrue = type.equals(likes);
        boolean mainNotesTrue = type.equals(mainNotes);
        boolean profileTrue = type.equals(userProfile);
        boolean facebookShareTrue = type.endsWith(facebookShare);

        // These containers exist only in the two-pane layout, and they are dereferenced only
        // inside the mTwoPane branch.
        FrameLayout comments = findViewById(R.id.comments_fragment_container);
        FrameLayout likesView = findViewById(R.id.likes_fragment_container);
        FrameLayout profile = findViewById(R.id.profile_fragment_container);
        FrameLayout mainNote = findViewById(R.id.notes_fragment_container);

        if (mTwoPane) {

            // New fragment instances are built on every call, and each branch below gives its own
            // instance fresh arguments.
            CommentsFragment commentsFragment = new CommentsFragment();
            LikesFragment likesFragment = new LikesFragment();
            ProfileFragmentOther profileFragmentOther = new ProfileFragmentOther();
            SingleNotesViewFragment singleNotesViewFragment = new SingleNotesViewFragment();

            if (commentsTrue) {

                // Only one detail container is visible at a time: the three others are hidden
                // before the chosen one is shown and its fragment replaced.
                likesView.setVisibility(View.GONE);
                profile.setVisibility(View.GONE);
                mainNote.setVisibility(View.GONE);

                comments.setVisibility(View.VISIBLE);

                // The argument keys match the extras that CommentActivity receives in the
                // single-pane branch, so both paths get the same data.
                Bundle arguments = new Bundle();
                arguments.putString("commentKey", notesId);
                arguments.putString("owner_name", notesUserName);
                arguments.putString("owner_id", notesUserId);
                arguments.putString("owner_image", notesUserImage);

                commentsFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.comments_fragment_container, commentsFragment).commit();
            }

            if (likesTrue) {

                comments.setVisibility(View.GONE);
                profile.setVisibility(View.GONE);
                mainNote.setVisibility(View.GONE);

                likesView.setVisibility(View.VISIBLE);

                Bundle likesBundle = new Bundle();
                likesBundle.putString("notes_id", notesId);
                likesFragment.setArguments(likesBundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.likes_fragment_container, likesFragment).commit();

            }

            if (profileTrue) {

                comments.setVisibility(View.GONE);
                likesView.setVisibility(View.GONE);
                mainNote.setVisibility(View.GONE);

                profile.setVisibility(View.VISIBLE);

                Bundle profileBundle = new Bundle();
                profileBundle.putString("userIdExtra", notesUserId);
                profileFragmentOther.setArguments(profileBundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.profile_fragment_container, profileFragmentOther).commit();

            }

            if (mainNotesTrue) {

                comments.setVisibility(View.GONE);
                likesView.setVisibility(View.GONE);
                profile.setVisibility(View.GONE);

                mainNote.setVisibility(View.VISIBLE);

                // Carries every note field so the single-note fragment can draw the note without
                // its own lookup; the keys mirror the extras sent to NotesSingleViewActivity.
                Bundle singleNotesBundle = new Bundle();

                singleNotesBundle.putString("notes_id", notesId);
                singleNotesBundle.putString("notes_date", notesDate);
                singleNotesBundle.putString("notes_time", notesTime);
                singleNotesBundle.putString("notes_title", notesTitle);
                singleNotesBundle.putString("notes_desc", notesDesc);
                singleNotesBundle.putString("notes_image", notesImageUrl);
                singleNotesBundle.putString("user_image", notesUserImage);
                singleNotesBundle.putString("user_name", notesUserName);
                singleNotesBundle.putString("ownerUid", notesUserId);
                singleNotesBundle.putString("notes_image_thumb", notesThumbImage);
                singleNotesBundle.putString("datePosted", notesDatePosted);
                singleNotesViewFragment.setArguments(singleNotesBundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.notes_fragment_container, singleNotesViewFragment).commit();

            }
            
            if (facebookShareTrue) {
                // A callback is registered again on each share tap; the toasts report success,
                // cancel, or the error message.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Toast.makeText(MyNotesActivity.this, "Share Successful", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MyNotesActivity.this, "Share Cancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(MyNotesActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                // The image is fetched asynchronously, and the share dialog opens only when the
                // bitmap arrives in target.
                Picasso.with(getBaseContext()).load(notesImageUrl).into(target);
            }

        } else {

            if (commentsTrue) {
                Intent commentIntent = new Intent(getApplicationContext(), CommentActivity.class);
                commentIntent.putExtra("commentKey", notesId);
                commentIntent.putExtra("owner_name", notesUserName);
                commentIntent.putExtra("owner_id", notesUserId);
                commentIntent.putExtra("owner_image", notesUserImage);
                startActivity(commentIntent);
            }

            if (likesTrue) {
                Intent likesIntent = new Intent(getApplicationContext(), LikesActivity.class);
                likesIntent.putExtra("notes_id", notesId);
                startActivity(likesIntent);
            }

            if (profileTrue) {
                Intent profile_intent = new Intent(getApplicationContext(), CyriToProfileOtherActivity.class);
                profile_intent.putExtra("userIdExtra", notesUserId);
                startActivity(profile_intent);
            }

            if (mainNotesTrue) {

                Intent single_notes_intent = new Intent(getApplicationContext(), NotesSingleViewActivity.class);
                single_notes_intent.putExtra("notes_id", notesId);
                single_notes_intent.putExtra("notes_date", notesDate);
                single_notes_intent.putExtra("notes_time", notesTime);
                single_notes_intent.putExtra("notes_title", notesTitle);
                single_notes_intent.putExtra("notes_desc", notesDesc);
                single_notes_intent.putExtra("notes_image", notesImageUrl);
                single_notes_intent.putExtra("user_image", notesUserImage);
                single_notes_intent.putExtra("user_name", notesUserName);
                single_notes_intent.putExtra("ownerUid", notesUserId);
                single_notes_intent.putExtra("notes_image_thumb", notesThumbImage);
                single_notes_intent.putExtra("datePosted", notesDatePosted);
                startActivity(single_notes_intent);
            }
            
            // Sharing works the same in both layouts, because it opens a dialog rather than a pane
            // or activity.
            if (facebookShareTrue) {
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Toast.makeText(MyNotesActivity.this, "Share Successful", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MyNotesActivity.this, "Share Cancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(MyNotesActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                Picasso.with(getBaseContext()).load(notesImageUrl).into(target);
            }

        }

    }

    /**
     * Kept in a field because Picasso holds targets only weakly; a local target could be collected
     * before the bitmap is delivered.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

            // If the Facebook app or dialog cannot show photo content, the loaded bitmap is
            // dropped and nothing is shown.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                shareDialog.show(content);
            }
        }

        // A failed image load is silent: no dialog and no message.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared main menu is reused here, so the four items not wanted on this screen are
        // hidden after inflation.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Enter Title...");
        searchView.setOnQueryTextListener(this);

        MenuItem imageItem = menu.findItem(R.id.action_image);
        imageItem.setVisible(false);
        MenuItem privatePostItem = menu.findItem(R.id.action_private_post);
        privatePostItem.setVisible(false);
        MenuItem myPostItem = menu.findItem(R.id.action_my_post);
        myPostItem.setVisible(false);
        MenuItem addNotesItem = menu.findItem(R.id.action_add_notes);
        addNotesItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering happens as the text
        // changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        try {

            // Rebuilds the visible list from the full mNotes each time, so deleting characters
            // widens the results again. Example: typing "lab" keeps a note titled "Lab Notes",
            // because both sides are upper-cased before the substring test.
            myNotesFragment.mPaginatedNotes.clear();
            // Empty text restores every loaded note.
            if (newText.length() == 0) {
                myNotesFragment.mPaginatedNotes.addAll(myNotesFragment.mNotes);
            } else {
                for (Notes notes : myNotesFragment.mNotes) {
                    if (notes.getTitle().toUpperCase().contains(newText.toUpperCase())) {
                        myNotesFragment.mPaginatedNotes.add(notes);
                    }
                }
            }
            // The adapter is backed by mPaginatedNotes, so it must be told after the list is
            // rebuilt.
            myNotesFragment.notesListAdapter.notifyDataSetChanged();
        } catch (NullPointerException e) {
            Log.d(TAG, "onQueryTextChange: NullPointerException");
        }
        return false;
    }

    @Override
    public void onUserSelected(String userId) {

        // Called from LikesFragment, and it always starts the profile activity, even in two-pane
        // mode where onItemSelected would use the profile pane.
        Intent intent_profile = new Intent(this, CyriToProfileOtherActivity.class);
        intent_profile.putExtra("userIdExtra", userId);
        startActivity(intent_profile);

    }
}
