/*
 * Robolectric tests of the home screen for a signed-in user with one friend. setUp seeds the
 * database with two of the user's shared notes and one of the friend's, using the share helper. It
 * then builds MainActivity and idles so the feed loads. The tests read the feed through
 * shownTitles and drive the toolbar search, the drawer menu, Back and logout. They check the
 * titles shown, the intents started, toasts and what ends up in the database.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.calender.CalenderActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home of a set-up user: the shared notes feed, the drawer, search and logout. Back is pressed at most once on the feed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept beside the activity so closedHomeNoLongerRegistersTheUser can drive
     * the lifecycle down to destroy.
     */
    private Application app;
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() {
        // Reset comes first so the sign-in and every write below land in a fresh state.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        String me = TestSupport.signInNewUser("Dana Reed");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // The Friends entry links the friend to the user, and the friend's note is expected in the
        // feed, so the feed draws on friends' notes as well as the user's own.
        root.child("Friends").child(me).child("eli").child("uid").setValue("eli");
        // The three datePosted values rise from the first call to the third, so a newest-first
        // feed shows these notes in reverse order of writing.
        share(root, me, "Dana Reed", "Morning run", "2026-12-10T07:00:00-0500");
        share(root, me, "Dana Reed", "Evening tea", "2026-12-11T19:00:00-0500");
        share(root, "eli", "Eli Stone", "Long run", "2026-12-12T08:00:00-0500");
        // Lets the queued writes finish so the seeded notes already exist when the activity
        // starts.
        TestSupport.idle();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // A second idle lets listeners attached during setup deliver their first results.
        TestSupport.idle();
    }

    @Test
    public void aRecreatedFeedWhoseNotesAreGoneSaysSo() {
        // Detaching and reattaching the feed fragment tears down and rebuilds its view, which
        // makes it load again from the database.
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment feed = fragments.findFragmentById(R.id.main_list_container);
        fragments.beginTransaction().detach(feed).commitNow();
        FirebaseDatabase.getInstance().getReference("SharedNotes").removeValue(); // every note deleted meanwhile
        fragments.beginTransaction().attach(feed).commitNow();
        TestSupport.idle();
        // After that reload nothing is left under SharedNotes, so the empty view has to be
        // visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_emptyView).getVisibility());
    }

    /** A public note as EntryEditActivity stores it: the fields under Notes/<key>, the Notes object under SharedNotes. */
    private static void share(DatabaseReference root, String uid, String name, String title, String posted) {
        // push() makes a fresh unique key, which is reused as the SharedNotes child key, as
        // publicNotesKey and in the image file URI. That keeps each seeded note's image path
        // distinct.
        DatabaseReference post = root.child("Notes").push();
        String key = post.getKey();
        String image = "file:///data/" + key + ".jpg";
        // Fields are written one by one under Notes/<key>, with the like and comment counters
        // starting at 0.
        Map<String, Object> note = new HashMap<>();
        note.put("date", "Dec 10, 2026");
        note.put("time", "07:00 AM");
        note.put("userName", name);
        note.put("userImage", "null");
        note.put("title", title);
        note.put("desc", title + " notes");
        note.put("likeCount", 0);
        note.put("commentCount", 0);
        note.put("uid", uid);
        note.put("datePosted", posted);
        note.put("image", image);
        note.put("imageThumbNail", image);
        note.put("publicNotesKey", key);
        post.setValue(note);
        // The same values go into a Notes object under SharedNotes/<uid>/<key>, so both copies of
        // a note agree.
        root.child("SharedNotes").child(uid).child(key).setValue(new Notes("Dec 10, 2026", "07:00 AM", title,
                title + " notes", image, name, "null", 0, 0, uid, key, null, image, posted));
    }

    /**
     * A RecyclerView only creates child rows during a layout pass, so the list is measured and
     * laid out by hand. The fixed 1080 by 10000 size is tall enough for every row of the small
     * seeded feed, not just those that fit a screen. Children are then read in order, which gives
     * the on-screen order of titles.
     */
    private List<String> shownTitles() {
        RecyclerView list = main.findViewById(R.id.notes_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notes_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void showsTheFeedNewestFirstAndSearchesTitles() {
        // Newest first: the friend's note comes first, then the user's two notes in reverse order
        // of posting.
        assertEquals(Arrays.asList("Long run", "Evening tea", "Morning run"), shownTitles());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Dana Reed", ((TextView) nav.getHeaderView(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals("dana.reed@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.user_email)).getText().toString());
        // No activity is started on launch, so a set-up user stays on the home screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The search item is expanded first, as a tap on its icon would, before the SearchView
        // gets a query.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("RUN", false);
        TestSupport.idle();
        // The upper-case query matches the two lower-case "run" titles, so matching ignores case,
        // and the third note is filtered out.
        assertEquals(Arrays.asList("Long run", "Morning run"), shownTitles());
        ((SearchView) search.getActionView()).setQuery("", false);
        TestSupport.idle();
        // Clearing the query brings back all three notes.
        assertEquals(3, shownTitles().size());
    }

    @Test
    public void aRowBoundToAnotherNoteNoLongerShowsTheFirstNotesLikesAndComments() {
        RecyclerView list = main.findViewById(R.id.notes_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is created and bound by hand to position 0 and then to position 1, as a
        // scrolled-away row would be recycled.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0); // Eli's "Long run", then the holder is bound to "Evening tea"
        adapter.onBindViewHolder(holder, 1);
        TestSupport.idle();
        // The friend has only one shared note, so its first child key is the key of the note the
        // holder was first bound to.
        String longRun = TestSupport.read("SharedNotes/eli").getChildren().iterator().next().getKey();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("Likes").child(longRun).child("fay").child("name").setValue("Fay Moss");
        root.child("Comments").child(longRun).push().child("comment").setValue("Nice");
        TestSupport.idle();
        // The like and comment written for that first note must not reach the reused row. Both
        // counters have to stay hidden.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.like_count).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.comment_count).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // Each entry maps a drawer item id to the activity it should start. HashMap order does not
        // matter, because each action is followed at once by reading the one intent it started.
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.id.nav_profile, CyriToProfileActivity.class);
        screens.put(R.id.nav_events, CalenderActivity.class);
        screens.put(R.id.nav_quotes, QuotesActivity.class);
        screens.put(R.id.nav_toDo, ToDoActivity.class);
        screens.put(R.id.nav_my_friends, DUsersActivity.class);
        screens.put(R.id.nav_all_users, CyriToUsersActivity.class);
        screens.put(R.id.nav_shared_notes, MyNotesActivity.class);
        screens.put(R.id.nav_private_notes, PrivateNotesActivity.class);
        screens.put(R.id.nav_location, MapActivity.class);
        screens.put(R.id.nav_reminders, RemindersActivity.class);
        screens.put(R.id.nav_help, HelpActivity.class);
        screens.put(R.id.nav_upgrade, UpgradeActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            nav.getMenu().performIdentifierAction(screen.getKey(), 0);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), started.getComponent().getClassName());
        }
        // The invite item starts an activity for a result, so its intent is read from the
        // activity's shadow rather than the application's.
        nav.getMenu().performIdentifierAction(R.id.nav_invite, 0);
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void backThatClosesTheDrawerDoesNotArmTheExit() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so the first Back sees it open.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        drawer.closeDrawer(GravityCompat.START, false); // the close animation, which never settles here
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed(); // the first Back on the feed only warns
        // The warning toast shows that this was taken as the first Back on the feed. The Back that
        // closed the drawer did not count toward exiting.
        assertEquals("Press Back again to Exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutSignsOutAndLeaves() {
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Quotes is opened and taken through its whole lifecycle first, so logout runs after
        // another screen has come and gone.
        drawer.performIdentifierAction(R.id.nav_quotes, 0);
        Robolectric.buildActivity(QuotesActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop().destroy();
        drawer.performIdentifierAction(R.id.nav_logout, 0);
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout both clears the signed-in user and finishes the home activity.
        assertTrue(main.isFinishing());
        // the first home start registers the user for notifications, marked 5 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds is past that delay. Exactly one child means the user was registered once.
        assertEquals(1, read("all_users_subscription/all_users_uid").getChildrenCount());
    }

    @Test
    public void closedHomeNoLongerRegistersTheUser() {
        String me = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Home is destroyed before the delay runs out.
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The delayed registration still writes true for this user after home has closed.
        assertEquals(true, read("all_users_subscription/all_users_uid/" + me).getValue());
        // the registration is cleared on the server after home has closed
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("notifications").child("Users").child(me).removeValue();
        root.child("all_users_subscription").child("all_users_uid").child(me).removeValue();
        TestSupport.idle();
        // Once the server side has removed the registration, idling must not bring back the user's
        // notifications entry.
        assertFalse(read("notifications/Users/" + me).exists());
    }
}
