/*
 * Robolectric tests of the MJobScheduler job service. runJob starts the job and waits for it to
 * report finished. The tests then check the quote and date stored in SharedPrefManager, the rows
 * in the quotes table of the EventsDdHelper database, and the repeating alarm aimed at
 * NotificationReceiver. A second run on the same day must add no row. A run with no user signed in
 * must store nothing.
 */
package com.cyrito.dexter.cyrito.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.application.NotificationReceiver;
import com.cyrito.dexter.cyrito.sqlite.EventsDdHelper;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MJobSchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from a reset state; the second test then signs a user in and out.
        TestSupport.reset();
    }

    @Test
    public void jobStoresTodaysQuoteAndSetsThe8amAlarm() {
        TestSupport.signInNewUser("Ann Lee");
        runJob();
        // The job is expected to store today's date in this dd-MMM-yyyy form.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        SharedPrefManager prefs = SharedPrefManager.getInstance(app);
        assertEquals(today, prefs.getDate());
        // The stored quote must be one entry of the quotes string array.
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.quotes)).contains(prefs.getQuote()));
        assertEquals(1, quoteRows(prefs.getQuote(), today));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time, read in the default time zone, falls in the 8 o'clock hour.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // The alarm's Intent carries the extra RemindersActivity with value MainActivity.
        assertEquals("MainActivity", fired.getStringExtra("RemindersActivity"));

        // a second run the same day adds nothing
        runJob();
        // Null arguments count every row, so the whole table still holds one row.
        assertEquals(1, quoteRows(null, null));
    }

    @Test
    public void signedOutJobStoresNothing() {
        TestSupport.signInNewUser("Ann Lee");
        FirebaseAuth.getInstance().signOut();
        runJob();
        // A null date shows the signed-out run never wrote the preferences.
        assertNull(SharedPrefManager.getInstance(app).getDate());
        assertEquals(0, quoteRows(null, null));
    }

    // the job's AsyncTask runs its background part on a real thread
    private void runJob() {
        // onStartJob returning true means the job goes on in the background and will signal its
        // end through jobFinished.
        MJobScheduler job = Robolectric.setupService(MJobScheduler.class);
        assertTrue(job.onStartJob(null));
        // Waits up to 40 rounds of 50 ms (about 2 s), idling after each sleep so results posted
        // back to the main thread can run and finish the job.
        for (int i = 0; i < 40 && !shadowOf(job).getIsJobFinished(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            TestSupport.idle();
        }
        // Fails here if the job never reported finished within the wait.
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    private int quoteRows(String quote, String date) {
        // A null quote counts every row; otherwise the query binds quote and date through ?
        // placeholders.
        Cursor c = quote == null
                ? new EventsDdHelper(app).getReadableDatabase().rawQuery("SELECT * FROM quotes", null)
                : new EventsDdHelper(app).getReadableDatabase().rawQuery(
                "SELECT * FROM quotes WHERE quote = ? AND date = ?", new String[]{quote, date});
        int n = c.getCount();
        // The cursor is closed before the count is returned.
        c.close();
        return n;
    }
}
