/*
 * Covers signing in from the account screen, and the banners LoginActivity shows when a sign-in or
 * a password reset is refused. Setup leaves two accounts with the same password, Ann verified and
 * Bob not, with nobody signed in. Each test types into the email and password fields, clicks, and
 * waits. It then reads the current user, the banner text, the started intents or the sent reset
 * mails. Empty input is expected to show no banner at all.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the account screen to signing in; refusals and password reset as banners. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    /**
     * The login screen under test; each test builds it before calling the helpers below.
     */
    private Activity login;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Ann's account is created, mailed a verification and verified, so her sign-in can
        // succeed.
        auth.createUserWithEmailAndPassword("ann@example.com", "secret1");
        auth.getCurrentUser().sendEmailVerification();
        FirebaseAuth.verifyEmailLink("ann@example.com");
        // Bob's account is left unverified, which the refusal test relies on.
        auth.createUserWithEmailAndPassword("bob@example.com", "secret1");
        // Signing out last leaves no current user before any test runs.
        auth.signOut();
        TestSupport.idle();
    }

    /**
     * Takes the next started intent and fails unless it targets the given screen. Started intents
     * come out in order, so each call consumes one.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void accountScreenLeadsToSignInWhichOpensMain() {
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.account_register).performClick();
        // The register intent is consumed first so that the next read sees the login intent.
        started(RegisterActivity.class);
        account.findViewById(R.id.account_login).performClick();
        login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();

        signIn("ann@example.com", "secret1");
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        started(MainActivity.class);
        // A successful sign-in opens MainActivity and finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedSignInsShowTheirBanner() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A blank email is refused before any banner appears, so banner index 0 stays null.
        signIn("", "secret1");
        assertNull(TestSupport.banner(login, 0));

        // With the correct password but an unverified email, no user stays signed in and the
        // verify_email banner shows.
        signIn("bob@example.com", "secret1");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertBanner(R.string.verify_email);

        signIn("ann@example.com", "secret2");
        assertBanner(R.string.email_and_password_mismatch);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // No refused attempt starts a screen or finishes the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordMailsTheTypedAddress() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        forgot("");
        assertNull(TestSupport.banner(login, 0));

        forgot("ann@example.com");
        assertBanner(R.string.password_reset_sent);
        // Only the typed address, which belongs to a known account, receives a reset mail.
        assertEquals(Collections.singletonList("ann@example.com"), FirebaseAuth.getSentPasswordResetEmails());

        forgot("nobody@example.com");
        assertBanner(R.string.wrong_email);
        forgot("ann.example.com");
        assertBanner(R.string.wrong_email);
        // An unknown address and one without an at sign both show wrong_email and send nothing, so
        // only the one earlier mail remains.
        assertEquals(1, FirebaseAuth.getSentPasswordResetEmails().size());
    }

    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Waits so that the asynchronous sign-in result and its banner are in place before the
        // caller asserts.
        TestSupport.idle();
    }

    private void forgot(String email) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        login.findViewById(R.id.forgot_password).performClick();
        TestSupport.idle();
    }

    /**
     * Compares the banner text read at index 1 against the resolved string resource.
     */
    private void assertBanner(int message) {
        assertEquals(login.getString(message), TestSupport.banner(login, 1));
    }
}
