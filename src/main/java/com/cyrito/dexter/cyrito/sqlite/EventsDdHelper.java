/*
 * Creates and versions the local SQLite file events.db, with an events table of colour, date and
 * description and a quotes table of date, quote text and posting date, using the column names from
 * EventsContract.EventEntry.
 */
package com.cyrito.dexter.cyrito.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyrito.dexter.cyrito.sqlite.EventsContract.EventEntry;

public class EventsDdHelper extends SQLiteOpenHelper {

    private static final String TAG = "EventsDdHelper";

    private static final String DATABASE_NAME = "events.db";

    /**
     * SQLiteOpenHelper calls onCreate when no file exists and onUpgrade when an existing file has
     * a lower version than this.
     */
    private static final int DATABASE_VERSION = 2;

    public EventsDdHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d(TAG, "onCreate: Creating SQLite database.");

        // The events date is stored as INTEGER, while both dates in quotes are TEXT.
        final String SQL_CREATE_EVENTS_TABLE = "CREATE TABLE " + EventEntry.TABLE_NAME + "(" +
                EventEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EventEntry.COLUMN_DOT_COLOR + " INTEGER NOT NULL, " +
                EventEntry.COLUMN_EVENT_DATE + " INTEGER NOT NULL, " +
                EventEntry.COLUMN_EVENT_NAME + " TEXT NOT NULL" +
                " );";

        final String SQL_CREATE_QUOTES_TABLE = "CREATE TABLE " + EventEntry.TABLE_NAME_QUOTES + "(" +
                EventEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EventEntry.COLUMN_QUOTE_DATE + " TEXT NOT NULL, " +
                EventEntry.COLUMN_QUOTE + " TEXT NOT NULL, " +
                EventEntry.COLUMN_QUOTE_DATE_POSTED + " TEXT NOT NULL" +
                " );";

        // A fresh install gets both tables here, so onUpgrade never runs for it.
        db.execSQL(SQL_CREATE_EVENTS_TABLE);
        db.execSQL(SQL_CREATE_QUOTES_TABLE);

    }

    /**
     * Adds only the quotes table and leaves events and its rows untouched; oldVersion and
     * newVersion are ignored, so every upgrade runs the same statement.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: new table created.");

        final String SQL_CREATE_QUOTES_TABLE = "CREATE TABLE " + EventEntry.TABLE_NAME_QUOTES + "(" +
                EventEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                EventEntry.COLUMN_QUOTE_DATE + " TEXT NOT NULL, " +
                EventEntry.COLUMN_QUOTE + " TEXT NOT NULL, " +
                EventEntry.COLUMN_QUOTE_DATE_POSTED + " TEXT NOT NULL" +
                " );";

        db.execSQL(SQL_CREATE_QUOTES_TABLE);
    }
}
