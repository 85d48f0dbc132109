/*
 * Robolectric tests for the profile editing screen, driven by typing into its fields and pressing
 * the save menu item. Each edited field must land in the Profiles node, and name, status and phone
 * must also land in the Users node. Short or empty input must be refused with field errors. The
 * password and email dialogs may change the signed-in account only with the right current
 * password, and replaying the intro must clear a stored preference. setUp signs in a new user and
 * builds the activity, so every test starts on a loaded screen filled from that user's profile.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * Signed-in user's id and the screen under test, both rebuilt for each test.
     */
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
        // The name field is filled from the profile loaded during setUp.
        assertEquals("Ann Lee", field(R.id.user_name_text).getText().toString());

        field(R.id.user_status_text).setText("Out walking");
        // Each save changes one field, and the banner text must name that field's update.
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
        // Hobbies are checked only in Profiles; this test asserts no Users copy.
        assertEquals(activity.getString(R.string.hobbies_updated), TestSupport.banner(activity, 1));

        // The phone number is saved with its brackets, space and dash kept, not reduced to digits.
        field(R.id.user_phone_text).setText("(555) 123-4567");
        save();
        assertEquals("(555) 123-4567", read("Profiles/" + me + "/phoneNumber").getValue());
        assertEquals("(555) 123-4567", read("Users/" + me + "/phoneNumber").getValue());
        assertEquals(activity.getString(R.string.phone_number_updated), TestSupport.banner(activity, 1));
    }

    @Test
    public void refusesEmptyOrShortFieldsWithoutWriting() {
        // A two-letter name gets the too-short error and an empty status its own error; neither is
        // written, so both stored values stay the sign-in defaults.
        field(R.id.user_name_text).setText("Al");
        field(R.id.user_status_text).setText("");
        save();
        assertEquals("Name is too short", field(R.id.user_name_text).getError().toString());
        assertEquals("Cannot empty", field(R.id.user_status_text).getError().toString());
        assertEquals("Ann Lee", read("Profiles/" + me + "/name").getValue());
        assertEquals("Hey there am on D Diary", read("Profiles/" + me + "/status").getValue());

        // An empty name still blocks the save, the phone keeps its stored empty string, and no
        // banner appears.
        field(R.id.user_name_text).setText("");
        field(R.id.user_phone_text).setText("");
        save();
        assertEquals("Cannot be empty", field(R.id.user_name_text).getError().toString());
        assertEquals("", read("Profiles/" + me + "/phoneNumber").getValue());
        assertNull(TestSupport.banner(activity, 0));
    }

    @Test
    public void replayIntroClearsTheFlagAndStartsWelcome() {
        // writePreference sets the flag that the welcome-note click must clear, so checkPreference
        // then reads false.
        SharedPrefManager prefs = new SharedPrefManager(activity);
        prefs.writePreference();
        activity.findViewById(R.id.welcome_note).performClick();
        assertFalse(prefs.checkPreference());
        // The intent for WelcomeActivity is looked up on the application's shadow rather than the
        // activity's.
        assertEquals(WelcomeActivity.class.getName(), shadowOf((Application) RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changesPasswordOnlyWithTheRightOldOne() {
        // A wrong old password, a three-letter new password and an empty old password each give
        // the same generic failure banner.
        changePassword("wrong12", "newpass1");
        assertEquals(activity.getString(R.string.something_went_wrong), TestSupport.banner(activity, 1));
        changePassword("secret1", "abc");
        assertEquals(activity.getString(R.string.something_went_wrong), TestSupport.banner(activity, 1));
        changePassword("", "newpass1");
        assertEquals(activity.getString(R.string.something_went_wrong), TestSupport.banner(activity, 1));

        // Only the correct old password with a long enough new one succeeds, which signing in
        // again with the new password confirms.
        changePassword("secret1", "newpass1");
        assertEquals(activity.getString(R.string.password_changed), TestSupport.banner(activity, 1));
        FirebaseAuth.getInstance().signOut();
        // isSuccessful is checked at once, so this sign-in must already be complete when it
        // returns.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.lee@example.com", "newpass1").isSuccessful());
    }

    @Test
    public void emailChangesReachTheAccountOrSayWhyNot() {
        field(R.id.user_email_text).setText("ann.moss@example.com");
        // Changing an email that is already saved opens a password confirmation dialog before
        // anything is written.
        save();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText("wrong12");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        TestSupport.idle();
        // After the failed confirmation, the progress bar is hidden again and a toast starts with
        // the authentication error.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failed."));

        // A user with no saved email adds one.
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Clearing the stored email in both nodes takes the other path, where the next save
        // changes the account email directly with no dialog.
        root.child("Users").child(me).child("email").setValue("");
        root.child("Profiles").child(me).child("email").setValue("");
        TestSupport.idle();
        field(R.id.user_email_text).setText("ann.moss@example.com");
        save();
        assertEquals("ann.moss@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("ann.moss@example.com", read("Profiles/" + me + "/email").getValue());
    }

    @Test
    public void storedPhoneIsShownAsSavedAndClosedScreenStopsFollowing() {
        // A phone written while the screen is open reaches the field, so the screen keeps
        // following the profile.
        FirebaseDatabase.getInstance().getReference("Profiles").child(me).child("phoneNumber").setValue("5551234567");
        TestSupport.idle();
        assertEquals("5551234567", field(R.id.user_phone_text).getText().toString());

        // A second screen is built and then destroyed to show that a closed screen stops updating
        // its fields.
        ActivityController<EditProfileActivity> closed = Robolectric.buildActivity(EditProfileActivity.class).setup();
        TestSupport.idle();
        EditText name = closed.get().findViewById(R.id.user_name_text);
        closed.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Profiles").child(me).child("name").setValue("Ann Moss");
        TestSupport.idle();
        assertEquals("Ann Lee", name.getText().toString());
    }

    /**
     * Opens the password dialog, fills both boxes, confirms, then drains the resulting work.
     */
    private void changePassword(String oldPassword, String newPassword) {
        activity.findViewById(R.id.user_password_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(newPassword);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Saving goes through the options menu item, the same way a user triggers it.
     */
    private void save() {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestSupport.idle();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }
}
