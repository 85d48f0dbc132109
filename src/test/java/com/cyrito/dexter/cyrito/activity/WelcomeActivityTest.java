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
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start the app as a new user would: intro pages once, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // the singleton would keep the previous test's preferences
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = InstrumentationRegistry.getInstrumentation().startActivitySync(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertOpensMain(Activity welcome) {
        assertTrue(SharedPrefManager.getInstance(app).checkPreference());
        assertTrue(welcome.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstStartShowsThePagesThenMainAndLaterStartsGoStraightToMain() {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = welcome.findViewById(R.id.welcome_view_pager);
        Button next = welcome.findViewById(R.id.welcome_next);
        assertEquals(3, pager.getAdapter().getCount());
        TextView title = (TextView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals("Your diary", title.getText().toString());

        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Got it", next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.welcome_skip).getVisibility());
        assertFalse(SharedPrefManager.getInstance(app).checkPreference());
        assertNull(shadowOf(app).getNextStartedActivity());

        next.performClick();
        assertOpensMain(welcome);

        Activity again = launch();
        assertNull(again.findViewById(R.id.welcome_view_pager));
        assertOpensMain(again);
    }

    @Test
    public void skipWritesTheFlagAndOpensMain() {
        Activity welcome = launch();
        welcome.findViewById(R.id.welcome_skip).performClick();
        assertOpensMain(welcome);
    }
}
