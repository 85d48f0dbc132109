/*
 * Tests for the list of the signed-in user's own public notes. NotesData.writeEntry stores a note
 * with a public or private flag and returns its key. The tests check that only public notes are
 * listed and that a row click opens the single view with the right extras. They also cover search,
 * reuse of a row holder for another note, recreation of the list fragment and sign-out while the
 * list is open.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.NotesData;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyNotesActivityTest {

    @Test
    public void listsOpensAndSearchesMyPublicNotes() throws Exception {
        TestSupport.reset();
        String uid = TestSupport.signInNewUser("Ann Lee");
        // The last argument marks the note public. Its key is kept to match against the notes_id
        // extra.
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        NotesData.writeEntry("Mountain walk", "Snow on top", true);
        // A private note must not be listed, which is why two rows are expected, not three.
        NotesData.writeEntry("Hidden", "Private text", false);
        // Clears intents started so far, so the one read after the row click is the one the click
        // started.
        TestSupport.clearStarted();

        MyNotesActivity activity = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.notes_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.public_emptyView).getVisibility());
        View row = TestSupport.row(list, R.id.notes_title, "Beach day");
        assertNotNull(row);
        // The heart layout is hidden on the user's own notes.
        assertEquals(View.GONE, row.findViewById(R.id.heartLayout).getVisibility());

        // The description view of the row is what opens the note.
        row.findViewById(R.id.notes_desc).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotesSingleViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(key, open.getStringExtra("notes_id"));
        assertEquals("Beach day", open.getStringExtra("notes_title"));
        assertEquals("Sand and sun", open.getStringExtra("notes_desc"));
        // The owner extras carry the signed-in user's uid and name.
        assertEquals(uid, open.getStringExtra("ownerUid"));
        assertEquals("Ann Lee", open.getStringExtra("user_name"));
        assertNotNull(open.getStringExtra("notes_image"));
        assertNotNull(open.getStringExtra("notes_image_thumb"));

        // The SearchView is reached through the options menu that the activity built.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // No idle follows the query, so the adapter count changes at once. The lower-case query
        // still finds the capitalised title.
        search.setQuery("mountain", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(TestSupport.row(list, R.id.notes_title, "Mountain walk"));
        assertNull(TestSupport.row(list, R.id.notes_title, "Beach day"));
        // Clearing the query lists both notes again.
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowBoundToAnotherNoteNoLongerShowsTheFirstNotesLikesAndComments() throws Exception {
        TestSupport.reset();
        String uid = TestSupport.signInNewUser("Ann Lee");
        // Keys are mapped by title, because which note sits at position 0 is not fixed in advance.
        // The title shown after the first bind finds its key.
        Map<String, String> keys = new HashMap<>();
        keys.put("Beach day", NotesData.writeEntry("Beach day", "Sand and sun", true));
        keys.put("Mountain walk", NotesData.writeEntry("Mountain walk", "Snow on top", true));
        MyNotesActivity activity = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.notes_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        String first = keys.get(((TextView) holder.itemView.findViewById(R.id.notes_title)).getText().toString());
        // The like and comment then go to the note the holder no longer shows. Both counters must
        // stay hidden.
        adapter.onBindViewHolder(holder, 1); // the holder is reused for the other note
        TestSupport.idle();
        FirebaseDatabase.getInstance().getReference("Likes").child(first).child(uid).child("name").setValue("Ann Lee");
        FirebaseDatabase.getInstance().getReference("Comments").child(first).push().child("comment").setValue("Nice");
        TestSupport.idle();
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.like_count).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.comment_count).getVisibility());
    }

    @Test
    public void aRecreatedListShowsEachNoteOnceAndSignOutLeavesCleanly() throws Exception {
        TestSupport.reset();
        String uid = TestSupport.signInNewUser("Ann Lee");
        NotesData.writeEntry("Beach day", "Sand and sun", true);
        NotesData.writeEntry("Mountain walk", "Snow on top", true);
        ActivityController<MyNotesActivity> controller = Robolectric.buildActivity(MyNotesActivity.class).setup();
        TestSupport.idle();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // The list fragment is found by its tag, then detached and reattached, which rebuilds its
        // view and reloads it.
        Fragment list = fragments.findFragmentByTag("MyNotesFragment");
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        TestSupport.idle();
        // Two items, not four, shows that the rebuilt list does not add each note a second time.
        assertEquals(2, ((RecyclerView) controller.get().findViewById(R.id.notes_list)).getAdapter().getItemCount());

        TestSupport.clearStarted();
        // Signing out while the list is open sends the user to AccountActivity.
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The remaining steps have no assertions. They pass as long as the destroyed list raises
        // nothing while the user signs in again, the Users entry is removed and the user signs
        // out.
        controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.lee@example.com", "secret1");
        TestSupport.idle();
        FirebaseDatabase.getInstance().getReference("Users").child(uid).removeValue(); // as a failed setup does
        TestSupport.idle();
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
    }
}
