/*
 * Tests for the list of the signed-in user's private notes. Each test starts from a reset and a
 * fresh sign-in. The tests check that only private entries are listed and that a row click opens
 * the private single view with the note's extras. They also check that rebuilding the list
 * fragment does not duplicate notes, that sign-out leads to AccountActivity, and what an empty
 * list shows.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.cyrito.dexter.cyrito.NotesData;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateNotesActivityTest {

    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signInNewUser("Ann Lee");
    }

    @Test
    public void listsAndOpensMyPrivateNote() throws Exception {
        // One private and one public note are written, so exactly one row is expected.
        String key = NotesData.writeEntry("Secret", "Only mine", false);
        NotesData.writeEntry("Public one", "For all", true);
        // Clears earlier intents, so the one read after the click is from the row.
        TestSupport.clearStarted();

        PrivateNotesActivity activity = Robolectric.buildActivity(PrivateNotesActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.private_notes_list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = TestSupport.row(list, R.id.private_notes_title, "Secret");
        assertNotNull(row);
        assertEquals(View.GONE, activity.findViewById(R.id.private_emptyView).getVisibility());

        // The whole row opens the note.
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotesSinglePrivateViewActivity.class.getName(), open.getComponent().getClassName());
        // The extras carry the private note's key, title and description.
        assertEquals(key, open.getStringExtra("notes_id"));
        assertEquals("Secret", open.getStringExtra("notes_title"));
        assertEquals("Only mine", open.getStringExtra("notes_desc"));
        assertNotNull(open.getStringExtra("notes_image"));
        assertNotNull(open.getStringExtra("notes_image_thumb"));
    }

    @Test
    public void aRecreatedListShowsEachNoteOnceAndSignOutLeavesCleanly() throws Exception {
        NotesData.writeEntry("Secret", "Only mine", false);
        ActivityController<PrivateNotesActivity> controller = Robolectric.buildActivity(PrivateNotesActivity.class).setup();
        TestSupport.idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // The fragment is found by its tag. Detaching and reattaching it rebuilds the list from
        // the database.
        Fragment list = fragments.findFragmentByTag("PrivateNotesFragment");
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        TestSupport.idle();
        // One item after the rebuild shows the note was not added twice.
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.private_notes_list)).getAdapter().getItemCount());

        TestSupport.clearStarted();
        // Signing out while the list is open sends the user to AccountActivity.
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The steps after destroy have no assertions. They pass as long as nothing throws when the
        // user signs in again and the Users entry is removed.
        controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.lee@example.com", "secret1");
        TestSupport.idle();
        FirebaseDatabase.getInstance().getReference("Users").child(uid).removeValue(); // as a failed setup does
        TestSupport.idle();
    }

    @Test
    public void showsEmptyViewWithoutPrivateNotes() {
        // With no notes written, the list loads empty.
        PrivateNotesActivity activity = Robolectric.buildActivity(PrivateNotesActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.private_emptyView).getVisibility());
        // Once loading ends, the progress bar is hidden. The query set afterwards has no assertion
        // and passes if searching an empty list throws nothing.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("diary", false);
    }
}
