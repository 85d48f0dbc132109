/*
 * Tests drive CreateGroupActivity through its views and its toolbar menu action, then read back
 * what it wrote to the database and to file storage. setUp signs in two users with Ann last, so
 * she is the creator, and writes Friends entries in both directions so her friend list shows Bob
 * as its only row. The tests cover a plain group, a group with a cropped icon, failed icon
 * uploads, a refused database write and missing input. In each failure case the progress dialog
 * closes, the same error toast appears and no groups_data is written. chooseIcon answers the
 * gallery request and feeds the cropper's real result back to the activity.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.model.CurrentUser;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    /**
     * These hold the uids returned by signInNewUser. me is the creator and the current user,
     * because she signs in last in setUp.
     */
    private String me;
    private String friend;

    @Before
    public void setUp() {
        TestSupport.reset();
        friend = TestSupport.signInNewUser("Bob Friend");
        me = TestSupport.signInNewUser("Ann Creator");
        // Both directions are written, and the one-row list asserted in the first test reads Ann's
        // side.
        befriend(me, friend, "Bob Friend");
        befriend(friend, me, "Ann Creator");
        TestSupport.idle();
    }

    /** Friends/<owner>/<other> as FriendRequestsListAdapter writes it on accepting a request. */
    static void befriend(String owner, String other, String name) {
        CurrentUser card = new CurrentUser();
        card.setName(name);
        card.setImage("null");
        card.setEmail(name.toLowerCase().replace(' ', '.') + "@example.com");
        card.setStatus("Hey there am on D Diary");
        card.setUid(other);
        card.setShowEmail("false");
        card.setShowGender("false");
        card.setShowPhone("false");
        card.setDatePosted("2026-12-13T05:00:00+0000");
        FirebaseDatabase.getInstance().getReference().child("Friends").child(owner).child(other).setValue(card);
    }

    private CreateGroupActivity start() {
        // The intent is empty because the screen needs no extras to start.
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class, new Intent()).setup().get();
        TestSupport.idle();
        return activity;
    }

    private void pressCreate(CreateGroupActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.activity_group_toolbar);
        // This calls the create action's handler as a toolbar tap would, without needing the item
        // to be laid out on screen.
        toolbar.getMenu().performIdentifierAction(R.id.action_create_group, 0);
        TestSupport.idle();
    }

    @Test
    public void createsGroupWithTickedFriend() {
        CreateGroupActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.activity_main_group_recycler);
        // There is one row because Bob is Ann's only friend.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Bob Friend", ((TextView) row.findViewById(R.id.group_friend_name)).getText().toString());
        ((CheckBox) row.findViewById(R.id.group_friend_check)).performClick();
        ((EditText) activity.findViewById(R.id.activity_group_input_edit_text)).setText("Hikers");
        pressCreate(activity);

        Map<?, ?> groups = (Map<?, ?>) read("groups_data").getValue();
        assertEquals(1, groups.size());
        // Exactly one group exists, so its single key is the push key of the new group.
        String key = (String) groups.keySet().iterator().next();
        Map<?, ?> members = (Map<?, ?>) read("groups_data/" + key + "/group_members").getValue();
        // The members are the creator plus the ticked friend, two in all, each mapped to true.
        assertEquals(2, members.size());
        assertEquals(true, members.get(me));
        assertEquals(true, members.get(friend));
        assertEquals(true, read("group_admin/" + key + "/group_admin/" + me).getValue());
        // The creator is made group admin, and the new group is set up with an unread count of 0
        // for the friend and an in-chat flag of false for the creator.
        assertEquals(0L, read("unread_group_messages/" + key + "/group_members/" + friend).getValue());
        assertEquals(false, read("in_chat_group_messages/" + key + "/group_members/" + me).getValue());
        Map<?, ?> info = (Map<?, ?>) read("groups_data/" + key + "/group_info").getValue();
        assertEquals("Hikers", info.get("groupName"));
        assertEquals(key, info.get("groupKey"));
        // The group starts with a greeting from the creator.
        assertEquals("Hello All", info.get("groupText"));
        assertEquals("Ann Creator", info.get("groupTextSender"));
        assertEquals(me, info.get("groupCreatorId"));
        // With no icon chosen, the thumbnail field holds the string "null".
        assertEquals("null", info.get("groupIconThumb"));
        // On success the activity finishes and opens GroupListActivity.
        assertTrue(activity.isFinishing());
        assertEquals(GroupListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes the crop for real
    public void uploadsCroppedIconWithGroup() throws IOException {
        CreateGroupActivity activity = start();
        chooseIcon(activity);

        ((RecyclerView) activity.findViewById(R.id.activity_main_group_recycler)).getChildAt(0)
                .findViewById(R.id.group_friend_check).performClick();
        ((EditText) activity.findViewById(R.id.activity_group_input_edit_text)).setText("Hikers");
        pressCreate(activity);

        Map<?, ?> groups = (Map<?, ?>) read("groups_data").getValue();
        Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) groups.values().iterator().next()).get("group_info");
        assertEquals("Hikers", info.get("groupName"));
        for (String icon : new String[]{"groupIcon", "groupIconThumb"}) {
            // Both icon fields are file URIs that point at stored copies, and each must be
            // non-empty.
            File stored = new File(Uri.parse((String) info.get(icon)).getPath());
            assertTrue(icon + " " + stored, stored.length() > 0);
        }
        assertEquals(GroupListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedIconUploadClosesTheDialog() throws IOException {
        CreateGroupActivity activity = start();
        File icon = chooseIcon(activity);
        // The cropped bytes are kept so the file can be put back for the second attempt.
        byte[] cropped = Files.readAllBytes(icon.toPath());
        ((RecyclerView) activity.findViewById(R.id.activity_main_group_recycler)).getChildAt(0)
                .findViewById(R.id.group_friend_check).performClick();
        ((EditText) activity.findViewById(R.id.activity_group_input_edit_text)).setText("Hikers");
        // Deleting the cropped file makes the first, full-size upload fail.
        assertTrue(icon.delete()); // the full-size upload cannot read the icon
        pressCreate(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error creating group...please try again!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Putting the file back lets the full-size upload succeed, so that the thumbnail step is
        // the one that fails this time.
        Files.write(icon.toPath(), cropped);
        Toolbar toolbar = activity.findViewById(R.id.activity_group_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_create_group, 0);
        // the full-size icon is stored at once; a folder in the thumbnail's place denies that write
        File[] stored = new File(activity.getFilesDir(), "firebase_storage").listFiles();
        // Exactly one folder exists, the one the full-size upload just wrote into.
        assertEquals(1, stored.length);
        // If the folder is named X, this creates a directory at X/group_images_thumb/X.jpg, so the
        // thumbnail file cannot be written at that path.
        assertTrue(new File(stored[0], "group_images_thumb/" + stored[0].getName() + ".jpg").mkdirs());
        // Only when the looper runs does the thumbnail step go ahead, after the blocking directory
        // already exists.
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error creating group...please try again!", ShadowToast.getTextOfLatestToast());
        // Nothing is in groups_data after the thumbnail fails, so no group data is written before
        // both uploads succeed.
        assertNull(read("groups_data").getValue());
    }

    @Test
    public void refusedMembersWriteClosesTheDialog() {
        CreateGroupActivity activity = start();
        ((RecyclerView) activity.findViewById(R.id.activity_main_group_recycler)).getChildAt(0)
                .findViewById(R.id.group_friend_check).performClick();
        ((EditText) activity.findViewById(R.id.activity_group_input_edit_text)).setText("Hikers");
        // The test expects a refusal on this one path alone to leave groups_data empty as well.
        FirebaseDatabase.denyWrites("unread_group_messages");
        pressCreate(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error creating group...please try again!", ShadowToast.getTextOfLatestToast());
        assertNull(read("groups_data").getValue());
    }

    /** Picks a picture for the group icon and crops it; answers the cropped file. */
    private static File chooseIcon(CreateGroupActivity activity) throws IOException {
        // A blank 400×300 JPEG in the cache stands in for the picture a gallery would return.
        File picture = new File(activity.getCacheDir(), "icon.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Tapping the icon starts a gallery request. Answering it with the file's Uri makes the
        // activity start a crop request next.
        activity.findViewById(R.id.groupIcon).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The real cropper is created with the crop intent, and its result code and intent are
        // handed back to the activity as if the cropper had returned.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The path of the cropped file comes from the cropper's result, so callers can delete it
        // or rewrite it.
        return new File(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath());
    }

    @Test
    public void refusesWithoutNameOrFriend() {
        CreateGroupActivity activity = start();
        EditText name = activity.findViewById(R.id.activity_group_input_edit_text);
        // With neither a name nor a friend, a single press gives both the name error and the
        // toast.
        pressCreate(activity);
        assertEquals("Group Name Required", name.getError().toString());
        assertEquals("No friend Added", ShadowToast.getTextOfLatestToast());

        // The error is cleared so that a later error proves a fresh check took place.
        name.setError(null);
        name.setText("Hikers");
        pressCreate(activity);
        assertEquals("No friend Added", ShadowToast.getTextOfLatestToast());
        assertNull(read("groups_data").getValue());

        // The toast is reset so that the assertNull below proves this press showed no toast.
        ShadowToast.reset();
        name.setText("");
        ((RecyclerView) activity.findViewById(R.id.activity_main_group_recycler)).getChildAt(0)
                .findViewById(R.id.group_friend_check).performClick();
        pressCreate(activity);
        assertEquals("Group Name Required", name.getError().toString());
        // With a friend ticked but no name, only the field error shows, and neither groups_data
        // nor group_admin is written.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(read("groups_data").getValue());
        assertNull(read("group_admin").getValue());
    }
}
