/*
 * Sets and cancels one daily repeating alarm and shows whether it exists. All three operations
 * rebuild the same broadcast PendingIntent through reminderIntent. Because the receiver, extra and
 * request code always match, the flags decide whether the existing intent is only looked up,
 * updated or created.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.application.NotificationReceiver;
import com.cyrito.dexter.cyrito.utils.Constants;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Daily reminder: the user picks a time and a repeating alarm then sends NotificationReceiver the
 * extra "RemindersActivity" = "RemindersActivity", which posts the reminder notification that
 * opens EntryEditActivity. The reminder can be cancelled again.
 */
public class RemindersActivity extends AppCompatActivity {

    // Kept apart from the quote alarm's request code 120, so the two alarms don't replace each other.
    private static final int REMINDER_REQUEST = 100;

    private TimePicker mTimePicker;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);

        mTimePicker = findViewById(R.id.reminder_time_picker);
        mStatus = findViewById(R.id.reminder_status);
        // FLAG_NO_CREATE only looks up an existing intent, so a non-null result means the
        // reminder's intent is still registered, including one set in an earlier session, and the
        // screen reports an active reminder.
        mStatus.setText(reminderIntent(PendingIntent.FLAG_NO_CREATE) != null
                ? R.string.reminder_active : R.string.no_reminder);

        findViewById(R.id.set_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setReminder();
            }
        });
        findViewById(R.id.cancel_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PendingIntent pendingIntent = reminderIntent(PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent != null) {
                    ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
                    // Cancelling the PendingIntent itself, not just the alarm, makes later
                    // FLAG_NO_CREATE lookups return null, so the status reads "no reminder" the
                    // next time the screen opens.
                    pendingIntent.cancel();
                }
                mStatus.setText(R.string.no_reminder);
            }
        });
    }

    private PendingIntent reminderIntent(int flags) {
        Intent intent = new Intent(getApplicationContext(), NotificationReceiver.class);
        intent.putExtra(Constants.REMINDERS, Constants.REMINDERS);
        // FLAG_IMMUTABLE is added to whatever flags the caller passes: FLAG_NO_CREATE for lookups
        // and FLAG_UPDATE_CURRENT for scheduling.
        return PendingIntent.getBroadcast(getApplicationContext(), REMINDER_REQUEST, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private void setReminder() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today starts tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Setting again reuses the same PendingIntent, so the new time replaces the old alarm
        // instead of adding a second one; the alarm then repeats every INTERVAL_DAY.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                reminderIntent(PendingIntent.FLAG_UPDATE_CURRENT));
        mStatus.setText(getString(R.string.reminder_set,
                DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime())));
    }
}
