package com.cyrito.dexter.cyrito.utils;

import android.app.Application;
import android.content.Context;

/**
 * This class determines the time interval between two posts
 */
public class GetTimeAgo extends Application {

    /**
     * Millisecond units; all fit in an int, the largest being DAY_MILLIS = 86,400,000.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     *  Method used to get the time
     * interval between two posts
     * @param time - The long value for the time in milliseconds or seconds
     * @return - null if the time is later than the current time or
     * less than 1, otherwise a human-readable time interval
     */
    public static String getTimeAgo(long time,Context context){
        // Values below 10^12 are taken as seconds, since 10^12 ms falls in 2001; e.g.
        // 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            //ifTimestamp is given in seconds,convert to millis
            time *= 1000;
        }
        long now = System.currentTimeMillis();
        // Future times, and zero or negative input, give null, so callers must handle null.
        if (time > now || time <= 0) {
            return null;
        }
        //Calculate a difference between the current time and the time ofthe checked post
        final long difference = now -time;
        // Under 60 s shows "just now".
        if (difference < MINUTE_MILLIS) {
            return "just now";
        } else if (difference < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (difference < 50 * MINUTE_MILLIS) {
            // Whole minutes, truncated; e.g. 2 min 59 s gives "2 minutes ago". Runs up to 49
            // minutes.
            return difference / MINUTE_MILLIS + " minutes ago";
        } else if (difference < 90 * MINUTE_MILLIS) {
            // From 50 to 89 minutes everything reads "an hour ago".
            return "an hour ago";
        } else if (difference < 24 * HOUR_MILLIS) {
            // From 90 minutes the hours are truncated, so 90 to 119 minutes gives "1 hours ago".
            return difference / HOUR_MILLIS + " hours ago";
        } else if (difference < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            // Truncated whole days, so 48 to 71 hours gives "2 days ago".
            return (difference/ DAY_MILLIS) +" days ago";
        }
    }
}
