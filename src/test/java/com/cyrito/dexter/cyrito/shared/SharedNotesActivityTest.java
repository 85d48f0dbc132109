/*
 * Robolectric tests of viewing another user's public notes. setUp signs in one user, writes two
 * SharedNotes entries with different posting times, then signs in a second user who does the
 * viewing. The tests reach the notes through the profile screen's notes icon, which needs Friends
 * entries in both directions. They open SharedNotesActivity with the owner's uid, name and image
 * as extras. They then check ordering, the empty view, rebinding a reused row, reattaching the
 * list fragment and leaving on sign-out.
 */
package com.cyrito.dexter.cyrito.shared;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.activity.AccountActivity;
import com.cyrito.dexter.cyrito.activity.CyriToProfileOtherActivity;
import com.cyrito.dexter.cyrito.model.Notes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedNotesActivityTest {

    /**
     * Uid of the viewer, who is signed in when each test starts.
     */
    private String ann;
    /**
     * Uid of the notes' owner, signed in only while setUp writes the notes.
     */
    private String bob;
    /**
     * Key of the later-dated note, which the list is expected to show first, at position 0.
     */
    private String newerKey;

    @Before
    public void setUp() {
        TestSupport.reset();
        bob = TestSupport.signInNewUser("Bob Ray");
        note("Older walk", "2026-01-01T08:00:00-0500");
        // The two notes differ only in title and datePosted, so their order in the list comes from
        // the posting times.
        newerKey = note("Newer walk", "2026-02-01T08:00:00-0500");
        // Signing out lets the next signInNewUser create and sign in a separate user.
        FirebaseAuth.getInstance().signOut();
        ann = TestSupport.signInNewUser("Ann Lee");
    }

    @Test
    public void aFriendOpensTheOwnersNotesNewestFirst() {
        DatabaseReference friends = FirebaseDatabase.getInstance().getReference("Friends");
        // Friendship is written in both directions before the profile opens, which enables the
        // notes icon.
        friends.child(ann).child(bob).child("uid").setValue(bob);
        friends.child(bob).child(ann).child("uid").setValue(ann);
        Activity profile = openProfile();
        profile.findViewById(R.id.public_notes_icon).performClick();
        TestSupport.idle();
        // The started Intent carries the owner's display name as userName.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(SharedNotesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Bob Ray", intent.getStringExtra("userName"));
        // A later change to the owner's profile must not start SharedNotesActivity a second time.
        FirebaseDatabase.getInstance().getReference("Profiles").child(bob).child("publicNotesCount").setValue(3);
        TestSupport.idle();
        assertNull(shadowOf(profile).getNextStartedActivity()); // Bob's later profile change opens nothing

        AppCompatActivity notes = Robolectric.buildActivity(SharedNotesActivity.class, intent).setup().get();
        TestSupport.idle();
        // The toolbar title is built from the userName extra.
        assertEquals("Bob Ray's  notes", notes.getSupportActionBar().getTitle().toString());
        RecyclerView list = notes.findViewById(R.id.notes_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Newer walk", title(list, 0));
        assertEquals("Older walk", title(list, 1));
        assertEquals(View.GONE, notes.findViewById(R.id.public_emptyView).getVisibility());
    }

    @Test
    public void notesStayClosedToNonFriendsAndAnEmptyListSaysSo() {
        // Without Friends entries, the profile's notes icon stays disabled.
        assertFalse(openProfile().findViewById(R.id.public_notes_icon).isEnabled());

        // The viewer opens her own uid, which has no SharedNotes entries, so the empty view must
        // show.
        Intent intent = new Intent().putExtra("userIdExtra", ann).putExtra("userName", "Ann Lee")
                .putExtra("userImage", "null");
        Activity notes = Robolectric.buildActivity(SharedNotesActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, notes.findViewById(R.id.public_emptyView).getVisibility());
    }

    @Test
    public void aRowBoundToAnotherNoteNoLongerShowsTheFirstNotesLikesAndComments() {
        Activity notes = Robolectric.buildActivity(SharedNotesActivity.class, new Intent().putExtra("userIdExtra", bob)
                .putExtra("userName", "Bob Ray").putExtra("userImage", "null")).setup().get();
        TestSupport.idle();
        RecyclerView list = notes.findViewById(R.id.notes_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound by hand so one holder can be bound to position 0 and
        // then to position 1, as recycling does.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0); // "Newer walk", then the holder is reused for "Older walk"
        adapter.onBindViewHolder(holder, 1);
        TestSupport.idle();
        // Likes and a comment go to the first note after the holder moved to the second, which has
        // none.
        FirebaseDatabase.getInstance().getReference("Likes").child(newerKey).child(ann).child("name").setValue("Ann Lee");
        FirebaseDatabase.getInstance().getReference("Comments").child(newerKey).push().child("comment").setValue("Nice");
        TestSupport.idle();
        // GONE for both counts shows the holder no longer tracks the first note.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.like_count).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.comment_count).getVisibility());
    }

    @Test
    public void aRecreatedListShowsEachNoteOnceAndSignOutLeavesCleanly() {
        Intent intent = new Intent().putExtra("userIdExtra", bob).putExtra("userName", "Bob Ray")
                .putExtra("userImage", "null");
        ActivityController<SharedNotesActivity> controller = Robolectric.buildActivity(SharedNotesActivity.class, intent).setup();
        TestSupport.idle();
        // Detaching and reattaching the fragment found by tag rebuilds its view; commitNow runs
        // each transaction at once.
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment list = fragments.findFragmentByTag("SharedNotesFragment");
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        TestSupport.idle();
        // Still two items, not four, after the list's view is rebuilt.
        assertEquals(2, ((RecyclerView) controller.get().findViewById(R.id.notes_list)).getAdapter().getItemCount());

        // Clears earlier started activities so the next getNextStartedActivity is the one caused
        // by sign-out.
        TestSupport.clearStarted();
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        // Signing out while the notes screen is open starts AccountActivity.
        assertEquals(AccountActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // After destroy the test signs in again, removes the viewer's Users node and signs out;
        // these steps must finish without throwing, since no assertion follows.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.lee@example.com", "secret1");
        TestSupport.idle();
        FirebaseDatabase.getInstance().getReference("Users").child(ann).removeValue(); // as a failed setup does
        TestSupport.idle();
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
    }

    /**
     * Opens the owner's profile screen as the signed-in viewer and idles so its database reads
     * arrive before the caller checks it.
     */
    private Activity openProfile() {
        Intent intent = new Intent().putExtra("userIdExtra", bob);
        Activity profile = Robolectric.buildActivity(CyriToProfileOtherActivity.class, intent).setup().get();
        TestSupport.idle();
        return profile;
    }

    private static String title(RecyclerView list, int row) {
        // A row with its square picture fills the screen: scroll each into view.
        list.scrollToPosition(row);
        TestSupport.idle();
        // findViewHolderForAdapterPosition gives null for a row not laid out, which the scroll
        // above avoids.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.notes_title))
                .getText().toString();
    }

    /** A public note of the signed-in user, as EntryEditActivity writes its SharedNotes copy. */
    private String note(String title, String datePosted) {
        // The push reference is used only for a fresh key; nothing is written under Notes, and the
        // note goes to SharedNotes/<owner>/<key>.
        DatabaseReference post = FirebaseDatabase.getInstance().getReference("Notes").push();
        FirebaseDatabase.getInstance().getReference("SharedNotes").child(bob).child(post.getKey()).setValue(new Notes(
                "Jan 1", "08:00", title, "By the river", "null", "Bob Ray", "null", 0, 0, bob, post.getKey(),
                null, "null", datePosted));
        TestSupport.idle();
        // The key is returned so tests can write Likes and Comments for this exact note.
        return post.getKey();
    }
}
