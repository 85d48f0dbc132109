package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.fragments.ProfileFragmentOther;

/**
 * Another user's profile. ProfileFragmentOther is added with no arguments, so it reads userIdExtra
 * from this activity's intent.
 */
public class CyriToProfileOtherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyrito_profile_other);

        // When recreated, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Callers must put userIdExtra in the intent that starts this activity.
            // DUsersActivity, for one, sets it to the tapped friend's uid.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_fragment_container, new ProfileFragmentOther())
                    .commit();
        }
    }
}
