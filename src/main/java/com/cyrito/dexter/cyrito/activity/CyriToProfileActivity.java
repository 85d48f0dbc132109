package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.fragments.ProfileFragment;

/**
 * The signed-in user's own profile, shown by ProfileFragment.
 */
public class CyriToProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyrito_profile);

        // When recreated, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // No arguments or extras are passed. Whatever the fragment shows is decided inside
            // ProfileFragment alone, not by how this activity was started.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_fragment_container, new ProfileFragment())
                    .commit();
        }
    }
}
