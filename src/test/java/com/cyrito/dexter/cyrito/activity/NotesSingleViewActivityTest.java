/*
 * Tests for the single-note screens, where the owner moves a note between public and private,
 * deletes it, and others or an offline owner are kept from doing so. openPublic and openPrivate
 * reach a note as a user does: they build the matching list, click the row, then build the single
 * view from the intent that click started. confirm taps an action and accepts its dialog, and
 * assertCounts reads the profile's note counters.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.net.ConnectivityManager;
import android.view.View;

import com.cyrito.dexter.cyrito.NotesData;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the owner moves a note public -> private -> public, and deletes it (both single views). */
@RunWith(RobolectricTestRunner.class)
public class NotesSingleViewActivityTest {

    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signInNewUser("Ann Lee");
    }

    @Test
    public void ownerMovesNotePrivateAndBack() throws Exception {
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        TestSupport.clearStarted();

        Activity publicView = openPublic("Beach day");
        confirm(publicView, R.id.move_notes);
        // Moving to private removes both public copies, under Notes and under SharedNotes.
        assertFalse(read("Notes/" + key).exists());
        assertFalse(read("SharedNotes/" + uid + "/" + key).exists());
        // The user has exactly one private note now, so its first child key is the new private
        // key. The stored copy records that key as privateNotesKey.
        String privateKey = read("Private/" + uid).getChildren().iterator().next().getKey();
        DataSnapshot secret = read("Private/" + uid + "/" + privateKey);
        assertEquals("Beach day", secret.child("title").getValue());
        assertEquals(privateKey, secret.child("privateNotesKey").getValue());
        // The counters follow the move: zero public, one private.
        assertCounts(0L, 1L);
        assertEquals(PrivateNotesActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The single view sends the user on to the private list and finishes itself.
        assertTrue(publicView.isFinishing());

        Activity privateView = openPrivate("Beach day");
        confirm(privateView, R.id.move_notes);
        assertFalse(read("Private/" + uid).exists());
        // Moving back writes a new public entry. Its key is read from the only SharedNotes child,
        // and the description is carried over into Notes.
        String publicKey = read("SharedNotes/" + uid).getChildren().iterator().next().getKey();
        assertEquals("Sand and sun", read("Notes/" + publicKey + "/desc").getValue());
        assertEquals(publicKey, read("SharedNotes/" + uid + "/" + publicKey + "/publicNotesKey").getValue());
        assertCounts(1L, 0L);
        assertEquals(MyNotesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(privateView.isFinishing());
    }

    @Test
    public void ownerDeletesPublicAndPrivateNotes() throws Exception {
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        NotesData.writeEntry("Secret", "Only mine", false);
        TestSupport.clearStarted();
        // The image field holds a file URI, so it is turned into a File. The file is checked to
        // exist now, so its absence later shows that deletion removed it.
        File image = new File(URI.create((String) read("Notes/" + key + "/image").getValue()));
        assertTrue(image.isFile());

        confirm(openPublic("Beach day"), R.id.delete_notes);
        assertFalse(read("Notes/" + key).exists());
        // The whole SharedNotes branch of the user is gone, since this was their only public note.
        assertFalse(read("SharedNotes/" + uid).exists());
        assertFalse(image.exists());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        confirm(openPrivate("Secret"), R.id.delete_notes);
        assertFalse(read("Private/" + uid).exists());
        // After deleting both notes, both counters read zero.
        assertCounts(0L, 0L);
        assertEquals(PrivateNotesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void othersAndOfflineOwnerCannotMoveOrDelete() throws Exception {
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        TestSupport.clearStarted();
        Activity own = openPublic("Beach day");
        // The owner's own note hides the author details block.
        assertEquals(View.GONE, own.findViewById(R.id.user_details_layout).getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) own.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The latest dialog is recorded before the click. Seeing the same dialog afterwards shows
        // that no confirmation dialog opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        own.findViewById(R.id.move_notes).performClick();
        TestSupport.idle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        // Instead a banner is shown, and the note is still stored.
        assertNotNull(TestSupport.banner(own, 0));
        assertTrue(read("Notes/" + key).exists());

        // The same intent is reused after another user signs in, so the second view opens the
        // first user's note as a stranger.
        Intent intent = own.getIntent();
        TestSupport.signInNewUser("Bob Ray");
        Activity other = Robolectric.buildActivity(NotesSingleViewActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals(View.GONE, other.findViewById(R.id.move_notes).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.delete_notes).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.user_details_layout).getVisibility());
        other.findViewById(R.id.single_notes_userimage).performClick();
        Intent profile = nextStarted();
        assertEquals(CyriToProfileOtherActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping the author image opens the other-profile screen for the note's owner.
        assertEquals(uid, profile.getStringExtra("userIdExtra"));
    }

    @Test
    public void aClosedNoteViewIgnoresLaterChangesToTheNote() throws Exception {
        // This test has no assertions. It passes as long as nothing throws when the note changes
        // after its view was destroyed and the user signed out.
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        MyNotesActivity list = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.row((RecyclerView) list.findViewById(R.id.notes_list), R.id.notes_title, "Beach day")
                .findViewById(R.id.notes_desc).performClick();
        Robolectric.buildActivity(NotesSingleViewActivity.class, nextStarted()).setup().pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        FirebaseDatabase.getInstance().getReference("Notes").child(key).child("likeCount").setValue(1); // a friend's like
        TestSupport.idle();
    }

    /**
     * The list is idled so its rows are loaded before one is searched for by title and its
     * description clicked.
     */
    private Activity openPublic(String title) {
        MyNotesActivity list = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.row((RecyclerView) list.findViewById(R.id.notes_list), R.id.notes_title, title)
                .findViewById(R.id.notes_desc).performClick();
        return open(NotesSingleViewActivity.class);
    }

    /**
     * In the private list the whole row is the click target.
     */
    private Activity openPrivate(String title) {
        PrivateNotesActivity list = Robolectric.buildActivity(PrivateNotesActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.row((RecyclerView) list.findViewById(R.id.private_notes_list), R.id.private_notes_title, title)
                .performClick();
        return open(NotesSinglePrivateViewActivity.class);
    }

    /**
     * Asserts where the last click led, then builds that activity from the same intent so it
     * receives the extras the list put in.
     */
    private Activity open(Class<? extends Activity> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * performClick works even on a hidden view, so the visibility check is what shows that the
     * owner really sees the action. The positive button of the latest dialog confirms it, and
     * idling lets the resulting writes finish.
     */
    private void confirm(Activity activity, int button) {
        View icon = activity.findViewById(button);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * The long arguments box to Long and compare with the database values, which come back as
     * Long. An int argument would box to Integer and never be equal.
     */
    private void assertCounts(long publicCount, long privateCount) {
        assertEquals(publicCount, read("Profiles/" + uid + "/publicNotesCount").getValue());
        assertEquals(privateCount, read("Profiles/" + uid + "/privateNotesCount").getValue());
    }

    /**
     * Each call takes the next started intent off the application's record.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
