/*
 * Builds groups straight in the database the way group creation would, then checks three things:
 * the group list shows only the signed-in user's groups, it shows them newest first, and tapping a
 * row opens the group chat with that group's details. The createGroup helper writes admin,
 * membership, unread and in-chat entries plus a GroupInfo record for each group, and it waits for
 * the writes before returning the key. The test follows the real navigation path: MainActivity's
 * groups icon produces the intent that builds GroupListActivity, and that screen's row click
 * yields the chat intent, which is checked extra by extra.
 */
package com.cyrito.dexter.cyrito.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.model.GroupInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

    /** A group as CreateGroupActivity leaves it (no icon); returns its key. */
    static String createGroup(String name, String creator, String... members) {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        String key = root.child("groups_data").push().getKey();
        // The creator is recorded only as admin, under its own node. Membership comes solely from
        // the members list, so a creator who is not listed there is not a member.
        root.child("group_admin").child(key).child("group_admin").child(creator).setValue(true);
        // Each member gets three entries keyed by the same group key: a membership flag, an unread
        // count starting at zero and an in-chat flag starting false.
        for (String member : members) {
            root.child("groups_data").child(key).child("group_members").child(member).setValue(true);
            root.child("unread_group_messages").child(key).child("group_members").child(member).setValue(0);
            root.child("in_chat_group_messages").child(key).child("group_members").child(member).setValue(false);
        }
        GroupInfo info = new GroupInfo();
        // The icon and thumbnail hold the literal text "null", and the chat intent is expected to
        // pass that text through unchanged.
        info.setGroupIcon("null");
        info.setGroupIconThumb("null");
        info.setGroupName(name);
        info.setDateCreated("2026-12-13T05:00:00+0000");
        info.setGroupKey(key);
        info.setGroupTextSender("Ann");
        info.setGroupCreatorId(creator);
        info.setGroupText("Hello All");
        root.child("groups_data").child(key).child("group_info").setValue(info);
        // Waits for the queued writes so the group is complete before any screen reads it.
        TestSupport.idle();
        return key;
    }

    @Test
    public void listsOwnGroupsNewestFirstAndOpensChat() {
        TestSupport.reset();
        // Ann signs in last, and the assertions below expect the screens to act for her.
        String other = TestSupport.signInNewUser("Bob Friend");
        String me = TestSupport.signInNewUser("Ann Creator");
        // Ann belongs to Hikers and Readers but not to Strangers, and Readers is written last.
        String hikers = createGroup("Hikers", me, me, other);
        createGroup("Strangers", other, other);
        createGroup("Readers", other, other, me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // The groups icon is expected to start GroupListActivity, and that same intent is reused
        // to build the screen as the app would.
        main.findViewById(R.id.ic_groups).performClick();
        Intent groups = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), groups.getComponent().getClassName());
        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class, groups).setup().get();
        TestSupport.idle();
        RecyclerView list = activity.findViewById(R.id.group_list);
        // A RecyclerView creates its row views only during layout, so measuring and laying it out
        // is needed before getChildAt returns rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // There are two rows because Strangers, which lists only Bob, is left out. Readers,
        // created after Hikers, comes first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Readers", text(list.getChildAt(0), R.id.item_friend_name_text_view));
        View row = list.getChildAt(1);
        assertEquals("Hikers", text(row, R.id.item_friend_name_text_view));
        assertEquals("Hello All", text(row, R.id.item_friend_email_text_view));
        // The unread_count view is expected to show the last sender's name from the GroupInfo, not
        // a number.
        assertEquals("Ann", text(row, R.id.unread_count));
        assertEquals(View.GONE, activity.findViewById(R.id.group_list_empty_view).getVisibility());

        // Clicking the Hikers row must carry each GroupInfo field into the chat intent, including
        // the creator id and the literal "null" icon text.
        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Hikers", chat.getStringExtra("groupName"));
        assertEquals(hikers, chat.getStringExtra("groupKey"));
        assertEquals("2026-12-13T05:00:00+0000", chat.getStringExtra("groupDateCreated"));
        assertEquals("null", chat.getStringExtra("groupImage"));
        assertEquals("null", chat.getStringExtra("groupImageThumb"));
        assertEquals(me, chat.getStringExtra("groupCreatorId"));
    }

    /**
     * Reads a row's TextView by id; the cast fails if the id points at another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
