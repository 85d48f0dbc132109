/*
 * Shows the calendar events another user has shared, read from shared_events under the uid in the
 * "userIdExtra" intent extra, with that user's profile name and picture in the toolbar. onCreate
 * runs initializeScreen, which sets the views, database references and toolbar listener, before
 * showSharedEvents builds the list adapter on those fields. Each row shows a live comment count
 * and opens EventsCommentsActivity with the event's fields. Lifecycle callbacks write the
 * signed-in user's Online value under Users and send a signed-out user to AccountActivity.
 * onDestroy detaches the toolbar's profile listener.
 */
package com.cyrito.dexter.cyrito.calender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.model.CalenderEvents;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import icepick.State;

public class SharedEventsActivity extends AppCompatActivity {


    /**
     * Context for intents and toasts built inside anonymous listeners, where this would be the
     * listener, not the activity.
     */
    private Context mContext = this;

    private FirebaseAuth mAuth;

    private FirebaseAuth.AuthStateListener mAuthListener;

    private static final String TAG = "SharedEventsActivity";

    private ImageView mUserImage;
    private TextView mUserName;
    private TextView mSharedText;

    private Toolbar mToolBar;

    private ListView mEventsListView;
    private TextView mSharedEmptyView;

    private FloatingActionButton fab;

    /**
     * Uid of the user whose shared events and profile are shown. onDestroy also uses it to find
     * the profile node its listener was added to, so it must still hold the same value there.
     */
    @State
    String userUid ;


    private FirebaseListAdapter mSharedEventsAdapter;

    private DatabaseReference mFirebaseDatabase;

    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseSharedEvents;
    private DatabaseReference mDatabaseProfile;
    private DatabaseReference mDatabaseEvCommentCount;
    private ValueEventListener mToolbarListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_events);

        if(savedInstanceState == null)
        {
            userUid =  getIntent().getStringExtra("userIdExtra");
        }

        // Must come before showSharedEvents, which reads mDatabaseSharedEvents and
        // mEventsListView; both are null until initializeScreen sets them.
        initializeScreen();

        showSharedEvents();

    }


    private void showSharedEvents()
    {
        // The adapter keeps the list in step with the children of shared_events/userUid. Each
        // child is read into a CalenderEvents and drawn into an item_event row by populateView.
        mSharedEventsAdapter = new FirebaseListAdapter<CalenderEvents>(this,
                CalenderEvents.class,
                R.layout.item_event,
                mDatabaseSharedEvents.child(userUid)) {

            @Override
            protected void populateView(final View view, CalenderEvents model, int position) {

                // The row's own database key, not the model's eventKey, names the node under
                // EventComments whose children are counted for this row.
                final String commentsKey =  getRef(position).getKey();

                final String eventDate  = model.getEventDate();
                final String eventTitle = model.getEventTitle();
                final String eventTime  = model.getEventTime();

                final String eventOwnerId  = model.getUserId();

                final String eventKey= model.getEventKey();

                final String eventReference= model.getEventReference();

                ((TextView)view.findViewById(R.id.event_date)).setText(eventDate);
                ((TextView)view.findViewById(R.id.event_time)).setText(eventTime);
                ((TextView)view.findViewById(R.id.event_title)).setText(eventTitle);
                // These rows are another user's events, so the share, shared-label and delete
                // controls are hidden and only the comment area is shown.
                view.findViewById(R.id.share_event).setVisibility(View.GONE);
                view.findViewById(R.id.shared_text).setVisibility(View.GONE);
                view.findViewById(R.id.delete_event).setVisibility(View.GONE);
                view.findViewById(R.id.event_comment_layout).setVisibility(View.VISIBLE);

                // Each row attaches its own listener on the comment node keyed by this row's
                // database key, so the count updates live while the row is shown. The row view
                // keeps it as its tag, with its node under the count's id, and a reused view drops
                // the listener of the event it showed before.
                if (view.getTag() != null) {
                    ((DatabaseReference) view.getTag(R.id.event_comment_count)).removeEventListener((ValueEventListener) view.getTag());
                }
                // The node stored here must be the one the listener below is added to, or the
                // removal above would target a node that does not hold that listener.
                view.setTag(R.id.event_comment_count, mDatabaseEvCommentCount.child(commentsKey));
                // addValueEventListener returns the listener it registered; storing it as the
                // view's plain tag lets the check above remove it when the view is rebound.
                view.setTag(mDatabaseEvCommentCount.child(commentsKey).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        // Counts the comment nodes one by one; 12 children show "12", 99 show
                        // "99", and 100 has three digits and shows "99+".
                        int i = 0 ;

                        for(DataSnapshot ds : dataSnapshot.getChildren())
                        {
                            i++;
                        }

                        // Counts of three or more digits are capped at "99+"
                        if(String.valueOf(i).length()>=3)
                        {
                            ((TextView)view.findViewById(R.id.event_comment_count)).setText("99+");
                        }
                        else {

                            ((TextView)view.findViewById(R.id.event_comment_count)).setText(String.valueOf(i));

                            Log.d(TAG, "onDataChange: Number " + i);
                        }

                    }

                    // A cancelled read leaves the count text as it was.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }));


                // The extras are the final values captured when this row was bound. The owner id
                // comes from the event model, not from userUid.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent comments = new Intent(mContext, EventsCommentsActivity.class);
                        comments.putExtra("userIdExtra", eventOwnerId);
                        comments.putExtra("eventDate", eventDate);
                        comments.putExtra("eventTitle",eventTitle);
                        comments.putExtra("eventTime",eventTime);
                        comments.putExtra("eventKey",eventKey);
                        comments.putExtra("eventReference",eventReference);

                        startActivity(comments);
                    }

                });


            }

        };

        // When the adapter has no rows, the list shows mSharedEmptyView, set as its empty view in
        // initializeScreen.
        mEventsListView.setAdapter(mSharedEventsAdapter);
    }



    private void initializeScreen()
    {

        mAuth = FirebaseAuth.getInstance();


        // Registered in onStart and removed in onStop. When nobody is signed in it opens
        // AccountActivity with CLEAR_TOP and finishes this activity.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth)
            {

                FirebaseUser user = mAuth.getCurrentUser();

                if (user == null) {

                    Intent loginIntent = new Intent(mContext, AccountActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();


                }

            }
        };


        mFirebaseDatabase  = FirebaseDatabase.getInstance().getReference();

        mDatabaseUsers   = mFirebaseDatabase.child("Users");
        mDatabaseSharedEvents  = mFirebaseDatabase.child("shared_events");
        mDatabaseProfile = mFirebaseDatabase.child("Profiles");
        mDatabaseEvCommentCount = mFirebaseDatabase.child("EventComments");

        // keepSynced keeps these nodes cached locally and up to date. Users is only written here,
        // so it is not synced.
        mDatabaseSharedEvents.keepSynced(true);

        mDatabaseProfile.keepSynced(true);
        mDatabaseEvCommentCount.keepSynced(true);

        mEventsListView = findViewById(R.id.shared_events_list);
        mToolBar = findViewById(R.id.shared_events_toolbar);


        mUserImage = findViewById(R.id.conversation_contact_photo);
        mUserName = findViewById(R.id.action_bar_title_1);
        mSharedText = findViewById(R.id.action_bar_title_2);

        fab = findViewById(R.id.add_event);
        mSharedEmptyView = findViewById(R.id.empty_shared_events);

        mEventsListView.setEmptyView(mSharedEmptyView);

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // initializeToolBar needs the uid below, so it is read from the intent here, replacing
        // whatever onCreate set.
        userUid =  getIntent().getStringExtra("userIdExtra");


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens CalenderActivity with no extras.
                Intent newEvent =new Intent(mContext, CalenderActivity.class);
                startActivity(newEvent);

            }
        });


        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();

            }
        });

        initializeToolBar(userUid);


    }

    /**
     * Listens to Profiles/uid, so the toolbar name and picture change whenever that profile
     * changes. The listener is kept in mToolbarListener for removal.
     */
    private void initializeToolBar(String uid)
    {

        // Kept so that onDestroy can remove it.
        mToolbarListener = mDatabaseProfile.child(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {

                final String user_image = (String) dataSnapshot.child("image").getValue();
                final String user_name = (String) dataSnapshot.child("name").getValue();


                    mUserName.setText(user_name);
                    mSharedText.setText("Shared events");

                // Images are only loaded while the activity is not finishing. Otherwise the else
                // branch just logs.
                if(!isFinishing())
                {

                    // Profiles without a picture store the text "null"; show the name's initial instead
                    if(user_image.equals("null"))
                    {

                        // A new random color is drawn on each profile update, so the circle's
                        // color can change between updates. A name "maria" shows "M".
                        int color = ColorGenerator.MATERIAL.getRandomColor();
                        TextDrawable drawable = TextDrawable.builder().beginConfig().withBorder(4).endConfig().round().build(user_name.substring(0, 1).toUpperCase(), color);
                        mUserImage.setImageDrawable(drawable);

                    }
                    else {

                        // Try the cached image first, fall back to the network
                        Picasso.with(getApplicationContext()).load(user_image).transform(new CircleTransform()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.profile).into(mUserImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                                Log.d(TAG, "onSuccess: Loaded offline");
                            }

                            @Override
                            public void onError() {
                                // Reached when the image is not in the offline cache. The same
                                // load without the OFFLINE policy goes to the network.
                                Picasso.with(getApplicationContext()).load(user_image).transform(new CircleTransform()).placeholder(R.drawable.profile).into(mUserImage);
                            }
                        });

                    }

                }
                else {

                    Log.e(TAG,"Picasso load error");
                }



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // If the profile read is cancelled, the screen cannot show its owner, so it is
                // closed.
                Toast.makeText(mContext, "Error loading user data", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onStart and onResume both set the signed-in user's Online value to "true", and onPause
        // replaces it with Constants.SERVER_TIME. The check skips the write when nobody is signed
        // in.
        if (mAuth.getCurrentUser() != null)
        {
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Online").setValue("true");
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (mAuth.getCurrentUser() != null)
        {
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        mAuth.addAuthStateListener(mAuthListener);

        if (mAuth.getCurrentUser() != null)
        {
            mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).child("Online").setValue("true");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Guards the removal in case the auth listener was never created.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must name the same node and listener that initializeToolBar registered, so the profile
        // listener stops updating this closed screen.
        mDatabaseProfile.child(userUid).removeEventListener(mToolbarListener);
    }
}
