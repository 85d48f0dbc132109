/*
 * Tests RegisterActivity's sign-up form through its fields and create button. A good email and
 * password create a password account, send one verification email, leave nobody signed in and show
 * a dialog. A refused entry shows banner text and creates no account. FirebaseAuth.reset runs
 * before each activity is built, so each test starts from its own auth state.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity activity;

    @Before
    public void setUp() {
        FirebaseAuth.reset();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void createsAccountSendsVerificationAndSignsOut() {
        register("ann@example.com", "secret1");

        // The new account is found by its email and has only the password provider.
        assertEquals(Collections.singletonList("password"),
                FirebaseAuth.getInstance().fetchProvidersForEmail("ann@example.com").getResult().getProviders());
        assertEquals(Collections.singletonList("ann@example.com"), FirebaseAuth.getSentVerificationEmails());
        // No current user remains after registering, even though the account exists.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.verification_email_sent),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void showsABannerForEachRefusal() {
        register("", "secret1");
        // An empty email gives no banner and no dialog.
        assertNull(TestSupport.banner(activity, 0));
        assertNull(ShadowDialog.getLatestDialog());

        // A five-character password is refused as weak.
        register("bob@example.com", "12345");
        assertEquals(activity.getString(R.string.weak_password), TestSupport.banner(activity, 0));

        register("bob.example.com", "secret1");
        assertEquals(activity.getString(R.string.invalid_email_format), TestSupport.banner(activity, 0));

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        register("taken@example.com", "secret2");
        // A taken email gives two banners: the general error at index 0 and the reason at index 1.
        assertEquals(activity.getString(R.string.error), TestSupport.banner(activity, 0));
        assertEquals(activity.getString(R.string.email_already_in_use),
                TestSupport.banner(activity, 1));
        // None of the refused attempts made a password account for the second email.
        assertFalse(FirebaseAuth.getInstance().fetchProvidersForEmail("bob@example.com").getResult().getProviders().contains("password"));
        assertTrue(FirebaseAuth.getSentVerificationEmails().isEmpty());
    }

    /**
     * Fills both fields, clicks create and drains the main looper, so the auth result and any
     * banner or dialog are in place before the asserts.
     */
    private void register(String email, String password) {
        ((EditText) activity.findViewById(R.id.register_email)).setText(email);
        ((EditText) activity.findViewById(R.id.register_password)).setText(password);
        activity.findViewById(R.id.create_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
