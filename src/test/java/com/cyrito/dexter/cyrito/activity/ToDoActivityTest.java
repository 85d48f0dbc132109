package com.cyrito.dexter.cyrito.activity;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ToDoActivityTest {

    @Test
    public void addAnItemThenTapItDone() {
        TestSupport.reset();
        String uid = TestSupport.signInNewUser("Ann Lee");
        ToDoActivity activity = Robolectric.buildActivity(ToDoActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.todo_input);
        input.setText("  ");
        // Input of only spaces adds nothing; the single child counted below shows that only the
        // second click added an item.
        activity.findViewById(R.id.add_todo).performClick();
        input.setText("Buy stamps");
        activity.findViewById(R.id.add_todo).performClick();
        TestSupport.idle();

        DataSnapshot todo = read("ToDo/" + uid);
        assertEquals(1, todo.getChildrenCount());
        assertEquals("Buy stamps", todo.getChildren().iterator().next().getValue());
        // The field is cleared after a successful add.
        assertEquals("", input.getText().toString());
        ListView list = activity.findViewById(R.id.todo_list);
        // The list row shows the item's text in the standard text1 view.
        assertEquals("Buy stamps", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(android.R.id.text1)).getText().toString());

        list.performItemClick(null, 0, 0);
        TestSupport.idle();
        assertFalse(read("ToDo/" + uid).exists());
        assertEquals(0, list.getAdapter().getCount());
    }
}
