/*
 * Robolectric tests of the one-to-one chat. setUp creates two users and leaves the second signed
 * in. Each test opens ThreadActivity with the partner's uid, sends text through the input box and
 * send button, and then reads messages/<room> and unread_messages/<receiver>/<sender> back. The
 * room key joins both uids in ascending order with an underscore, so either side reaches the same
 * node. One test then signs in as the partner to check the reading side.
 */
package com.cyrito.dexter.cyrito.thread;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    private String ann;
    private String bob;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Signing out lets the next signInNewUser create and sign in a separate user.
        bob = TestSupport.signInNewUser("Bob Ray");
        FirebaseAuth.getInstance().signOut();
        ann = TestSupport.signInNewUser("Ann Lee");
    }

    @Test
    public void sentMessageIsStoredShownAndReachesThePartner() {
        // The viewer chats with the other user, whose name becomes the activity title.
        ThreadActivity chat = open(bob);
        assertEquals("Bob Ray", chat.getTitle().toString());
        send(chat, "Hi Bob");

        // Smaller uid first: uids "x" and "y" give "x_y" whichever of them is signed in.
        String room = ann.compareTo(bob) < 0 ? ann + "_" + bob : bob + "_" + ann;
        DataSnapshot messages = TestSupport.read("messages/" + room);
        assertEquals(1, messages.getChildrenCount());
        DataSnapshot message = messages.getChildren().iterator().next();
        assertEquals("Hi Bob", message.child("text").getValue());
        assertEquals(ann, message.child("senderuid").getValue());
        assertEquals("", ((EditText) chat.findViewById(R.id.activity_thread_input_edit_text)).getText().toString());
        assertEquals("Hi Bob", messageText(chat, 0));
        // One message to a receiver not in the chat raises the receiver's unread counter to 1.
        assertEquals(1L, TestSupport.read("unread_messages/" + bob + "/" + ann + "/unread_counter").getValue());

        FirebaseAuth.getInstance().signOut();
        // Switches to the partner's account to check the receiving side.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("bob.ray@example.com", "secret1");
        ThreadActivity partner = open(ann);
        assertEquals("Hi Bob", messageText(partner, 0));
        // The partner's row is start-aligned; masking with START ignores any other gravity bits on
        // the layout.
        assertEquals(Gravity.START, ((LinearLayout) list(partner).getChildAt(0)).getGravity() & Gravity.START);
        // Opening the chat as receiver resets the unread counter to 0.
        assertEquals(0L, TestSupport.read("unread_messages/" + bob + "/" + ann + "/unread_counter").getValue());
    }

    @Test
    public void blankTextSendsNothingAndAnOpenChatCountsNoUnread() {
        ThreadActivity chat = open(bob);
        // Whitespace-only text sends nothing, so the messages root stays empty.
        send(chat, "   ");
        assertNull(TestSupport.read("messages").getValue());

        // Marks the receiver as inside the chat; a message sent then writes no unread_counter at
        // all, so the read gives null rather than 0.
        FirebaseDatabase.getInstance().getReference("unread_messages/" + bob + "/" + ann + "/inChat").setValue(true);
        send(chat, "Still there?");
        assertNull(TestSupport.read("unread_messages/" + bob + "/" + ann + "/unread_counter").getValue());
    }

    /**
     * Opens the chat with the given partner and idles so stored messages are loaded and shown.
     */
    private static ThreadActivity open(String partner) {
        Intent intent = new Intent().putExtra("userIdExtra", partner);
        ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void send(ThreadActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.activity_thread_input_edit_text)).setText(text);
        // Sets the text, taps the send button and idles so the write and its listeners finish.
        chat.findViewById(R.id.activity_thread_send_fab).performClick();
        TestSupport.idle();
    }

    private static RecyclerView list(ThreadActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.activity_thread_messages);
    }

    private static String messageText(ThreadActivity chat, int row) {
        // Reads the text of a laid-out child; the child index matches the message order here
        // because the list holds only a few rows.
        return ((TextView) list(chat).getChildAt(row).findViewById(R.id.message_text)).getText().toString();
    }
}
