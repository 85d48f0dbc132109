/*
 * Turns incoming data messages into notifications. For a message with a data payload, it downloads
 * the images named by the "icon" and "userImage" entries. It then picks a MyNotificationManager
 * method by the "activity" entry and passes it the whole data map with those bitmaps. A
 * notification payload is only logged. getBitmapFromUrl does the downloads and returns null on any
 * failure.
 */
package com.cyrito.dexter.cyrito.fcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private MyNotificationManager myNotificationManager;

    private static String TAG = "fcmMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                Map<String, String> data = remoteMessage.getData();

                // A new manager is built for each message and replaces the field's previous value.
                myNotificationManager = new MyNotificationManager(getApplicationContext());
                String icon = data.get("icon");
                String largeImage = data.get("userImage");
                // Both images are fetched before the activity is checked, even for kinds that use
                // only the icon. A missing key gives a null URL, which fails and yields a null
                // bitmap.
                Bitmap iconBitmap = getBitmapFromUrl(icon);
                Bitmap largeImageBitmap = getBitmapFromUrl(largeImage);


            // Each check is separate and compares against a different string, so at most one
            // branch runs, and an unknown activity shows nothing.
            if (data.get("activity").equals("chat")) {
                Log.d(TAG, "onMessageReceived: one to one chat.");

                myNotificationManager.showNotification(data, iconBitmap);
            }

            if (data.get("activity").equals("notes")) {

                myNotificationManager.showNotesNotification(data, iconBitmap, largeImageBitmap);
            }

            if (data.get("activity").equals("comments")) {


                myNotificationManager.showCommentNotification(data, iconBitmap);
            }
            if (data.get("activity").equals("event_comment")) {


                myNotificationManager.showEventCommentNotification(data, iconBitmap);
            }
            if (data.get("activity").equals("shared_events")) {


                myNotificationManager.showSharedEventNotification(data, iconBitmap);
            }
            if (data.get("activity").equals("friendRequest")) {

                myNotificationManager.showFriendRequestNotification(data, iconBitmap);

            }
            if (data.get("activity").equals("requestReply")) {

                myNotificationManager.showReplyRequestNotification(data, iconBitmap);

            }
            if (data.get("activity").equals("notes_likes")) {

                myNotificationManager.showNotesLikesNotification(data, iconBitmap);

            }
            if (data.get("activity").equals("comments_likes")) {

                myNotificationManager.showCommentsLikesNotification(data, iconBitmap);

            }
            if (data.get("activity").equals("events_comments_likes")) {

                myNotificationManager.showEventCommentsLikesNotification(data, iconBitmap);

            }
            if (data.get("activity").equals("status")) {

                myNotificationManager.showStatusNotification(data, iconBitmap);

            }
            // "newUser" goes to the same method as "status".
            if (data.get("activity").equals("newUser")) {

                myNotificationManager.showStatusNotification(data, iconBitmap);

            }
            // "profile" uses the status-like notification rather than the plain status one.
            if (data.get("activity").equals("profile")) {

                myNotificationManager.showStatusLikeNotification(data, iconBitmap);

            }
            if (data.get("activity").equals("groupComments")) {

                myNotificationManager.showGroupCommentNotification(data, iconBitmap);

            }

        }



        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    /**
     * Opens an HTTP connection to the URL and decodes the response body into a Bitmap.
     * decodeStream gives null if the bytes are not an image. Any exception, including one from a
     * malformed or null URL, is printed and turns into null.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

}
