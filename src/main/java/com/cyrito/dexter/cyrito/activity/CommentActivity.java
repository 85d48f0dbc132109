package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.fragments.CommentsFragment;

/**
 * Phone host of CommentsFragment. The fragment is added with no arguments, so it reads commentKey,
 * owner_name, owner_id and owner_image from this activity's intent.
 */
public class CommentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // When recreated, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // No arguments bundle is set. The fragment takes its keys from getIntent(), which the
            // system keeps across recreation together with the restored fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.comments_fragment_container, new CommentsFragment())
                    .commit();
        }
    }
}
