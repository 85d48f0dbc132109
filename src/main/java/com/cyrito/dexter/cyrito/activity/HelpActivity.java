/*
 * Sets up the help layout and adds both of its fragments once, on the activity's first creation.
 */
package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.fragments.DataFragment;
import com.cyrito.dexter.cyrito.fragments.HelpFragment;

/**
 * Help screen: the help topics (HelpFragment) followed by how the user's data is kept
 * (DataFragment).
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // On recreation the fragment manager restores both fragments, so adding them again would
        // stack duplicates in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.help_container, new HelpFragment())
                    .add(R.id.data_container, new DataFragment())
                    .commit();
        }
    }
}
