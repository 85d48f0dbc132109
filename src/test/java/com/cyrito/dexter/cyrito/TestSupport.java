package com.cyrito.dexter.cyrito;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: fresh stand-ins, a signed-in user set up as SetupActivity leaves one. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Empties the database and auth stand-ins and the preferences singleton (static across tests). */
    public static void reset() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
    }

    /** Runs what is posted to the main looper, letting Robolectric's clock move a little. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A finger on the view, held for the given time and lifted, as the touch screen delivers it. */
    public static void press(View view, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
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
        user.child("status").setValue("Hey there am on D Diary");
        user.child("remove_ads").setValue("false");
        root.child("Profiles").child(uid).setValue(new Users(name, "null", email, uid, "token", 0, 0, 0,
                "today", "", 0, "null", "Female", "", "null", "null", "Hey there am on D Diary",
                "false", "false", "false"));
        idle();
        return uid;
    }
}
