package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.tablets.SingleNotesViewTabPrivateFragment;

/**
 * Phone view of one private note. SingleNotesViewTabPrivateFragment is added with no arguments, so
 * it reads the note's extras from this activity's intent. The fragment has no title view, so the
 * note's title is shown as this screen's title.
 */
public class NotesSinglePrivateViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_single_private_view);

        // The intent is kept across recreation, so the title and the fragment's extras are read
        // again from it each time.
        setTitle(getIntent().getStringExtra("notes_title"));

        // When recreated, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.private_notes_details_fragment_container, new SingleNotesViewTabPrivateFragment())
                    .commit();
        }
    }
}
