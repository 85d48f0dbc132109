/*
 * Robolectric tests for the signed-in user's own profile screen. They seed the database under the
 * current user's id, build the activity, drain pending work with TestSupport.idle, and check the
 * shown name, status, email, note and friend counts and the request badge. With nobody signed in,
 * the screen must hand off to AccountActivity and finish. Log lines under the ProfileFragment tag
 * show that one profile-and-counters listener fires while the screen is shown and none fires after
 * it is destroyed.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.nex3z.notificationbadge.NotificationBadge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CyriToProfileActivityTest {

    @Before
    public void setUp() {
        // Clears shared state before each test; the no-user test depends on no sign-in surviving
        // from an earlier test.
        TestSupport.reset();
    }

    @Test
    public void showsNameStatusAndCounts() {
        // The returned id keys every seeded path below; the email and default status asserted
        // later come from this sign-in, not from anything written here.
        String me = TestSupport.signInNewUser("Ann Lee");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Seeds one public note, two private notes, one friend and one pending request, matching
        // the expected counts 1, 2, 1 and a badge of 1.
        root.child("SharedNotes").child(me).push().child("title").setValue("a");
        root.child("Private").child(me).push().child("title").setValue("b");
        root.child("Private").child(me).push().child("title").setValue("c");
        root.child("Friends").child(me).child("x").child("uid").setValue("x");
        root.child("Requests").child(me).child("y").child("uid").setValue("y");
        // Lets the queued writes land before the activity attaches its listeners.
        TestSupport.idle();

        Activity activity = Robolectric.buildActivity(CyriToProfileActivity.class).setup().get();
        // A second idle delivers the listeners' first snapshots to the views.
        TestSupport.idle();

        assertEquals("Ann Lee", text(activity, R.id.profile_name));
        assertEquals("Hey there am on D Diary", text(activity, R.id.status_text));
        assertEquals("ann.lee@example.com", text(activity, R.id.profile_email));
        assertEquals("1", text(activity, R.id.public_notes_count));
        assertEquals("2", text(activity, R.id.private_notes_count));
        assertEquals("1", text(activity, R.id.user_friends));
        // With one pending request the request row is visible and the badge reads 1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.request_layout).getVisibility());
        assertEquals("1", ((NotificationBadge) activity.findViewById(R.id.friend_request_badge)).getTextView().getText().toString());
    }

    @Test
    public void noSignedInUserIsSentToTheAccountScreen() {
        // No sign-in happens in this test, so there is no current user when the screen starts.
        Activity activity = Robolectric.buildActivity(CyriToProfileActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneProfileAndCountersListenerWhileShownAndNoneAfterLeaving() {
        String me = TestSupport.signInNewUser("Ann Lee");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        ActivityController<CyriToProfileActivity> controller = Robolectric.buildActivity(CyriToProfileActivity.class).setup();
        // An extra pause and resume checks that resuming does not stack a second listener; a
        // second listener would log the single write below twice.
        controller.pause().resume();
        TestSupport.idle();
        // The status change fires before the log is cleared, so only the Private write that
        // follows is counted.
        root.child("Profiles").child(me).child("status").setValue("Out walking");
        TestSupport.idle();
        ShadowLog.clear();
        root.child("Private").child(me).push().child("title").setValue("b");
        TestSupport.idle();
        // One STATUS LIKES line for one change means exactly one listener is attached.
        assertEquals(1, logs("onDataChange: STATUS LIKES"));

        // Keeps the view so its text can still be checked after the activity is destroyed.
        TextView name = controller.get().findViewById(R.id.profile_name);
        controller.pause().stop().destroy();
        ShadowLog.clear();
        root.child("Profiles").child(me).child("name").setValue("Ann Moss");
        TestSupport.idle();
        assertEquals("Ann Lee", name.getText().toString());
        // The prefix matches every onDataChange line, so any listener of this tag that outlives
        // the activity fails the test.
        assertEquals(0, logs("onDataChange: "));
    }

    /**
     * Counts ProfileFragment log messages that begin with the given prefix; callers clear the log
     * before each measured write so earlier callbacks are not counted.
     */
    private static int logs(String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProfileFragment")) {
            count += item.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
