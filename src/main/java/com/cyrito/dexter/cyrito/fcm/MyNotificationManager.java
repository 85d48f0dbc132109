/*
 * Builds and posts Android status-bar notifications from a push message's string map, with one
 * public method per kind of event. Every method follows the same sequence: it takes the default
 * notification sound, a fixed small icon, the caller's large icon, and title and body text from
 * the map's "title" and "body" keys. It then builds an Intent for a screen chosen by the method,
 * wraps it in a TaskStackBuilder PendingIntent and posts the result through the system
 * NotificationManager. The only shared state is the Context given to the constructor. Thirteen of
 * the fourteen methods post under Constants.NOTIFICATION_ID, so a newer one of those replaces the
 * one on screen.
 */
package com.cyrito.dexter.cyrito.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.cyrito.dexter.cyrito.activity.CommentActivity;
import com.cyrito.dexter.cyrito.activity.CyriToProfileActivity;
import com.cyrito.dexter.cyrito.activity.CyriToProfileOtherActivity;
import com.cyrito.dexter.cyrito.activity.DUsersActivity;
import com.cyrito.dexter.cyrito.activity.FriendRequestActivity;
import com.cyrito.dexter.cyrito.activity.GroupChatActivity;
import com.cyrito.dexter.cyrito.activity.LikesActivity;
import com.cyrito.dexter.cyrito.activity.MainActivity;
import com.cyrito.dexter.cyrito.calender.EventsCommentsActivity;
import com.cyrito.dexter.cyrito.calender.SharedEventsActivity;
import com.cyrito.dexter.cyrito.thread.ThreadActivity;
import com.cyrito.dexter.cyrito.utils.Constants;

import java.util.Map;

public class MyNotificationManager {
    private static final String TAG = "MyNotificationManager";
    /**
     * Context used to create every builder, Intent, TaskStackBuilder and the NotificationManager
     * lookup, so each show method needs it to be non-null.
     */
    private Context mContext;


    /**
     * Stores the context as given; nothing is posted until a show method is called.
     */
    public MyNotificationManager(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Opens ThreadActivity for the message sender: the map's "senderUid" value is passed on as the
     * "userIdExtra" extra, and a missing key passes null.
     */
    public  void showNotification(Map<String, String> data, Bitmap bitmap) {
        // Resolves the user's default notification sound; every method repeats this lookup rather
        // than caching it.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        // A platform drawable, so the small icon is the same for every notification kind posted
        // here.
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        // The bitmap is used as given, so the caller decides whether it is an avatar, a thumbnail
        // or absent.
        builder.setLargeIcon(bitmap);

        // Map.get returns null for an absent key, so a payload without "title" or "body" still
        // builds and posts, just with that text unset.
        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        // Auto-cancel removes the notification from the shade once the user taps it and the
        // content intent fires.
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, ThreadActivity.class);
        threadIntent.putExtra("userIdExtra", data.get("senderUid"));

        // A stack holding only the target Intent; with no parent activities added, the back stack
        // on launch depends on how the stack builder and the target activity are configured.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        // Request code 0 and FLAG_UPDATE_CURRENT mean that PendingIntents for the same target
        // activity are shared across posts, because extras do not count when Android matches them.
        // Each new post therefore overwrites the extras with its own.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Posting with the shared id replaces whatever notification was last shown under it. A
        // thread message followed by a like shows only the like.
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Sends the user to LikesActivity for the liked note instead of to a conversation.
     */
    public void showNotesLikesNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);


        Intent threadIntent = new Intent(mContext, LikesActivity.class);
        // The payload key "postKey" is delivered under a different extra name, "notes_id", which
        // is the name the receiving screen must read.
        threadIntent.putExtra("notes_id", data.get("postKey"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Takes two bitmaps: thumb fills the expanded big-picture area, and bitmap is the collapsed
     * large icon.
     */
    public void showNotesNotification(Map<String, String> data, Bitmap thumb, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The expanded style repeats title and body as its own title and summary, because the
        // collapsed content text is not shown once the picture is expanded.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(data.get("title"));
        bigPictureStyle.setSummaryText(data.get("body"));
        bigPictureStyle.bigPicture(thumb);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);
        // The style must be attached before build(); without it only the collapsed title, body and
        // large icon appear.
        builder.setStyle(bigPictureStyle);
        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);


        // No extras are added, so tapping only opens MainActivity and carries no reference to the
        // specific note.
        Intent threadIntent = new Intent(mContext, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Uses a different constant from the other methods, so this big-picture notification
        // replaces only earlier big-picture ones, not the id shared by the rest.
        manager.notify(Constants.NOTIFICATION_ID_BIG_IMAGE, builder.build());
    }

    /**
     * Opens CommentActivity for the liked comment's post, passing the owner's name, id and image
     * so the screen can show them.
     */
    public  void showCommentsLikesNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, CommentActivity.class);
        // "postKey" from the payload becomes "commentKey"; this and the owner extras are plain
        // Strings, read back with getStringExtra.
        threadIntent.putExtra("commentKey", data.get("postKey"));
        threadIntent.putExtra("owner_name", data.get("ownerName"));
        threadIntent.putExtra("owner_id", data.get("ownerId"));
        threadIntent.putExtra("owner_image", data.get("ownerImage"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Targets GroupChatActivity but fills it with the comment-style extras (commentKey and
     * owner_*), not the group* extras that showGroupCommentNotification sends.
     */
    public  void showGroupCommentsLikesNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, GroupChatActivity.class);
        threadIntent.putExtra("commentKey", data.get("postKey"));
        threadIntent.putExtra("owner_name", data.get("ownerName"));
        threadIntent.putExtra("owner_id", data.get("ownerId"));
        threadIntent.putExtra("owner_image", data.get("ownerImage"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Same target and extras as showCommentsLikesNotification, plus the owner's token.
     */
    public  void showCommentNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, CommentActivity.class);
        threadIntent.putExtra("commentKey", data.get("postKey"));
        threadIntent.putExtra("owner_name", data.get("ownerName"));
        threadIntent.putExtra("owner_id", data.get("ownerId"));
        // The only method here that forwards "ownerToken", under the extra name "owner_token".
        threadIntent.putExtra("owner_token", data.get("ownerToken"));
        threadIntent.putExtra("owner_image", data.get("ownerImage"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Opens EventsCommentsActivity for a liked event comment, copying six payload values into
     * extras of the same name. The exception is "ownerUid", which becomes "userIdExtra".
     */
    public  void showEventCommentsLikesNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);


        Intent threadIntent = new Intent(mContext, EventsCommentsActivity.class);
        threadIntent.putExtra("eventKey", data.get("eventKey"));
        threadIntent.putExtra("eventDate", data.get("eventDate"));
        threadIntent.putExtra("eventTitle", data.get("eventTitle"));
        threadIntent.putExtra("eventTime", data.get("eventTime"));
        threadIntent.putExtra("eventReference", data.get("eventReference"));
        // The event owner's uid is passed under "userIdExtra", the same extra name that other
        // methods use for sender or profile uids.
        threadIntent.putExtra("userIdExtra", data.get("ownerUid"));


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Builds exactly the same extras and target as showEventCommentsLikesNotification; only the
     * caller's choice of method separates the two kinds of event.
     */
    public  void showEventCommentNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);


        Intent threadIntent = new Intent(mContext, EventsCommentsActivity.class);
        threadIntent.putExtra("eventKey", data.get("eventKey"));
        threadIntent.putExtra("eventDate", data.get("eventDate"));
        threadIntent.putExtra("eventTitle", data.get("eventTitle"));
        threadIntent.putExtra("eventTime", data.get("eventTime"));
        threadIntent.putExtra("eventReference", data.get("eventReference"));
        // Absent event fields arrive as null String extras rather than being left out, because
        // putExtra stores whatever Map.get returned.
        threadIntent.putExtra("userIdExtra", data.get("ownerUid"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Opens SharedEventsActivity with the event owner's uid from "ownerUid" as "userIdExtra"; no
     * event key is passed.
     */
    public  void showSharedEventNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);


        Intent threadIntent = new Intent(mContext, SharedEventsActivity.class);
        threadIntent.putExtra("userIdExtra", data.get("ownerUid"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Only title and body are read from the map; FriendRequestActivity opens with no extras, so it
     * must find the request on its own.
     */
    public  void showFriendRequestNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);


        // A plain Intent with no extras, so the shared PendingIntent for this activity carries
        // nothing that the update flag needs to refresh.
        Intent threadIntent = new Intent(mContext, FriendRequestActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Like the friend-request method, this reads only title and body and opens DUsersActivity with
     * no extras.
     */
    public  void showReplyRequestNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, DUsersActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Opens CyriToProfileOtherActivity for the user named by the payload's "uid" key, passed as
     * "userIdExtra".
     */
    public  void showStatusNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, CyriToProfileOtherActivity.class);
        threadIntent.putExtra("userIdExtra", data.get("uid"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Opens CyriToProfileActivity with no extras, unlike showStatusNotification, which passes a
     * uid to the other profile screen.
     */
    public  void showStatusLikeNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, CyriToProfileActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }

    /**
     * Opens GroupChatActivity with the group's details so the chat can be shown without another
     * lookup.
     */
    public  void showGroupCommentNotification(Map<String, String> data, Bitmap bitmap) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(android.R.drawable.ic_menu_edit);

        builder.setLargeIcon(bitmap);

        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setSound(sound);

        Intent threadIntent = new Intent(mContext, GroupChatActivity.class);
        // The notification title doubles as the group name. A payload whose title is not the
        // group's name, for example "Alice in Hikers", passes that whole string as "groupName".
        threadIntent.putExtra("groupName", data.get("title"));
        threadIntent.putExtra("groupImageThumb", data.get("groupImageThumb"));
        threadIntent.putExtra("groupKey", data.get("groupKey"));
        threadIntent.putExtra("groupDateCreated", data.get("groupDateCreated"));
        threadIntent.putExtra("groupCreatorId", data.get("groupCreatorId"));
        // Because this and showGroupCommentsLikesNotification share GroupChatActivity and request
        // code 0, whichever posts last sets the extras that both notifications' taps deliver.
        threadIntent.putExtra("groupImage", data.get("groupImage"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addNextIntent(threadIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.notify(Constants.NOTIFICATION_ID, builder.build());
    }
}
