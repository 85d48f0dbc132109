/*
 * Keeps the current user's groups in step with the whole groups_data node while the screen is
 * visible, and shows them a page at a time. A value listener attached in onStart and removed in
 * onStop rebuilds mGroups on every change. mPaginatedGroups, the list handed to the adapter, holds
 * the part currently shown, and the adapter calls onLoadMoreItems to extend it. The empty view is
 * shown only when the user belongs to no group.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.GroupListAdapter;
import com.cyrito.dexter.cyrito.model.GroupItem;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The groups the user is a member of (groups_data/<key>/group_members has the uid), newest first,
 * ten at a time; a tap opens the chat (GroupListAdapter), the button CreateGroupActivity.
 */
public class GroupListActivity extends AppCompatActivity implements GroupListAdapter.OnLoadMoreItemsListener {

    /**
     * Every group the user belongs to, in display order; rebuilt in full on each database change.
     */
    private final ArrayList<GroupItem> mGroups = new ArrayList<>();
    /**
     * Leading part of mGroups that the adapter shows; it grows by up to ten per onLoadMoreItems
     * call.
     */
    private final ArrayList<GroupItem> mPaginatedGroups = new ArrayList<>();
    private GroupListAdapter mAdapter;
    private TextView mEmptyView;
    private DatabaseReference mDatabaseGroups;
    private String uid;

    private final ValueEventListener mGroupsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            mGroups.clear();
            for (DataSnapshot group : dataSnapshot.getChildren()) {
                GroupItem item = group.child("group_info").getValue(GroupItem.class);
                if (group.child("group_members").hasChild(uid) && item != null) {
                    // Snapshot children come in key order, so inserting each match at index 0
                    // reverses that order and the last key ends up first. A group without a
                    // group_info value is skipped even if the user is a member.
                    mGroups.add(0, item);
                }
            }
            // Every change resets paging to the first page: with 23 groups, 10 are shown and later
            // pages must be loaded again.
            mPaginatedGroups.clear();
            mPaginatedGroups.addAll(mGroups.subList(0, Math.min(10, mGroups.size())));
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        Toolbar toolbar = findViewById(R.id.group_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.group_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Assumes a signed-in user; uid is set here before onStart attaches the listener that
        // reads it.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mDatabaseGroups = FirebaseDatabase.getInstance().getReference().child("groups_data");
        mEmptyView = findViewById(R.id.group_list_empty_view);

        RecyclerView groupList = findViewById(R.id.group_list);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupListAdapter(mPaginatedGroups, this);
        groupList.setAdapter(mAdapter);

        findViewById(R.id.group_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupListActivity.this, CreateGroupActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDatabaseGroups.addValueEventListener(mGroupsListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching here pairs with onStart, so the adapter and views are not updated while the
        // screen is stopped.
        mDatabaseGroups.removeEventListener(mGroupsListener);
    }

    /**
     * Asked by the adapter when the last row binds: adds up to ten more groups.
     */
    @Override
    public void onLoadMoreItems() {
        int size = mPaginatedGroups.size();
        // With 23 groups, successive calls add items 10 to 20, then 20 to 23; once the sizes
        // match, nothing is added or notified.
        if (size < mGroups.size()) {
            mPaginatedGroups.addAll(mGroups.subList(size, Math.min(size + 10, mGroups.size())));
            // notify on the next loop pass, not while the list is binding
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
