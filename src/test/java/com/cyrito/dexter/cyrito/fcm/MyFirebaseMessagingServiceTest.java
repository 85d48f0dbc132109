/*
 * Robolectric test that passes two data-only messages to MyFirebaseMessagingService and checks the
 * notification each posts. The data map's activity key picks the screen that the notification
 * opens. Title and body become the notification text. In the event_comment case the event fields
 * are copied into the extras of the Intent that opens EventsCommentsActivity.
 */
package com.cyrito.dexter.cyrito.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyrito.dexter.cyrito.activity.FriendRequestActivity;
import com.cyrito.dexter.cyrito.calender.EventsCommentsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messagesBecomeNotificationsOpeningTheirScreens() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        Map<String, String> data = new HashMap<>();
        data.put("activity", "friendRequest");
        data.put("title", "Friend request");
        data.put("body", "Bob Day wants to be your friend");
        service.onMessageReceived(new RemoteMessage("server", data, null));
        // The service posts under notification id 100, which is where the shadow manager is
        // queried.
        Notification n = shadowOf(manager()).getNotification(100);
        assertEquals("Bob Day wants to be your friend", shadowOf(n).getContentText().toString());
        assertEquals(FriendRequestActivity.class.getName(), opened(n).getComponent().getClassName());

        // The same map is reused: overwriting activity switches to the comment route, and the
        // event fields are added for its extras.
        data.put("activity", "event_comment");
        data.put("title", "Picnic");
        data.put("body", "Bob Day: Count me in");
        data.put("eventKey", "ev1");
        data.put("eventTitle", "Picnic");
        data.put("eventDate", "12-Dec-2026");
        data.put("eventTime", "09:30 AM");
        data.put("eventReference", "1");
        data.put("ownerUid", "ann");
        service.onMessageReceived(new RemoteMessage("server", data, null));
        // The second message reuses id 100, so it replaces the first notification; the final size
        // of 1 confirms it.
        n = shadowOf(manager()).getNotification(100);
        assertEquals("Picnic", shadowOf(n).getContentTitle().toString());
        Intent open = opened(n);
        assertEquals(EventsCommentsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ev1", open.getStringExtra("eventKey"));
        // The data key ownerUid reaches the comment screen as userIdExtra.
        assertEquals("ann", open.getStringExtra("userIdExtra"));
        assertEquals("09:30 AM", open.getStringExtra("eventTime"));
        assertEquals(1, shadowOf(manager()).size());
    }

    /**
     * The content PendingIntent may hold a stack of intents; the last one is the screen shown on
     * top, so that one is checked.
     */
    private static Intent opened(Notification n) {
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * The test application's notification service, whose shadow records every posted notification.
     */
    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
