/*
 * Robolectric tests for writing diary entries. One test calls NotesData.writeEntry directly for a
 * public and a private entry and reads back where each was stored. The other drives
 * EntryEditActivity's save button with incomplete input and expects nothing to be written. A
 * public entry is expected in Notes and SharedNotes with an image and a public count of 1, and a
 * private one only under Private, with its own key and count.
 */
package com.cyrito.dexter.cyrito.activity;

import android.widget.EditText;

import com.cyrito.dexter.cyrito.NotesData;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryEditActivityTest {

    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signInNewUser("Ann Lee");
    }

    @Test
    public void writesPublicAndPrivateEntries() throws Exception {
        // writeEntry returns the new entry's key, which is also its child name under Notes and
        // SharedNotes.
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);

        DataSnapshot note = read("Notes/" + key);
        assertEquals("Beach day", note.child("title").getValue());
        assertEquals("Sand and sun", note.child("desc").getValue());
        assertEquals("Ann Lee", note.child("userName").getValue());
        assertEquals(uid, note.child("uid").getValue());
        assertEquals(key, note.child("publicNotesKey").getValue());
        assertTrue(String.valueOf(note.child("image").getValue()).startsWith("file:"));
        DataSnapshot shared = read("SharedNotes/" + uid + "/" + key);
        assertEquals("Beach day", shared.child("title").getValue());
        // The shared copy must point to the same thumbnail as the Notes copy.
        assertEquals(note.child("imageThumbNail").getValue(), shared.child("imageThumbNail").getValue());
        assertEquals(1L, read("Profiles/" + uid + "/publicNotesCount").getValue());
        // A successful public write opens MyNotesActivity, found on the application's shadow.
        assertEquals(MyNotesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        String privateKey = NotesData.writeEntry("Secret", "Only mine", false);
        DataSnapshot secret = read("Private/" + uid + "/" + privateKey);
        assertEquals("Only mine", secret.child("desc").getValue());
        assertEquals(privateKey, secret.child("privateNotesKey").getValue());
        // The private entry stays out of Notes and leaves the public count at 1.
        assertFalse(read("Notes/" + privateKey).exists());
        assertEquals(1L, read("Profiles/" + uid + "/privateNotesCount").getValue());
        assertEquals(1L, read("Profiles/" + uid + "/publicNotesCount").getValue());
    }

    @Test
    public void refusesEntryWithoutTitleDescriptionOrImage() throws Exception {
        EntryEditActivity activity = Robolectric.buildActivity(EntryEditActivity.class).setup().get();
        EditText title = activity.findViewById(R.id.entry_title);
        EditText desc = activity.findViewById(R.id.entry_desc);
        // Checks run in order, title then description then image, and each click reports the first
        // missing item.
        activity.findViewById(R.id.entry_save).performClick();
        assertNotNull(title.getError());

        title.setText("Title");
        activity.findViewById(R.id.entry_save).performClick();
        assertNotNull(desc.getError());

        desc.setText("Text");
        activity.findViewById(R.id.entry_save).performClick();
        TestSupport.idle();
        // With no image chosen, a toast asks for one; nothing is written, no screen opens and the
        // activity stays open.
        assertEquals(activity.getString(R.string.entry_image_required), ShadowToast.getTextOfLatestToast());
        assertFalse(read("Notes").exists());
        assertFalse(read("Private").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
