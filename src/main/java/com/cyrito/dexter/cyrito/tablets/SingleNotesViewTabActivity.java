/*
 * Hosts SingleNotesViewFragment in notes_fragment_container without passing arguments. The
 * fragment therefore reads the note's fields from this activity's intent extras.
 */
package com.cyrito.dexter.cyrito.tablets;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SingleNotesViewTabActivity extends AppCompatActivity {

    private SingleNotesViewFragment singleNotesViewFragment;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListerner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_notes_view_tab);

        // Adds the fragment only on first creation. After recreation the FragmentManager has
        // already restored it, so it is looked up by container id to avoid adding a second copy.
        if (savedInstanceState == null) {
            // create a new fragment and add it to the view
            singleNotesViewFragment = new SingleNotesViewFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.notes_fragment_container, singleNotesViewFragment).commit();

        } else {
            singleNotesViewFragment = (SingleNotesViewFragment) getSupportFragmentManager().findFragmentById(R.id.notes_fragment_container);
        }

        mAuth = FirebaseAuth.getInstance();
        // When the auth state reports no user, the listener opens AccountActivity.
        mAuthListerner = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    Intent intent = new Intent(SingleNotesViewTabActivity.this, AccountActivity.class);
                    startActivity(intent);
                }

            }
        };


    }
}
