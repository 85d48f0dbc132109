/*
 * Tests drive CommentActivity through its own views against the test Firebase database and auth.
 * Each test starts with TestSupport.reset and signs users in with signInNewUser. The last user
 * signed in becomes the current user, and that user is the one who comments, likes or deletes. The
 * first test has the owner and a friend comment, and checks the comment records, the comment
 * counter kept in both Notes and SharedNotes, subscriptions and notifications. The second checks
 * that only the note's owner can delete a comment, and also tests the like toggle and a refused
 * delete. The third covers a send made before the profile has loaded and the typing indicator
 * across the activity's lifecycle.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cyrito.dexter.cyrito.NotesData;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Test
    public void ownerAndFriendCommentOnANote() throws Exception {
        // The database, auth and preferences singleton are static and would otherwise carry data
        // from one test into the next.
        TestSupport.reset();
        String ann = TestSupport.signInNewUser("Ann Lee");
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        // The activities that writeEntry's flow started are dropped from the queue, so the next
        // getNextStartedActivity returns the one opened by the comment-icon tap.
        TestSupport.clearStarted();
        MyNotesActivity notes = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        TestSupport.idle();
        TestSupport.row((RecyclerView) notes.findViewById(R.id.notes_list), R.id.notes_title, "Beach day")
                .findViewById(R.id.comment_icon).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the note's key and the owner's uid. The same intent is reused later
        // to open the screen as Bob.
        assertEquals(key, open.getStringExtra("commentKey"));
        assertEquals(ann, open.getStringExtra("owner_id"));

        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, open).setup();
        CommentActivity activity = controller.get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_comment).getVisibility());
        // The item count of 1 asserted below shows that this press on an empty box sent nothing.
        TestSupport.press(activity.findViewById(R.id.sendButton), 0); // empty box: nothing is sent
        send(activity, "Lovely day");
        RecyclerView list = activity.findViewById(R.id.messageListView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(TestSupport.row(list, R.id.messageTextView, "Lovely day"));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view_comment).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.messageEditText)).getText().toString());
        // The first child under Comments/<key> is the only comment. Its commentkey field must
        // equal its own push key.
        DataSnapshot comment = read("Comments/" + key).getChildren().iterator().next();
        assertEquals("Lovely day", comment.child("text").getValue());
        assertEquals("Ann Lee", comment.child("name").getValue());
        assertEquals(ann, comment.child("senderuid").getValue());
        assertEquals(comment.getKey(), comment.child("commentkey").getValue());
        // The comment count is kept in two places, the global Notes node and the owner's
        // SharedNotes copy, and the test checks that both stay in step.
        assertEquals(1L, read("Notes/" + key + "/commentCount").getValue());
        assertEquals(1L, read("SharedNotes/" + ann + "/" + key + "/commentCount").getValue());
        // A comment by the note's owner creates no subscription at all.
        assertFalse(read("subscriptions").exists());

        // Ann's screen is destroyed before Bob signs in, so her listeners are no longer attached
        // when he becomes the current user.
        controller.pause().stop().destroy();
        String bob = TestSupport.signInNewUser("Bob Ray");
        CommentActivity bobs = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        TestSupport.idle();
        send(bobs, "Wish I was there");
        assertEquals(2, read("Comments/" + key).getChildrenCount());
        assertEquals(2L, read("Notes/" + key + "/commentCount").getValue());
        assertEquals(2L, read("SharedNotes/" + ann + "/" + key + "/commentCount").getValue());
        // Subscriptions are written both ways, as note/owner/commenter and note/commenter/owner,
        // each set to true.
        assertEquals(true, read("subscriptions/" + key + "/" + ann + "/" + bob).getValue());
        assertEquals(true, read("subscriptions/" + key + "/" + bob + "/" + ann).getValue());
        // After both comments there are exactly two entries under notifications/comments.
        assertTrue(read("notifications/comments").getChildrenCount() == 2);
    }

    @Test
    public void onlyTheNoteOwnerDeletesAComment() throws Exception {
        TestSupport.reset();
        String ann = TestSupport.signInNewUser("Ann Lee");
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        // The intent is built by hand with the extras CommentActivity reads, which skips the notes
        // list.
        Intent open = new Intent().putExtra("commentKey", key).putExtra("owner_name", "Ann Lee")
                .putExtra("owner_id", ann).putExtra("owner_image", "null");
        // Bob is now the current user, so the comment sent below is his and not the note owner's.
        TestSupport.signInNewUser("Bob Ray");
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, open).setup();
        TestSupport.idle();
        send(controller.get(), "Nice");
        RecyclerView list = controller.get().findViewById(R.id.messageListView);
        TestSupport.row(list, R.id.messageTextView, "Nice").findViewById(R.id.messageTextView).performLongClick();
        // A long press by someone other than the note's owner only shows this toast. No delete
        // dialog opens.
        assertEquals("double tap to copy", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.lee@example.com", "secret1");
        TestSupport.idle();
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        TestSupport.idle();
        list = activity.findViewById(R.id.messageListView);
        // The white like icon adds Likes/<ann> under the comment, and the purple icon used below
        // removes it again.
        TestSupport.row(list, R.id.messageTextView, "Nice").findViewById(R.id.comment_like_white).performClick();
        TestSupport.idle();
        // The path is built from the push key of the only comment.
        String likes = "Comments/" + key + "/" + read("Comments/" + key).getChildren().iterator().next().getKey() + "/Likes/" + ann;
        assertTrue(read(likes).exists());
        TestSupport.row(list, R.id.messageTextView, "Nice").findViewById(R.id.comment_like_purple).performClick();
        TestSupport.idle();
        TestSupport.row(list, R.id.messageTextView, "Nice").findViewById(R.id.messageTextView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FirebaseDatabase.getInstance().getReference("Users").child(ann).child("Online").setValue("true");
        TestSupport.idle();
        assertFalse(read(likes).exists()); // a later write under Users likes nothing
        // With writes under the comment refused, the delete fails, both counters stay at 1 and no
        // "Comment deleted" toast appears.
        FirebaseDatabase.denyWrites("Comments/" + key); // offline or refused: the delete fails
        TestSupport.row(list, R.id.messageTextView, "Nice").findViewById(R.id.messageTextView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1L, read("Notes/" + key + "/commentCount").getValue());
        assertEquals(1L, read("SharedNotes/" + ann + "/" + key + "/commentCount").getValue());
        assertFalse(ShadowToast.showedToast("Comment deleted"));
        // Passing null lifts the refusal so the next delete can go through.
        FirebaseDatabase.denyWrites(null);
        TestSupport.row(list, R.id.messageTextView, "Nice").findViewById(R.id.messageTextView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(read("Comments/" + key).exists());
        // A successful delete brings both counters back to 0, empties the adapter and shows the
        // empty view again.
        assertEquals(0L, read("Notes/" + key + "/commentCount").getValue());
        assertEquals(0L, read("SharedNotes/" + ann + "/" + key + "/commentCount").getValue());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_comment).getVisibility());
    }

    @Test
    public void aSendBeforeTheProfileLoadsWaitsAndTypingShowsOnlyWhileTheScreenIsUp() throws Exception {
        TestSupport.reset();
        String ann = TestSupport.signInNewUser("Ann Lee");
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        Intent open = new Intent().putExtra("commentKey", key).putExtra("owner_name", "Ann Lee")
                .putExtra("owner_id", ann).putExtra("owner_image", "null");
        // The activity is only created here. The posted Runnable runs when the main looper runs as
        // the screen comes up, which acts as a tap made before the user's profile has been read.
        final ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, open).create();
        new Handler(Looper.getMainLooper()).post(new Runnable() { // a tap as soon as the screen shows
            @Override
            public void run() {
                ((EditText) controller.get().findViewById(R.id.messageEditText)).setText("Quick");
                controller.get().findViewById(R.id.sendButton).performClick();
            }
        });
        controller.start().postCreate(null).resume().visible();
        TestSupport.idle();
        // The early send writes nothing and leaves "Quick" in the box, so the user's text is not
        // lost.
        assertFalse(read("Comments/" + key).exists());
        assertEquals("Quick", ((EditText) controller.get().findViewById(R.id.messageEditText)).getText().toString());
        // Once the profile has loaded, the same text goes through with the sender's name from the
        // profile.
        send(controller.get(), "Quick");
        assertEquals("Ann Lee", read("Comments/" + key).getChildren().iterator().next().child("name").getValue());

        // The screen is stopped and restarted, and the typing indicator is expected to work again
        // afterwards.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        // The indicator watches CommentTypingListener/<key>/typing, and writing a value there
        // shows the dot loader.
        DatabaseReference typing = FirebaseDatabase.getInstance().getReference("CommentTypingListener").child(key).child("typing");
        typing.setValue("bob");
        TestSupport.idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.dot_loader).getVisibility());
        controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        // There is no assertion here. The test only needs this write to be handled without
        // throwing once the screen is gone and no user is signed in.
        typing.setValue("bob"); // Bob types after Ann has left and signed out
        TestSupport.idle();
    }

    /** Types and sends; the counters and notification are written on a Needle background thread. */
    private static void send(CommentActivity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.messageEditText)).setText(text);
        activity.findViewById(R.id.sendButton).performClick();
        // Ten rounds of a 100 ms real sleep and an idle give about 1 second for the background
        // thread to finish and for the results it posts to the main looper to run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            TestSupport.idle();
        }
    }
}
