/*
 * Each test publishes Remote Config values, sets up MainActivity, calls TestSupport.idle, and then
 * checks the newest dialog. The positive-button test also checks the Intent the application
 * started after the click. setUp resets shared test state and signs a user in before each test.
 */
package com.cyrito.dexter.cyrito.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.activity.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt: MainActivity offers a version published in Remote Config other than the installed 1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=com.cyrito.dexter.cyrito";

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signInNewUser("Dana Reed");
    }

    @After
    public void tearDown() {
        // The next getInstance() answers remote_config.properties again.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
    }

    /**
     * setup() takes MainActivity through create, start and resume. TestSupport.idle is then called
     * so work queued during start-up can run before a test looks for a dialog.
     */
    private static void publishAndStart(String version) {
        Map<String, String> values = new HashMap<>();
        // is_update is true in both tests, so only the published version decides whether a dialog
        // appears.
        values.put("is_update", "true");
        values.put("version", version);
        values.put("update_url", STORE);  // the key the console publishes the store address under
        FirebaseRemoteConfig.publish(values);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
    }

    @Test
    public void anotherVersionIsOfferedAndUpdateOpensTheStore() {
        publishAndStart("1.1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New Version Available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The oldest started Intent not yet taken must be a view of the published update_url, the
        // same STORE address.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void theInstalledVersionIsNotOffered() {
        // 1.0 matches the installed version, so no dialog may have been shown, and getLatestDialog
        // then gives null.
        publishAndStart("1.0");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
