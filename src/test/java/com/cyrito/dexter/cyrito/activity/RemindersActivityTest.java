/*
 * Tests the reminder flow. RemindersActivity schedules a daily alarm at the picked time whose
 * intent targets NotificationReceiver, and calling that receiver with the saved intent posts what
 * the alarm would post. The intent decides which notification appears. The reminder alarm's intent
 * gives the diary alert with id 100, which opens EntryEditActivity. An extra "RemindersActivity"
 * set to "MainActivity" gives the quote notification with id 120, which opens QuotesActivity.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.application.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersActivityTest {

    /**
     * Application used both for system services and for building the receiver's intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dailyReminderPostsANotificationOpeningTheDiaryEntry() {
        RemindersActivity activity = Robolectric.buildActivity(RemindersActivity.class).setup().get();
        TimePicker picker = activity.findViewById(R.id.reminder_time_picker);
        // 21:15 in 24-hour form; the trigger time must read back with the same hour and minute in
        // the default time zone.
        picker.setCurrentHour(21);
        picker.setCurrentMinute(15);
        activity.findViewById(R.id.set_reminder).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // RTC_WAKEUP with INTERVAL_DAY: the alarm repeats once a day at wall-clock time and wakes
        // the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());

        // The receiver is called with the alarm's own saved intent, as the system would call it
        // when the alarm fires.
        new NotificationReceiver().onReceive(app, fired);
        Notification n = shadowOf(manager()).getNotification(100);
        assertEquals(app.getString(R.string.d_diary_notification_alert), shadowOf(n).getContentText().toString());
        assertEquals(EntryEditActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling removes the scheduled alarm and sets the status text to the no-reminder
        // string.
        activity.findViewById(R.id.cancel_reminder).performClick();
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(app.getString(R.string.no_reminder),
                ((TextView) activity.findViewById(R.id.reminder_status)).getText().toString());
    }

    @Test
    public void quoteAlarmPostsTheQuoteNotification() {
        // Only this extra is set, the same one MainActivity's alarm carries.
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class)
                .putExtra("RemindersActivity", "MainActivity"));
        Notification n = shadowOf(manager()).getNotification(120);
        assertEquals(app.getString(R.string.d_diary_notification_quote), shadowOf(n).getContentText().toString());
        assertEquals(QuotesActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The quote alarm posts nothing under the reminder's id.
        assertNull(shadowOf(manager()).getNotification(100));
    }

    /**
     * The notification manager whose shadow holds posted notifications by id.
     */
    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
