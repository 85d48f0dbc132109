package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private String me;
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        me = TestSupport.signInNewUser("Ann Lee");
        activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TestSupport.idle();
    }

    @Test
    public void savesEachFieldWhereTheAppReadsIt() {
        assertEquals("Ann Lee", field(R.id.user_name_text).getText().toString());

        field(R.id.user_status_text).setText("Out walking");
        save();
        assertEquals("Out walking", read("Profiles/" + me + "/status").getValue());
        assertEquals("Out walking", read("Users/" + me + "/status").getValue());
        assertEquals(activity.getString(R.string.profile_status_updated), TestSupport.banner(activity, 1));

        field(R.id.user_name_text).setText("Ann Moss");
        save();
        assertEquals("Ann Moss", read("Profiles/" + me + "/name").getValue());
        assertEquals("Ann Moss", read("Users/" + me + "/name").getValue());
        assertEquals(activity.getString(R.string.user_name_updated), TestSupport.banner(activity, 1));

        field(R.id.user_hobbies_text).setText("Chess");
        save();
        assertEquals("Chess", read("Profiles/" + me + "/hobbies").getValue());
        assertEquals(activity.getString(R.string.hobbies_updated), TestSupport.banner(activity, 1));

        field(R.id.user_phone_text).setText("(555) 123-4567");
        save();
        assertEquals("(555) 123-4567", read("Profiles/" + me + "/phoneNumber").getValue());
        assertEquals("(555) 123-4567", read("Users/" + me + "/phoneNumber").getValue());
        assertEquals(activity.getString(R.string.phone_number_updated), TestSupport.banner(activity, 1));
    }

    @Test
    public void refusesEmptyOrShortFieldsWithoutWriting() {
        field(R.id.user_name_text).setText("Al");
        field(R.id.user_status_text).setText("");
        save();
        assertEquals("Name is too short", field(R.id.user_name_text).getError().toString());
        assertEquals("Cannot empty", field(R.id.user_status_text).getError().toString());
        assertEquals("Ann Lee", read("Profiles/" + me + "/name").getValue());
        assertEquals("Hey there am on D Diary", read("Profiles/" + me + "/status").getValue());

        field(R.id.user_name_text).setText("");
        field(R.id.user_phone_text).setText("");
        save();
        assertEquals("Cannot be empty", field(R.id.user_name_text).getError().toString());
        assertEquals("", read("Profiles/" + me + "/phoneNumber").getValue());
        assertNull(TestSupport.banner(activity, 0));
    }

    @Test
    public void replayIntroClearsTheFlagAndStartsWelcome() {
        SharedPrefManager prefs = new SharedPrefManager(activity);
        prefs.writePreference();
        activity.findViewById(R.id.welcome_note).performClick();
        assertFalse(prefs.checkPreference());
        assertEquals(WelcomeActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changesPasswordOnlyWithTheRightOldOne() {
        changePassword("wrong12", "newpass1");
        assertEquals(activity.getString(R.string.something_went_wrong), TestSupport.banner(activity, 1));
        changePassword("secret1", "abc");
        assertEquals(activity.getString(R.string.something_went_wrong), TestSupport.banner(activity, 1));
        changePassword("", "newpass1");
        assertEquals(activity.getString(R.string.something_went_wrong), TestSupport.banner(activity, 1));

        changePassword("secret1", "newpass1");
        assertEquals(activity.getString(R.string.password_changed), TestSupport.banner(activity, 1));
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.lee@example.com", "newpass1").isSuccessful());
    }

    private void changePassword(String oldPassword, String newPassword) {
        activity.findViewById(R.id.user_password_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(newPassword);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private void save() {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestSupport.idle();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }
}
