/*
 * Drives the profile-setup screen shown after sign-in: it fills the form from the signed-in
 * account, formats a typed phone number, takes a cropped square photo plus a small JPEG thumbnail,
 * and on submit writes the user to the Firebase Realtime Database. setupFirebase must run before
 * init, because init and every later step read mAuth and the database references it builds.
 * Submitting checks connectivity, then picks one or more of four flows from which of name, phone,
 * email and photo are present. Each flow checks the Users node for a taken name (and in some flows
 * phone), optionally uploads the two images to Storage, writes Users/uid field by field, writes
 * Profiles/uid as a whole object, and opens MainActivity. The photo state that submit relies on is
 * filled by onActivityResult.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Activity for the one-time account setup form; the shared state between its callbacks is held in
 * the fields below.
 */
public class SetupActivity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class name, so it follows the class if it is renamed.
     */
    final String TAG = getClass().getName();
    /**
     * Kept so anonymous listeners can pass the activity as a Context without writing
     * SetupActivity.this.
     */
    private Context mContext = this;
    private Button mSubmitBtn;
    private CircleImageView mSetupImageBtn;
    private EditText mNameField;
    private TextView mPhoneField,mEmailField;
    private ImageView mOpenGallery;
    /**
     * Set only after a successful crop in onActivityResult; null means no photo was chosen, which
     * is what sends submit into the no-image flows.
     */
    private Uri mImageUri =null;
    /**
     * Last key code seen by the phone field's key listener; the text watcher compares it with
     * KEYCODE_DEL so that deleting characters does not re-insert the brackets and dash.
     */
    private int mPreviousKeyStroke;
    private ProgressDialog mProgress;
    /**
     * Request code that ties the gallery pick in the open-gallery listener to its result in
     * onActivityResult.
     */
    private static final int GALLERY_REQUEST = 1;
    private LinearLayout mEmailSetupLayout,mPhoneSetupLayout;
    /**
     * Root reference, its Users child and Profiles/uid, all built in setupFirebase.
     */
    private DatabaseReference mDatabaseUsers,mFirebaseDatabase,mDatabaseProfile;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private StorageReference mStorageImage;
    private RadioGroup mRadioSexGroup;
    private RadioButton mRadioSexButton;
    /**
     * JPEG bytes of the 200 by 200 thumbnail, produced in onActivityResult alongside mImageUri and
     * uploaded by the image flows of startSetupAccount.
     */
    private byte[] thumb_byte;
    /**
     * Receiver registered in onCreate for the token broadcast; its onReceive is empty, so
     * receiving the broadcast changes nothing on this screen.
     */
    private BroadcastReceiver broadcastReceiver;


    /**
     * True for up to three seconds after a first Back press; a second press while it is true
     * leaves the app.
     */
    boolean twice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // Created before registration because registerReceiver needs a non-null receiver instance.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


            }
        };

        // Logs the stored messaging token only when one exists, since the log call is given the
        // value directly.
        if (SharedPrefManager.getInstance(this).getToken() != null){
            Log.d("myFcmTokenShared",SharedPrefManager.getInstance(this).getToken());
        }

        // Listens for broadcasts whose action is exactly "myFcmTokenBroadcast"; other actions do
        // not reach the receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("myFcmTokenBroadcast"));

        mProgress = new ProgressDialog(this);

        // Must come before init, which dereferences mAuth; setupFirebase also needs a signed-in
        // user because it reads the current uid.
        setupFirebase();
        init(); //Initialize

        // Installs the phone formatting listeners; it needs mPhoneField, which init has just
        // looked up.
        initOnTextChangedListener();//Initialize

    }

    /**
     * Binds the views, chooses between the phone and the email block from the signed-in account,
     * and wires the submit and gallery buttons.
     */
    private void init(){
        mSetupImageBtn = findViewById(R.id.setup_image_btn);
        mNameField = findViewById(R.id.setup_name_field);
        mPhoneField = findViewById(R.id.setup_phone_field);
        mEmailField =  findViewById(R.id.email_id);
        mSubmitBtn = findViewById(R.id.setup_submit_btn);
        mOpenGallery = findViewById(R.id.open_gallery);
        mEmailSetupLayout = findViewById(R.id.setup_email_field);
        mPhoneSetupLayout = findViewById(R.id.setup_phone_fieldText);
        mRadioSexGroup = findViewById(R.id.gender_input);

        // The second if/else runs after the first and decides the final state: a non-null email
        // shows the email block and clears the phone text, otherwise the phone block is shown and
        // the email text cleared. For an account with both a phone and an email, the email block
        // wins and the phone text ends up empty.
        try {
           if (mAuth.getCurrentUser().getPhoneNumber() != null){
               mPhoneField.setText(mAuth.getCurrentUser().getPhoneNumber());
               mEmailField.setText("");
               mEmailSetupLayout.setVisibility(View.GONE);
               mPhoneSetupLayout.setVisibility(View.VISIBLE);
           }
           else {
               mPhoneSetupLayout.setVisibility(View.GONE);
               mEmailSetupLayout.setVisibility(View.VISIBLE);
               mPhoneField.setText("");
           }
            if (mAuth.getCurrentUser().getEmail() != null){
                mEmailField.setText(mAuth.getCurrentUser().getEmail());
                mPhoneField.setText("");
                mPhoneSetupLayout.setVisibility(View.GONE);
                mEmailSetupLayout.setVisibility(View.VISIBLE);
            }
            else {
                mPhoneSetupLayout.setVisibility(View.VISIBLE);
                mEmailSetupLayout.setVisibility(View.GONE);
                mEmailField.setText("");
            }
        }
        catch (NullPointerException e){
            // Reached when getCurrentUser returns null; the views then keep their layout defaults
            // and the buttons below are still wired.
            Log.d(TAG, "init: NullPointerException " + e.getMessage());
        }

        // All validation and writing happens in startSetupAccount; the click itself does nothing
        // else.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                startSetupAccount(); //Account Setup
            }
        });



        // Asks any app that can return content of an image type; the chosen Uri comes back to
        // onActivityResult under GALLERY_REQUEST, which then starts the crop screen.
        mOpenGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");


                startActivityForResult(galleryIntent,GALLERY_REQUEST);
            }
        });
    }


    /**
     * Builds the shared Firebase handles used by every later step; getCurrentUser().getUid() is
     * called here, so a signed-in user is a precondition for creating this activity.
     */
    private void setupFirebase(){
         mAuth = FirebaseAuth.getInstance();
         mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mStorageImage = FirebaseStorage.getInstance().getReference();
        // All user records sit under Users/<uid>; the name and phone lookups in startSetupAccount
        // query this node.
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        mDatabaseProfile = mFirebaseDatabase.child("Profiles")
                .child(mAuth.getCurrentUser().getUid());

        // keepSynced makes the client keep these two nodes cached locally and up to date, so the
        // duplicate lookups can be answered from the local copy.
        mDatabaseProfile.keepSynced(true);
        mDatabaseUsers.keepSynced(true);

        // This listener only logs sign-in and sign-out; it is attached in onStart and removed in
        // onStop.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser currentUser = mAuth.getCurrentUser();
                if (currentUser !=null){
                    Log.d(TAG,"onAuthStateChanged: Signed in "+ currentUser.getUid());
                }else {
                    Log.d(TAG,"onAuthStateChanged: Signed out");
                }
            }
        };
    }



    /**
     * Validates the form and starts the matching setup flow. The four flow conditions are separate
     * ifs, not else-ifs, so one submit can start more than one flow: with name, phone and email
     * all filled and no photo, both the phone flow and the email flow below run. With a name but
     * neither phone nor email and no photo, no flow runs.
     */
    private void startSetupAccount(){

        // Without a connection only the connectivity message is shown and nothing is read or
        // written.
        if(!CheckInternetConnection.isConnected(mContext)) CheckInternetConnection.showSneakerBar(mContext);
        else{

            // Join date as a full, locale-dependent date string from the device clock, not a
            // server timestamp; it is stored as text.
            String timeStampJoined =  DateFormat.getDateInstance(DateFormat.FULL).format(new Date());
            // getCheckedRadioButtonId returns -1 when no button is checked, and the next line
            // calls getText on the looked-up view, so a gender has to be selected before submit.
            mRadioSexButton = findViewById(mRadioSexGroup.getCheckedRadioButtonId());

            final String gender =mRadioSexButton.getText().toString();
            final String name = mNameField.getText().toString().trim();
            final String phone = mPhoneField.getText().toString().trim();
            final String email = mEmailField.getText().toString().trim();
            // The uid keys both the database records and the Storage image paths.
            final String uid = mAuth.getCurrentUser().getUid();
            // Until the token service has stored a token, the messaging SDK is asked for it.
            final String fcmToken = SharedPrefManager.getInstance(getApplicationContext()).getToken() != null
                    ? SharedPrefManager.getInstance(getApplicationContext()).getToken() : FirebaseInstanceId.getInstance().getToken();
            // Fresh root reference used only to build the two lookup queries; writes go through
            // the fields set in setupFirebase.
            DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();

            // Exact-match query on Users children by phoneNumber; the value must match the stored
            // string including the brackets and dash the formatter adds.
            final Query phoneQueryRoot = mRootRef.child("Users").orderByChild("phoneNumber").equalTo(phone);
            // Exact, case-sensitive match on name, so "Ann" and "ann" count as different names.
            final Query nameQuery = mRootRef.child("Users").orderByChild("name").equalTo(name);

            // Only marks the field; execution continues, and each flow below repeats the emptiness
            // check itself.
            if (TextUtils.isEmpty(name)){

                mNameField.setError("Required");
            }



            // Phone user with a photo: name must be free, then phone must be free, then both
            // images are uploaded before any database write.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && mImageUri !=null){
                // Names of one or two characters are rejected before any network call.
                if (name.length() < 3){
                    mNameField.setError("Name is too short");
                }else {
                    try {



                        // These copies exist because anonymous classes can only capture final or
                        // effectively final locals.
                        final String currentDate =timeStampJoined;
                        final String uid1 = uid;
                        final String userName = name;
                        final String userPhone = phone;
                        final String userEmail = email;
                        final String fcm_token = fcmToken;
                        final String userGender = gender;
                        // Fires once with the current result and then detaches. Only the
                        // registration happens inside the try; the callbacks run later on the main
                        // thread, so exceptions thrown in them are not caught by the catch below.
                        nameQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A snapshot that does not exist means no Users child has this
                                // name, so the phone check is run next.
                                if (!dataSnapshot.exists()){
                                    // Nested so that the phone lookup runs only after the name has
                                    // been found free.
                                    phoneQueryRoot.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Neither name nor phone taken: the progress dialog
                                            // stays up until a success or failure callback
                                            // dismisses it.
                                            if (!dataSnapshot.exists()){
                                                mProgress.setMessage("Finishing Setup...");
                                                mProgress.show();

                                                StorageReference imageRef;
                                                final StorageReference thumbNail_filePath;
                                                // Full image and thumbnail share the folder
                                                // uid/profile_image; uploading again for the same
                                                // uid overwrites the same two objects.
                                                imageRef = mStorageImage.child(uid).child("profile_image").child(uid + ".jpg");
                                                  thumbNail_filePath = mStorageImage.child(uid).child("profile_image").child("thumb_nail").child(uid+".jpg");
                                                // The thumbnail upload is started from this success
                                                // callback, so the full image URL is known before
                                                // the thumbnail URL and the database writes that
                                                // need both.
                                                imageRef.putFile(mImageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {


                                                    @Override
                                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                        // Public download URL of the full-size image, later
                                                        // stored as "image" and passed to the Users
                                                        // constructor.
                                                        final String downloadUri = taskSnapshot.getDownloadUrl().toString();

                                                      // Uploads the in-memory thumbnail bytes made in
                                                      // onActivityResult.
                                                      UploadTask uploadTask = thumbNail_filePath.putBytes(thumb_byte);
                                                      // On failure, both the else branch of this
                                                      // onComplete and the failure listener added after it
                                                      // run, each dismissing the dialog and showing a
                                                      // toast.
                                                      uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                                          @Override
                                                          public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                                              if (task.isSuccessful()){
                                                                  String thumbnail = task.getResult().getDownloadUrl().toString();

                                                                  // Each setValue is a separate write that is not
                                                                  // awaited; the profile write below starts without
                                                                  // waiting for these to finish.
                                                                  mDatabaseUsers.child(uid1).child("name").setValue(userName);
                                                                  mDatabaseUsers.child(uid1).child("phoneNumber").setValue(userPhone);
                                                                  mDatabaseUsers.child(uid1).child("timeStampJoined").setValue(currentDate);
                                                                  mDatabaseUsers.child(uid1).child("email").setValue(userEmail);
                                                                  mDatabaseUsers.child(uid1).child("image").setValue(downloadUri);
                                                                  mDatabaseUsers.child(uid1).child("imageThumbNail").setValue(thumbnail);
                                                                  mDatabaseUsers.child(uid1).child("uid").setValue(uid1);
                                                                  // Stores the token as a key under fcmTokens with
                                                                  // value true, so writing the same token again leaves
                                                                  // a single entry.
                                                                  mDatabaseUsers.child(uid1).child("fcmTokens").child(fcm_token).setValue(true);
                                                                  mDatabaseUsers.child(uid1).child("gender").setValue(userGender);
                                                                  mDatabaseUsers.child(uid1).child("userToken").setValue(fcm_token);
                                                                  // Default status text; the same string is passed
                                                                  // into the Users object so both nodes start with the
                                                                  // same status.
                                                                  mDatabaseUsers.child(uid1).child("status").setValue("Hey there am on D Diary");
                                                                  mDatabaseUsers.child(uid1).child("remove_ads").setValue("false");
                                                                  // Positional constructor whose argument order
                                                                  // follows the Users class; the profile node gets the
                                                                  // same name, image, email, uid, token, date, phone,
                                                                  // gender, thumbnail and status values written to
                                                                  // Users above.
                                                                  Users users = new Users(userName, downloadUri, userEmail, uid1, fcm_token, 0,0,0,currentDate, userPhone, 0, "null", userGender,"",thumbnail,"null","Hey there am on D Diary", "false", "false", "false");
                                                                  // Replaces everything at Profiles/uid with the Users
                                                                  // object; only after this completes is the user sent
                                                                  // on.
                                                                  mDatabaseProfile.setValue(users).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                      @Override
                                                                      public void onComplete(@NonNull Task<Void> task) {
                                                                          if (task.isSuccessful()){
                                                                              // Added after the object write so the whole-object
                                                                              // setValue does not overwrite it.
                                                                              mDatabaseProfile.child("statusTimePosted").setValue(Constants.SERVER_TIME);
                                                                              mProgress.dismiss();
                                                                              Intent mainActivity = new Intent(mContext, MainActivity.class);
                                                                              // CLEAR_TOP finishes activities above MainActivity
                                                                              // if one is already in the task.
                                                                              mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                              startActivity(mainActivity);

                                                                          }

                                                                      }
                                                                  }).addOnFailureListener(new OnFailureListener() {
                                                                      @Override
                                                                      public void onFailure(@NonNull Exception e) {
                                                                          mProgress.dismiss();
                                                                          Toast.makeText(mContext, "Error creating user, please try again", Toast.LENGTH_SHORT).show();
                                                                              // Rolls back both records written for this uid, then
                                                                              // restarts this screen with its original intent.
                                                                              mDatabaseUsers.child(uid1).removeValue();
                                                                              mDatabaseProfile.removeValue();
                                                                              // Zero animations on both sides of finish make the
                                                                              // restart look like the screen reloading in place.
                                                                              overridePendingTransition(0, 0);
                                                                              finish();
                                                                              overridePendingTransition(0, 0);
                                                                              startActivity(getIntent());
                                                                      }
                                                                  });

                                                              }
                                                              else {
                                                                  // The Users fields have not been written at this
                                                                  // point, so there is nothing to roll back.
                                                                  mProgress.dismiss();
                                                                  Toast.makeText(mContext, "Error creating user", Toast.LENGTH_SHORT).show();
                                                              }
                                                          }
                                                      }).addOnFailureListener(new OnFailureListener() {
                                                          @Override
                                                          public void onFailure(@NonNull Exception e) {
                                                              mProgress.dismiss();
                                                              Toast.makeText(mContext, "Error creating user", Toast.LENGTH_SHORT).show();

                                                          }
                                                      });


                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    // Failure of the full-size upload: nothing has been
                                                    // written to the database, so only the dialog is
                                                    // closed.
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        mProgress.dismiss();
                                                        Toast.makeText(mContext, "Error creating user", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }else {
 // Runs only when the phone lookup returned matches; each matching child sets the same error
 // again.
 for (DataSnapshot snapshot: dataSnapshot.getChildren()){
     if (snapshot.exists()) {


         Log.d(TAG, "onDataChange: FOUND A MATCH " + snapshot.getValue(Users.class).getPhoneNumber());
         // The phone clash is reported on mNameField, so the phone value appears in the name
         // field's error.
         mNameField.setError(userPhone + " already exist");
     }
 }
                                            }
                                        }

                                        // Cancelled lookups are ignored, so the dialog is never
                                        // shown and the form simply stays as it is.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                }else {
      // Name already taken: each matching child logs its stored name and sets the same error text.
      for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
          if (snapshot.exists()) {
              Log.d(TAG, "onDataChange: FOUND A MATCH " + snapshot.getValue(Users.class).getName());

              mNameField.setError(userName + " already exist");
          }
      }
                                }
                            }

                            // Same as the inner lookup: a cancelled name query leaves the form
                            // unchanged with no message.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }

                    catch (Exception e) {
                        // Catches only exceptions thrown while building the queries and
                        // registering the listener.
                        Log.d(TAG, "startSetupAccount: Exception " + e.getMessage());
                        Toast.makeText(mContext, "Error while setting up Account, please try again", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            // Photo but no phone, as in an email sign-in: only the name is checked, and
            // phoneNumber is stored as an empty string.
            if (!TextUtils.isEmpty(name) && (TextUtils.isEmpty(phone) && mImageUri !=null)) {
                if (name.length() < 3){
                    mNameField.setError("Name is too short");
                }else {
                    try {
                        final String currentDate = timeStampJoined;
                        final String uid1 = uid;
                        final String userName = name;
                        final String userEmail = email;
                        final String fcm_token = fcmToken;
                        final String userGender = gender;
                        // Without a phone, the name lookup alone gates the upload; the phone query
                        // built above is not used in this flow.
                        nameQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Same upload chain as the phone flow: full image first, then
                                // thumbnail, then the database writes.
                                if (!dataSnapshot.exists()) {

                                    mProgress.setMessage("Finishing Setup...");
                                    mProgress.show();
                                    StorageReference imageRef;
                                    final StorageReference thumbNail_filePath;
                                    // Same Storage paths as the phone flow, keyed by uid.
                                    imageRef = mStorageImage.child(uid).child("profile_image").child(uid + ".jpg");
                                    thumbNail_filePath = mStorageImage.child(uid).child("profile_image").child("thumb_nail").child(uid+".jpg");
                                    imageRef.putFile(mImageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {


                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            // Must be read inside this callback; the thumbnail
                                            // step uses it to fill both database records.
                                            final String downloadUri = taskSnapshot.getDownloadUrl().toString();

                                            UploadTask uploadTask = thumbNail_filePath.putBytes(thumb_byte);
                                            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                                    if (task.isSuccessful()){
                                                        String thumbnail = task.getResult().getDownloadUrl().toString();

                                                        mDatabaseUsers.child(uid1).child("name").setValue(userName);
                                                        // Stored as an empty string rather than the field
                                                        // text, since this flow runs only when the phone
                                                        // field is empty.
                                                        mDatabaseUsers.child(uid1).child("phoneNumber").setValue("");
                                                        mDatabaseUsers.child(uid1).child("timeStampJoined").setValue(currentDate);
                                                        mDatabaseUsers.child(uid1).child("email").setValue(userEmail);
                                                        mDatabaseUsers.child(uid1).child("image").setValue(downloadUri);
                                                        mDatabaseUsers.child(uid1).child("imageThumbNail").setValue(thumbnail);
                                                        mDatabaseUsers.child(uid1).child("uid").setValue(uid1);
                                                        mDatabaseUsers.child(uid1).child("fcmTokens").child(fcm_token).setValue(true);
                                                        mDatabaseUsers.child(uid1).child("gender").setValue(userGender);
                                                        mDatabaseUsers.child(uid1).child("userToken").setValue(fcm_token);
                                                        mDatabaseUsers.child(uid1).child("status").setValue("Hey there am on D Diary");
                                                        mDatabaseUsers.child(uid1).child("remove_ads").setValue("false");
                                                        // Same constructor layout as the phone flow, with ""
                                                        // in the phone position.
                                                        Users users = new Users(userName, downloadUri, userEmail, uid1, fcm_token, 0,0,0,currentDate, "", 0, "null", userGender,"",thumbnail,"null","Hey there am on D Diary", "false", "false", "false");
                                                        mDatabaseProfile.setValue(users).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // An unsuccessful completion does nothing here; the
                                                                // failure listener below handles that case.
                                                                if (task.isSuccessful()){

                                                                    mDatabaseProfile.child("statusTimePosted").setValue(Constants.SERVER_TIME);
                                                                    mProgress.dismiss();
                                                                    Intent mainActivity = new Intent(mContext, MainActivity.class);
                                                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(mainActivity);

                                                                }

                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                mProgress.dismiss();
                                                                Toast.makeText(mContext, "Error creating user, please try again", Toast.LENGTH_SHORT).show();
                                                                // Rollback deletes Users/uid and Profiles/uid, then
                                                                // the activity is recreated from getIntent.
                                                                mDatabaseUsers.child(uid1).removeValue();
                                                                mDatabaseProfile.removeValue();
                                                                overridePendingTransition(0, 0);
                                                                finish();
                                                                overridePendingTransition(0, 0);
                                                                startActivity(getIntent());
                                                            }
                                                        });

                                                    }
                                                    else {
                                                        // The thumbnail upload failed after the full image
                                                        // was stored; no database writes were made.
                                                        mProgress.dismiss();
                                                        Toast.makeText(mContext, "Error creating user", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                // Also runs on the same failure as the else branch
                                                // above, giving a second toast.
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    mProgress.dismiss();
                                                    Toast.makeText(mContext, "Error creating user", Toast.LENGTH_SHORT).show();

                                                }
                                            });


                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            mProgress.dismiss();
                                            Toast.makeText(mContext, "Error creating user", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // The name is taken; the error names the trimmed input rather
                                    // than the stored value.
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        if (snapshot.exists()) {
                                            Log.d(TAG, "onDataChange: FOUND A MATCH " + snapshot.getValue(Users.class).getName());
                                            mNameField.setError(name + " already exist");
                                        }
                                    }
                                }
                            }

                            // Cancellation leaves the progress dialog unshown and the form
                            // untouched.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    } catch (Exception e) {
                        // Logs and toasts only for failures during query registration.
                        Log.d(TAG, "startSetupAccount: Exception " + e.getMessage());
                        Toast.makeText(mContext, "Error while setting up Account, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Phone user without a photo: both lookups run, then the user is asked to confirm
            // skipping the image before anything is written.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && mImageUri ==null){
                if (name.length() < 3) {
                    mNameField.setError("Name is too short");
                } else {
                    try {


                        final String currentDate = timeStampJoined;
                        final String uid1 = uid;
                        final String userName = name;
                        final String userPhone = phone;
                        final String userEmail = email;
                        final String fcm_token = fcmToken;
                        final String userGender = gender;
                        // First lookup of the no-photo phone flow; the phone lookup is nested
                        // inside it.
                        nameQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Free name leads to the phone lookup; a taken name goes to the
                                // error loop further down.
                                if (!dataSnapshot.exists()) {
                                    // Only after both lookups pass is the dialog built.
                                    phoneQueryRoot.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The dialog is shown only when no Users child has
                                            // this phone number.
                                            if (!dataSnapshot.exists()){
                                                // Built with mContext, the activity, which an
                                                // AlertDialog needs for its window.
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                                                builder.setTitle("Skip setting Profile image?");
                                                builder.setMessage("You can change the profile image in your profile settings");
                                                builder.setIcon(R.drawable.ic_alert);
                                                // Writes happen only on "Yes"; until then nothing
                                                // has been stored.
                                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        mProgress.setMessage("Finishing Setup...");
                                                        mProgress.show();
                                                        // No upload in this flow, so the progress dialog
                                                        // covers only the database writes.
                                                        mDatabaseUsers.child(uid1).child("name").setValue(userName);
                                                        mDatabaseUsers.child(uid1).child("phoneNumber").setValue(userPhone);
                                                        mDatabaseUsers.child(uid1).child("timeStampJoined").setValue(currentDate);
                                                        mDatabaseUsers.child(uid1).child("email").setValue(userEmail);
                                                        // Image fields hold the text "null" instead of a URL
                                                        // when no photo was set.
                                                        mDatabaseUsers.child(uid1).child("image").setValue("null");
                                                        mDatabaseUsers.child(uid1).child("imageThumbNail").setValue("null");
                                                        mDatabaseUsers.child(uid1).child("uid").setValue(uid1);
                                                        // Same token-as-key write as the image flows.
                                                        mDatabaseUsers.child(uid1).child("fcmTokens").child(fcm_token).setValue(true);
                                                        mDatabaseUsers.child(uid1).child("gender").setValue(userGender);
                                                        mDatabaseUsers.child(uid1).child("userToken").setValue(fcm_token);
                                                        mDatabaseUsers.child(uid1).child("status").setValue("Hey there am on D Diary");
                                                        mDatabaseUsers.child(uid1).child("remove_ads").setValue("false");
                                                        // Same constructor layout, with "null" in both image
                                                        // positions.
                                                        Users users = new Users(userName, "null", userEmail, uid1, fcm_token, 0,0,0,currentDate, userPhone, 0, "null", userGender,"","null","null","Hey there am on D Diary", "false", "false", "false");
                                                        mDatabaseProfile.setValue(users).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {

                                                                    mDatabaseProfile.child("statusTimePosted").setValue(Constants.SERVER_TIME);
                                                                    mProgress.dismiss();
                                                                    Intent mainActivity = new Intent(mContext, MainActivity.class);
                                                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(mainActivity);

                                                                }

                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                mProgress.dismiss();
                                                                Toast.makeText(mContext, "Error creating user, please try again", Toast.LENGTH_SHORT).show();
                                                                    mDatabaseUsers.child(uid1).removeValue();
                                                                    mDatabaseProfile.removeValue();
                                                                    overridePendingTransition(0, 0);
                                                                    finish();
                                                                    overridePendingTransition(0, 0);
                                                                    startActivity(getIntent());
                                                            }
                                                        });
                                                    }
                                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    // "No" closes the dialog without writing, leaving
                                                    // the form open to pick a photo.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });

                                                // Shows the dialog built above; nothing is written
                                                // until the user answers.
                                                builder.show();}

                                            // Runs whether or not a match was found; when the
                                            // snapshot does not exist it has no children, so the
                                            // loop does nothing.
                                            for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                                                if (snapshot.exists()) {
                                                    Log.d(TAG, "onDataChange: FOUND A MATCH " + snapshot.getValue(Users.class).getPhoneNumber());

                                                    // Each matching child sets the phone clash error on
                                                    // the name field.
                                                    mNameField.setError(userPhone + " already exist");
                                                }
                                            }

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                } else {
                                    // Taken name in the no-photo phone flow: the phone lookup is
                                    // never started.
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        if (snapshot.exists()) {
                                            Log.d(TAG, "onDataChange: FOUND A MATCH " + snapshot.getValue(Users.class).getName());

                                            mNameField.setError(userName + " already exist");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    } catch (Exception e) {
                        Log.d(TAG, "startSetupAccount: Exception " + e.getMessage());
                        Toast.makeText(mContext, "Error while setting up Account, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            //Email authentication






            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && mImageUri ==null) {
                // Email user without a photo: only the name is checked before the skip-image
                // dialog, and the current phone text is stored as is.
                if (name.length() < 3) {
                    mNameField.setError("Name is too short");
                } else {
                    try {


                        // Captured copies of the form values for use inside the dialog callbacks.
                        final String currentDate = timeStampJoined;
                        final String uid1 = uid;
                        final String userName = name;
                        final String userPhone = phone;
                        final String userEmail = email;
                        final String fcm_token = fcmToken;
                        final String userGender = gender;
                        // Single lookup gate for the email flow; there is no phone check here.
                        nameQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A free name goes straight to the confirmation dialog.
                                if (!dataSnapshot.exists()) {


                                        // Same dialog as the phone flow; if both flows run on one
                                        // submit, two dialogs are shown.
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                                        builder.setTitle("Skip setting Profile image?");
                                        builder.setMessage("You can change the profile image in your profile settings");
                                        builder.setIcon(R.drawable.ic_alert);
                                        // On "Yes" the writes run in the same order as the other
                                        // flows: Users fields, then the profile object, then
                                        // statusTimePosted.
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mProgress.setMessage("Finishing Setup...");
                                                mProgress.show();
                                                mDatabaseUsers.child(uid1).child("name").setValue(userName);
                                                mDatabaseUsers.child(uid1).child("phoneNumber").setValue(userPhone);
                                                mDatabaseUsers.child(uid1).child("timeStampJoined").setValue(currentDate);
                                                mDatabaseUsers.child(uid1).child("email").setValue(userEmail);
                                                // "null" strings mark the missing image and
                                                // thumbnail.
                                                mDatabaseUsers.child(uid1).child("image").setValue("null");
                                                mDatabaseUsers.child(uid1).child("imageThumbNail").setValue("null");
                                                mDatabaseUsers.child(uid1).child("uid").setValue(uid1);
                                                mDatabaseUsers.child(uid1).child("fcmTokens").child(fcm_token).setValue(true);
                                                mDatabaseUsers.child(uid1).child("gender").setValue(userGender);
                                                mDatabaseUsers.child(uid1).child("userToken").setValue(fcm_token);
                                                mDatabaseUsers.child(uid1).child("status").setValue("Hey there am on D Diary");
                                                mDatabaseUsers.child(uid1).child("remove_ads").setValue("false");
                                                // Phone position gets whatever the phone field held
                                                // at submit time, which may be empty.
                                                Users users = new Users(userName, "null", userEmail, uid1, fcm_token, 0,0,0,currentDate, userPhone, 0, "null", userGender,"","null","null","Hey there am on D Diary", "false", "false", "false");
                                                mDatabaseProfile.setValue(users).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            mDatabaseProfile.child("statusTimePosted").setValue(Constants.SERVER_TIME);
                                                            mProgress.dismiss();
                                                            Intent mainActivity = new Intent(mContext, MainActivity.class);
                                                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(mainActivity);

                                                        }

                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        mProgress.dismiss();
                                                        Toast.makeText(mContext, "Error creating user, please try again", Toast.LENGTH_SHORT).show();
                                                            mDatabaseUsers.child(uid1).removeValue();
                                                            mDatabaseProfile.removeValue();
                                                            overridePendingTransition(0, 0);
                                                            finish();
                                                            overridePendingTransition(0, 0);
                                                            startActivity(getIntent());
                                                    }
                                                });
                                            }
                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            // Dismisses without any write.
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                        // The dialog is shown only from the not-exists branch.
                                        builder.show(); }


                                // Outside the if, but a missing snapshot has no children, so the
                                // error is only set when the name exists.
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            if (snapshot.exists()) {
                                                Log.d(TAG, "onDataChange: FOUND A MATCH " + snapshot.getValue(Users.class).getName());

                                                mNameField.setError(name + " already exist");
                                            }
                                        }
                                    }



                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    } catch (Exception e) {
                        // Same handling as the other flows for exceptions raised while registering
                        // the lookup.
                        Log.d(TAG, "startSetupAccount: Exception " + e.getMessage());
                        Toast.makeText(mContext, "Error while setting up Account, please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }



    /**
     * Formats the phone field into "(123) 456-7" style while typing by rewriting the text at
     * lengths 3, 5 and 10.
     */
    private void initOnTextChangedListener() {
        // Records each key before the text changes; returning false lets the key be handled
        // normally.
        mPhoneField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The watcher reads this afterwards to tell deletions from insertions.
                mPreviousKeyStroke = keyCode;
                return false;
            }
        });


        // Only afterTextChanged does work; the other two callbacks are empty.
        mPhoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setText inside this callback fires afterTextChanged again, but the rewritten
                // lengths 4, 7 and 11 match none of the conditions, so the rewriting stops after
                // one round.
                String text = editable.toString();
                Log.d(TAG, "afterTextChanged: " + text);

                // Typing "555" gives length 3 without "(", so the text becomes "(555".
                if ((text.length() == 3) && (mPreviousKeyStroke != KeyEvent.KEYCODE_DEL) && (!text.contains("("))) {
                    String newString = String.format("(%s", editable.toString().substring(0, 3));
                    mPhoneField.setText(newString);
                } else if ((text.length() == 5) && (mPreviousKeyStroke != KeyEvent.KEYCODE_DEL) && (!text.contains(")"))) {
                    // "(5551" has length 5 and no ")": substring(1,4) is "555" and substring(4,5)
                    // is "1", giving "(555) 1".
                    String newString = String.format("(%s) %s", editable.toString().substring(1, 4), editable.toString().substring(4, 5));
                    mPhoneField.setText(newString);
                } else if ((text.length() == 10) && (mPreviousKeyStroke != KeyEvent.KEYCODE_DEL) && (!text.contains("-"))) {
                    // "(555) 1234" has length 10 and no "-": substring(1,4) is "555",
                    // substring(6,9) is "123" and substring(9,10) is "4", giving "(555) 123-4".
                    String newString = String.format("(%s) %s-%s", editable.toString().substring(1, 4), editable.toString().substring(6, 9), editable.toString().substring(9, 10));
                    mPhoneField.setText(newString);
                }
            }
        });
    }


    /**
     * Iterates through each user, checking if the username
     * already exists.
     * @param username the name to look for
     * @param datasnapshot the users to search
     * @return true if a user with that name was found
     */


    public boolean checkIfUserNameExist(String username, DataSnapshot datasnapshot){
        // Linear search over the children of the given snapshot; it does not query the database
        // itself.
        Log.d(TAG, "checkIfUserNameExist: Checking if " + username + " already exist.");

        // One Users instance is reused for every child, overwriting its name each time.
        Users users = new Users();
        // An empty snapshot skips the loop and returns false.
        for(DataSnapshot ds: datasnapshot.getChildren()){
            Log.d(TAG, "checkIfUserNameExist: datasnapshot: " + ds);
            // Each child is converted to Users only to read its name.
            users.setName(ds.getValue(Users.class).getName());

            Log.d(TAG, "checkIfUserNameExist: userName: " + users.getName());

            // Case-sensitive exact comparison with the given name.
            if (users.getName().equals(username)){
                Log.d(TAG, "checkIfUserNameExist: FOUND A MATCH " + users.getName());


                return true;
            }
        }
        // Reached only when no child's name matched.
        return false;
    }



    /**
     * Handles two steps in order: the gallery pick starts the crop screen, and the crop result
     * sets the photo and builds the thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a result code other than RESULT_OK and is ignored.
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            // Square 1:1 crop with guidelines; its result comes back to this method under
            // CropImage's own request code.
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1,1).start(SetupActivity.this);
        }

        // Checked separately from the gallery branch because it is a later, separate call of this
        // method.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                // From here on the submit flows treat a photo as chosen.
                mImageUri = result.getUri();

                //setting up image to Circle image
                File thumb_filePath = new File(mImageUri.getPath());
                // Shows the cropped image in the round avatar at once.
                mSetupImageBtn.setImageURI(mImageUri);

                //image compressor
                Bitmap thumb_bitmap;
                try {
                    // Compressor scales the cropped file to fit within 200 by 200 pixels at JPEG
                    // quality 75 and returns a Bitmap.
                    thumb_bitmap = new Compressor(this)
                        .setMaxWidth(200)
                        .setMaxHeight(200)
                        .setQuality(75)
                        .compressToBitmap(thumb_filePath);
                } catch (IOException e) {
                    // On a read failure mImageUri is already set but thumb_byte is left as it was.
                    Log.d(TAG, "onActivityResult: IOException " + e.getMessage());
                    // Returning early skips building the thumbnail bytes.
                    return;
                }


                //thumbnail bytes in JPEG format
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the scaled bitmap as JPEG at quality 100 into memory.
                thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // These bytes are what the image flows upload to the thumb_nail path.
                thumb_byte = baos.toByteArray();





            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Pairs with onStop so the auth listener is attached only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The listener only logs sign-in and sign-out changes.
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * Detaches the listener added in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // mAuthListener is set in setupFirebase during onCreate, so this check passes in normal
        // use.
        if(mAuthListener !=null){
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Double-press to leave: the first Back press arms a three-second window and the second press
     * within it exits.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "click");

        // Second press inside the window: goes to the home screen and ends the process.
        if (twice) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            // System.exit ends the whole process after the home intent is sent, so no further
            // lines of this method run.
            System.exit(0);
        }

        // First press: arm the window and tell the user.
        this.twice = true;
        Log.d(TAG, "twice: " + twice);
        Toast.makeText(this, "Press Back again to Exit", Toast.LENGTH_LONG).show();
        // Handler bound to the main looper; the reset runs there after 3000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // After three seconds a Back press counts as a first press again.
                twice = false;
                Log.d(TAG, "twice: " + twice);
            }
        }, 3000);
    }

}
