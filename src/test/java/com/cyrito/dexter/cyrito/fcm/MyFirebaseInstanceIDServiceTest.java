/*
 * Robolectric test that starts MyFirebaseInstanceIDService once and checks what a token refresh
 * leaves behind: the current instance-ID token in SharedPrefManager, a stored colour that is fully
 * opaque, and a broadcast with action myFcmTokenBroadcast.
 */
package com.cyrito.dexter.cyrito.fcm;

import android.app.Application;
import android.graphics.Color;

import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshStoresTokenAndANameColour() {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        // One start command with flags 0 and start id 1 triggers the refresh work.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);

        SharedPrefManager prefs = SharedPrefManager.getInstance(app);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getToken());
        // The colour is random, so only its full alpha of 255 can be checked.
        assertEquals(255, Color.alpha(prefs.getRandomColor()));
        assertEquals("myFcmTokenBroadcast", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
