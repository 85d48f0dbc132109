package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.LikesListAdapter;
import com.cyrito.dexter.cyrito.fragments.LikesFragment;

/**
 * Phone host of LikesFragment, which reads notes_id from this activity's intent. The fragment
 * requires its host to take user clicks, and the list's adapter asks its host (this activity) for
 * the next page of likers when the end of the list is reached.
 */
public class LikesActivity extends AppCompatActivity implements LikesFragment.OnUserClickedListener,
        LikesListAdapter.OnLoadMoreItemsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);

        // When recreated, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.likes_fragment_container, new LikesFragment())
                    .commit();
        }
    }

    @Override
    public void onUserSelected(String userId) {
        // The profile screen reads the user id from userIdExtra.
        Intent intent = new Intent(this, CyriToProfileOtherActivity.class);
        intent.putExtra("userIdExtra", userId);
        startActivity(intent);
    }

    @Override
    public void onLoadMoreItems() {
        // Looked up each time instead of kept in a field, so after recreation the restored
        // fragment is the one asked. It is null before it is attached.
        LikesFragment fragment = (LikesFragment) getSupportFragmentManager().findFragmentById(R.id.likes_fragment_container);
        if (fragment != null) {
            fragment.displayMoreLikes();
        }
    }
}
