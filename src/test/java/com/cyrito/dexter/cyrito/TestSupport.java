package com.cyrito.dexter.cyrito;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.irozon.sneaker.Sneaker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: fresh stand-ins, a signed-in user set up as SetupActivity leaves one, reading the database and the screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Empties the database and auth stand-ins and the preferences singleton (static across tests). */
    public static void reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        // Static fields outlive a test in the same JVM, so nulling this one keeps the next test
        // from seeing the old instance. The field name is matched only at run time, so a rename
        // breaks this line without a compile error.
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
    }

    /** Runs what is posted to the main looper, letting Robolectric's clock move a little. */
    public static void idle() {
        // 5 rounds move the looper clock by 500 ms, with no real time passing. Work running on
        // other threads may not have finished yet.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The database node at a slash path, read once as the app reads it. */
    public static DataSnapshot read(String path) {
        // A one-slot array lets the anonymous listener hand back its result. It stays null if the
        // listener is cancelled or not called within idle().
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result[0];
    }

    /** Line 0 (title) or 1 (message) of the banner showing over the activity; null when none shows. */
    public static String banner(Activity activity, int line) {
        // line must be 0 or 1. Any other index makes getChildAt return null, and the cast and
        // getText then throw.
        View banner = activity.getWindow().getDecorView().findViewWithTag(Sneaker.BANNER_TAG);
        return banner == null ? null : ((TextView) ((ViewGroup) banner).getChildAt(line)).getText().toString();
    }

    /** Forgets the activities started so far, so a test sees only those its own taps start. */
    public static void clearStarted() {
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Lays the list out on a phone-sized screen and returns the row whose given text view shows text. */
    public static View row(RecyclerView list, int textId, String text) {
        // An exact 1080x5000 px layout puts many rows on screen at once. Only rows laid out within
        // it are searched; a row beyond that gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView view = row.findViewById(textId);
            // contentEquals compares characters, so styled text in the view still matches.
            if (view != null && text.contentEquals(view.getText())) {
                return row;
            }
        }
        return null;
    }

    /** A finger on the view, held for the given time and lifted, as the touch screen delivers it. */
    public static void press(View view, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        // Both events share the down time, as the events of one real gesture do. (1, 1) is a point
        // inside the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding moves the looper clock, so a long-press timeout fires when holdMillis is long
        // enough. A hold of 0 gives a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** A verified account, signed in, whose Users and Profiles records SetupActivity would write. */
    public static String signInNewUser(String name) {
        String email = name.toLowerCase().replace(' ', '.') + "@example.com";
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "secret1");
        idle();
        FirebaseAuth.verifyEmailLink(email);
        auth.signInWithEmailAndPassword(email, "secret1");
        idle();
        String uid = auth.getCurrentUser().getUid();
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        DatabaseReference user = root.child("Users").child(uid);
        user.child("name").setValue(name);
        user.child("email").setValue(email);
        user.child("uid").setValue(uid);
        user.child("image").setValue("null");
        user.child("imageThumbNail").setValue("null");
        user.child("phoneNumber").setValue("");
        user.child("timeStampJoined").setValue("today");
        user.child("fcmTokens").child("token").setValue(true);
        user.child("gender").setValue("Female");
        user.child("userToken").setValue("token");
        user.child("status").setValue("Hey there am on D Diary");
        user.child("remove_ads").setValue("false");
        // Setting the whole Profiles node replaces it, so the statusTimePosted write below must
        // come after it.
        root.child("Profiles").child(uid).setValue(new Users(name, "null", email, uid, "token", 0, 0, 0,
                "today", "", 0, "null", "Female", "", "null", "null", "Hey there am on D Diary",
                "false", "false", "false"));
        // ServerValue.TIMESTAMP is filled with the server's time in milliseconds when the write
        // lands.
        root.child("Profiles").child(uid).child("statusTimePosted").setValue(ServerValue.TIMESTAMP);
        // Lets every write land before the caller reads the database.
        idle();
        return uid;
    }
}
