package com.cyrito.dexter.cyrito.sqlite;

import android.provider.BaseColumns;

/**
 * Table and column names shared by EventsDdHelper for the events and quotes tables.
 */
public final class EventsContract {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private EventsContract() {}

    /* Inner class that defines the table contents */
    public static final class EventEntry implements BaseColumns {

        public static final String TABLE_NAME = "events";
        public static final String TABLE_NAME_QUOTES = "quotes";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_DOT_COLOR = "color";
        /**
         * COLUMN_EVENT_DATE and COLUMN_QUOTE_DATE share the name "date" but live in different
         * tables. The column is INTEGER in events and TEXT in quotes.
         */
        public static final String COLUMN_EVENT_DATE = "date";
        public static final String COLUMN_EVENT_NAME = "description";
        public static final String COLUMN_QUOTE_DATE = "date";
        public static final String COLUMN_QUOTE = "quote";
        public static final String COLUMN_QUOTE_DATE_POSTED = "datePosted";


    }

}
