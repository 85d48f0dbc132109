/*
 * Tests CalenderActivity's day list and shared tab for a signed-in user. An event added through
 * the add dialog is stored in the local events table and listed for today. Sharing it writes it
 * under shared_events/uid, marks the row as shared and adds it to the shared tab. Deleting it
 * removes the table row and the list entry and shows the empty view. Each outcome message is read
 * from TestSupport.banner at index 1.
 */
package com.cyrito.dexter.cyrito.calender;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.model.CalenderEvents;
import com.cyrito.dexter.cyrito.sqlite.EventsDdHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalenderActivityTest {

    private CalenderActivity activity;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        uid = TestSupport.signInNewUser("Ann Lee");
        activity = Robolectric.buildActivity(CalenderActivity.class).setup().get();
        TestSupport.idle();
    }

    @Test
    public void addShareAndDeleteAnEventOfToday() {
        // A 9:30 event for today, added through the dialog.
        addEvent("Dentist", 9, 30);
        assertEquals(activity.getString(R.string.event_added) + "Dentist", TestSupport.banner(activity, 1));
        assertEquals(1, eventRows());
        ListView list = activity.findViewById(R.id.day_events_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dentist", text(row, R.id.event_title));
        // Upper-cased with Locale.ROOT, so the check holds whether the time format writes am/pm in
        // lower or upper case.
        assertEquals("09:30 AM", text(row, R.id.event_time).toUpperCase(Locale.ROOT));

        row.findViewById(R.id.share_event).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.event_shared), TestSupport.banner(activity, 1));
        // Stored under the user's uid with a pushed key; the event repeats that key as eventKey
        // and has today's date in dd-MMM-yyyy form.
        DataSnapshot shared = read("shared_events/" + uid);
        assertEquals(1, shared.getChildrenCount());
        DataSnapshot only = shared.getChildren().iterator().next();
        CalenderEvents event = only.getValue(CalenderEvents.class);
        assertEquals("Dentist", event.getEventTitle());
        assertEquals(uid, event.getUserId());
        assertEquals(only.getKey(), event.getEventKey());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()), event.getEventDate());
        // The row is fetched again so it shows the shared state: the shared label visible and the
        // share button gone.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shared_text).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.share_event).getVisibility());

        // the shared tab lists it
        ListView sharedList = activity.findViewById(R.id.shared_events_list);
        assertEquals(1, sharedList.getAdapter().getCount());
        assertEquals("Dentist", text(sharedList.getAdapter().getView(0, null, sharedList), R.id.event_title));

        // Deleting from the refetched row removes the event both from the table and from the day
        // list.
        row.findViewById(R.id.delete_event).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.event_removed), TestSupport.banner(activity, 1));
        assertEquals(0, eventRows());
        assertEquals(0, list.getAdapter().getCount());
        // An empty day shows the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_day_events).getVisibility());
    }

    @Test
    public void aSharedRowReusedForAnotherEventCountsOnlyThatEventsComments() {
        // Two shared events are written straight to the database, not through the dialog, so only
        // the shared tab lists them.
        DatabaseReference shared = FirebaseDatabase.getInstance().getReference("shared_events").child(uid);
        String first = shared.push().getKey();
        shared.child(first).child("eventTitle").setValue("Dentist");
        shared.push().child("eventTitle").setValue("Gym");
        TestSupport.idle();
        ListView list = activity.findViewById(R.id.shared_events_list);
        // Position 0's view is passed as convertView for position 1, so the same row is rebound
        // from the first event to the second.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        TestSupport.idle();
        // A comment added to the first event after rebinding must leave the rebound row's count at
        // "0".
        FirebaseDatabase.getInstance().getReference("EventComments").child(first).push().child("text").setValue("Hi");
        TestSupport.idle();
        assertEquals("Gym", text(row, R.id.event_title));
        assertEquals("0", text(row, R.id.event_comment_count));
    }

    @Test
    public void anEventWithoutTitleIsRefused() {
        // A title of only spaces is refused with a banner and adds no row.
        addEvent("   ", 10, 0);
        assertEquals(activity.getString(R.string.failed_adding_event), TestSupport.banner(activity, 1));
        assertEquals(0, eventRows());
    }

    /**
     * Opens the add dialog, fills the title and time, confirms, and idles so the insert and banner
     * finish before the asserts.
     */
    private void addEvent(String title, int hour, int minute) {
        activity.findViewById(R.id.add_event).performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.event_title_input)).setText(title);
        TimePicker picker = dialog.findViewById(R.id.event_time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Counts rows in the events table through the app's helper and closes the cursor before
     * returning.
     */
    private int eventRows() {
        Cursor c = new EventsDdHelper(activity).getReadableDatabase().rawQuery("SELECT * FROM events", null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
