/*
 * Tests the first and later launches of the app through the package's launch intent. The first
 * launch shows three intro pages. Finishing them or pressing skip sets the preference flag,
 * finishes WelcomeActivity and starts MainActivity, and that first run also starts the token
 * service. A later launch with the flag set goes straight to MainActivity, with no pages and no
 * service. MainActivity sends a signed-out user on to AccountActivity.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.fcm.MyFirebaseInstanceIDService;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start the app as a new user would: intro pages once, then MainActivity, which sends a signed-out user on. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts whichever activity the launch intent names and drains the main looper, so any
     * immediate redirect has happened before it returns.
     */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = InstrumentationRegistry.getInstrumentation().startActivitySync(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Shared check for both ways out of the intro: the flag is set, the activity is finishing and
     * MainActivity was started; returns that intent so MainActivity can be built from it.
     */
    private Intent assertOpensMain(Activity welcome) {
        assertTrue(SharedPrefManager.getInstance(app).checkPreference());
        assertTrue(welcome.isFinishing());
        return assertStarted(MainActivity.class);
    }

    /**
     * Takes the next started activity, so calls must follow the order in which activities were
     * started.
     */
    private Intent assertStarted(Class<?> screen) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void firstStartShowsThePagesThenMainAndLaterStartsGoStraightToMain() {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = welcome.findViewById(R.id.welcome_view_pager);
        Button next = welcome.findViewById(R.id.welcome_next);
        assertEquals(3, pager.getAdapter().getCount());
        // The title is the first child of the first page's view.
        TextView title = (TextView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals("Your diary", title.getText().toString());

        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two clicks from page 0 reach index 2, the last of three pages, where the button reads
        // "Got it" and skip is hidden.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Got it", next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_skip).getVisibility());
        // Reaching the last page sets no flag and starts nothing; only the third click does.
        assertFalse(SharedPrefManager.getInstance(app).checkPreference());
        assertNull(shadowOf(app).getNextStartedActivity());

        next.performClick();
        Intent main = assertOpensMain(welcome);

        // the first run starts the token service, as the messaging SDK does; run it as the system would
        Intent tokenService = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseInstanceIDService.class.getName(), tokenService.getComponent().getClassName());
        Robolectric.buildService(MyFirebaseInstanceIDService.class, tokenService).create().startCommand(0, 1);
        assertNotNull(SharedPrefManager.getInstance(app).getToken());

        // nobody is signed in: MainActivity opens the account screen, which offers sign-in and sign-up
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TestSupport.idle();
        // With nobody signed in, MainActivity finishes and starts AccountActivity, built here from
        // that intent.
        assertTrue(home.isFinishing());
        Activity account = Robolectric.buildActivity(AccountActivity.class, assertStarted(AccountActivity.class))
                .setup().get();
        assertTrue(account.findViewById(R.id.account_login).isShown());
        assertTrue(account.findViewById(R.id.account_register).isShown());

        Activity again = launch();
        // With the flag set, the launch shows no pager and goes straight on to MainActivity.
        assertNull(again.findViewById(R.id.welcome_view_pager));
        assertOpensMain(again);
        // No service starts on the second launch, so the token service starts only on the first
        // run.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void skipWritesTheFlagAndOpensMain() {
        Activity welcome = launch();
        welcome.findViewById(R.id.welcome_skip).performClick();
        assertOpensMain(welcome);
    }
}
