/*
 * Binds Friends/<uid> of the signed-in user live into a RecyclerView through FirebaseUI's
 * FirebaseRecyclerAdapter, which turns each child into a CurrentUser and calls populateViewHolder
 * for each row. FriendViewHolder fills in the name, status and picture. The row click passes the
 * friend's uid as userIdExtra. onDataChanged toggles the empty view after updates are processed,
 * and onDestroy calls cleanup to stop the adapter's database listening.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

/**
 * The signed-in user's friends, kept under Friends/<uid> as CurrentUser cards. A tap opens the
 * friend's profile, which leads on to the chat.
 */
public class DUsersActivity extends AppCompatActivity {

    /**
     * Kept as a field because it must outlive onCreate, so that onDestroy can release its
     * listener.
     */
    private FirebaseRecyclerAdapter<CurrentUser, FriendViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_users);
        final TextView emptyView = findViewById(R.id.friends_empty_view);
        RecyclerView friendsList = findViewById(R.id.friends_list);
        friendsList.setLayoutManager(new LinearLayoutManager(this));

        // getCurrentUser() must be non-null here: a launch with no signed-in user throws before
        // the list is built.
        DatabaseReference friends = FirebaseDatabase.getInstance().getReference().child("Friends")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        mAdapter = new FirebaseRecyclerAdapter<CurrentUser, FriendViewHolder>(
                CurrentUser.class, R.layout.item_cyrito_user, FriendViewHolder.class, friends) {
            @Override
            protected void populateViewHolder(FriendViewHolder holder, final CurrentUser friend, int position) {
                holder.setFriend(friend);
                // The listener is replaced on every bind, so a recycled holder opens the friend it
                // now shows rather than the one it showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DUsersActivity.this, CyriToProfileOtherActivity.class);
                        intent.putExtra("userIdExtra", friend.getUid());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onDataChanged() {
                // FirebaseUI calls this after it has processed database updates, so an empty
                // Friends/<uid> shows the empty view. For example, zero children gives
                // getItemCount() 0 and VISIBLE.
                emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        friendsList.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup stops the adapter listening to Friends/<uid>; without it the listener would keep
        // delivering to a destroyed activity.
        mAdapter.cleanup();
    }

    /**
     * FirebaseRecyclerAdapter builds holders by reflection from FriendViewHolder.class, so this
     * stays a public static class with a public (View) constructor.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {

        public FriendViewHolder(View itemView) {
            super(itemView);
        }

        void setFriend(CurrentUser friend) {
            ((TextView) itemView.findViewById(R.id.user_name)).setText(friend.getName());
            ((TextView) itemView.findViewById(R.id.user_email)).setText(friend.getStatus());
            ImageView image = itemView.findViewById(R.id.cyrito_user_image);
            // A friend without a picture has the text "null": a round letter avatar stands in.
            if (friend.getImage().equals("null")) {
                // The avatar is the upper-cased first letter of the name on a random Material
                // colour, drawn round with a border of 4. A name such as "maya" gives "M". The
                // colour is picked again on every bind.
                image.setImageDrawable(TextDrawable.builder().beginConfig().withBorder(4).endConfig().round()
                        .build(friend.getName().substring(0, 1).toUpperCase(), ColorGenerator.MATERIAL.getRandomColor()));
            } else {
                // The application context is passed so the load is not tied to this activity. The
                // image passes through CircleTransform, and the profile drawable shows until it
                // arrives.
                Picasso.with(itemView.getContext().getApplicationContext()).load(friend.getImage())
                        .transform(new CircleTransform()).placeholder(R.drawable.profile).into(image);
            }
        }
    }
}
