/*
 * Robolectric tests of one user's shared events as another user sees them, and of the comment
 * screen behind each event. setUp writes one event under shared_events/<owner>. Each test then
 * opens SharedEventsActivity or EventsCommentsActivity with Intent extras, acts on their views,
 * lets queued work run with TestSupport.idle(), and reads database paths back. Those reads check
 * comments, the eventCommentCount counter, subscriptions and the typing marker. Other tests check
 * that a recycled list row or a destroyed screen stops following later database writes. The
 * counter changes off the main thread, so waitForCount polls for it rather than relying on idle().
 */
package com.cyrito.dexter.cyrito.calender;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.model.CalenderEvents;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedEventsActivityTest {

    /**
     * Uid of the user signed in during setUp, who owns the shared event; later signInNewUser calls
     * change who is signed in but not this value.
     */
    private String owner;
    /**
     * Push key of the shared event, reused as its eventKey field and as the key under
     * EventComments, event_subscriptions and CommentTypingListener.
     */
    private String eventKey;

    /**
     * Resets the test state and leaves the owner signed in, so a test that signs in nobody else
     * acts as the owner.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        owner = TestSupport.signInNewUser("Ann Lee");
        // an event as CompactCalendarTab shares it
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("shared_events").child(owner).push();
        // The key is read from the push reference before the write so the stored eventKey field
        // equals the node's own key.
        eventKey = ref.getKey();
        CalenderEvents event = new CalenderEvents();
        event.setUserId(owner);
        event.setEventKey(eventKey);
        event.setEventReference("1");
        event.setEventDate("12-Dec-2026");
        event.setEventTime("09:30 AM");
        event.setEventTitle("Picnic");
        // The counter starts at 0; the tests expect 1 after one comment and 0 again after that
        // comment is deleted.
        event.setEventCommentCount(0);
        ref.setValue(event);
        // Lets the event write land before any activity starts reading shared_events.
        TestSupport.idle();
    }

    @Test
    public void friendOpensTheSharedEventAndComments() {
        // Signing in a second user makes every comment in this test come from someone other than
        // the event's owner.
        String friend = TestSupport.signInNewUser("Bob Day");
        // userIdExtra selects whose shared events are listed, so the toolbar shows the owner's
        // name, not the signed-in friend's.
        SharedEventsActivity shared = Robolectric.buildActivity(SharedEventsActivity.class,
                new Intent().putExtra("userIdExtra", owner)).setup().get();
        TestSupport.idle();
        assertEquals("Ann Lee", ((TextView) shared.findViewById(R.id.action_bar_title_1)).getText().toString());
        ListView list = shared.findViewById(R.id.shared_events_list);
        // A null convertView makes the adapter inflate a fresh row for position 0, the only event.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Picnic", ((TextView) row.findViewById(R.id.event_title)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.event_comment_count)).getText().toString());

        // The click starts EventsCommentsActivity; the started Intent is launched as-is, so the
        // comment screen gets exactly the extras the list row supplies.
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventsCommentsActivity.class.getName(), open.getComponent().getClassName());
        EventsCommentsActivity comments = Robolectric.buildActivity(EventsCommentsActivity.class, open).setup().get();
        TestSupport.idle();
        assertEquals("Picnic", ((TextView) comments.findViewById(R.id.expandable_text)).getText().toString());
        // No comments exist yet, so the empty view is shown.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.empty_view_event).getVisibility());

        TestSupport.press(comments.findViewById(R.id.sendButton), 0); // empty box: nothing is sent
        send(comments, "Count me in");
        // The comment lands under EventComments/<eventKey> with its text and the signed-in
        // commenter's profile name.
        DataSnapshot posted = read("EventComments/" + eventKey);
        assertEquals(1, posted.getChildrenCount());
        DataSnapshot comment = posted.getChildren().iterator().next();
        assertEquals("Count me in", comment.child("text").getValue());
        assertEquals("Bob Day", comment.child("name").getValue());
        assertEquals(1L, waitForCount());
        // A non-owner's comment writes true at event_subscriptions/<eventKey>/<owner>/<commenter>;
        // the owner-only test below expects this node to stay absent.
        assertEquals(true, read("event_subscriptions/" + eventKey + "/" + owner + "/" + friend).getValue());
        assertEquals(View.GONE, comments.findViewById(R.id.empty_view_event).getVisibility());
        RecyclerView messages = comments.findViewById(R.id.messageListView);
        assertEquals(1, messages.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = messages.findViewHolderForAdapterPosition(0);
        assertEquals("Count me in", ((TextView) holder.itemView.findViewById(R.id.messageTextView)).getText().toString());
        // only the event's owner may delete it
        holder.itemView.findViewById(R.id.messageTextView).performLongClick();
        // A non-owner's long click gives this toast instead of the delete confirmation the owner
        // gets.
        assertEquals("double tap to copy", ShadowToast.getTextOfLatestToast());
        // the friend's list counts the comment
        assertEquals("1", ((TextView) list.getAdapter().getView(0, row, list).findViewById(R.id.event_comment_count)).getText().toString());
        // The add_event button on the shared list opens CalenderActivity.
        shared.findViewById(R.id.add_event).performClick();
        assertEquals(CalenderActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typingMarkerAndOwnerCommentWithoutSubscription() {
        TestSupport.idle();
        // Opens the comment screen directly as the owner, with the same extras a list row would
        // pass.
        EventsCommentsActivity comments = Robolectric.buildActivity(EventsCommentsActivity.class, new Intent()
                .putExtra("userIdExtra", owner).putExtra("eventKey", eventKey).putExtra("eventTitle", "Picnic")
                .putExtra("eventDate", "12-Dec-2026").putExtra("eventTime", "09:30 AM").putExtra("eventReference", "1"))
                .setup().get();
        TestSupport.idle();
        EditText box = comments.findViewById(R.id.messageEditText);
        // Non-blank text writes the signed-in uid to CommentTypingListener/<eventKey>/typing.
        box.setText("hi");
        TestSupport.idle();
        assertEquals(owner, read("CommentTypingListener/" + eventKey + "/typing").getValue());
        // Whitespace-only text disables the send button and removes the whole typing node, not
        // just the typing child.
        box.setText("  ");
        TestSupport.idle();
        assertFalse(comments.findViewById(R.id.sendButton).isEnabled());
        assertNull(read("CommentTypingListener/" + eventKey).getValue());

        // The owner's own comment raises the counter but, unlike a friend's, writes nothing under
        // event_subscriptions.
        send(comments, "Bring food");
        assertEquals(1L, waitForCount());
        assertNull(read("event_subscriptions").getValue());
        assertEquals("", box.getText().toString());

        RecyclerView messages = comments.findViewById(R.id.messageListView);
        FirebaseDatabase.denyWrites("EventComments/" + eventKey); // offline or refused: the delete fails
        // The owner's long click opens a confirmation AlertDialog; its positive button starts the
        // delete.
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageTextView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // With the delete refused, the counter stays at 1 and no success toast appears, so the
        // decrement follows only a successful removal.
        assertEquals(1L, read("shared_events/" + owner + "/" + eventKey + "/eventCommentCount").getValue());
        assertFalse(ShadowToast.showedToast("Comment deleted"));
        // Passing null lifts the refusal so the second delete can go through.
        FirebaseDatabase.denyWrites(null);
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.messageTextView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Removing the only comment deletes the EventComments/<eventKey> node, sets the counter
        // back to 0 and shows the empty view again.
        assertFalse(read("EventComments/" + eventKey).exists());
        assertEquals(0L, read("shared_events/" + owner + "/" + eventKey + "/eventCommentCount").getValue());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.empty_view_event).getVisibility());
    }

    @Test
    public void aSharedRowReusedForAnotherEventCountsOnlyThatEventsComments() {
        // A second event holding only a title, with no eventKey field; the test expects it at list
        // position 1.
        FirebaseDatabase.getInstance().getReference("shared_events").child(owner).push().child("eventTitle").setValue("Zoo");
        TestSupport.signInNewUser("Bob Day");
        ActivityController<SharedEventsActivity> controller = Robolectric.buildActivity(SharedEventsActivity.class,
                new Intent().putExtra("userIdExtra", owner)).setup();
        TestSupport.idle();
        ListView list = controller.get().findViewById(R.id.shared_events_list);
        // Position 0's row is passed as the convertView for position 1, which is how a ListView
        // recycles a row.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        TestSupport.idle();
        // A comment added to the first event after the row was rebound must not change the count
        // shown for the second event.
        FirebaseDatabase.getInstance().getReference("EventComments").child(eventKey).push().child("text").setValue("Hi");
        TestSupport.idle();
        assertEquals("Zoo", ((TextView) row.findViewById(R.id.event_title)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.event_comment_count)).getText().toString());
        // a closed screen's toolbar no longer follows the owner's profile
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Profiles").child(owner).child("name").setValue("Ann Day");
        TestSupport.idle();
        // The title still shows the name read before destroy.
        assertEquals("Ann Lee", ((TextView) controller.get().findViewById(R.id.action_bar_title_1)).getText().toString());
    }

    @Test
    public void aClosedCommentScreenStopsListening() {
        String friend = TestSupport.signInNewUser("Bob Day");
        ActivityController<EventsCommentsActivity> controller = Robolectric.buildActivity(EventsCommentsActivity.class,
                commentsIntent()).setup();
        TestSupport.idle();
        // The extra stop/restart/resume cycle makes sure listeners attached again on return are
        // also dropped at destroy.
        controller.pause().stop().restart().resume(); // back from another screen
        TestSupport.idle();
        RecyclerView messages = controller.get().findViewById(R.id.messageListView);
        // Kept so the test can prove no later data swaps in a new adapter after destroy.
        RecyclerView.Adapter shown = messages.getAdapter();
        controller.pause().stop().destroy();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // These writes to the friend's status and the typing marker happen after destroy; the
        // unchanged adapter and the hidden dot_loader show neither reached the screen.
        root.child("Profiles").child(friend).child("status").setValue("Away");
        root.child("CommentTypingListener").child(eventKey).child("typing").setValue(owner);
        TestSupport.idle();
        assertSame(shown, messages.getAdapter());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.dot_loader).getVisibility());
        // With no user signed in, the profile write that follows must still pass through without
        // throwing, since no assertion follows.
        FirebaseAuth.getInstance().signOut();
        root.child("Profiles").child(owner).child("status").setValue("Busy"); // the toolbar's listener read the signed-in uid
        TestSupport.idle();
    }

    /**
     * Builds the extras that open the comment screen for the setUp event owned by the owner.
     */
    private Intent commentsIntent() {
        return new Intent().putExtra("userIdExtra", owner).putExtra("eventKey", eventKey).putExtra("eventTitle", "Picnic")
                .putExtra("eventDate", "12-Dec-2026").putExtra("eventTime", "09:30 AM").putExtra("eventReference", "1");
    }

    /**
     * Types the text, presses send and idles so the write and the listeners it triggers finish
     * before the caller asserts.
     */
    private static void send(EventsCommentsActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.messageEditText)).setText(text);
        comments.findViewById(R.id.sendButton).performClick();
        TestSupport.idle();
    }

    // the counter is raised on a Needle background thread
    private long waitForCount() {
        // Polls the counter up to 50 times, 50 ms apart (about 2.5 s), and returns the last value
        // read.
        Object count = null;
        for (int i = 0; i < 50; i++) {
            count = read("shared_events/" + owner + "/" + eventKey + "/eventCommentCount").getValue();
            // Firebase returns whole numbers as Long, so the check compares with a Long 1; an
            // Integer would never match.
            if (Long.valueOf(1).equals(count)) break;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption is rethrown unchecked so the test fails instead of polling on.
                throw new RuntimeException(e);
            }
        }
        // If the counter node is still missing, unboxing the null value throws and the test fails.
        return (Long) count;
    }
}
