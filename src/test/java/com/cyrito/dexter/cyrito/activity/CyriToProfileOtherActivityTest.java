/*
 * Robolectric tests for viewing another user's profile and the friend-request flow built on it:
 * find a user in CyriToUsersActivity, send a request from CyriToProfileOtherActivity, accept or
 * ignore it in FriendRequestActivity, and list the friend in DUsersActivity. Each test starts with
 * two accounts, Bob and then Ann, and Ann is left signed in. Switching to Bob means signing out
 * and signing back in with his email and password. After each step is drained with
 * TestSupport.idle, the test reads database state directly through TestSupport.read. Other tests
 * cover opening one's own id, a refused ignore, a stored phone number, a deleted profile, and
 * listeners after the screen is destroyed.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CyriToProfileOtherActivityTest {

    /**
     * Ids of the two accounts made in setUp; Bob's profile is the one viewed, and Ann sends the
     * request.
     */
    private String bob;
    private String ann;

    @Before
    public void setUp() {
        TestSupport.reset();
        bob = TestSupport.signInNewUser("Bob Ray");
        // Bob is signed out so that Ann, created next, is the current user in every test.
        FirebaseAuth.getInstance().signOut();
        ann = TestSupport.signInNewUser("Ann Lee");
    }

    @Test
    public void findRequestAcceptAndListFriend() {
        // Ann finds Bob among all users and opens his profile.
        Activity users = Robolectric.buildActivity(CyriToUsersActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = users.findViewById(R.id.users_list);
        View bobRow = rowNamed(list, "Bob Ray");
        // Ann's own row stays in the list but its item view is hidden, so she cannot open herself
        // from the list.
        assertEquals(View.GONE, rowNamed(list, "Ann Lee").findViewById(R.id.users_list_item).getVisibility());
        bobRow.findViewById(R.id.users_list_item).performClick();
        Intent opened = shadowOf(users).getNextStartedActivity();
        assertEquals(CyriToProfileOtherActivity.class.getName(), opened.getComponent().getClassName());
        // The profile screen takes the viewed user's id from the userIdExtra extra; the friends
        // list below uses the same key.
        assertEquals(bob, opened.getStringExtra("userIdExtra"));

        // On Bob's profile she sends a friend request.
        Activity profile = Robolectric.buildActivity(CyriToProfileOtherActivity.class, opened).setup().get();
        TestSupport.idle();
        assertEquals("Bob Ray", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        // Before any friendship exists, the chat button is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_chat).getVisibility());
        profile.findViewById(R.id.send_friend_request).performClick();
        TestSupport.idle();
        // Sending writes the request under the receiver's id, keyed by the sender's id, and raises
        // the receiver's requestCount to 1.
        assertEquals("Ann Lee", read("Requests/" + bob + "/" + ann + "/name").getValue());
        assertEquals(1L, read("Profiles/" + bob + "/requestCount").getValue());
        assertEquals(View.GONE, profile.findViewById(R.id.send_friend_request).getVisibility());
        assertEquals(profile.getString(R.string.friend_request_sent), TestSupport.banner(profile, 1));

        // Bob sees the request and accepts it.
        FirebaseAuth.getInstance().signOut();
        // Bob's login follows the same email pattern and password that the tests use for every
        // account made by signInNewUser.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("bob.ray@example.com", "secret1");
        Activity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView requestList = requests.findViewById(R.id.friend_request_list);
        // Ann's request is the only one, so it is the first row.
        View row = requestList.getChildAt(0);
        assertEquals(requests.getString(R.string.friend_request_text, "Ann Lee"),
                ((TextView) row.findViewById(R.id.request_text)).getText().toString());
        row.findViewById(R.id.accept_friend).performClick();
        // Acceptance completes asynchronously, so the test polls up to 40 times at 50 ms each,
        // about two seconds, until Ann's side of the friendship appears, then checks both sides.
        for (int i = 0; i < 40 && read("Friends/" + ann + "/" + bob + "/name").getValue() == null; i++) {
            sleep();
        }
        assertEquals("Ann Lee", read("Friends/" + bob + "/" + ann + "/name").getValue());
        assertEquals("Bob Ray", read("Friends/" + ann + "/" + bob + "/name").getValue());
        // Accepting also removes the request and brings requestCount back to 0; the empty view
        // shows once the list has no rows.
        assertNull(read("Requests/" + bob + "/" + ann).getValue());
        assertEquals(0L, read("Profiles/" + bob + "/requestCount").getValue());
        assertEquals(View.VISIBLE, requests.findViewById(R.id.friend_request_empty_view).getVisibility());

        // Bob's friends list shows Ann.
        Activity friends = Robolectric.buildActivity(DUsersActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView friendList = friends.findViewById(R.id.friends_list);
        // Bob has exactly one friend, and tapping that row opens Ann's profile with her id in the
        // same extra.
        assertEquals(1, friendList.getAdapter().getItemCount());
        friendList.getChildAt(0).performClick();
        assertEquals(ann, shadowOf(friends).getNextStartedActivity().getStringExtra("userIdExtra"));
    }

    @Test
    public void ownIdOpensOwnProfileAndIgnoringDropsTheRequest() {
        // Opening this screen with one's own id redirects to CyriToProfileActivity and finishes;
        // no idle is needed before the check.
        Activity self = Robolectric.buildActivity(CyriToProfileOtherActivity.class,
                new Intent().putExtra("userIdExtra", ann)).setup().get();
        assertEquals(CyriToProfileActivity.class.getName(),
                shadowOf(self).getNextStartedActivity().getComponent().getClassName());
        assertTrue(self.isFinishing());

        Activity profile = Robolectric.buildActivity(CyriToProfileOtherActivity.class,
                new Intent().putExtra("userIdExtra", bob)).setup().get();
        TestSupport.idle();
        profile.findViewById(R.id.send_friend_request).performClick();
        TestSupport.idle();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("bob.ray@example.com", "secret1");
        Activity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        TestSupport.idle();
        FirebaseDatabase.denyWrites("Requests/" + bob); // refused: the request stays
        ((RecyclerView) requests.findViewById(R.id.friend_request_list)).getChildAt(0)
                .findViewById(R.id.ignore_friend).performClick();
        TestSupport.idle();
        // With the delete refused, the count stays at 1.
        assertEquals(1L, read("Profiles/" + bob + "/requestCount").getValue());
        // Null lifts the denial, and a fresh FriendRequestActivity is built so the retry starts
        // from a newly loaded list.
        FirebaseDatabase.denyWrites(null);
        requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        TestSupport.idle();
        ((RecyclerView) requests.findViewById(R.id.friend_request_list)).getChildAt(0)
                .findViewById(R.id.ignore_friend).performClick();
        TestSupport.idle();
        // A successful ignore removes Bob's whole request node, resets requestCount to 0 and
        // creates no Friends entries.
        assertNull(read("Requests/" + bob).getValue());
        assertEquals(0L, read("Profiles/" + bob + "/requestCount").getValue());
        assertNull(read("Friends").getValue());
        assertEquals(View.VISIBLE, requests.findViewById(R.id.friend_request_empty_view).getVisibility());
    }

    @Test
    public void storedPhoneShowsAsSavedAndAMissingProfileCloses() {
        DatabaseReference profiles = FirebaseDatabase.getInstance().getReference("Profiles");
        // The phone is stored as plain digits and must appear exactly as stored.
        profiles.child(bob).child("phoneNumber").setValue("5551234567");
        Activity profile = Robolectric.buildActivity(CyriToProfileOtherActivity.class,
                new Intent().putExtra("userIdExtra", bob)).setup().get();
        TestSupport.idle();
        assertEquals("5551234567", ((TextView) profile.findViewById(R.id.profile_phone)).getText().toString());

        // With Bob's profile node deleted, the screen must finish once the empty snapshot arrives.
        profiles.child(bob).removeValue();
        Activity missing = Robolectric.buildActivity(CyriToProfileOtherActivity.class,
                new Intent().putExtra("userIdExtra", bob)).setup().get();
        TestSupport.idle();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void leftProfileNoLongerListens() {
        ActivityController<CyriToProfileOtherActivity> profile = Robolectric.buildActivity(CyriToProfileOtherActivity.class,
                new Intent().putExtra("userIdExtra", bob)).setup();
        TestSupport.idle();
        profile.pause().stop().destroy();
        // Signing out only after destroy is what would expose a leftover listener; the test has no
        // assertion and passes if the idle below raises nothing.
        FirebaseAuth.getInstance().signOut();
        // Listeners left behind would now read the signed-out user and throw.
        FirebaseDatabase.getInstance().getReference("Profiles").child(bob).child("status").setValue("Out walking");
        TestSupport.idle();
    }

    /**
     * Finds a row by its user_name text, searching only the rows currently attached to the
     * RecyclerView; a name that is not found fails the test.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.user_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Pause used by the polling loop; an interrupt becomes a test failure instead of being
     * swallowed.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
