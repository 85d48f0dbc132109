/*
 * Lets the signed-in user view and edit their profile: name, email, phone, hobbies, status,
 * profile and cover pictures, password, and three sharing checkboxes. onCreateView finds the views
 * and wires their listeners, then setupFirebaseAuth builds the database references and starts a
 * persistent profile listener. That listener fills the fields and caches the loaded values. The
 * save menu item runs saveProfileSettings, which compares each field with its cached value and
 * hands changed ones to FirebaseMethods helpers. An email change on an account that already has an
 * email goes through ConfirmPasswordDialog and comes back into onConfirmPassword.
 */
package com.cyrito.dexter.cyrito.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.activity.LoginActivity;
import com.cyrito.dexter.cyrito.activity.WelcomeActivity;
import com.cyrito.dexter.cyrito.dialogs.AddEmailDialog;
import com.cyrito.dexter.cyrito.dialogs.ConfirmPasswordDialog;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.cyrito.dexter.cyrito.utils.FirebaseMethods;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.cyrito.dexter.cyrito.utils.ShowAlertDialog;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.ProviderQueryResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import static android.app.Activity.RESULT_OK;

/**
 * Implements the two dialog listener interfaces so ConfirmPasswordDialog and AddEmailDialog can
 * hand their input back to this fragment, and the checkbox listener so a single onCheckedChanged
 * serves all three sharing boxes.
 */
public class EditProfileFragment extends Fragment implements
        ConfirmPasswordDialog.OnConfirmPasswordListener, CheckBox.OnCheckedChangeListener,
    AddEmailDialog.OnAddEmailListener{
    private static final String TAG = "EditProfileFragment";
    /**
     * Request codes given to startActivityForResult. onActivityResult uses them to tell a
     * profile-picture pick, which is cropped before upload, from a cover-picture pick, which is
     * uploaded as picked.
     */
    private static final int GALLERY_REQUEST = 1;
    private static final int GALLERY_COVER_REQUEST = 2;

    private EmojiconEditText mStatus, mHobbies;
    private TextView mUserGender;
    private EditText mUserEmail,mUserName;
    private EditText mUserPhone;
    private ImageView mProfilePicture,mStatusEmoji, mHobbiesEmoji;
    private Button mChangePassword, mChangePhoto, mChangeCoverPhoto, mShowIntroAgain;
    private CheckBox mShareEmail, mSharePhone, mSharedGender;
    private ProgressBar progressBar;
    private LinearLayout mEmailLayout;
    private RelativeLayout mRoot;
    private EmojIconActions hobbiesEmojIcon,statusEmojIcon;
    /**
     * One progress dialog, created in onCreateView and passed to every FirebaseMethods update call
     * and to the password prompt.
     */
    private ProgressDialog mProgress;

    //FireBase
    private FirebaseDatabase mFirebaseDatabase;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Built in setupFirebaseAuth: the database root, this user's node under "Profiles", and the
     * "Users", "Notes", "Private", "Friends", "Comments", "EventComments" and "Likes" nodes.
     * Several of them are passed together into FirebaseMethods when the name or profile picture
     * changes.
     */
    private DatabaseReference mDatabaseUser,mDatabaseUserProfile,mDatabaseUserUpdate,mDatabasePublicNotes,
                              mDatabasePrivateNotes, mDatabaseFriends,mDatabaseLikes;

    private DatabaseReference mDatabaseComments, mDatabaseEventsComment;
    private StorageReference mStorageImage;
    private StorageReference mStorageCoverImage;
    /**
     * mQuery selects the public notes whose "uid" child equals the signed-in user's uid; the other
     * three are the whole comments, event comments and likes nodes used as queries.
     */
    private Query mQuery, mQueryEventComments, mQueryComments, mQueryLikes;
    private FirebaseMethods mFirebaseMethods;

    /**
     * Key code of the last key event seen on the phone field, written by its key listener and read
     * by its text watcher so a backspace does not trigger reformatting.
     */
    private int mPreviousKeyStroke;
    /**
     * Values from the most recent profile load. saveProfileSettings compares the field text with
     * them to decide what changed. They stay null until the first onDataChange, so a save before
     * the profile has loaded throws a NullPointerException that saveProfileSettings catches and
     * only logs. userId is the profile's stored uid, not read from the auth object.
     */
    private String userId, nameData, emailData, phoneData, statusData,hobbiesData,imageThumbData;
    private Context mContext;

    /**
     * Holds the Uri of the cropped profile picture once cropping succeeds.
     */
    private Uri mImageUri = null;

    /**
     * Latest profile snapshot, replaced on each onDataChange; the Picasso error callback reads it
     * again to retry the thumbnail load.
     */
    private Users user;
    /**
     * Handle returned by addValueEventListener, kept so onDestroyView can detach exactly this
     * listener.
     */
    private ValueEventListener mProfileListener;



    /**
     * Receives a code from AddEmailDialog. It reauthenticates the current user with a phone
     * credential built from the phone field text and that code. Only inside the success callback
     * does it build an email credential, from the email field text with the same code as its
     * password, and link it to the account. A failed reauthentication ends silently, and a link
     * failure shows the exception message in a long toast.
     */
    @Override
    public void onAddEmail(final String code) {
        Log.d(TAG, "onAddEmail: got email and password.");
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();

        // The credential pairs the phone field's current text with the received code.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mUserPhone.getText().toString(), code);
        user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Linking attaches an email/password sign-in to the same account
                            // rather than creating a new one, and it starts only after
                            // reauthentication has succeeded.
                            AuthCredential emailCredential = EmailAuthProvider.getCredential(mUserEmail.getText().toString(),code);

                            user.linkWithCredential(emailCredential)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                Log.d(TAG, "linkWithCredential:success");
                                                // The toast shows the linked account's phone number
                                                // and email joined into one string.
                                                FirebaseUser user = task.getResult().getUser();
                                                Toast.makeText(getActivity(), "The email" + user.getPhoneNumber() + " " + user.getEmail() , Toast.LENGTH_SHORT).show();

                                            } else {
                                                Log.w(TAG, "linkWithCredential:failure", task.getException());
                                                // When the task fails, its exception supplies the
                                                // message appended to the toast.
                                                Toast.makeText(getActivity(), "Authentication failed." + task.getException().getMessage(),
                                                        Toast.LENGTH_LONG).show();

                                            }

                                        }
                                    });

                        }



                    }
                });



    }

    /**
     * Called by ConfirmPasswordDialog with the typed password. It reauthenticates with the
     * account's current email and that password. It then asks Auth which sign-in providers the
     * edited email has. If exactly one is found it reports the email as taken. Otherwise it
     * changes the auth email and, only after that succeeds, mirrors it into the database through
     * updateUserEmail. Example: an unused address returns zero providers, so it goes to
     * updateEmail.
     */
    @Override
    public void onConfirmPassword(String password) {
        Log.d(TAG, "onConfirmPassword: got the password");

                /*
                    Get auth credential from the user for re-authentication.
                */
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = mAuth.getCurrentUser();
        // The credential uses the email currently on the account, not the edited field, because
        // the user is proving the old identity before it is changed.
        AuthCredential credential = EmailAuthProvider.getCredential(mAuth.getCurrentUser().getEmail(), password);

        // The progress bar is hidden again when the provider lookup returns, either way, or when
        // reauthentication fails.
        progressBar.setVisibility(View.VISIBLE);

        // Prompt the user to re-provide their sign-in credentials
        user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "onComplete: Successfully logged in");

                            /*
                                  1. Check is the email already is registered
                                  2. set the new email
                              */
                            mAuth.fetchProvidersForEmail(mUserEmail.getText().toString().trim()).addOnCompleteListener(new OnCompleteListener<ProviderQueryResult>() {
                                @Override
                                public void onComplete(@NonNull Task<ProviderQueryResult> task) {
                                    if (task.isSuccessful()) {
                                        progressBar.setVisibility(View.GONE);
                                        try {
                                            // Only a list of exactly one provider counts as in
                                            // use; an empty list, or one with two or more entries,
                                            // reaches updateEmail.
                                            if (task.getResult().getProviders().size() == 1) {
                                                Log.d(TAG, "onComplete: the email is already in use");
                                                Toast.makeText(getActivity(), "The email is already in use", Toast.LENGTH_SHORT).show();

                                            } else {
                                                Log.d(TAG, "onComplete: The email is available to be saved");
                                                user.updateEmail(mUserEmail.getText().toString().trim())
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    Log.d(TAG, "onComplete: successfully updated email");
                                                                    // The database copies are written only after Auth
                                                                    // accepts the change, so a rejected update leaves
                                                                    // both the auth email and the stored email as they
                                                                    // were.
                                                                    updateUserEmail(mUserEmail.getText().toString().trim());
                                                                    Toast.makeText(getActivity(), "Email successfully updated", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Log.d(TAG, "onComplete: Failed to update email");
                                                                }

                                                            }
                                                        });


                                            }
                                        } catch (NullPointerException e) {
                                            // A null result or provider list ends here and is only
                                            // logged; the progress bar was already hidden above.
                                            Log.d(TAG, "onComplete: NullPointerException: " + e.getMessage());
                                        }


                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        Log.d(TAG, "onComplete: Failed to fetch Providers for email");
                                    }


                                }
                            });


                        } else {
                            Log.d(TAG, "onComplete: re-authentication failed");
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Authentication failed. " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Update user email in database
     */
    private void updateUserEmail(String email){
        // Writes the email to Users/<userId>/email under the root and to the email child of this
        // user's profile node, without completion listeners. userId comes from the profile
        // listener, so this depends on the profile having loaded. The profile write also triggers
        // that persistent listener, which refreshes emailData and the field.
        Log.d(TAG, "updateUserEmail: updating email in database");
        mDatabaseUser.child("Users")
                .child(userId).child("email")
                .setValue(email);
        mDatabaseUserProfile.child("email").setValue(email);
    }




    /**
     * Inflates the layout, turns on the options menu, creates the progress dialog and
     * FirebaseMethods helper, and keeps the activity as mContext. initViews runs before
     * setupFirebaseAuth because the profile listener started there fills the views that initViews
     * looks up. It then installs the toolbar as the action bar with a fixed title and keeps the
     * keyboard hidden on entry.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        Log.d(TAG, "onCreateView: started.");
        // Without this, onCreateOptionsMenu is never called and the save item never appears.
        setHasOptionsMenu(true);
        mProgress = new ProgressDialog(getContext());
        mFirebaseMethods = new FirebaseMethods(getContext());

        // Set before initViews because its click handlers and the profile listener use mContext
        // for toasts, preferences and starting activities.
        mContext = getActivity();
        initViews(v);
        // Also ends by starting the profile listener, so the fields are filled asynchronously
        // after this returns.
        setupFirebaseAuth();
        progressBar.setVisibility(View.GONE);


        // handle toolbar stuff here
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Profile settings");
        // The navigation icon finishes the whole host activity instead of popping a back stack
        // entry.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Keeps the keyboard from opening on its own when an edit field takes focus as the screen
        // appears.
        hideSoftKeyboard();


        return v;
    }

    /**
     * Hides the keyboard for whichever view in the activity has focus, and does nothing when no
     * view has focus; it needs mContext, so it only works after onCreateView.
     */
    private void closeKeyBoard(){
        //Hide the soft keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void hideSoftKeyboard(){
        // The soft input mode is set on the activity's window, so it applies to the whole host
        // activity, not only this fragment's views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }



    /**
     * Looks up every view and attaches an emoji picker to the status and hobbies fields. It sets
     * click handlers for the picture, password and intro buttons, restores the three sharing
     * checkboxes from local preferences, and only then attaches their listeners. The phone field's
     * key and text listeners are added last.
     */
    private void  initViews(View v) {

        mChangePhoto = v.findViewById(R.id.change_image);
        mChangeCoverPhoto = v.findViewById(R.id.change_cover__image);
        mUserName = v.findViewById(R.id.user_name_text);
        mUserEmail = v.findViewById(R.id.user_email_text);
        mStatus = v.findViewById(R.id.user_status_text);
        mHobbies = v.findViewById(R.id.user_hobbies_text);
        mUserPhone = v.findViewById(R.id.user_phone_text);
        mUserGender = v.findViewById(R.id.user_gender_text);
        mProfilePicture = v.findViewById(R.id.profile_photo);
        mChangePassword = v.findViewById(R.id.user_password_button);
        mShareEmail = v.findViewById(R.id.share_email_check_box);
        mSharedGender = v.findViewById(R.id.share_gender_check_box);
        mSharePhone = v.findViewById(R.id.share_phone_check_box);
        progressBar = v.findViewById(R.id.progressBar);
        mShowIntroAgain = v.findViewById(R.id.welcome_note);
        mEmailLayout = v.findViewById(R.id.email_layout);

        // handle emoji
        mRoot = v.findViewById(R.id.editProfileRoot);
        mStatusEmoji = v.findViewById(R.id.user_status_icon);
        mHobbiesEmoji = v.findViewById(R.id.user_hobbies_icon);
        // Each EmojIconActions pairs one emoji text field with its icon view inside the root
        // layout, and ShowEmojIcon is called on both, so status and hobbies each get their own
        // picker.
        statusEmojIcon = new EmojIconActions(getActivity().getApplicationContext(), mRoot, mStatus, mStatusEmoji);
        statusEmojIcon.ShowEmojIcon();
        hobbiesEmojIcon = new EmojIconActions(getActivity().getApplicationContext(), mRoot, mHobbies, mHobbiesEmoji);
        hobbiesEmojIcon.ShowEmojIcon();

        mChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picture changes need the network for the upload, so offline the button only
                // shows the no-internet dialog and opens no picker.
                if (!CheckInternetConnection.isConnected(getActivity())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                } else {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, GALLERY_REQUEST);

                }
            }
        });

        mChangeCoverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CheckInternetConnection.isConnected(getContext())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                } else {
                    // Same picker as the profile picture, but under GALLERY_COVER_REQUEST, so
                    // onActivityResult skips cropping and uploads the picked image as the cover.
                    Intent galleryIntent = new Intent();
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, GALLERY_COVER_REQUEST);
                }
            }
        });

        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckInternetConnection.isConnected(getContext())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                } else {
                    // The network check happens here, before changePassword builds its prompt.
                    changePassword();

                }
            }
        });

        mShowIntroAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: showing welcome slides again.");
                // Preferences are cleared before WelcomeActivity starts, and the host activity is
                // finished so Back does not return to this screen.
                new SharedPrefManager(mContext).clearPreference();
                Intent intent = new Intent(mContext, WelcomeActivity.class);
                mContext.startActivity(intent);
                getActivity().finish();
            }
        });

        // restore the checkBox state
        mShareEmail.setChecked(SharedPrefManager.getInstance(getActivity()).getFromSP("cb1"));
        // These keys match the ones onCheckedChanged writes: cb1 for email, cb2 for phone, cb3 for
        // gender. The state comes from the device, not from the database.
        mSharePhone.setChecked(SharedPrefManager.getInstance(getActivity()).getFromSP("cb2"));
        mSharedGender.setChecked(SharedPrefManager.getInstance(getActivity()).getFromSP("cb3"));


        // Listeners are attached after the restoring setChecked calls, so restoring does not run
        // onCheckedChanged, rewrite the database or show toasts.
        mShareEmail.setOnCheckedChangeListener(this);
        mSharePhone.setOnCheckedChangeListener(this);
        mSharedGender.setOnCheckedChangeListener(this);

        // Adds the key listener and the formatting text watcher to the phone field.
        initOnTextChangedListener();


    }

    /**
     * Inflates the password_prompt layout into an AlertDialog builder and looks up its old and new
     * password fields. It hands them, with the shared progress dialog, the trimmed email field
     * text and the current user, to ShowAlertDialog.changePassword.
     */
    private void changePassword(){
        final FirebaseUser mUser = FirebaseAuth.getInstance().getCurrentUser();
        final String mEmail = mUserEmail.getText().toString().trim();

        View view = LayoutInflater.from(getContext()).inflate(R.layout.password_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        final EditText mOldPassword = view.findViewById(R.id.old_password);
        final EditText mNewPassword = view.findViewById(R.id.new_password);

        // The email passed is the field text at click time, which differs from the account email
        // if the field was edited and not yet saved.
        ShowAlertDialog.changePassword(getContext(),builder,mOldPassword,mNewPassword,mProgress,mEmail,mUser);

    }




    /**
     * ----------------------------------- FIrebaseAuth ------------------------------------
     */

    private void setupFirebaseAuth() {

        // Reads getCurrentUser().getUid() directly, so this screen expects a signed-in user when
        // the view is created. It builds every database reference, marks them to stay synced,
        // builds the queries and the auth listener, and starts the profile load last.
        mAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mDatabaseUser = mFirebaseDatabase.getReference();
        mDatabaseUserProfile = mFirebaseDatabase.getReference()
                .child("Profiles")
                .child(mAuth.getCurrentUser().getUid());
        mDatabaseUserUpdate  = mFirebaseDatabase.getReference()
                .child("Users");
        mDatabasePublicNotes = mFirebaseDatabase.getReference()
                .child("Notes");
        mDatabasePrivateNotes = mFirebaseDatabase.getReference()
                .child("Private");
        mDatabaseFriends = mFirebaseDatabase.getReference()
                .child("Friends");
        mDatabaseComments  = mFirebaseDatabase.getReference()
                .child("Comments");
        mDatabaseEventsComment = mFirebaseDatabase.getReference()
                .child("EventComments");
        mDatabaseLikes = mFirebaseDatabase.getReference()
                .child("Likes");


        // Both storage references point at the bucket root; the FirebaseMethods upload calls
        // receive them.
        mStorageImage = FirebaseStorage.getInstance().getReference();
        mStorageCoverImage = FirebaseStorage.getInstance().getReference();

        // synced database items
        mDatabaseUser.keepSynced(true);
        // keepSynced(true) keeps the local copy of each node current even while no listener is
        // attached, so reads made by this screen and by FirebaseMethods can be served locally with
        // fresh data.
        mDatabaseUserProfile.keepSynced(true);
        mDatabasePrivateNotes.keepSynced(true);
        mDatabaseUserUpdate.keepSynced(true);
        mDatabaseFriends.keepSynced(true);
        mDatabaseEventsComment.keepSynced(true);
        mDatabaseComments.keepSynced(true);
        mDatabaseLikes.keepSynced(true);

        // for synced Query
        mQuery = mDatabasePublicNotes.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid());
        // mQuery narrows public notes to this user's by matching the "uid" child. The comments,
        // event comments and likes nodes are passed whole as queries next to it in the name and
        // picture updates.
        mQueryComments = mDatabaseComments;
        mQueryEventComments = mDatabaseEventsComment;
        mQueryLikes = mDatabaseLikes;


        // Registered in onStart and removed in onStop. When no user is signed in it opens
        // LoginActivity with flags that clear the task, so Back cannot return to this screen.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = mAuth.getCurrentUser();
                if (user != null) {
                    Log.d(TAG, "onAuthStateChanged: sign in " + user.getUid());

                } else {
                    Log.d(TAG, "onAuthStateChanged: signed Out ");

                    // user is signed out
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            }
        };

        // Runs last because it needs mDatabaseUserProfile and mAuth, both set above.
        initializeUserInfo();
    }

    /**
     * Each time onDataChange runs it turns the snapshot into Users, caches the compared fields,
     * and draws the avatar if the fragment is attached. It then fills the form. A
     * NullPointerException inside the try, such as a missing thumbnail or hobbies value, stops the
     * filling at that point and is only logged.
     */
    private void initializeUserInfo() {

        // This is a persistent listener, so it runs again on every change under this profile node,
        // including the writes this screen makes itself. Each run overwrites the cached *Data
        // fields that saveProfileSettings compares against, and refills the fields. It is removed
        // in onDestroyView.
        mProfileListener = mDatabaseUserProfile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot maps onto Users by matching child names to its properties.
                user = dataSnapshot.getValue(Users.class);

                // saveProfileSettings compares the field text against these cached values.
                nameData = user.getName();
                emailData = user.getEmail();
                userId = user.getUid();
                phoneData = user.getPhoneNumber();
                hobbiesData = user.getHobbies();

                statusData = user.getStatus();
                imageThumbData = user.getImageThumbNail();

                try{
                    // The image loading below needs an attached activity, so it is skipped
                    // without one.
                    if (getActivity() == null) {
                        Log.e(TAG, "GLIDE ERROR: cannot start a load on a fragment before it is attached");
                    }
                    else{
                        // The literal text "null" is the stored marker for no picture. An actual
                        // null value throws here, is caught below, and skips the rest of the form
                        // filling.
                        if (user.getImageThumbNail().equals("null")){
                            // A random Material color is picked on every load but is used only
                            // when the saved color reads 0, which this code treats as none saved.
                            // With a non-zero saved color the avatar keeps the same color on every
                            // load.
                            int random = ColorGenerator.MATERIAL.getRandomColor();
                            int mInitialRandomColor = SharedPrefManager.getInstance(getActivity()).getRandomColor();
                            if (mInitialRandomColor == 0){
                                // The avatar is the name's first letter uppercased, so "anna"
                                // shows "A" on a round shape with a border width of 4.
                                TextDrawable drawable = TextDrawable.builder().beginConfig()
                                        .withBorder(4)
                                        .endConfig()
                                        .round()
                                        .build(user.getName()
                                                .substring(0,1).
                                                        toUpperCase(),random);

                                mProfilePicture.setImageDrawable(drawable);
                            }
                            else{
                                TextDrawable drawable = TextDrawable.builder().beginConfig()
                                        .withBorder(4)
                                        .endConfig()
                                        .round()
                                        .build(user.getName()
                                                .substring(0,1).
                                                        toUpperCase(),mInitialRandomColor);

                                mProfilePicture.setImageDrawable(drawable);
                            }
                        }
                        else{
                            // Picasso first tries only its local cache (NetworkPolicy.OFFLINE),
                            // and the error callback repeats the load without that policy so it
                            // can use the network. Both loads crop to a circle and show the
                            // profile placeholder meanwhile.
                            Picasso.with(getActivity().getApplicationContext()).load(user.getImageThumbNail())
                                    .transform(new CircleTransform())
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.profile)
                                    .into(mProfilePicture, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            //Loaded offline
                                            Log.d(TAG, "onSuccess: Loaded offline");
                                        }

                                        // Reached when the image is not cached locally; the retry
                                        // reads user again, so it loads the thumbnail from the
                                        // newest snapshot.
                                        @Override
                                        public void onError() {
                                            //if there is no offline image
                                            Picasso.with(getActivity().getApplicationContext()).load(user.getImageThumbNail())
                                                    .transform(new CircleTransform())
                                                    .placeholder(R.drawable.profile)
                                                    .into(mProfilePicture);
                                        }
                                    });
                        }

                    }


                    // Whether email and phone exist is judged from the auth account. The email
                    // text also comes from auth, while the phone text comes from the profile.
                    if (mAuth.getCurrentUser().getEmail() != null){
                        mUserEmail.setText(mAuth.getCurrentUser().getEmail());
                    }
                    else{
                        mUserEmail.setHint("Add Email");
                    }
                    if (mAuth.getCurrentUser().getPhoneNumber() != null){
                        mUserPhone.setText(user.getPhoneNumber());
                    }
                    else{
                        mUserPhone.setHint("Add phone number");
                    }
                    // An empty hobbies value leaves the field empty with a hint, so its text still
                    // equals hobbiesData and a save sees no change.
                    if (user.getHobbies().equals("")){
                        mHobbies.setHint("Add Hobbies");
                    }
                    else{
                        mHobbies.setText(user.getHobbies());
                    }

                    mUserName.setText(user.getName());
                    mStatus.setText(user.getStatus());
                    mUserGender.setText(user.getGender());
                }
                catch (NullPointerException e){
                    Log.d(TAG, "onDataChange: NullPointerException "+e.getMessage());
                }
            }


            // Runs when the read fails or is refused. It shows a toast and closes the host
            // activity, and a detached fragment, where getActivity() is null, leads to a
            // NullPointerException that is only logged.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                try{
                    Toast.makeText(getContext(), "Failed to load user data", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                catch (NullPointerException e){
                    Log.d(TAG, "onCancelled: NullPointerException "+ e.getMessage());
                }

            }
        });
    }



    /**
     * Registers the auth listener and writes "true" to Users/<uid>/Online. onResume writes "true"
     * again, and onPause replaces it with Constants.SERVER_TIME.
     */
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
        if (mAuth.getCurrentUser() != null) {
            // Skipped when signed out, since the uid is needed for the path.
            mDatabaseUserUpdate.child(mAuth.getCurrentUser().getUid()).child("Online").setValue("true");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards the removal in case setupFirebaseAuth did not create the listener.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When signed out, getCurrentUser() is null; the NullPointerException is caught and only
        // logged.
        try {
            mDatabaseUserUpdate.child(mAuth.getCurrentUser().getUid()).child("Online").setValue("true");
        }
        catch (NullPointerException e){
            Log.d(TAG, "onPause: NullPointerException "+e.getMessage());
        }
    }

    /**
     * Removes the profile listener added in initializeUserInfo, so each view creation adds one
     * listener and each view destruction removes it, and no refill runs against views that are
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDatabaseUserProfile.removeEventListener(mProfileListener);
    }

    /**
     * Replaces the "true" written by onStart and onResume with Constants.SERVER_TIME while the
     * screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            mDatabaseUserUpdate.child(mAuth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);
        }
        catch (NullPointerException e){
            Log.d(TAG, "onPause: NullPointerException "+e.getMessage());
        }

    }

    // add the menu to the tool bar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's menu inflater instead of the one passed in.
        // profile_update_menu provides the action_save item handled below.
        getActivity().getMenuInflater().inflate(R.menu.profile_update_menu, menu);
    }

    // handle the tool bar menu clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_save is handled. Every item, saved or not, still goes to the superclass,
        // whose result is returned.
        if (item.getItemId() == R.id.action_save) {
            Log.d(TAG, "onOptionsItemSelected: start updating data");
            saveProfileSettings();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initializing TextChangeListener
     */
    private void initOnTextChangedListener() {
        // Only records the key code; returning false lets the field handle the key as usual.
        mUserPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mPreviousKeyStroke = keyCode;
                return false;
            }
        });

        // The three branches form the number in stages as digits arrive; the watcher never removes
        // punctuation, so deleting past a "(" or ")" leaves the text unformatted until it matches
        // a branch again.
        mUserPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                Log.d(TAG, "afterTextChanged: " + text);
                // Reformats the number as it is typed into "(123) 456-7890" form. Each branch
                // fires at one exact length and only if its punctuation is not yet present, so the
                // setText below, which re-enters this watcher, does not match the same branch
                // again. Typing "555" becomes "(555"; typing a fourth digit gives "(5551", five
                // chars, which becomes "(555) 1". The later branches need that leading "(", so a
                // whole number set at once, such as a stored "5551234567", is left as it is.
                if (text.length() == 3 && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL && !text.contains("(")) {
                    String modifiedText = String.format("(%s", s.toString().substring(0, 3));
                    mUserPhone.setText(modifiedText);
                    // setText moves the cursor to the start, so it is placed back at the end to
                    // keep typing in order.
                    mUserPhone.setSelection(modifiedText.length());
                } else if (text.length() == 5 && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL && text.startsWith("(") && !text.contains(")")) {
                    String modifiedText = String.format("(%s) %s", s.toString().substring(1, 4), s.toString().substring(4, 5));
                    mUserPhone.setText(modifiedText);
                    mUserPhone.setSelection(modifiedText.length());
                } else if (text.length() == 10 && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL && text.startsWith("(") && !text.contains("-")) {
                    // Example: "(555) 1234" is ten characters; substring(1,4) gives "555",
                    // substring(6,9) gives "123" and substring(9,10) gives "4", so the field
                    // becomes "(555) 123-4". Later digits are appended to that.
                    String modifiedText = String.format("(%s) %s-%s",
                            s.toString().substring(1, 4), //Area Code
                            s.toString().substring(6, 9), //Three digits
                            s.toString().substring(9, 10)); //First of the last four digits
                    mUserPhone.setText(modifiedText);
                    mUserPhone.setSelection(modifiedText.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Reads the trimmed text of five fields and checks each against its cached value in a separate
     * block. A block runs only when its field changed: it checks the connection, then rejects
     * empty text. The name must also have at least 3 characters. One save can therefore start
     * several independent updates sharing mProgress; for example, a too-short name shows an error
     * while a changed status in the same save is still sent.
     */
    private void saveProfileSettings(){
        String name = mUserName.getText().toString().trim();
        String email = mUserEmail.getText().toString().trim();
        String status = mStatus.getText().toString().trim();
        String mobileNumber = mUserPhone.getText().toString().trim();
        String hobbies = mHobbies.getText().toString().trim();

        try{
            // check user name
            if (!nameData.equals(name)){
                if (!CheckInternetConnection.isConnected(getContext())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                }
                else{
                    // Example: "Al" gets "Name is too short", while "Ali" passes to
                    // updateUserName.
                    if (TextUtils.isEmpty(name)) {
                        mUserName.setError("Cannot be empty");
                    }
                    else if (name.length() < 3) {
                        mUserName.setError("Name is too short");

                    }
                    else{
                           try {
                                // The name update receives the profile, Users, private notes and
                                // friends references plus the notes, comments, event comments and
                                // likes queries. A failure thrown by the call is caught and shown
                                // as a toast.
                                mFirebaseMethods.updateUserName(name, userId, mDatabaseUserProfile,
                                        mDatabaseUserUpdate, mProgress, mQuery, mDatabasePrivateNotes,
                                        mDatabaseFriends, mContext, mQueryComments, mQueryEventComments, mQueryLikes);
                            }
                            catch (Exception e) {
                                Toast.makeText(mContext, "Error updating status, please try again", Toast.LENGTH_SHORT).show();
                            }


                    }
                }
            }


            // check email
            if (!emailData.equals(email)){
                // With no email saved yet, the new one is checked against the Users node and added
                // directly. With an email already saved, the change waits for the password dialog
                // and continues in onConfirmPassword.
                Log.d(TAG, "saveProfileSettings: changing email");

                if (!CheckInternetConnection.isConnected(getContext())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                }
                else{
                    if (TextUtils.isEmpty(email)) {
                        mUserEmail.setError("Cannot be empty");
                    }
                    else{
                        // 1) check is the new email is already register on the database
                        // 2) if the email is not in use update the email
                        // 3) prompt the user to re-authenticate if an email is already saved.
                        if (emailData.equals("")){
                            // no email saved yet
                            Log.d(TAG, "saveProfileSettings: Adding email to database ans auth.");
                            // Reads once from Users for any record whose email child equals the
                            // new address.
                            FirebaseDatabase database =FirebaseDatabase.getInstance();
                            DatabaseReference reference = database.getReference();
                            Query query = reference.child("Users").orderByChild("email").equalTo(email);
                            query.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // With no match, the auth email is changed first, and
                                    // updateUserEmail writes the database copies only if that
                                    // succeeds.
                                    if (!dataSnapshot.exists()){
                                        // add the new email to the auth account, then to the database
                                        mAuth.getCurrentUser().updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    updateUserEmail(email);
                                                    ShowSneakerBar.emailUpdateSuccess(mContext);
                                                } else {
                                                    Toast.makeText(mContext, "Failed to update email. " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                    // With no match there are no children and this loop does
                                    // nothing; each match sets the "already exist" error on the
                                    // email field.
                                    for (DataSnapshot userDataSnapshot:dataSnapshot.getChildren()){
                                        if (userDataSnapshot.exists()){
                                            Log.d(TAG, "onDataChange: FOUND A MATCH "+userDataSnapshot.getValue(Users.class).getEmail());
                                            mUserEmail.setError(email+" already exist");

                                        }
                                    }
                                }

                                // A failed lookup shows nothing and changes nothing.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }
                        else{
                            // an email is already saved
                            ConfirmPasswordDialog dialog = new ConfirmPasswordDialog();
                            // The target fragment lets the dialog reach this fragment, which
                            // implements OnConfirmPasswordListener and receives the password in
                            // onConfirmPassword.
                            dialog.show(getFragmentManager(), "ConfirmPasswordDialog");
                            dialog.setTargetFragment(EditProfileFragment.this,1);

                        }

                    }
                }

            }


            // check mobile numbers
            if (!phoneData.equals(mobileNumber)){
                // The compared and saved value is the field text as formatted by the phone
                // watcher, parentheses and dash included.
                if (!CheckInternetConnection.isConnected(getContext())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                }
                else{
                    if (TextUtils.isEmpty(mobileNumber)) {
                        mUserPhone.setError("Cannot be empty");
                    }
                    else{
                            try {
                                // Passes the number with the progress dialog, Users and profile
                                // references and the cached userId; a thrown failure becomes a
                                // toast.
                                mFirebaseMethods.updatePhoneNumber(mobileNumber,mProgress,mDatabaseUserUpdate,mDatabaseUserProfile,userId,mContext);
                            }
                            catch (Exception e) {
                                Toast.makeText(mContext, "Error updating status, please try again", Toast.LENGTH_SHORT).show();
                            }


                    }

                }
            }

            // check hobbies
            if (!hobbiesData.equals(hobbies)){
                // Empty text is refused, so hobbies can be changed but not cleared.
                if (!CheckInternetConnection.isConnected(getContext())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                }
                else{
                    if (TextUtils.isEmpty(hobbies)) {
                        mHobbies.setError("Cannot be empty");
                    }
                    else{
                        try {
                            mFirebaseMethods.updateHobbies(hobbies,mProgress,mDatabaseUserProfile,mContext);
                        }
                        catch (Exception e) {
                            Log.d(TAG, "saveProfileSettings: Exception "+e.getMessage());
                            Toast.makeText(mContext, "Error updating status, please try again", Toast.LENGTH_SHORT).show();
                        }


                    }

                }
            }

            // check status
            if (!statusData.equals(status)){
                // Like hobbies, a status can be changed but not cleared.
                if (!CheckInternetConnection.isConnected(getContext())) {
                    //Internet is not connected
                    ShowAlertDialog.noInternetDialog(getContext());

                }
                else {
                    if (TextUtils.isEmpty(status)) {
                        mStatus.setError("Cannot empty");
                    }
                    else{

                            try {
                                // nameData and imageThumbData are the values from the last profile
                                // load, not the current field text.
                                mFirebaseMethods.updateStatus(status, userId, mProgress
                                        , mDatabaseUserProfile, mDatabaseUserUpdate, mDatabaseFriends
                                        , nameData, imageThumbData);
                            }
                            catch (Exception e) {
                                Toast.makeText(mContext, "Error updating status, please try again", Toast.LENGTH_SHORT).show();
                            }


                    }
                }

            }

        }
        catch (NullPointerException e){
            // Reached when a cached value is still null, before the first profile load; every
            // check after the failing one is skipped.
            Log.d(TAG, "saveProfileSettings: NullPointerException "+e.getMessage());
        }

    }



    // handle the checkBox change state
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each box saves its state locally under its key and writes the string "true" or "false"
        // to its show child of the profile node, then shows a toast. Every branch ends in break,
        // so no case falls through. Example: unchecking the phone box stores false under cb2 and
        // writes "false" to showPhone.
        switch (compoundButton.getId()) {
            case R.id.share_email_check_box:
                if (b) {
                    //if checkBox is checked
                    SharedPrefManager.getInstance(getActivity()).saveInSp("cb1",b);
                    // The visibility flags are stored as the strings "true" and "false", not as
                    // booleans.
                    mDatabaseUserProfile.child("showEmail").setValue("true");
                    Toast.makeText(mContext, "Your email is now visible to your friends", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    //if checkbox is unchecked
                    SharedPrefManager.getInstance(getActivity()).saveInSp("cb1",b);
                    mDatabaseUserProfile.child("showEmail").setValue("false");
                    Toast.makeText(mContext, "Your email is now Hidden", Toast.LENGTH_SHORT).show();
                    break;
                }

            case R.id.share_phone_check_box:
                if (b) {
                    //if checkBox is checked
                    SharedPrefManager.getInstance(getActivity()).saveInSp("cb2",b);
                    mDatabaseUserProfile.child("showPhone").setValue("true");
                    Toast.makeText(mContext, "Your Phone number is now visible to your friends", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    //if checkbox is unchecked
                    SharedPrefManager.getInstance(getActivity()).saveInSp("cb2",b);
                    mDatabaseUserProfile.child("showPhone").setValue("false");
                    Toast.makeText(mContext, "Your Phone number is now Hidden", Toast.LENGTH_SHORT).show();
                    break;
                }

            case R.id.share_gender_check_box:
                if (b) {
                    //if checkBox is checked
                    SharedPrefManager.getInstance(getActivity()).saveInSp("cb3",b);
                    mDatabaseUserProfile.child("showGender").setValue("true");
                    Toast.makeText(mContext, "Your Gender info is now visible to your friends", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    //if checkbox is unchecked
                    SharedPrefManager.getInstance(getActivity()).saveInSp("cb3",b);
                    mDatabaseUserProfile.child("showGender").setValue("false");
                    Toast.makeText(mContext, "Your Gender info is now Hidden", Toast.LENGTH_SHORT).show();
                    break;
                }

        }

    }

    /**
     * A cover pick is uploaded directly. A profile pick is first sent to the crop screen at a 1:1
     * ratio, and that crop's result comes back here under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE to be uploaded. A cancelled pick reaches neither
     * branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * handle the result from the cover image gallery intent
         */

        if (requestCode == GALLERY_COVER_REQUEST && resultCode == RESULT_OK) {

            // The Uri returned by the picker is uploaded as is, without cropping.
            Uri mImageUriCover = data.getData();

            if (resultCode == RESULT_OK) {

                // The uid comes from the auth account, not from the cached userId.
                String uid = mAuth.getCurrentUser().getUid();
                try {
                    mFirebaseMethods.updateCoverImage(uid, mProgress, mStorageCoverImage,
                            mDatabaseUserProfile, mImageUriCover, mContext);
                }
                catch (Exception e) {
                    Toast.makeText(mContext, "Error updating image, please try again", Toast.LENGTH_SHORT).show();
                }


            }

        }

        /*---------------------- Start cropping activity for pre-acquired image -------------------*/

        else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {

            // start(getContext(), this) sends the crop result back to this fragment's
            // onActivityResult; guidelines are shown and the crop is kept square.
            Uri imageUri = data.getData();

            //start cropping activity for the picked image
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1, 1)
                    .start(getContext(), this);

        }
        /*------------------------------ End of Cropping Coding ------------------------------------*/


        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // This check stands apart from the gallery branches above and matches only the crop
            // screen's own request code.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                // The cropped image's Uri is stored in the field and then uploaded.
                mImageUri = result.getUri();

                String uid = mAuth.getCurrentUser().getUid();
                try {
                    // The upload gets the same references and queries as the name update, plus the
                    // ImageView to refresh; a thrown failure becomes a toast.
                    mFirebaseMethods.updateUserImage(mImageUri, uid, mProgress,
                            mProfilePicture, mStorageImage, mDatabaseUserUpdate,
                            mDatabaseUserProfile, mQuery, mDatabasePrivateNotes,
                            mDatabaseFriends, mContext, mQueryComments,
                            mQueryEventComments, mQueryLikes);
                }
                catch (Exception e) {
                    Toast.makeText(mContext, "Error updating image, please try again", Toast.LENGTH_SHORT).show();
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                // A crop error shows its exception in a toast; any other result code, such as a
                // cancelled crop, does nothing.
                Exception error = result.getError();
                Toast.makeText(getContext(), "Error" + error, Toast.LENGTH_SHORT).show();
            }
        }


    }
}
