/*
 * Uses the local events table as the single source for both the month view's dots and the selected
 * day's list. loadEvents rebuilds every dot from the table and then lists the selected day again.
 * showDay queries that day's time range into the CursorAdapter. Adding and deleting change the
 * table and call loadEvents. Sharing pushes a CalenderEvents record to Firebase. A listener active
 * between onStart and onStop collects the shared events' local ids, so already-shared rows show a
 * label instead of the share button. The database opens in onCreateView and closes in
 * onDestroyView, after the adapter's cursor is released.
 */
package com.cyrito.dexter.cyrito.calender;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.model.CalenderEvents;
import com.cyrito.dexter.cyrito.sqlite.EventsContract.EventEntry;
import com.cyrito.dexter.cyrito.sqlite.EventsDdHelper;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The user's own calendar: events kept in the local events table, shown as dots on a month view,
 * with the selected day's events listed below. An event can be added on the selected day, deleted,
 * or shared to shared_events/<uid>/<key> for friends to see and comment on.
 */
public class CompactCalendarTab extends Fragment {

    private CompactCalendarView mCalendarView;
    private TextView mMonthText;
    private CursorAdapter mDayAdapter;
    /**
     * Writable handle opened in onCreateView; every query, insert and delete goes through it until
     * onDestroyView closes it.
     */
    private SQLiteDatabase mDb;
    /**
     * The day being listed; addEvent dates new events on it and loadEvents lists it again after
     * each change.
     */
    private Date mSelectedDay;

    private DatabaseReference mDatabaseSharedEvents;
    /**
     * Kept so onStop removes the same listener onStart added.
     */
    private ValueEventListener mSharedListener;
    // local row ids (eventReference) of the events already shared
    private final Set<String> mSharedIds = new HashSet<>();
    private String userUid;

    /**
     * Month heading, e.g. the view's first day of a month shows as that month's name and year.
     */
    private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    /**
     * Twelve-hour clock with an AM/PM marker, e.g. 14:05 shows as "02:05 PM".
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_1, container, false);

        mDb = new EventsDdHelper(getContext()).getWritableDatabase();
        userUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // shared_events/<uid>: shareEvent pushes under it and the listener reads all its children.
        mDatabaseSharedEvents = FirebaseDatabase.getInstance().getReference().child("shared_events").child(userUid);

        mMonthText = v.findViewById(R.id.calender_month);
        mCalendarView = v.findViewById(R.id.compact_calendar_view);
        mCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                showDay(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Scrolling to a new month also selects that month's first day, so the list and
                // the add dialog follow the visible month.
                mMonthText.setText(mMonthFormat.format(firstDayOfNewMonth));
                showDay(firstDayOfNewMonth);
            }
        });

        ListView dayList = v.findViewById(R.id.day_events_list);
        // The empty view shows whenever the selected day has no rows.
        dayList.setEmptyView(v.findViewById(R.id.empty_day_events));
        mDayAdapter = new DayEventsAdapter(getContext());
        dayList.setAdapter(mDayAdapter);

        v.findViewById(R.id.add_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddEventDialog();
            }
        });

        // Hour, minute, second and millisecond are zeroed so mSelectedDay is the start of today,
        // and showDay's range then covers exactly today.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        mMonthText.setText(mMonthFormat.format(today.getTime()));
        mSelectedDay = today.getTime();
        // Must follow the mSelectedDay assignment, because loadEvents ends by showing that day.
        loadEvents();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the rows whose event is already under shared_events/<uid>.
        mSharedListener = mDatabaseSharedEvents.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared before refilling so an event removed from the shared node loses its
                // label.
                mSharedIds.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // eventReference holds the local row id as text, the same form bindView looks
                    // up.
                    CalenderEvents event = data.getValue(CalenderEvents.class);
                    mSharedIds.add(event.getEventReference());
                }
                // Rebinds the visible rows so labels update without a new query.
                mDayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener runs only while the fragment is started; onStart attaches a fresh one each
        // time.
        mDatabaseSharedEvents.removeEventListener(mSharedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor closes the current cursor before the database is closed, so no open cursor
        // outlives its database.
        mDayAdapter.changeCursor(null);
        mDb.close();
    }

    // Puts a dot on the calendar for every stored event, then lists the selected day again.
    private void loadEvents() {
        // Clearing first keeps dots from doubling, since this runs after every add and delete.
        mCalendarView.removeAllEvents();
        Cursor cursor = mDb.query(EventEntry.TABLE_NAME, new String[]{EventEntry.COLUMN_DOT_COLOR,
                EventEntry.COLUMN_EVENT_DATE, EventEntry.COLUMN_EVENT_NAME}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are read by position in the projection order: colour, date in milliseconds,
            // name.
            mCalendarView.addEvent(new Event(cursor.getInt(0), cursor.getLong(1), cursor.getString(2)), false);
        }
        cursor.close();
        // A single redraw after all dots are added.
        mCalendarView.invalidate();
        showDay(mSelectedDay);
    }

    private void showDay(Date day) {
        mSelectedDay = day;
        // End is one day after the given day, e.g. the 3rd at 00:00 gives the range from the 3rd
        // 00:00 up to, but not including, the 4th 00:00.
        Calendar end = Calendar.getInstance();
        end.setTime(day);
        end.add(Calendar.DAY_OF_MONTH, 1);
        // All columns are fetched because bindView needs _ID; the bounds are passed as arguments
        // and rows are ordered by time.
        Cursor cursor = mDb.query(EventEntry.TABLE_NAME, null,
                EventEntry.COLUMN_EVENT_DATE + " >= ? AND " + EventEntry.COLUMN_EVENT_DATE + " < ?",
                new String[]{String.valueOf(day.getTime()), String.valueOf(end.getTimeInMillis())},
                null, null, EventEntry.COLUMN_EVENT_DATE);
        // Also closes the previous day's cursor.
        mDayAdapter.changeCursor(cursor);
    }

    private void showAddEventDialog() {
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_event, null);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.add_event_on, mDateFormat.format(mSelectedDay)))
                .setView(dialogView)
                .setPositiveButton(R.string.add_event_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The title is trimmed, so spaces alone count as empty and addEvent
                        // rejects them.
                        String title = ((EditText) dialogView.findViewById(R.id.event_title_input)).getText().toString().trim();
                        TimePicker timePicker = dialogView.findViewById(R.id.event_time_picker);
                        addEvent(title, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void addEvent(String title, int hour, int minute) {
        // Uses the selected day's date with the picker's hour and minute, e.g. the 3rd with 14:30
        // gives the 3rd at 14:30; seconds and milliseconds come from mSelectedDay.
        Calendar time = Calendar.getInstance();
        time.setTime(mSelectedDay);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);

        ContentValues values = new ContentValues();
        // Every new event gets the accent colour for its dot.
        values.put(EventEntry.COLUMN_DOT_COLOR, ContextCompat.getColor(getContext(), R.color.colorAccent));
        values.put(EventEntry.COLUMN_EVENT_DATE, time.getTimeInMillis());
        values.put(EventEntry.COLUMN_EVENT_NAME, title);

        // An empty title is reported as an error before any insert, because || short-circuits;
        // insert returns -1 on failure, which is reported the same way.
        if (TextUtils.isEmpty(title) || mDb.insert(EventEntry.TABLE_NAME, null, values) == -1) {
            ShowSneakerBar.errorAddingEvent(getActivity());
        } else {
            // Reloads so the new dot and the day's row appear.
            loadEvents();
            ShowSneakerBar.newEventAdded(getActivity(), title);
        }
    }

    private void deleteEvent(long id) {
        // Removes only the local row; any copy already under shared_events stays as it is.
        mDb.delete(EventEntry.TABLE_NAME, EventEntry._ID + " = ?", new String[]{String.valueOf(id)});
        loadEvents();
        ShowSneakerBar.eventDeletedSuccess(getActivity());
    }

    // Copies the event to shared_events/<uid>/<key>, where friends (SharedEventsActivity) and the
    // shared tab (SharedEventsTab) list it and EventsCommentsActivity counts its comments.
    private void shareEvent(long id, long date, String title) {
        // push() makes a new unique child key before anything is written, so the key can be stored
        // inside the record itself.
        DatabaseReference eventRef = mDatabaseSharedEvents.push();

        CalenderEvents event = new CalenderEvents();
        event.setUserId(userUid);
        event.setEventKey(eventRef.getKey());
        // The local _id as text; the listener reads it back into mSharedIds to hide this row's
        // share button.
        event.setEventReference(String.valueOf(id));
        // Date and time are stored as formatted text in the device locale, not as milliseconds.
        event.setEventDate(mDateFormat.format(new Date(date)));
        event.setEventTime(mTimeFormat.format(new Date(date)));
        event.setEventTitle(title);
        // A new shared event starts with no comments.
        event.setEventCommentCount(0);

        eventRef.setValue(event).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Skips the message if the fragment has left its activity by the time the write
                // completes; a failed write shows nothing.
                if (task.isSuccessful() && getActivity() != null) {
                    ShowSneakerBar.eventSharedSuccess(getActivity());
                }
            }
        });
    }

    // One item_event row per event of the selected day, with share and delete buttons.
    private class DayEventsAdapter extends CursorAdapter {

        /**
         * Starts without a cursor; showDay supplies one.
         */
        DayEventsAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Columns are looked up by name, which works because showDay selects every column.
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(EventEntry._ID));
            final long date = cursor.getLong(cursor.getColumnIndexOrThrow(EventEntry.COLUMN_EVENT_DATE));
            final String title = cursor.getString(cursor.getColumnIndexOrThrow(EventEntry.COLUMN_EVENT_NAME));
            // Compared as text because mSharedIds holds eventReference strings.
            boolean shared = mSharedIds.contains(String.valueOf(id));

            ((TextView) view.findViewById(R.id.event_date)).setText(mDateFormat.format(new Date(date)));
            ((TextView) view.findViewById(R.id.event_time)).setText(mTimeFormat.format(new Date(date)));
            ((TextView) view.findViewById(R.id.event_title)).setText(title);
            // Exactly one of the shared label and the share button is visible.
            view.findViewById(R.id.shared_text).setVisibility(shared ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.share_event).setVisibility(shared ? View.GONE : View.VISIBLE);

            // Click listeners are set on every bind so a reused row acts on the event it now
            // shows.
            view.findViewById(R.id.share_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareEvent(id, date, title);
                }
            });
            view.findViewById(R.id.delete_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteEvent(id);
                }
            });
        }
    }
}
