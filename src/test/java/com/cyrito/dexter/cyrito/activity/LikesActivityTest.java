/*
 * Checks the like flow on the notes feed across two accounts, and on the likers screen. A friend's
 * feed shows a heart on another user's note. Tapping it writes a Likes entry keyed by note and
 * liker, plus a notification, and a second tap removes it. The like count opens LikesActivity with
 * the note key; that screen lists the likers and opens a liker's profile. The owner's own note
 * shows a share control instead of a heart, a note with no likes shows an empty view, and
 * re-attaching the likers fragment must not list a liker twice.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LikesActivityTest {

    @Test
    public void friendLikesNoteAndOwnerSeesTheLiker() throws Exception {
        TestSupport.reset();
        String ann = TestSupport.signInNewUser("Ann Lee");
        // Ann writes the note while she is signed in, so she is its owner. Bob then signs in and
        // is made Ann's friend through Friends/bob/ann, so her note reaches his feed.
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        String bob = TestSupport.signInNewUser("Bob Ray");
        FirebaseDatabase.getInstance().getReference("Friends").child(bob).child(ann).child("uid").setValue(ann);
        // Clears earlier started activities so the intent read below is the one from the
        // like-count tap.
        TestSupport.clearStarted();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        RecyclerView list = controller.get().findViewById(R.id.notes_list);
        View row = TestSupport.row(list, R.id.notes_title, "Beach day");
        assertEquals(View.VISIBLE, row.findViewById(R.id.heartLayout).getVisibility());
        // Bob's tap on the heart is expected to write his name, his uid, the owner's id and the
        // note key under Likes/noteKey/bobUid.
        row.findViewById(R.id.heartLayout).performClick();
        TestSupport.idle();
        DataSnapshot like = read("Likes/" + key + "/" + bob);
        assertEquals("Bob Ray", like.child("name").getValue());
        assertEquals(bob, like.child("uid").getValue());
        assertEquals(ann, like.child("ownerId").getValue());
        assertEquals(key, like.child("postKey").getValue());
        // One like produces exactly one notification.
        assertEquals(1, read("notifications/Likes/notes_likes").getChildrenCount());
        // The row is looked up again because the list may rebind after the write, which would
        // leave the earlier view stale.
        row = TestSupport.row(list, R.id.notes_title, "Beach day");
        assertEquals(View.VISIBLE, row.findViewById(R.id.unlike_button).getVisibility());
        // When the liker is the viewer, the count reads "Liked by You" rather than a number.
        assertEquals("Liked by You", ((TextView) row.findViewById(R.id.like_count)).getText().toString());

        row.findViewById(R.id.like_count).performClick();
        Intent likes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());
        assertEquals(key, likes.getStringExtra("notes_id"));

        // Bob's feed is taken through to destroyed before the account switch, so it no longer runs
        // once Ann signs in.
        controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.lee@example.com", "secret1");
        TestSupport.idle();
        TestSupport.clearStarted();
        // The likers screen is built from the intent the like count produced, so it depends on the
        // notes_id extra alone.
        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class, likes).setup().get();
        TestSupport.idle();
        RecyclerView likers = activity.findViewById(R.id.liked_by);
        assertEquals(1, likers.getAdapter().getItemCount());
        // Tapping the liker's row opens that liker's profile, with Bob's uid as userIdExtra.
        TestSupport.row(likers, R.id.user_name, "Bob Ray").findViewById(R.id.likeParentHolder).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CyriToProfileOtherActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("userIdExtra"));
    }

    @Test
    public void ownNoteHasNoHeartSecondTapUnlikesAndNoLikesShowsEmptyView() throws Exception {
        TestSupport.reset();
        String ann = TestSupport.signInNewUser("Ann Lee");
        String key = NotesData.writeEntry("Beach day", "Sand and sun", true);
        ActivityController<MainActivity> own = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        View ownRow = TestSupport.row((RecyclerView) own.get().findViewById(R.id.notes_list), R.id.notes_title, "Beach day");
        // On the owner's own note the heart is hidden and the share control is shown.
        assertEquals(View.GONE, ownRow.findViewById(R.id.heartLayout).getVisibility());
        assertEquals(View.VISIBLE, ownRow.findViewById(R.id.facebookShare).getVisibility());
        own.pause().stop().destroy();
        String bob = TestSupport.signInNewUser("Bob Ray");
        FirebaseDatabase.getInstance().getReference("Friends").child(bob).child(ann).child("uid").setValue(ann);
        MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = feed.findViewById(R.id.notes_list);
        // Two taps in a row: the first likes and the second unlikes. The row is fetched anew
        // before each tap.
        TestSupport.row(list, R.id.notes_title, "Beach day").findViewById(R.id.heartLayout).performClick();
        TestSupport.idle();
        TestSupport.row(list, R.id.notes_title, "Beach day").findViewById(R.id.heartLayout).performClick();
        TestSupport.idle();
        // Unliking the only like removes the whole Likes node for the note, not just Bob's child,
        // and the like button shows again.
        assertFalse(read("Likes/" + key).exists());
        assertEquals(View.VISIBLE, TestSupport.row(list, R.id.notes_title, "Beach day")
                .findViewById(R.id.like_button).getVisibility());

        // Built with a bare intent that carries only notes_id. With no likes stored, the empty
        // view is expected to show.
        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class,
                new Intent().putExtra("notes_id", key)).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.likes_emptyView).getVisibility());
    }

    @Test
    public void likersAreListedOnceWhenTheListIsShownAgain() {
        TestSupport.reset();
        String ann = TestSupport.signInNewUser("Ann Lee");
        // The like is written straight to the database under note1, without the postKey field that
        // the feed writes.
        DatabaseReference like = FirebaseDatabase.getInstance().getReference("Likes/note1/bob");
        like.child("name").setValue("Bob Ray");
        like.child("image").setValue("null");
        like.child("uid").setValue("bob");
        like.child("ownerId").setValue(ann);
        LikesActivity activity = Robolectric.buildActivity(LikesActivity.class,
                new Intent().putExtra("notes_id", "note1")).setup().get();
        TestSupport.idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment likes = fragments.findFragmentById(R.id.likes_fragment_container);
        // Detaching and re-attaching the likers fragment recreates its view while keeping the same
        // fragment instance. The count must still be one, so the list must not add the same liker
        // again when it is shown again.
        fragments.beginTransaction().detach(likes).commitNow();
        fragments.beginTransaction().attach(likes).commitNow();
        TestSupport.idle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.liked_by)).getAdapter().getItemCount());
    }
}
