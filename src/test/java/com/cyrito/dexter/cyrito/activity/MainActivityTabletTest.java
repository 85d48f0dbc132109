/*
 * Runs the feed under tablet landscape qualifiers, where a row's taps fill one of four panes
 * beside the notes list instead of starting a screen. Eli writes a note, then Dana signs in and is
 * made Eli's friend so the note reaches her feed. Tapping the note text, and then the comment
 * count, must each leave exactly one pane visible holding the matching fragment, with no activity
 * started.
 */
package com.cyrito.dexter.cyrito.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrito.dexter.cyrito.NotesData;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.fragments.CommentsFragment;
import com.cyrito.dexter.cyrito.tablets.SingleNotesViewFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed on a tablet: a row's taps fill the pane beside the list instead of opening screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
public class MainActivityTabletTest {

    /**
     * The four side panes; assertShown expects exactly one of them to be visible at a time.
     */
    private static final int[] PANES = {R.id.notes_fragment_container, R.id.comments_fragment_container,
            R.id.likes_fragment_container, R.id.profile_fragment_container};

    @Test
    public void rowTapsShowTheNoteAndItsCommentsBesideTheList() throws Exception {
        TestSupport.reset();
        String eli = TestSupport.signInNewUser("Eli Stone");
        NotesData.writeEntry("Long run", "Ten miles", true);
        FirebaseAuth.getInstance().signOut();
        String me = TestSupport.signInNewUser("Dana Reed");
        FirebaseDatabase.getInstance().getReference("Friends").child(me).child(eli).child("uid").setValue(eli);
        // Cleared so that the final check sees only starts caused by the row taps.
        TestSupport.clearStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        View row = TestSupport.row((RecyclerView) main.findViewById(R.id.notes_list), R.id.notes_title, "Long run");

        row.findViewById(R.id.notes_desc).performClick();
        TestSupport.idle();
        assertShown(main, R.id.notes_fragment_container, SingleNotesViewFragment.class);
        // The second tap switches panes: the notes pane is hidden again as the comments pane
        // shows.
        row.findViewById(R.id.comment_count).performClick();
        TestSupport.idle();
        assertShown(main, R.id.comments_fragment_container, CommentsFragment.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void assertShown(MainActivity main, int shown, Class<?> fragment) {
        for (int pane : PANES) {
            // Every pane except the expected one must be GONE, not merely INVISIBLE.
            assertEquals(pane == shown ? View.VISIBLE : View.GONE, main.findViewById(pane).getVisibility());
        }
        // isInstance also fails on null, so an empty pane fails the check.
        assertTrue(fragment.isInstance(main.getSupportFragmentManager().findFragmentById(shown)));
    }
}
