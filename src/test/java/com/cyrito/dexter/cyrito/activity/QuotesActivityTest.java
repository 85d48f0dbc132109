/*
 * Tests the quotes screen for a signed-in user whose quote of the day and eleven saved quote rows
 * are written before the activity starts. setUp puts the daily quote in SharedPrefManager and the
 * rows in the quotes table, so every test starts from the same screen. The tests click the status
 * and share buttons, then read back database paths and the chooser intent that was started. The
 * last test runs MainActivity first and checks that the quote it stores is the one this screen
 * shows.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.sqlite.EventsDdHelper;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuotesActivityTest {

    /**
     * Uid of the user signed in by setUp; the Profiles and Users paths that tests read are built
     * from it.
     */
    private String uid;
    private QuotesActivity activity;

    @Before
    public void setUp() {
        // The reset comes before sign-in and seeding, so nothing from an earlier test is present
        // when the rows are inserted.
        TestSupport.reset();
        uid = TestSupport.signInNewUser("Ann Lee");
        // what MainActivity.storeDateAndQuote leaves: the quote in prefs and rows in the quotes table
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).storeQuote("Carpe diem");
        // Rows go through the app's own helper, so they land in the same database and table the
        // activity reads.
        SQLiteDatabase db = new EventsDdHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        insert(db, "Carpe diem", "13-Dec-2026", "2026-12-13T07:00:00-0500");
        insert(db, "Less is more", "12-Dec-2026", "2026-12-12T07:00:00-0500");
        // Days 11 to 19 add nine older rows, eleven in all with the two above; the list test needs
        // more than the ten rows shown at first.
        for (int day = 11; day < 20; day++) {
            insert(db, "Older quote " + day, day + "-Nov-2026", "2026-11-" + day + "T07:00:00-0500");
        }
        // Closed before the activity is built, so the activity opens its own connection.
        db.close();
        activity = Robolectric.buildActivity(QuotesActivity.class).setup().get();
        // Idling lets pending callbacks finish before a test reads the screen.
        TestSupport.idle();
    }

    @Test
    public void quoteOfTheDayBecomesStatusAndIsShared() {
        assertEquals("Carpe diem", ((TextView) activity.findViewById(R.id.dairyQuote)).getText().toString());
        activity.findViewById(R.id.btnStatus).performClick();
        TestSupport.idle();
        // Setting a status writes the same text under both Profiles and Users for this uid.
        assertEquals("Carpe diem", read("Profiles/" + uid + "/status").getValue());
        assertEquals("Carpe diem", read("Users/" + uid + "/status").getValue());
        // Only the first child of notifications/status is read, so this holds only while that
        // entry is the one carrying the signed-in user's name.
        assertEquals("Ann Lee", read("notifications/status").getChildren().iterator().next().child("name").getValue());

        activity.findViewById(R.id.shareButton).performClick();
        assertSharedText("Carpe diem");
    }

    @Test
    public void savedQuotesListNewestFirstWithItsOwnActions() {
        RecyclerView list = activity.findViewById(R.id.quotes_list);
        // Ten of the eleven seeded rows load at first, newest datePosted first, with the quote of
        // the day at position 0.
        assertEquals(10, list.getAdapter().getItemCount());
        // Position 1 holds the row posted one day before the quote of the day.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Less is more", ((TextView) second.itemView.findViewById(R.id.quote_text)).getText().toString());
        assertEquals("12-Dec-2026", ((TextView) second.itemView.findViewById(R.id.quote_date)).getText().toString());

        // A row's own status and share buttons act on that row's quote, not on the quote of the
        // day.
        second.itemView.findViewById(R.id.quote_status).performClick();
        TestSupport.idle();
        assertEquals("Less is more", read("Profiles/" + uid + "/status").getValue());
        second.itemView.findViewById(R.id.quote_share).performClick();
        assertSharedText("Less is more");

        // reaching the tenth row loads the rest
        list.scrollToPosition(9);
        TestSupport.idle();
        // Scrolling to index 9, the last loaded row, loads the one remaining row: 10 + 1 = 11.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void aProfileWithoutThumbnailOrNameStillShowsTheQuote() {
        FirebaseDatabase.getInstance().getReference("Profiles").child(uid).child("imageThumbNail").removeValue();
        FirebaseDatabase.getInstance().getReference("Profiles").child(uid).child("name").removeValue();
        TestSupport.idle();
        assertEquals("Carpe diem", ((TextView) activity.findViewById(R.id.dairyQuote)).getText().toString());
    }

    @Test
    public void mainActivityStoresTheQuoteOfTheDayShownHere() {
        Application app = RuntimeEnvironment.getApplication();
        // Building MainActivity is what stores today's quote; the checks below read the prefs, the
        // table row, the alarm and the job it leaves.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        String quote = SharedPrefManager.getInstance(app).getQuote();
        // Today in the same dd-MMM-yyyy pattern as the seeded date column.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        assertEquals(today, SharedPrefManager.getInstance(app).getDate());
        // The stored quote must come from the quotes string array, without fixing which one.
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.quotes)).contains(quote));
        Cursor row = new EventsDdHelper(app).getReadableDatabase().rawQuery(
                "SELECT * FROM quotes WHERE quote = ? AND date = ?", new String[]{quote, today});
        // Exactly one row matches both the stored quote and today's date.
        assertEquals(1, row.getCount());
        row.close();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm intent carries the extra that makes NotificationReceiver post the quote
        // notification instead of the diary reminder.
        assertEquals("MainActivity", shadowOf(alarm.operation).getSavedIntent().getStringExtra("RemindersActivity"));
        // Only the first pending job is checked, so the job with id 121 must come first in the
        // list.
        assertEquals(121, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getAllPendingJobs().get(0).getId());

        QuotesActivity shown = Robolectric.buildActivity(QuotesActivity.class).setup().get();
        assertEquals(quote, ((TextView) shown.findViewById(R.id.dairyQuote)).getText().toString());
    }

    /**
     * Each call takes the next started activity, so every share click needs its own call, in click
     * order.
     */
    private static void assertSharedText(String text) {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Column names must match the quotes table that the activities read.
     */
    private static void insert(SQLiteDatabase db, String quote, String date, String posted) {
        ContentValues values = new ContentValues();
        values.put("quote", quote);
        values.put("date", date);
        values.put("datePosted", posted);
        db.insert("quotes", null, values);
    }
}
