package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.fragments.EditProfileFragment;

/**
 * Hosts EditProfileFragment, which sets its own toolbar as this activity's action bar. Activity
 * results (gallery, crop) reach the fragment through FragmentActivity's own onActivityResult.
 */
public class EditProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // When recreated, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Only the fragment is added. Toolbar setup and result handling live in
            // EditProfileFragment, so this activity overrides neither onActivityResult nor
            // anything else.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.edit_profile_fragment_container, new EditProfileFragment())
                    .commit();
        }
    }
}
