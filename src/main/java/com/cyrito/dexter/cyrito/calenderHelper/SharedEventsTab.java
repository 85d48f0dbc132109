/*
 * Shows a list of the events shared with the signed-in user, read from that user's child of the
 * shared_events node, and gives each row a live comment count from the EventComments node.
 * onCreateView first calls initializeScreen, which sets up the auth listener, database references
 * and views and reads the user's uid. It then calls showSharedEvents, which builds the list
 * adapter on that uid, so the two calls must stay in that order. onStart and onStop add and remove
 * the auth listener, which sends a signed-out user to AccountActivity. Tapping a row opens
 * EventsCommentsActivity with that event's fields.
 */
package com.cyrito.dexter.cyrito.calenderHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.calender.EventsCommentsActivity;
import com.cyrito.dexter.cyrito.model.CalenderEvents;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import icepick.State;

public class SharedEventsTab extends Fragment {

    private ListView mEventsListView;
    private TextView mSharedEmptyView;
    private static final String TAG = "SharedEventsTab";


    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference mFirebaseDatabase;
    private DatabaseReference mDatabaseSharedEvents;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseProfile;
    private DatabaseReference mDatabaseEvCommentCount;
    private FirebaseListAdapter mSharedEventsAdapter;


    /**
     * Set from the current user in initializeScreen, and read by the adapter query in
     * showSharedEvents, so it must be set first.
     */
    @State String userUid;

    @Override
    public void onStart() {
        super.onStart();
        // mAuth and mAuthListener are created in onCreateView, which the fragment lifecycle runs
        // before onStart.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_2, container, false);

        initializeScreen(v);
        showSharedEvents();

        return v;
    }


    private void showSharedEvents()
    {

        // The adapter listens to shared_events/<userUid> and turns each child into a
        // CalenderEvents for one row, so the list follows changes in the database.
        mSharedEventsAdapter = new FirebaseListAdapter<CalenderEvents>(getActivity(), CalenderEvents.class, R.layout.item_event, mDatabaseSharedEvents.child(userUid)) {

            @Override
            protected void populateView(final View view, CalenderEvents calenderEvents, int position) {

                final String eventOwnerId;
                final String eventDate;
                final String eventTitle;
                final String eventTime;
                final String eventKey;
                final String eventReference;

                // The child's database key, not a field of the model, names this event's node
                // under EventComments.
                final String eventId = getRef(position).getKey();



                eventDate = calenderEvents.getEventDate();
                eventTitle = calenderEvents.getEventTitle();
                eventTime = calenderEvents.getEventTime();
                eventOwnerId = calenderEvents.getUserId();
                eventKey = calenderEvents.getEventKey();
                eventReference = calenderEvents.getEventReference();

                ((TextView) view.findViewById(R.id.event_date)).setText(eventDate);
                ((TextView) view.findViewById(R.id.event_time)).setText(eventTime);
                ((TextView) view.findViewById(R.id.event_title)).setText(eventTitle);
                // Shared rows hide the share, shared-label and delete controls and show only the
                // comment area.
                view.findViewById(R.id.share_event).setVisibility(View.GONE);
                view.findViewById(R.id.shared_text).setVisibility(View.GONE);
                view.findViewById(R.id.delete_event).setVisibility(View.GONE);
                view.findViewById(R.id.event_comment_layout).setVisibility(View.VISIBLE);

                // A new listener is added every time a row is populated. The row view keeps it as
                // its tag, with its node under the count's id, and a reused view drops the
                // listener of the event it showed before.
                if (view.getTag() != null) {
                    ((DatabaseReference) view.getTag(R.id.event_comment_count)).removeEventListener((ValueEventListener) view.getTag());
                }
                view.setTag(R.id.event_comment_count, mDatabaseEvCommentCount.child(eventId));
                view.setTag(mDatabaseEvCommentCount.child(eventId).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The count is the number of direct children under
                        // EventComments/<eventId>, one per comment. An absent node has no children
                        // and shows 0.
                        int commentCounter = 0;

                        for(DataSnapshot data : dataSnapshot.getChildren()){
                            commentCounter ++;
                        }

                        // three or more digits are shown as "99+"
                        if (String.valueOf(commentCounter).length() >= 3){
                            ((TextView) view.findViewById(R.id.event_comment_count)).setText("99+");
                        }else {
                            ((TextView) view.findViewById(R.id.event_comment_count)).setText(String.valueOf(commentCounter));
                            Log.d(TAG, "onDataChange: Number " + commentCounter);
                        }

                    }

                    // Read errors are ignored, and the row keeps the last count it showed.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the owner's id under "userIdExtra", plus the event's date, title,
                        // time, key and reference, all captured from this row's model when it was
                        // populated.
                        Intent intent = new Intent(getContext(), EventsCommentsActivity.class);
                        intent.putExtra("userIdExtra", eventOwnerId);
                        intent.putExtra("eventDate", eventDate);
                        intent.putExtra("eventTitle", eventTitle);
                        intent.putExtra("eventTime", eventTime);
                        intent.putExtra("eventKey", eventKey);
                        intent.putExtra("eventReference", eventReference);
                        startActivity(intent);
                    }
                });


            }
        };
        mEventsListView.setAdapter(mSharedEventsAdapter);
    }




    private void initializeScreen(View v) {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                // With no signed-in user, opens AccountActivity with CLEAR_TOP and finishes the
                // host activity.
                if(mAuth.getCurrentUser() == null) {

                    Intent signup = new Intent(getContext(), AccountActivity.class);
                    signup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(signup);

                    getActivity().finish();

                }

            }
        };
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        mDatabaseSharedEvents = mFirebaseDatabase.child("shared_events");
        mDatabaseProfile = mFirebaseDatabase.child("Profiles");
        mDatabaseEvCommentCount = mFirebaseDatabase.child("EventComments");
        // keepSynced keeps the local copies of these nodes up to date even while no listener is
        // attached.
        mDatabaseSharedEvents.keepSynced(true);
        mDatabaseProfile.keepSynced(true);
        mDatabaseEvCommentCount.keepSynced(true);


        mEventsListView = v.findViewById(R.id.shared_events_list);
        mSharedEmptyView = v.findViewById(R.id.empty_shared_events);
        // The empty view shows in place of the list whenever the adapter has no rows.
        mEventsListView.setEmptyView(mSharedEmptyView);

        // Expects a signed-in user at this point; the uid selects the shared_events child that the
        // list shows.
        userUid = mAuth.getCurrentUser().getUid();
    }



}
