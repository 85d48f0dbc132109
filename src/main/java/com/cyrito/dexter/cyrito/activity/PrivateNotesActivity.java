/*
 * Shows the signed-in user's private notes through PrivateNotesFragment, filters them by title
 * from the toolbar SearchView, and opens a chosen note either in a side pane or in
 * NotesSinglePrivateViewActivity. onCreate decides the mode: the screen is two-pane only when the
 * layout holds a details container. The user's "Online" field under Users/<uid> is written as
 * "true" in onStart and onResume and as Constants.SERVER_TIME in onPause. An auth listener, added
 * in onStart and removed in onStop, sends the user to AccountActivity once no one is signed in.
 * Searching and loading more both work directly on the fragment's lists and adapter.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.PrivatesNotesListAdapter;
import com.cyrito.dexter.cyrito.fragments.PrivateNotesFragment;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.tablets.SingleNotesViewTabPrivateFragment;
import com.cyrito.dexter.cyrito.utils.BottomNavigationViewHelper;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrivateNotesActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        PrivateNotesFragment.OnPrivateNotesClickListener,
        PrivatesNotesListAdapter.OnLoadMoreItemsListener {

    /**
     * Zero-based index of this screen's entry in the bottom navigation menu, so 1 is the second
     * item; setupBottomNavigationView marks it as checked.
     */
    private static final int ACTIVITY_NUMBER = 1;
    final String TAG = getClass().getName();
    PrivateNotesFragment privateNotesFragment;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private RecyclerView mPrivateNotesList;
    private DatabaseReference mDatabaseUsers, mDatabasePrivatenotes, mFirebaseDatabase;
    private LinearLayoutManager mlinearLayoutManager;
    /**
     * Set in onCreate and read by onNotesSelected to pick between the side pane and a separate
     * activity.
     */
    private boolean mTwoPane;
    private Query mQuerySearch;

    @Override
    public void onLoadMoreItems() {
        Log.d(TAG, "onLoadMoreItems: displaying more notes.");
        // The tag is the one onCreate passes when it adds the fragment. If no fragment carries it
        // yet, the lookup gives null and the request is dropped.
        PrivateNotesFragment fragment = (PrivateNotesFragment)getSupportFragmentManager().findFragmentByTag("PrivateNotesFragment");
        if(fragment != null){
            fragment.displayMoreNotes();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // firebase auth listener added
        auth.addAuthStateListener(mAuthListener);

        // Marks the user online while someone is signed in; after a sign-out the auth listener
        // opens AccountActivity and this screen stops without a user.
        if (auth.getCurrentUser() != null) mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue("true");
    }

    @Override
    protected void onStop() {
        super.onStop();
        //firebase auth listener removed
        if (mAuthListener != null) {
            // Removing the listener while stopped means a sign-out during that time causes no
            // redirect until onStart registers it again.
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
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        String saveCurrentDate = simpleDateFormat.format(new Date());
        // Overwrites the "true" set on start and resume, so the field holds either the string
        // "true" or Constants.SERVER_TIME.
        if (auth.getCurrentUser() != null) mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_notes);
        // Only a layout that contains the details container turns on two-pane mode. Both branches
        // set up the list fragment the same way.
        if (findViewById(R.id.private_notes_details_fragment_container) != null) {
            mTwoPane = true;
            // A null bundle means a first launch, so the list fragment is added. On recreation the
            // fragment manager has already restored it, so it is looked up by container id and no
            // second copy is added.
            if (savedInstanceState == null) {
                privateNotesFragment = new PrivateNotesFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.private_notes_fragment_container, privateNotesFragment, "PrivateNotesFragment").commit();
            }else{
                privateNotesFragment = (PrivateNotesFragment)getSupportFragmentManager().findFragmentById(R.id.private_notes_fragment_container);
            }
        } else {
            if (savedInstanceState == null) {
                privateNotesFragment = new PrivateNotesFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.private_notes_fragment_container, privateNotesFragment, "PrivateNotesFragment").commit();
            }else{
                privateNotesFragment = (PrivateNotesFragment)getSupportFragmentManager().findFragmentById(R.id.private_notes_fragment_container);
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Any failure while installing the toolbar as the action bar is logged, and creation goes
        // on without it.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }
        // If there is no action bar, getSupportActionBar() returns null and the
        // NullPointerException is caught, leaving the up arrow hidden.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException e) {
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }

        // The toolbar's navigation icon closes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        auth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                // if user log out, it redirects to login activity
                if (firebaseAuth.getCurrentUser() == null) {
                    Intent loginIntent = new Intent(PrivateNotesActivity.this, AccountActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP: if AccountActivity is already in the task, the
                    // activities above it are removed rather than a new copy being stacked.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                }
            }
        };
        mPrivateNotesList = findViewById(R.id.private_notes_list);
        setupBottomNavigationView();

        // Needs a signed-in user when the screen is created. The path is Private/<uid>, and
        // mQuerySearch orders that node by each child's "title".
        mDatabasePrivatenotes = FirebaseDatabase.getInstance().getReference().child("Private")
                .child(auth.getCurrentUser().getUid());
        mQuerySearch = mDatabasePrivatenotes.orderByChild("title");

    }
    private void setupBottomNavigationView(){
        BottomNavigationViewEx bottomNavigationViewEx = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationViewEx);
        BottomNavigationViewHelper.enableNavigation(PrivateNotesActivity.this, PrivateNotesActivity.this, bottomNavigationViewEx);
        Menu menu = bottomNavigationViewEx.getMenu();
        // Checks this screen's own tab so the bar shows where the user is.
        MenuItem menuItem = menu.getItem(ACTIVITY_NUMBER);
        menuItem.setChecked(true);
    }

    /**
     * Filtering already happens on every text change, so submitting does nothing more.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    /**
     * Rebuilds the visible list from the full list mNotes on each change. Empty text puts every
     * note back. Otherwise a note stays if its upper-cased title contains the upper-cased query:
     * "gro" matches "Grocery list" because "GROCERY LIST" contains "GRO". A NullPointerException
     * is caught and logged, for example if the fragment, its lists, its adapter or a title is
     * still null.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            privateNotesFragment.mPaginatedNotes.clear();

            if(newText.length() == 0){
                privateNotesFragment.mPaginatedNotes.addAll(privateNotesFragment.mNotes);
            }
            else
            {
                for (Notes notes : privateNotesFragment.mNotes) {
                    if (notes.getTitle().toUpperCase().contains(newText.toUpperCase())) {
                        privateNotesFragment.mPaginatedNotes.add(notes);
                    }
                }
            }
            // The adapter is told to redraw because mPaginatedNotes was changed in place.
            privateNotesFragment.notesListAdapter.notifyDataSetChanged();
        }catch (NullPointerException e){
            Log.d(TAG, "onQueryTextChange: NullPointerException");
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The search field is the action view of the action_search item, and this activity
        // receives its text events.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(
                menu.findItem(R.id.action_search));
        searchView.setQueryHint("Enter Title...");
        searchView.setOnQueryTextListener(this);
        // The menu resource is shared, so the items that do not apply to private notes are hidden.
        menu.findItem(R.id.action_image).setVisible(false);
        menu.findItem(R.id.action_private_post).setVisible(false);
        menu.findItem(R.id.action_my_post).setVisible(false);
        menu.findItem(R.id.action_add_notes).setVisible(false);
        return super.onCreateOptionsMenu(menu);

    }
    /**
     * Both branches pass the same ten values under the same keys: in two-pane mode as fragment
     * arguments, otherwise as intent extras.
     */
    @Override
    public void onNotesSelected(String notesId, String notesDate, String notesTime, String notesTitle, String notesDesc,
                                String imageUrl, String profile_image, String userName, String imageThumb, String datePosted) {
        if (mTwoPane) {
            SingleNotesViewTabPrivateFragment fragment = new SingleNotesViewTabPrivateFragment();
            Bundle arguments = new Bundle();
            arguments.putString("notes_id", notesId);
            arguments.putString("notes_date", notesDate);
            arguments.putString("notes_time", notesTime);
            arguments.putString("notes_title", notesTitle);
            arguments.putString("notes_desc", notesDesc);
            arguments.putString("notes_image", imageUrl);
            arguments.putString("user_image", profile_image);
            arguments.putString("user_name", userName);
            arguments.putString("notes_image_thumb", imageThumb);
            arguments.putString("datePosted", datePosted);
            fragment.setArguments(arguments);
            // replace leaves at most one detail fragment in the pane. The transaction is not added
            // to the back stack, so Back does not return to the previously shown note.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.private_notes_details_fragment_container, fragment)
                    .commit();
        } else {
            Intent singleNoteIntent = new Intent(this, NotesSinglePrivateViewActivity.class);
            singleNoteIntent.putExtra("notes_id", notesId);
            singleNoteIntent.putExtra("notes_date", notesDate);
            singleNoteIntent.putExtra("notes_time", notesTime);
            singleNoteIntent.putExtra("notes_title", notesTitle);
            singleNoteIntent.putExtra("notes_desc", notesDesc);
            singleNoteIntent.putExtra("notes_image", imageUrl);
            singleNoteIntent.putExtra("user_image", profile_image);
            singleNoteIntent.putExtra("user_name", userName);
            singleNoteIntent.putExtra("notes_image_thumb", imageThumb);
            singleNoteIntent.putExtra("datePosted", datePosted);
            startActivity(singleNoteIntent);
        }
    }
}
