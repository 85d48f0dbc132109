/*
 * Posts a high-priority notification when a broadcast arrives, using the "RemindersActivity"
 * string extra to choose which one. When that extra equals "RemindersActivity", it shows the diary
 * reminder, which opens EntryEditActivity. Any other value shows the quote notification, which
 * opens QuotesActivity. Both use the default notification sound and defaults and close themselves
 * when tapped.
 */
package com.cyrito.dexter.cyrito.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.EntryEditActivity;
import com.cyrito.dexter.cyrito.activity.QuotesActivity;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentMessage = intent.getStringExtra("RemindersActivity");

        // The sender must always set this extra; without it getStringExtra returns null and this
        // equals call throws.
        if (intentMessage.equals("RemindersActivity")) {
            //set notification for Reminders.
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent in = new Intent(context, EntryEditActivity.class);
            // CLEAR_TOP closes any activities above an existing instance of the target so tapping
            // returns to it.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 100 keeps this pending intent separate from the quote one (120), and
            // FLAG_UPDATE_CURRENT reuses a matching one rather than creating another.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 100, in, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(android.R.drawable.ic_menu_edit)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.d_diary_ic_launcher))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(alarmSound)
                    .setContentTitle(context.getString(R.string.d_diary))
                    .setContentText(context.getString(R.string.d_diary_notification_alert))
                    .setAutoCancel(true);
            // Posting again with id 100 replaces an earlier reminder instead of stacking a new
            // one.
            notificationManager.notify(100, builder.build());
        } else {
            //set notification for Quotes.
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent in = new Intent(context, QuotesActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 120 differs from the reminder's 100, so each notification keeps its own
            // pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 120, in, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(android.R.drawable.ic_menu_edit)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.d_diary_ic_launcher))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(alarmSound)
                    .setContentTitle(context.getString(R.string.d_diary))
                    .setContentText(context.getString(R.string.d_diary_notification_quote))
                    .setAutoCancel(true);
            // A separate id of 120 lets a quote and a reminder be shown at the same time.
            notificationManager.notify(120, builder.build());

        }

    }
}
