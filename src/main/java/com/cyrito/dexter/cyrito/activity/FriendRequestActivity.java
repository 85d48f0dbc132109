package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.FriendRequestsListAdapter;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Pending friend requests of the signed-in user, read once from Requests/<uid>. The adapter
 * accepts or ignores a request, drops it from the list and calls updateAdapter.
 */
public class FriendRequestActivity extends AppCompatActivity {

    /**
     * Shared with the adapter, which removes accepted or ignored requests from this same list.
     */
    private ArrayList<CurrentUser> mRequests = new ArrayList<>();
    private FriendRequestsListAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);
        mEmptyView = findViewById(R.id.friend_request_empty_view);
        RecyclerView requestList = findViewById(R.id.friend_request_list);
        requestList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FriendRequestsListAdapter(this, mRequests);
        requestList.setAdapter(mAdapter);

        // Needs a signed-in user, like the adapter itself.
        FirebaseDatabase.getInstance().getReference().child("Requests")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot request : dataSnapshot.getChildren()) {
                            // Each child of Requests/<uid> is mapped to a CurrentUser card of the
                            // requester.
                            mRequests.add(request.getValue(CurrentUser.class));
                        }
                        // Also called when there are no requests, so the empty view shows in that
                        // case.
                        updateAdapter();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Rebinds every row, so the positions the adapter captured match the list again after a
     * removal.
     */
    public void updateAdapter() {
        mAdapter.notifyDataSetChanged();
        // Runs after every removal too, so the empty view appears once the last request has been
        // handled.
        mEmptyView.setVisibility(mRequests.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
