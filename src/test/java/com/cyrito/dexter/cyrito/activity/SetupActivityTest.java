/*
 * Tests SetupActivity as reached from MainActivity by a verified, signed-in user who has no Users
 * record. setUp runs the first-launch path so that the token service stores a token. It then
 * creates and verifies an account, writes another user's name so that name counts as taken, builds
 * MainActivity and follows the intent it starts into SetupActivity. Each test fills the name field
 * and submits. A valid submit shows a dialog whose positive button writes the Users and Profiles
 * records and opens MainActivity. A refused one sets a field error or shows a toast and writes
 * nothing.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.NotesData;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.TestSupport;
import com.cyrito.dexter.cyrito.fcm.MyFirebaseInstanceIDService;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static com.cyrito.dexter.cyrito.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user without a Users record is sent from the home screen to set up a profile. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * Application used for prefs and for the started-activity and started-service checks.
     */
    private Application app;
    /**
     * SetupActivity built from the intent MainActivity started, so it gets whatever extras
     * MainActivity passed.
     */
    private Activity setup;
    private String uid;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // first run: the launcher starts the token service, run as the system would
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Running the service with no flags and start id 1 stores the token that the tests later
        // compare against.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("carol@example.com", "secret1");
        // The email is sent and then confirmed, so the current user is verified before
        // MainActivity runs.
        auth.getCurrentUser().sendEmailVerification();
        FirebaseAuth.verifyEmailLink("carol@example.com");
        uid = auth.getCurrentUser().getUid();
        // A Users entry under another uid holding this name is what makes the name taken on the
        // form.
        FirebaseDatabase.getInstance().getReference().child("Users").child("other").child("name").setValue("Dan Taken");
        TestSupport.idle();

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        // MainActivity finishes on its own after seeing no Users record for this uid.
        assertTrue(home.get().isFinishing());
        // Taken through the rest of its lifecycle, so it is no longer live when SetupActivity is
        // built.
        home.pause().stop().destroy();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), intent.getComponent().getClassName());
        setup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
    }

    @Test
    public void namedProfileWithoutImageIsWrittenAndMainOpens() {
        assertEquals("carol@example.com", ((TextView) setup.findViewById(R.id.email_id)).getText().toString());
        ((RadioButton) setup.findViewById(R.id.gender_female)).setChecked(true);
        // Submitting without a picked image leads to a dialog about changing the image later; the
        // record is checked only after its positive button is pressed.
        submit("Carol Jones");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You can change the profile image in your profile settings",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // The token is read from prefs; it must equal both userToken and the key under fcmTokens.
        String token = SharedPrefManager.getInstance(app).getToken();
        DataSnapshot user = read("Users/" + uid);
        assertEquals("Carol Jones", user.child("name").getValue());
        assertEquals("Female", user.child("gender").getValue());
        assertEquals("carol@example.com", user.child("email").getValue());
        // Fields the form does not collect are stored as an empty phone number, the string "null"
        // for image and the string "false" for remove_ads.
        assertEquals("", user.child("phoneNumber").getValue());
        assertEquals("null", user.child("image").getValue());
        assertEquals(uid, user.child("uid").getValue());
        assertEquals(token, user.child("userToken").getValue());
        assertEquals(true, user.child("fcmTokens").child(token).getValue());
        assertEquals("false", user.child("remove_ads").getValue());
        // Profiles holds a copy that reads back as Users, with a default status and a numeric
        // statusTimePosted.
        DataSnapshot profile = read("Profiles/" + uid);
        Users saved = profile.getValue(Users.class);
        assertEquals("Carol Jones", saved.getName());
        assertEquals("Female", saved.getGender());
        assertEquals(token, saved.getUserToken());
        assertEquals("Hey there am on D Diary", saved.getStatus());
        assertTrue(profile.child("statusTimePosted").getValue() instanceof Long);
        // Once the records are written, MainActivity is started.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badOrTakenNamesAreRefusedOnTheField() {
        // another user's device changes their record while this one is on the form
        FirebaseDatabase.getInstance().getReference().child("Users").child("other").child("status").setValue("Out");
        // The change to the other record arrives after the form opened, yet its name must still
        // count as taken below.
        TestSupport.idle();
        EditText name = setup.findViewById(R.id.setup_name_field);
        // Checks in order: empty gives Required, the two-letter name is too short, and the other
        // user's name is taken; each submit replaces the field error.
        submit("");
        assertEquals("Required", name.getError().toString());
        submit("Al");
        assertEquals("Name is too short", name.getError().toString());
        submit("Dan Taken");
        assertEquals("Dan Taken already exist", name.getError().toString());
        // A refused name shows no dialog, writes no Users record and starts no activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(read("Users/" + uid).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void profileIsWrittenBeforeTheTokenServiceHasStoredAToken() {
        // With no token in the fcmSharedPref file, the profile must still be written with a token.
        app.getSharedPreferences("fcmSharedPref", 0).edit().remove("token").commit();
        submit("Carol Jones");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The token the record must hold is read from FirebaseInstanceId, since prefs no longer
        // have one.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, read("Users/" + uid + "/userToken").getValue());
        assertEquals(true, read("Users/" + uid + "/fcmTokens/" + token).getValue());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is shown and compressed for real
    public void refusedThumbnailUploadShowsTheError() throws IOException {
        // The gallery pick is answered with a PNG, which starts the crop screen for a result.
        setup.findViewById(R.id.open_gallery).performClick();
        NotesData.answerGallery(setup, NotesData.pngUri(setup));
        Intent crop = shadowOf(setup).getNextStartedActivityForResult().intent;
        // The crop activity is only created; its result code and data are read from its shadow and
        // handed back to SetupActivity.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(setup).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // storage refuses the thumbnail: a file stands where its folder would be made
        File blocked = new File(setup.getFilesDir(), "firebase_storage/" + uid + "/profile_image/thumb_nail");
        blocked.getParentFile().mkdirs();
        // createNewFile leaves a plain file at thumb_nail under the user's profile_image folder,
        // so storing the thumbnail at that path fails.
        blocked.createNewFile();
        submit("Carol Jones");
        // The failure shows this toast, dismisses the dialog and writes no Users record.
        assertEquals("Error creating user", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(read("Users/" + uid).exists());
    }

    /**
     * Sets the name, clicks submit and idles, so the name checks and any writes finish before the
     * asserts.
     */
    private void submit(String name) {
        ((EditText) setup.findViewById(R.id.setup_name_field)).setText(name);
        setup.findViewById(R.id.setup_submit_btn).performClick();
        TestSupport.idle();
    }
}
