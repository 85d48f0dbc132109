/*
 * Once a day, and only while a Firebase user is signed in, this job picks a random quote from a
 * string-array resource. It saves the quote with the day's date in shared preferences and in a
 * SQLite "quotes" table, then arms a daily 8:00 broadcast alarm. onStartJob reads the stored date
 * before starting an MJobExecuter, and its onPostExecute callback calls storeDateAndQuote only
 * when that date differs from today's or is missing. The calender field is shared: it supplies
 * today's date and is then moved to 8:00:00 for the alarm.
 */
package com.cyrito.dexter.cyrito.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.application.NotificationReceiver;
import com.cyrito.dexter.cyrito.sqlite.EventsDdHelper;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MJobScheduler extends JobService{

    private static final String TAG = "MJobScheduler";
    private MJobExecuter mJobExecuter;
    private String[] quotes;
    private FirebaseAuth auth;
    private String formattedDate;

    private FirebaseAuth.AuthStateListener mAuthListener;


    /**
     * Captured when the service instance is created, not on each run, so formattedDate reflects
     * that moment; storeDateAndQuote later rewrites its time fields.
     */
    Calendar calender = Calendar.getInstance();

    /**
     * Returning true tells the system the work continues after this method returns, so jobFinished
     * must be called from the callback or the job stays running.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.d(TAG, "onStartJob: Job Started.");
        auth = FirebaseAuth.getInstance();
        quotes = getApplicationContext().getResources().getStringArray(R.array.quotes);
        // String equality between this formatted day and the stored one is the whole same-day
        // test, so changing the pattern makes the next comparison differ once.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        formattedDate = sdf.format(calender.getTime());
        final String dateStored= SharedPrefManager.getInstance(getApplicationContext()).getDate();

        mJobExecuter = new MJobExecuter(){
            @Override
            protected void onPostExecute(String result) {
                // Without a signed-in user nothing is stored, but the job is still finished below.
                if(auth.getCurrentUser() != null) {
                    // A null stored date means no quote was ever saved, and it is handled like a
                    // new day.
                    if(dateStored != null) {
                        if (dateStored.equals(formattedDate)) {
                            //do nothing
                            Log.d(TAG, "onStart: same day");

                        } else {
                            Log.d(TAG, "onPostExecute: Adding new Quote.");
                            Random rand = new Random();
                            // nextInt needs a positive bound, so the quotes array must not be
                            // empty.
                            int rand_int = rand.nextInt(quotes.length);
                            storeDateAndQuote(quotes[rand_int], formattedDate);
                        }
                    }else{
                        Log.d(TAG, "onPostExecute: Adding new Quote.");
                        Random rand = new Random();
                        int rand_int = rand.nextInt(quotes.length);
                        storeDateAndQuote(quotes[rand_int], formattedDate);
                    }
                }
                Log.d(TAG, "onPostExecute: Job" + result);
                // false asks the system not to reschedule this run.
                jobFinished(jobParameters, false);
            }
        };
        mJobExecuter.execute();
        return true;
    }

    //storing quotes and date
    private void storeDateAndQuote(final String quote, final String formattedDate){
        SharedPrefManager.getInstance(getApplicationContext()).storeQuote(quote);
        SharedPrefManager.getInstance(getApplicationContext()).storeDate(formattedDate);

        //Quote to SQLite database
        final EventsDdHelper dbHelper = new EventsDdHelper(getApplicationContext());
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        //create a new map of values, where col names are key
        final ContentValues values = new ContentValues();
        values.put("date", formattedDate);
        values.put("quote", quote);
        values.put("datePosted", getTimeStamp());

        //insert new row - returns the row id of the newly inserted row
        long newRowId;
        // insert returns -1 when the row could not be added; the value is only logged.
        newRowId = db.insert("quotes", null, values);
        Log.d(TAG, "storeDateAndQuote: new rowId " + newRowId);

        //NOTIFICATION FOR quote post
        calender.set(Calendar.HOUR_OF_DAY, 8);
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.SECOND, 0);
        Intent alarmIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
        alarmIntent.putExtra("RemindersActivity", "MainActivity");
        // The fixed request code 120 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
        // day, so setRepeating replaces the earlier alarm instead of adding another.
        final PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 120, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmPendingIntent);
    }


    //Returns the current timestamp in the format yyyy-MM-dd'T'HH:mm:ssZ
    private String getTimeStamp(){
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA);
        Calendar cal = Calendar.getInstance();
        parser.format(cal.getTime());
        // Z renders the time zone as an offset such as -0500 after the seconds.
        return parser.format(new Date());
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a stopped run is not retried.
        mJobExecuter.cancel(true);
        return false;
    }
}
