/*
 * Shows one user's shared notes in a SharedNotesFragment and handles what the user does with that
 * list. The launching intent supplies the owner's id, name and image, and the id selects the
 * Firebase node SharedNotes/<id>. A tapped note arrives in onItemSelected with a click type. In a
 * two-pane layout a matching fragment fills a side container; otherwise a separate activity opens
 * with shared-element transitions. Typing in the toolbar search filters the fragment's loaded
 * notes by title, while the lifecycle callbacks keep the signed-in user's "Online" flag in the
 * Users node current and send a signed-out user to AccountActivity.
 */
package com.cyrito.dexter.cyrito.shared;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.CommentActivity;
import com.cyrito.dexter.cyrito.activity.CyriToProfileOtherActivity;
import com.cyrito.dexter.cyrito.activity.LikesActivity;
import com.cyrito.dexter.cyrito.activity.NotesSingleViewActivity;
import com.cyrito.dexter.cyrito.adapters.SharedNotesListAdapter;
import com.cyrito.dexter.cyrito.fragments.CommentsFragment;
import com.cyrito.dexter.cyrito.fragments.LikesFragment;
import com.cyrito.dexter.cyrito.fragments.ProfileFragmentOther;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.tablets.SingleNotesViewFragment;
import com.cyrito.dexter.cyrito.utils.BottomNavigationViewHelper;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

/**
 * Acts as the host for four callbacks: note clicks from the list fragment, search text from the
 * toolbar, user clicks from LikesFragment in two-pane mode and load-more requests from the list
 * adapter.
 */
public class SharedNotesActivity extends AppCompatActivity implements SharedNotesFragment.OnNotesItemClickListener,
        SearchView.OnQueryTextListener, LikesFragment.OnUserClickedListener, SharedNotesListAdapter.OnLoadMoreItemsListener{


    final String TAG = getClass().getName();
    private FirebaseAuth auth;

    //bottom navigationview
    private static final int ACTIVITY_NUMBER = 2;

    //firebase
    private FirebaseAuth.AuthStateListener mAuthListener;


    private Context mContext = SharedNotesActivity.this;

    private DatabaseReference mDatabaseUsers;


    /**
     * The click-type keys that onItemSelected compares with clickType; the profile key's value is
     * "profile", not the field name.
     */
    private final String comment = "comment";
    private final String likes = "likes";
    private final String mainNotes = "mainNotes";
    private final String userProfile = "profile";


    /**
     * Set once in onCreate and read by onItemSelected to choose between fragment containers and
     * separate activities.
     */
    private boolean mTwoPane;

    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference mDatabaseShared;

    /**
     * Kept so that onQueryTextChange can reach the fragment's note lists and adapter directly,
     * both on first creation and after the activity is recreated.
     */
    private SharedNotesFragment sharedNotesFragment;



    private String userName = null;
    private String userImage = null;
    private String currentUserId = null;



    @Override
    public void onLoadMoreItems() {

        Log.d(TAG, "onLoadMoreItems: displaying more notes.");
        // Looks the fragment up by the tag given in onCreate; the null check covers a call that
        // arrives while no fragment with that tag is attached.
        SharedNotesFragment fragment = (SharedNotesFragment)getSupportFragmentManager()
                .findFragmentByTag("SharedNotesFragment");
        if(fragment != null){
            fragment.displayMoreNotes();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so sign-out redirects happen only while the
        // activity is visible; mAuthListener is built in onCreate, which runs before onStart.
        auth.addAuthStateListener(mAuthListener);
        // Writes the string "true" under Users/<uid>/Online for the signed-in user.
        mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue("true");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            auth.removeAuthStateListener(mAuthListener);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written again on every resume because onPause replaces the flag with the server time, so
        // coming back from another screen marks the user online again.
        mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue("true");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the flag is replaced by the server timestamp, which serves as a last-seen value
        // in place of "true". A user who has just signed out has no flag to set.
        if (auth.getCurrentUser() != null) {
            mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);



        // Two-pane mode depends only on whether the inflated layout contains the notes_data_layout
        // view.
        if (findViewById(R.id.notes_data_layout) != null) {
            mTwoPane = true;

            if (savedInstanceState == null) {


                sharedNotesFragment = new SharedNotesFragment();

                // The "SharedNotesFragment" tag is the one onLoadMoreItems searches for.
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_notes_fragment_container, sharedNotesFragment,"SharedNotesFragment").commit();


            }else{
                // After recreation the fragment manager has already restored the fragment, so it
                // is fetched by container id rather than added a second time.
                sharedNotesFragment = (SharedNotesFragment)getSupportFragmentManager().findFragmentById(R.id.my_notes_fragment_container);
            }

        } else {
            mTwoPane = false;


            if (savedInstanceState == null) {


                sharedNotesFragment = new SharedNotesFragment();

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.my_notes_fragment_container, sharedNotesFragment,"SharedNotesFragment").commit();

            }else{

                sharedNotesFragment = (SharedNotesFragment)getSupportFragmentManager().findFragmentById(R.id.my_notes_fragment_container);
            }

        }




        if (savedInstanceState == null) {
            currentUserId = getIntent().getExtras().getString("userIdExtra");
        }


        // The launching intent must carry extras; getExtras() returns null for an intent without
        // them, and the owner id read here is later used as a database path segment.
        currentUserId = getIntent().getExtras().getString("userIdExtra");

        userName = getIntent().getExtras().getString("userName");
        userImage = getIntent().getExtras().getString("userImage");


        /////TOOL BAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Java turns a null userName into the text "null" here, giving "null's  notes".
        getSupportActionBar().setTitle(userName + "'s  notes");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow only finishes this activity, returning to whatever screen started
                // it.
                finish();
            }
        });



        auth = FirebaseAuth.getInstance();
        mFirebaseDatabase =  FirebaseDatabase.getInstance().getReference();
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        // keepSynced keeps the local copy of this owner's SharedNotes node refreshed even while
        // nothing is listening to it.
        mDatabaseShared = mFirebaseDatabase.child("SharedNotes").child(currentUserId);
        mDatabaseShared.keepSynced(true);



        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                // Only the signed-out case is handled; CLEAR_TOP removes activities above an
                // AccountActivity already in the task instead of stacking a second one.
                if (user == null) {
                    Intent loginIntent = new Intent(SharedNotesActivity.this, AccountActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(loginIntent);


                }
            }
        };



        setupBottomNavigationView();

    }



    /**
     * BottomNavigationView setup
     */
    private void setupBottomNavigationView() {
        BottomNavigationViewEx bottomNavigationView = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationView);
        BottomNavigationViewHelper.enableNavigation(mContext, SharedNotesActivity.this, bottomNavigationView);
        Menu menu = bottomNavigationView.getMenu();
        // Index 2 is this screen's tab, so the menu must have at least three items; checking it
        // highlights the current section.
        MenuItem menuItem = menu.getItem(ACTIVITY_NUMBER);
        menuItem.setChecked(true);
    }


    @Override
    public void onItemSelected(String notesDate,
                               String notesTime,
                               String notesDescription,
                               String notesPostedDate,
                               String notesId,
                               String ownerName,
                               String ownerId,
                               String ownerToken,
                               String ownerImage,
                               String notesTitle,
                               String clickType,
                               String notesImageThumb,
                               View notesImage,
                               View notesTitleView,
                               View notesTimeView,
                               View notesDateView,
                               View notesDescriptionView,
                               View profileImage,
                               View userNameView){

        // The four keys are different strings, so at most one flag is true; an unknown clickType
        // does nothing, and clickType must not be null because equals is called on it.
        final boolean isComment = clickType.equals(comment);
        final boolean isLikes = clickType.equals(likes);
        final boolean isMainNotes = clickType.equals(mainNotes);
        final boolean isUserProfile = clickType.equals(userProfile);


        // These containers may be absent from the single-pane layout, which is why they are used
        // only inside the two-pane branch.
        final FrameLayout mCommentsLayout = findViewById(R.id.comments_fragment_container);
        final FrameLayout mLikesLayout = findViewById(R.id.likes_fragment_container);
        final FrameLayout mProfileLayout = findViewById(R.id.profile_fragment_container);
        final FrameLayout mNotesLayout = findViewById(R.id.notes_fragment_container);



        // Each case hides the other three containers, shows its own and replaces that container's
        // content with a new fragment, so the side area holds one view at a time.
        if (mTwoPane) {
            CommentsFragment comments = new CommentsFragment();
            LikesFragment likes = new LikesFragment();
            ProfileFragmentOther otherProfile = new ProfileFragmentOther();
            SingleNotesViewFragment singleNoteFragment = new SingleNotesViewFragment();

            if (isComment) {
                mLikesLayout.setVisibility(View.GONE);
                mProfileLayout.setVisibility(View.GONE);
                mNotesLayout.setVisibility(View.GONE);
                mCommentsLayout.setVisibility(View.VISIBLE);
                Bundle arguments = new Bundle();
                // These argument keys match the extras that the single-pane branch gives
                // CommentActivity, so both destinations read the same names.
                arguments.putString("commentKey", notesId);
                arguments.putString("owner_name", ownerName);
                arguments.putString("owner_id", ownerId);
                arguments.putString("owner_token", ownerToken);
                arguments.putString("owner_image", ownerImage);
                comments.setArguments(arguments);
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.comments_fragment_container, comments)
                        .commit();
            }

            if(isLikes){
                mCommentsLayout.setVisibility(View.GONE);
                mProfileLayout.setVisibility(View.GONE);
                mNotesLayout.setVisibility(View.GONE);
                mLikesLayout.setVisibility(View.VISIBLE);
                Bundle arguments = new Bundle();
                // LikesFragment receives only the note id; clicks on users in its list come back
                // through onUserSelected.
                arguments.putString("notes_id", notesId);
                likes.setArguments(arguments);
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.likes_fragment_container, likes)
                        .commit();
            }

            if(isUserProfile){

                mLikesLayout.setVisibility(View.GONE);
                mNotesLayout.setVisibility(View.GONE);
                mCommentsLayout.setVisibility(View.GONE);
                mProfileLayout.setVisibility(View.VISIBLE);
                Bundle arguments = new Bundle();
                // The profile fragment reads the same "userIdExtra" key that
                // CyriToProfileOtherActivity receives in single-pane mode.
                arguments.putString("userIdExtra", ownerId);

                otherProfile.setArguments(arguments);
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.profile_fragment_container, otherProfile)
                        .commit();
            }

            if(isMainNotes){
                mCommentsLayout.setVisibility(View.GONE);
                mLikesLayout.setVisibility(View.GONE);
                mProfileLayout.setVisibility(View.GONE);
                mNotesLayout.setVisibility(View.VISIBLE);
                Bundle arguments = new Bundle();
                arguments.putString("notes_id", notesId);
                arguments.putString("notes_date", notesDate);
                arguments.putString("notes_time", notesTime);
                arguments.putString("notes_title", notesTitle);
                arguments.putString("notes_desc", notesDescription);
                arguments.putString("notes_image", ownerToken);
                arguments.putString("user_image", ownerImage);
                arguments.putString("user_name", ownerName);
                arguments.putString("ownerUid", ownerId);
                arguments.putString("notes_image_thumb", notesImageThumb);
                arguments.putString("datePosted", notesPostedDate);
                singleNoteFragment.setArguments(arguments);
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.notes_fragment_container, singleNoteFragment)
                        .commit();
            }

        } else {

            // Each activity launch pairs views from the tapped row with transition names from
            // string resources; the target activity's views must use the same names for the
            // shared-element animation to connect.
            if (isComment) {
                Intent intent = new Intent(this.getApplicationContext(), CommentActivity.class);
                ActivityOptions commentsLandOptions = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(profileImage, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(notesTitleView, getApplicationContext().getString(R.string.transition_notes_title))
                );


                intent.putExtra("commentKey", notesId);
                intent.putExtra("owner_name", ownerName);
                intent.putExtra("owner_id", ownerId);
                intent.putExtra("owner_token", ownerToken);
                intent.putExtra("owner_image", ownerImage);
                this.startActivity(intent, commentsLandOptions.toBundle());

            }

            if (isLikes) {
                Intent intent = new Intent(getApplicationContext(), LikesActivity.class);
                ActivityOptions likesLandOptions = ActivityOptions.makeSceneTransitionAnimation(
                        this,
                        Pair.create(profileImage, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(notesTitleView, getApplicationContext().getString(R.string.transition_notes_title))
                );
                intent.putExtra("notes_id", notesId);
                this.startActivity(intent, likesLandOptions.toBundle());

            }

            if(isUserProfile){
                Intent profileIntent = new Intent(this.getApplicationContext(), CyriToProfileOtherActivity.class);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(profileImage, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(userNameView, getApplicationContext().getString(R.string.userName))
                );

                profileIntent.putExtra("userIdExtra", ownerId);

                this.startActivity(profileIntent, options.toBundle());

            }

            if(isMainNotes){

                Intent intent = new Intent(this.getApplicationContext(), NotesSingleViewActivity.class);
                // Opening a full note animates seven shared views, covering the profile image,
                // user name, date, time, description, image and title.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(profileImage, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(userNameView, getApplicationContext().getString(R.string.userName)),
                        Pair.create(notesDateView, getApplicationContext().getString(R.string.transition_notes_date)),
                        Pair.create(notesTimeView, getApplicationContext().getString(R.string.transition_notes_time)),
                        Pair.create(notesDescriptionView, getApplicationContext().getString(R.string.transition_notes_desc)),
                        Pair.create(notesImage, getApplicationContext().getString(R.string.transition_notes_image)),
                        Pair.create(notesTitleView, getApplicationContext().getString(R.string.transition_notes_title))
                );


                intent.putExtra("notes_id", notesId);
                intent.putExtra("notes_date", notesDate);
                intent.putExtra("notes_time", notesTime);
                intent.putExtra("notes_title", notesTitle);
                intent.putExtra("notes_desc", notesDescription);
                intent.putExtra("notes_image", ownerToken);
                intent.putExtra("user_image", ownerImage);
                intent.putExtra("user_name", ownerName);
                intent.putExtra("ownerUid", ownerId);
                intent.putExtra("notes_image_thumb", notesImageThumb);
                intent.putExtra("datePosted", notesPostedDate);
                this.startActivity(intent, options.toBundle());


            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // MenuItemCompat is used because the action view comes from a support-library menu item.
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));


        searchView.setQueryHint(getString(R.string.search_hint_title));

        searchView.setOnQueryTextListener(this);

        // The menu resource is shared with other screens, so items that do not apply to someone's
        // shared notes are hidden here.
        MenuItem item1 = menu.findItem(R.id.action_image);
        item1.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.action_private_post);
        item2.setVisible(false);

        MenuItem item3 = menu.findItem(R.id.action_my_post);
        item3.setVisible(false);

        MenuItem item4 = menu.findItem(R.id.action_add_notes);
        item4.setVisible(false);


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {


        try{

            // mPaginatedNotes is the list the adapter shows, and mNotes holds every note the
            // fragment has loaded; the shown list is rebuilt from the loaded one on each
            // keystroke.
            sharedNotesFragment.mPaginatedNotes.clear();

            // An empty query restores every loaded note, which also undoes a filter once the
            // search text is cleared.
            if(query.length() == 0){
                sharedNotesFragment.mPaginatedNotes.addAll(sharedNotesFragment.mNotes);
            } else{
                for(Notes notes: sharedNotesFragment.mNotes){
                    // The match ignores case and can hit any part of the title: the query "shop"
                    // becomes "SHOP", which is found in "SHOPPING LIST".
                    if(notes.getTitle().toUpperCase()
                            .contains(query.toUpperCase())){
                        sharedNotesFragment.mPaginatedNotes.add(notes);
                    }
                }
            }

            sharedNotesFragment.notesListAdapter.notifyDataSetChanged();

        }catch (NullPointerException e){
            // A NullPointerException, for example from lists or an adapter the fragment has not
            // created yet or from a note with a null title, is logged and the keystroke is
            // otherwise ignored.
            Log.d(TAG, "onQueryTextChange: NullPointerException"  );
        }


        return false;
    }

    @Override
    public void onUserSelected(String usersId) {

        // Reached from LikesFragment in two-pane mode; it opens the profile activity under the
        // same "userIdExtra" key as onItemSelected, but without a shared-element transition.
        Intent profileIntent = new Intent(SharedNotesActivity.this, CyriToProfileOtherActivity.class);
        profileIntent.putExtra("userIdExtra", usersId);
        startActivity(profileIntent);
    }
}
