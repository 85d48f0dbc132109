package com.cyrito.dexter.cyrito.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.tablets.SingleNotesViewFragment;

/**
 * Phone view of one public note. SingleNotesViewFragment is added with no arguments, so it reads
 * the note's extras (notes_id, ownerUid, notes_image, ...) from this activity's intent.
 */
public class NotesSingleViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_single_view);

        // When recreated, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The intent survives recreation, so the restored fragment still finds the same
            // extras.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notes_fragment_container, new SingleNotesViewFragment())
                    .commit();
        }
    }
}
