/*
 * Robolectric tests for the group chat screen and the screens it opens: group info, the image grid
 * and the single-image viewer. setUp creates two users and a group named Hikers, then builds
 * GroupChatActivity from the extras a group list would pass. The tests send text and picked
 * images, watch the typing indicator, and force failures with FirebaseDatabase.denyWrites or a
 * folder that blocks a file. Stored comments are then read back through TestSupport.read. The
 * photos are real JPEG files written to the cache directory, so stored uploads can be compared
 * byte for byte.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    /**
     * Ann's id, the other member's id, the group key, and the running screen with its controller,
     * all rebuilt in setUp.
     */
    private String me;
    private String other;
    private String key;
    private ActivityController<GroupChatActivity> controller;
    private GroupChatActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The other member is made first so that Ann, created last, is the signed-in user.
        other = TestSupport.signInNewUser("Bob Friend");
        me = TestSupport.signInNewUser("Ann Creator");
        // The group is created through the group-list tests' helper, and its key is passed to the
        // chat as groupKey.
        key = GroupListActivityTest.createGroup("Hikers", me, me, other);
        // The image extras hold the text null rather than being left out.
        Intent intent = new Intent()
                .putExtra("groupName", "Hikers").putExtra("groupKey", key)
                .putExtra("groupDateCreated", "2026-12-13T05:00:00+0000").putExtra("groupImage", "null")
                .putExtra("groupImageThumb", "null").putExtra("groupCreatorId", me);
        controller = Robolectric.buildActivity(GroupChatActivity.class, intent).setup();
        activity = controller.get();
        TestSupport.idle();
    }

    @Test
    public void sendsTextMessageAndShowsGroupInfo() {
        assertEquals("Hikers", ((TextView) activity.findViewById(R.id.action_bar_title_1)).getText().toString());
        // names in Users key order, own name as "You"
        String subtitle = ((TextView) activity.findViewById(R.id.action_bar_title_2)).getText().toString();
        assertTrue(subtitle, subtitle.equals("You and Bob Friend") || subtitle.equals("Bob Friend and You"));
        // Opening the chat marks Ann as present under in_chat_group_messages with the value true.
        assertEquals(true, read("in_chat_group_messages/" + key + "/group_members/" + me).getValue());

        TestSupport.press(activity.findViewById(R.id.sendButton), 0); // empty box: nothing is sent
        EditText input = activity.findViewById(R.id.messageEditText);
        input.setText("Trail at nine?");
        TestSupport.idle();
        // Typing non-blank text writes the typer's id into the group's typing node.
        assertEquals(me, read("groupCommentsTyping/" + key + "/typing").getValue());
        activity.findViewById(R.id.sendButton).performClick();
        TestSupport.idle();

        Map<?, ?> comments = (Map<?, ?>) read("groupComments/" + key).getValue();
        // Exactly one comment is stored, and its own key is repeated inside it as commentKey.
        assertEquals(1, comments.size());
        String commentKey = (String) comments.keySet().iterator().next();
        Map<?, ?> comment = (Map<?, ?>) comments.get(commentKey);
        assertEquals("Trail at nine?", comment.get("comment"));
        assertEquals("text", comment.get("messageType"));
        assertEquals("Ann Creator", comment.get("senderName"));
        assertEquals(me, comment.get("senderUid"));
        assertEquals(commentKey, comment.get("commentKey"));
        assertEquals(key, comment.get("groupKey"));
        // negatedTimestamp is the timestamp with its sign flipped, e.g. 1000 becomes -1000, so an
        // ascending sort on it puts the newest message first.
        assertEquals(-(Long) comment.get("timestamp"), comment.get("negatedTimestamp"));
        // Sending also updates the group's last-message text and sender in groups_data, clears the
        // typing node and empties the input box.
        assertEquals("Trail at nine?", read("groups_data/" + key + "/group_info/groupText").getValue());
        assertEquals("Ann Creator", read("groups_data/" + key + "/group_info/groupTextSender").getValue());
        assertNull(read("groupCommentsTyping/" + key + "/typing").getValue());
        assertEquals("", input.getText().toString());

        RecyclerView list = activity.findViewById(R.id.messageListView);
        // The list is measured and laid out so its row views exist before getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Trail at nine?", ((TextView) list.getChildAt(0).findViewById(R.id.messageTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view_comment).getVisibility());
        FirebaseDatabase.denyWrites("groupComments/" + key); // offline or refused: the delete fails
        // A long press offers deletion; confirming it while writes are refused must not show the
        // success toast.
        list.getChildAt(0).findViewById(R.id.messageTextView).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse("success toast after a failed delete", ShadowToast.showedToast("Comment deleted"));
        FirebaseDatabase.denyWrites(null);

        // Tapping the toolbar's details area opens group info with the same key.
        activity.findViewById(R.id.layout_user_details).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(key, info.getStringExtra("groupKey"));
        GroupInfoActivity infoScreen = Robolectric.buildActivity(GroupInfoActivity.class, info).setup().get();
        TestSupport.idle();
        assertEquals("Hikers", ((TextView) infoScreen.findViewById(R.id.group_info_name)).getText().toString());
        ListView members = infoScreen.findViewById(R.id.group_info_members);
        assertEquals(2, members.getAdapter().getCount());
        String names = members.getAdapter().getItem(0) + "|" + members.getAdapter().getItem(1);
        // Both members are listed, in whatever order the info screen loads them.
        assertTrue(names, names.contains("Bob Friend") && names.contains("Ann Creator"));
    }

    @Test
    public void typingIndicatorShowsOnlyOthersTyping() {
        EditText input = activity.findViewById(R.id.messageEditText);
        View dots = activity.findViewById(R.id.dot_loader);
        View send = activity.findViewById(R.id.sendButton);
        // The dot loader's starting visibility is saved because the test only needs it unchanged,
        // not any particular value.
        int hidden = dots.getVisibility();
        input.setText("hi");
        TestSupport.idle();
        assertEquals(me, read("groupCommentsTyping/" + key + "/typing").getValue());
        assertTrue(send.isEnabled());
        // The user's own typing never shows the dots.
        assertEquals(hidden, dots.getVisibility());

        // Whitespace-only text counts as empty: the typing node is removed and send is disabled.
        input.setText("   ");
        TestSupport.idle();
        assertNull(read("groupCommentsTyping/" + key + "/typing").getValue());
        assertFalse(send.isEnabled());

        DatabaseReference typing = FirebaseDatabase.getInstance().getReference().child("groupCommentsTyping").child(key);
        // Another member's id in the typing node shows the dots, and removing it hides them as
        // INVISIBLE, not GONE.
        typing.child("typing").setValue(other);
        TestSupport.idle();
        assertEquals(View.VISIBLE, dots.getVisibility());
        typing.child("typing").removeValue();
        TestSupport.idle();
        assertEquals(View.INVISIBLE, dots.getVisibility());
    }

    @Test
    public void sendsPickedImagesAndOpensThem() throws Exception {
        // Two images picked together become one multipleImages comment with two URLs and two
        // thumbnails.
        pick(photo("peak.jpg", 400, 300), photo("lake.jpg", 300, 400));

        Map<?, ?> comments = (Map<?, ?>) read("groupComments/" + key).getValue();
        assertEquals(1, comments.size());
        Map<?, ?> comment = (Map<?, ?>) comments.values().iterator().next();
        assertEquals("multipleImages", comment.get("messageType"));
        List<?> urls = (List<?>) comment.get("imageUrls");
        assertEquals(2, urls.size());
        for (Object url : urls) {
            // Each stored URL must be a file URI with non-empty content; trim removes any spaces
            // around the stored value before parsing.
            assertTrue(url + " stored", new File(Uri.parse(url.toString().trim()).getPath()).length() > 0);
        }
        assertEquals(2, ((List<?>) comment.get("imageUrlsThumb")).size());

        RecyclerView list = activity.findViewById(R.id.messageListView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        GridView grid = list.getChildAt(0).findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping a grid cell opens the image list with every URL of the comment.
        grid.performItemClick(null, 0, 0);
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupImagesListActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(2, images.getStringArrayListExtra("groupImagesArray").size());

        GroupImagesListActivity imagesScreen = Robolectric.buildActivity(GroupImagesListActivity.class, images).setup().get();
        RecyclerView grid2 = imagesScreen.findViewById(R.id.group_images_list);
        grid2.measure(0, 0);
        grid2.layout(0, 0, 480, 800);
        assertEquals(2, grid2.getAdapter().getItemCount());
        // Earlier started intents are cleared so the check after this press sees only what the
        // press started.
        TestSupport.clearStarted();
        // This press must show a dialog and start no screen, unlike the plain click on the second
        // cell, which opens the viewer with that cell's URL.
        TestSupport.press(grid2.getChildAt(0).findViewById(R.id.gridImageView), 1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(imagesScreen).getNextStartedActivity());
        grid2.getChildAt(1).findViewById(R.id.gridImageView).performClick();
        Intent view = shadowOf(imagesScreen).getNextStartedActivity();
        assertEquals(GroupChatImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(images.getStringArrayListExtra("groupImagesArray").get(1), view.getStringExtra("selectedImage"));
        ImageView shown = Robolectric.buildActivity(GroupChatImageViewActivity.class, view).setup().get()
                .findViewById(R.id.group_chat_image);
        // The file behind the selected URL is decoded so its pixels can be compared with what the
        // viewer shows.
        Bitmap stored = BitmapFactory.decodeFile(Uri.parse(view.getStringExtra("selectedImage").trim()).getPath());
        // Polls up to 50 times at 20 ms, about one second, until the viewer's bitmap matches the
        // stored one.
        for (int i = 0; i < 50 && !stored.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()); i++) {
            Thread.sleep(20); // Picasso decodes on its own thread
            TestSupport.idle();
        }
        assertTrue(stored.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));
    }

    @Test
    public void refusedImageDeleteKeepsTheStoredImage() throws IOException {
        pick(photo("peak.jpg", 400, 300));
        Map<?, ?> comment = (Map<?, ?>) ((Map<?, ?>) read("groupComments/" + key).getValue()).values().iterator().next();
        File stored = new File(Uri.parse(((List<?>) comment.get("imageUrls")).get(0).toString().trim()).getPath());
        RecyclerView list = activity.findViewById(R.id.messageListView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        FirebaseDatabase.denyWrites("groupComments/" + key); // offline or refused: the delete fails
        list.getChildAt(0).findViewById(R.id.group_image_view).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The image file must survive when the comment delete is refused, and no success toast may
        // appear.
        assertTrue("image kept in storage", stored.exists());
        assertFalse(ShadowToast.showedToast("Image deleted"));
    }

    @Test
    public void eachPickSendsItsOwnImagesAndThumbnails() throws IOException {
        // Two separate picks give two comments, and within each the two thumbnails must differ in
        // bytes, so each image gets its own thumbnail.
        pick(photo("peak.jpg", 400, 300), photo("lake.jpg", 300, 400));
        pick(photo("tent.jpg", 500, 200), photo("fire.jpg", 200, 500));

        Map<?, ?> comments = (Map<?, ?>) read("groupComments/" + key).getValue();
        assertEquals(2, comments.size());
        for (Object value : comments.values()) {
            List<?> urls = (List<?>) ((Map<?, ?>) value).get("imageUrls");
            List<?> thumbs = (List<?>) ((Map<?, ?>) value).get("imageUrlsThumb");
            assertEquals(2, urls.size());
            assertEquals(2, thumbs.size());
            assertFalse(thumbs.toString(), Arrays.equals(bytes(thumbs.get(0)), bytes(thumbs.get(1))));
        }
    }

    @Test
    public void failedThumbnailUploadShowsTheError() throws IOException {
        // A single image arrives as Intent data and a multi-image pick as ClipData, and each path
        // has its own error toast.
        receive(new Intent().setData(photo("peak.jpg", 400, 300)));
        // Thumbnail paths are blocked after the main uploads start but before their listeners run
        // at the next idle.
        denyThumbnails();
        TestSupport.idle();
        assertEquals("Error uploading image...please try again", ShadowToast.getTextOfLatestToast());
        // On failure the progress dialog is dismissed, and no comment is written for either
        // attempt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        receive(clip(photo("lake.jpg", 300, 400)));
        denyThumbnails();
        TestSupport.idle();
        assertEquals("Error uploading images...please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("groupComments/" + key).getValue());
    }

    @Test
    public void photosWithTheSameNameKeepTheirOwnImages() throws IOException {
        // Two files with the same name in different folders must be stored as separate images,
        // which the byte comparison checks.
        receive(new Intent().setData(photo("a/photo.jpg", 400, 300)));
        TestSupport.idle();
        receive(new Intent().setData(photo("b/photo.jpg", 300, 400)));
        TestSupport.idle();

        Map<?, ?> comments = (Map<?, ?>) read("groupComments/" + key).getValue();
        assertEquals(2, comments.size());
        Object[] values = comments.values().toArray();
        Object first = ((List<?>) ((Map<?, ?>) values[0]).get("imageUrls")).get(0);
        Object second = ((List<?>) ((Map<?, ?>) values[1]).get("imageUrls")).get(0);
        assertFalse(first + " " + second, Arrays.equals(bytes(first), bytes(second)));
    }

    @Test
    public void returningToTheChatAfterStopAndDeletedGroup() {
        View dots = activity.findViewById(R.id.dot_loader);
        int hidden = dots.getVisibility();
        // While the screen is stopped, a typing change by the other member must not show the dots.
        controller.pause().stop();
        DatabaseReference typing = FirebaseDatabase.getInstance().getReference().child("groupCommentsTyping").child(key);
        typing.child("typing").setValue(other);
        TestSupport.idle();
        assertEquals(hidden, dots.getVisibility()); // a stopped screen no longer listens

        // The group's data is removed before returning; the restarted screen must still show the
        // typing dots and keep the Hikers title.
        FirebaseDatabase.getInstance().getReference().child("groups_data").child(key).removeValue();
        controller.restart().resume();
        TestSupport.idle();
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals("Hikers", ((TextView) activity.findViewById(R.id.action_bar_title_1)).getText().toString());
    }

    @Test
    public void signOutClosesTheChat() {
        // Clears earlier started intents so the next one is the redirect caused by signing out.
        TestSupport.clearStarted();
        // Signing out while the chat is open must finish it and open AccountActivity.
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy(); // leaving a signed-out chat must not throw
    }

    /**
     * Sends the photos as one pick, then drains so the uploads and their listeners finish.
     */
    private void pick(Uri... photos) {
        receive(clip(photos));
        TestSupport.idle();
    }

    /**
     * Wraps the photos in ClipData, as a multi-select chooser returns them; the first photo starts
     * the clip, so at least one photo is required.
     */
    private static Intent clip(Uri... photos) {
        ClipData clip = new ClipData("images", new String[]{"image/jpeg"}, new ClipData.Item(photos[0]));
        for (int i = 1; i < photos.length; i++) {
            clip.addItem(new ClipData.Item(photos[i]));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        return picked;
    }

    /** Answers the image chooser; the main uploads start at once, their listeners at the next idle. */
    private void receive(Intent picked) {
        // Picking starts from the toolbar's image menu item, which must launch a chooser for a
        // result.
        Toolbar toolbar = activity.findViewById(R.id.activity_thread_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_group_image, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picked intent is handed back as the chooser's result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
    }

    /** A folder where each stored image's thumbnail would go, so those uploads fail as a denied write. */
    private void denyThumbnails() throws IOException {
        // The test expects stored images under firebase_storage/groupImages plus the group key in
        // the files dir, with thumbnails at the same relative path inside groupImagesThumb.
        Path images = new File(activity.getFilesDir(), "firebase_storage/groupImages/" + key).toPath();
        Path thumbs = images.resolve("groupImagesThumb");
        // For each main image, a folder is made where its thumbnail file would go, e.g.
        // groupImagesThumb/x.jpg for x.jpg, so writing that thumbnail fails; existing thumbnails
        // are skipped.
        for (Object file : Files.walk(images).filter(Files::isRegularFile).filter(f -> !f.startsWith(thumbs)).toArray()) {
            thumbs.resolve(images.relativize((Path) file)).toFile().mkdirs();
        }
    }

    /**
     * Reads the bytes of the file that a stored file URI points to.
     */
    private static byte[] bytes(Object url) throws IOException {
        return Files.readAllBytes(new File(Uri.parse(url.toString().trim()).getPath()).toPath());
    }

    /**
     * Writes an empty bitmap of the given size as a JPEG at quality 90 under the cache dir,
     * creating subfolders such as a and b, and returns its file URI; each photo uses a different
     * size, so the stored files differ.
     */
    private Uri photo(String name, int width, int height) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }
}
