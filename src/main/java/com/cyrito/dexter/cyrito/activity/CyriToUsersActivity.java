package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.UsersAdapter;
import com.cyrito.dexter.cyrito.model.Users;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Every user under Users, ten at a time. The adapter hides the signed-in user and their friends
 * and opens a profile on tap; binding the last row asks for the next ten.
 */
public class CyriToUsersActivity extends AppCompatActivity implements UsersAdapter.OnLoadMoreItemsListener {

    /**
     * mUsers holds every user read; mPaginatedUsers is the leading part of it that the adapter
     * shows, growing by ten per page.
     */
    private ArrayList<Users> mUsers = new ArrayList<>();
    private ArrayList<Users> mPaginatedUsers = new ArrayList<>();
    private UsersAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyrito_users);
        RecyclerView usersList = findViewById(R.id.users_list);
        usersList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UsersAdapter(this, mPaginatedUsers);
        usersList.setAdapter(mAdapter);

        // Read once. Users added later appear only when the activity is created again.
        FirebaseDatabase.getInstance().getReference().child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                    Users user = userSnapshot.getValue(Users.class);
                    // A node holding only presence (Online) belongs to nobody who finished setup.
                    if (user.getUid() != null) {
                        mUsers.add(user);
                    }
                }
                // This shows the first page. Later pages come from the adapter calling
                // onLoadMoreItems when the last row binds.
                onLoadMoreItems();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onLoadMoreItems() {
        // Example: with 25 users, the calls add rows 0-9, 10-19, then 20-24. A fourth call sees 25
        // == 25 and does nothing.
        int shown = mPaginatedUsers.size();
        if (shown < mUsers.size()) {
            mPaginatedUsers.addAll(mUsers.subList(shown, Math.min(shown + 10, mUsers.size())));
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
