/*
 * Runs the app's home screen. It hosts the notes list fragment, the navigation drawer and the
 * bottom bar. A tap on a note goes to side fragments on a two-pane layout, or otherwise to
 * separate activities with shared-element transitions. onCreate must run first, because it sets
 * the auth and database references, the job description and the quotes array that later callbacks
 * read. While a user is signed in, onStart, onResume and onPause each read "Users" once and write
 * the user's "Online" field, and they share the setOnLine flag. onStart also registers the user
 * for notifications and, on a new day, stores a random quote, sets a daily alarm and schedules a
 * periodic job.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.adapters.NotesListAdapter;
import com.cyrito.dexter.cyrito.application.NotificationReceiver;
import com.cyrito.dexter.cyrito.calender.CalenderActivity;
import com.cyrito.dexter.cyrito.fragments.CommentsFragment;
import com.cyrito.dexter.cyrito.fragments.FragmentMain;
import com.cyrito.dexter.cyrito.fragments.LikesFragment;
import com.cyrito.dexter.cyrito.fragments.ProfileFragmentOther;
import com.cyrito.dexter.cyrito.model.Notes;
import com.cyrito.dexter.cyrito.model.Users;
import com.cyrito.dexter.cyrito.sqlite.EventsDdHelper;
import com.cyrito.dexter.cyrito.tablets.SingleNotesViewFragment;
import com.cyrito.dexter.cyrito.utils.BottomNavigationViewHelper;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.CircleTransform;
import com.cyrito.dexter.cyrito.utils.Constants;
import com.cyrito.dexter.cyrito.utils.MJobScheduler;
import com.cyrito.dexter.cyrito.utils.SharedPrefManager;
import com.cyrito.dexter.cyrito.utils.UpdateHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Listens to several sources: drawer item taps, search text, note events from the list fragment,
 * user taps from the likes fragment, load-more requests from the notes adapter and update-check
 * results. Each callback below either starts another screen or changes what the shared
 * fragmentMain shows.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener,FragmentMain.OnNotesItemClickListener, LikesFragment.OnUserClickedListener, NotesListAdapter.OnLoadMoreItemsListener, UpdateHelper.OnUpdateCheckListener {

    private RecyclerView mNotesList;
    /**
     * Notes, Users and Likes children of the database root. All are null until onCreate assigns
     * them, and the Android lifecycle runs onCreate before the callbacks that use them.
     */
    private DatabaseReference mDatabase;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLike;
    /**
     * Firebase auth instance from onCreate. Every presence and registration step checks its
     * current user before touching the database.
     */
    private FirebaseAuth auth;
    /**
     * Sends the user to the sign-in screen after a sign-out. It is added in onStart and removed in
     * onStop, so it only reacts while the activity is started.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    private LinearLayoutManager mlinearLayoutManager;
    /**
     * True when the layout contains notes_data_layout. onItemSelected uses it to choose between
     * showing side fragments and starting activities.
     */
    private boolean mTwoPane;
    /**
     * Header views of the navigation drawer, found in onCreate and filled by loadUserData from the
     * signed-in user's record.
     */
    private TextView userName;
    private TextView userEmail;
    private TextView userPhone;
    private ImageView mProText;
    /**
     * Key code of the last hardware key event on userPhone. The text watcher reads it so it does
     * not insert formatting characters while the user is deleting.
     */
    private int mPreviousKeyStroke;
    /**
     * Receives share results for the callbacks that onItemSelected registers on shareDialog.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * One Calendar, made when the activity object is created and then reused. onStart formats its
     * date as today, and storeDateAndQuote moves its time of day to 08:00:00. Neither step resets
     * it to the current moment, so its date stays the day on which this activity instance was
     * created.
     */
    Calendar calender = Calendar.getInstance();
    /**
     * Loaded in onCreate from the quotes array resource. onStart picks a random index into it,
     * which needs at least one entry, because nextInt throws on a bound of zero.
     */
    private String[] quotes;
    /**
     * notifications/Users, where each signed-in user's name, image and uid are written once.
     */
    private DatabaseReference mDatabaseNotification;
    /**
     * Root of the database; the other references are children of it.
     */
    private DatabaseReference mFirebaseDatabase;
    /**
     * all_users_subscription/all_users_uid, holding one true flag for each uid that has been
     * registered under notifications.
     */
    private DatabaseReference mAllUsersSubscription;
    /**
     * This variable is used to check if the user pressed the back button twice within
     * 3 seconds to exit the application otherwise the navigation drawer will close
     */
    boolean twice;
    /**
     * getClass().getName() gives the fully qualified class name, which is used as the log tag.
     */
    final String TAG = getClass().getName();

    /**
     * Position of this screen's tab in the bottom bar. setupBottomNavigationView checks the menu
     * item at this index.
     */
    private static final int ACTIVITY_NUMBER = 0;
    /**
     * Request code handed to the Play services error dialog in isServicesOk.
     */
    private static final int ERROR_DIALOG_REQUEST = 9001;
    /**
     * Identifies the periodic job. The same id builds the JobInfo in onCreate, is searched for in
     * isJobServiceOn and is cancelled in ClearJob. Scheduling again with this id replaces the
     * pending job rather than adding another.
     */
    private static final int JOB_ID =121 ;

    /**
     * Request code for the invitation screen. onActivityResult only handles results that carry it.
     */
    private static final int REQUEST_INVITE =200;

    /**
     * Scheduler service and job description, both set in onCreate. ScheduleJob uses the pair, so
     * it cannot run before onCreate.
     */
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;


    /**
     * The notes list fragment, either newly added or found again after recreation.
     * onQueryTextChange filters its note lists directly.
     */
    private FragmentMain fragmentMain;
    private ImageView userImageView;

    /**
     * This variable is used in keeping track of the
     * comments
     */
    private final String comment = "comment";

    /**
     * This variable is used in keeping track of the
     * likes
     */
    private final String likes = "likes";

    /**
     * This variable is used in keeping track of the
     * main notes
     */
    private final String mainNotes = "mainNotes";

    /**
     * This variable is used in keeping track of the
     * user profile
     */
    private final String userProfile = "profile";

    /**
     * This variable is used in keeping track of the
     * share on facebook
     */
    private final String facebookShare = "facebookShare";

    /**
     * Marks a pending presence write. Start, resume and pause each set it to true before their
     * read. The first callback that finds it true writes Online and clears it, so later callbacks
     * of that round skip their write.
     */
    private boolean setOnLine = false;

    /**
     * Share target for Picasso. When a note image finishes loading, it wraps the bitmap as a photo
     * and shows the Facebook share dialog. It is kept in a field because Picasso holds targets
     * only weakly, so a local target could be collected before the image arrives.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            // When the dialog cannot show photo content, the loaded bitmap is dropped and the user
            // sees nothing.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(content);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Called by the notes adapter when the list needs more items. The request is passed to the
     * list fragment found by its tag, and dropped when that fragment is not present.
     */
    @Override
    public void onLoadMoreItems() {
        Log.d(TAG, "onLoadMoreItems: displaying more notes.");
        // The tag matches the one given when onCreate adds the fragment, and a restored fragment
        // keeps it.
        FragmentMain fragment = (FragmentMain) getSupportFragmentManager()
                .findFragmentByTag("fragmentMain");
        if(fragment != null){
            fragment.displayMoreNotes();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener also fires it once with the current state, so a start with nobody
        // signed in goes straight to the sign-in screen.
        auth.addAuthStateListener(mAuthListener);
        // Arms the presence write done in the callback below.
        setOnLine = true;


        if (auth.getCurrentUser() != null) {
            // Reads the whole Users node once and looks for the current uid inside it. Users
            // without a record there are neither registered for notifications nor marked online.
            mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.exists()) {
                        //user do not exist already.
                    } else if (dataSnapshot.hasChild(auth.getCurrentUser().getUid())) {

                        // hasChild has confirmed that the record exists, so this maps it to a
                        // Users object.
                        final Users user = dataSnapshot.child(auth.getCurrentUser().getUid()).getValue(Users.class);
                        // A NullPointerException while copying the record or starting the
                        // subscription read is only logged. The online write further down sits
                        // outside this try and still runs.
                        try{
                            // Holds only image, uid and name, which is all that is written under
                            // notifications/Users.
                            final Users mUser= new Users();
                            mUser.setImage(user.getImage());
                            mUser.setUid(user.getUid());
                            mUser.setName(user.getName());


                            // The subscription list is read once on every start. It uses the mUser
                            // copy made for this start.
                            mAllUsersSubscription.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // A uid already marked in the subscription list only logs;
                                    // nothing is written again.
                                    if(dataSnapshot.hasChild(auth.getCurrentUser().getUid())){
                                        Log.d(TAG, "onDataChange: User already in D Diary.");
                                    }else{
                                        // The user is registered in "notifications/Users" first.
                                        // The uid is marked in "all_users_subscription" only after
                                        // that write succeeds, so a failed write leaves the uid
                                        // unmarked and it is tried again on the next start. The
                                        // uid is kept, as the user may sign out before the mark.
                                        final String uid = auth.getCurrentUser().getUid();
                                        mDatabaseNotification.child(uid).setValue(mUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if(task.isSuccessful()){
                                                    // The Handler is created on the main thread, where
                                                    // Firebase delivers callbacks. The mark is therefore
                                                    // set about 5000 ms after the notification write
                                                    // succeeds.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mAllUsersSubscription.child(uid).setValue(true);
                                                        }
                                                    }, 5000);
                                                }
                                            }
                                        });
                                    }
                                }

                                // A failed read of the subscription list is ignored, so
                                // registration waits for the next start.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }catch (NullPointerException e){
                            Log.d(TAG, "onDataChange: NullPointerException " + e.getMessage());
                        }



                        // Runs only if no other presence callback has used the flag. onResume sets
                        // the flag again right after onStart, so with both reads in flight the
                        // first callback writes true and the second finds the flag cleared and
                        // skips.
                        if (setOnLine) {
                            mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue("true");
                            setOnLine = false;
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, "onCancelled: DatabaseError " + databaseError.getMessage());

                }
            });



            // Day key made of a two-digit day, an abbreviated month name and a four-digit year, in
            // the default locale. Comparing it with the stored key tells whether a quote was
            // already chosen for this day.
            String today = new SimpleDateFormat("dd-MMM-yyyy").format(calender.getTime());
            String storedDate = SharedPrefManager.getInstance(getApplicationContext()).getDate();
            // A missing key means no quote has been stored yet, and a different key means the day
            // changed. Either case draws a new quote.
            if ((storedDate == null) || (!storedDate.equals(today))) {
                Random random = new Random();
                // nextInt returns 0 to quotes.length - 1, so any entry can be chosen, including
                // the one stored the day before.
                int index = random.nextInt(quotes.length);
                storeDateAndQuote(quotes[index], today);
            }

            // Runs after the date check. If that check stored a quote, its ScheduleJob call has
            // already scheduled the job, so this finds it pending and is skipped. Otherwise, a
            // missing job makes this draw and store another quote on the same day, which also
            // resets the alarm and the job.
            if(!isJobServiceOn()){
                Random random = new Random();
                int index = random.nextInt(quotes.length);
                storeDateAndQuote(quotes[index], today);
            }


        }
    }


    /**
     * Scans the scheduler's pending jobs for one with JOB_ID and stops at the first match. It
     * returns false when none is pending, for example after ClearJob or before the first schedule.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isJobServiceOn() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

        boolean hasBeenScheduled = false;

        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == JOB_ID) {
                hasBeenScheduled = true;
                break;
            }
        }

        return hasBeenScheduled;

    }

    /**
     * Submits the job built in onCreate and records in preferences that it was scheduled. The
     * preference is written whatever schedule returns.
     */
    public void ScheduleJob() {
        jobScheduler.schedule(jobInfo);
        SharedPrefManager.getInstance(getApplicationContext()).scheduleJob(true);

        Log.d(TAG, "ScheduleJob: Job Scheduled.");
    }

    /**
     * Cancels the pending job with JOB_ID. After this, isJobServiceOn returns false, so the next
     * onStart stores a quote and schedules again.
     */
    public void ClearJob() {
        jobScheduler.cancel(JOB_ID);

    }

    /**
     * Stores the quote and day key in preferences, adds a row to the local quotes table, sets a
     * daily 08:00 alarm and schedules the job. Each call adds a new row, so the table keeps a
     * history of drawn quotes.
     */
    private void storeDateAndQuote(String quote, String date) {
        SharedPrefManager.getInstance(getApplicationContext()).storeQuote(quote);
        SharedPrefManager.getInstance(getApplicationContext()).storeDate(date);

        //Database
        EventsDdHelper mDbHelper = new EventsDdHelper(getApplicationContext());
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("quote", quote);
        values.put("date", date);
        // Posting time as produced by getTimeStamp, kept apart from the day key in date.
        values.put("datePosted", getTimeStamp());
        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert("quotes", null, values);
        // insert returns -1 when the row could not be written. The id is only logged, so the alarm
        // and the job are set up either way.
        Log.d(TAG, "storeDateAndQuote: new rowId " + newRowId);
        // Schedule the alarm!

        calender.set(Calendar.HOUR_OF_DAY, 8);
        // With the hour set just above, this moves the shared calendar to 08:00:00 on its date and
        // leaves milliseconds as they were. If that moment has already passed, the alarm manager
        // fires the first alarm at once and repeats daily from then.
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.SECOND, 0);
        // The extra tells the receiver which screen set the alarm.
        Intent i = new Intent(getApplicationContext(), NotificationReceiver.class);
        i.putExtra("RemindersActivity", "MainActivity");

        // The same context, request code 120 and a matching intent give the same PendingIntent on
        // each call, and FLAG_UPDATE_CURRENT refreshes its extras. setRepeating therefore replaces
        // the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 120, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; INTERVAL_DAY repeats once per
        // day.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        ScheduleJob();
    }


    /**
     * Formats the current moment as year-month-day, a literal T, 24-hour time and a numeric zone
     * offset such as -0500, in the default time zone. Locale.CANADA fixes the locale used for
     * formatting.
     */
    private String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CANADA);
        String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());

        Date date = new Date();

        return sdf.format(date);
    }

    /**
     * Detaches the auth listener so a sign-out while stopped does not start the sign-in screen
     * from the background. onStart adds it back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            auth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Repeats the presence write of onStart. Once the Users read confirms a record for the current
     * uid, Online is set to the string true, unless another callback has already used the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setOnLine = true;
        if (auth.getCurrentUser() != null) {
            mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.exists()) {
                        //user do not exist already.
                    } else if (dataSnapshot.hasChild(auth.getCurrentUser().getUid())) {

                        if (setOnLine) {
                            mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue("true");
                            setOnLine = false;
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, "onCancelled: DatabaseError " + databaseError.getMessage());

                }
            });
        }


    }

    /**
     * Marks the user away: after the Users read confirms the record, Online gets
     * Constants.SERVER_TIME instead of true. The write waits for the read, so it lands after the
     * activity has paused. If a resume read is still pending, whichever of the two callbacks
     * arrives first uses the flag, and the other writes nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();

        setOnLine = true;
        if (auth.getCurrentUser() != null) {
            mDatabaseUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (!dataSnapshot.exists()) {
                        //user do not exist already.
                    } else if (dataSnapshot.hasChild(auth.getCurrentUser().getUid())) {

                        if (setOnLine) {
                            //store the server time
                            mDatabaseUsers.child(auth.getCurrentUser().getUid()).child("Online").setValue(Constants.SERVER_TIME);
                            setOnLine = false;
                        }
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d(TAG, "onCancelled: DatabaseError " + databaseError.getMessage());

                }
            });

        }


    }

    /**
     * Builds a label of the form "Android SDK: level (release)" from the build constants, logs it
     * and returns it.
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.d(TAG, "getAndroidVersion: Android SDK: " + sdkVersion + " (" + release + ")");
        return "Android SDK: " + sdkVersion + " (" + release + ")";
    }



    /**
     * Builds everything the other callbacks depend on: the job description, the Facebook share
     * objects, the list fragment, the Firebase references, the auth listener, the drawer and the
     * bottom bar. It then fills the drawer header if a user is signed in.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before the CallbackManager and ShareDialog below are created.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        // Read here, before onStart draws from it.
        quotes = getResources().getStringArray(R.array.quotes);
        String version = getAndroidVersion();

        ComponentName componentName = new ComponentName(this, MJobScheduler.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, componentName);
        // 21600000 ms is 6 hours (21600000 / 3600000), the period between runs of the job.
        builder.setPeriodic(21600000);

        //Build for android; configuration of which network to use
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Holds each run until some network is connected.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }

        // Keeps the job scheduled across device reboots.
        builder.setPersisted(true);
        // Built once; every ScheduleJob call submits this same description.
        jobInfo = builder.build();


        jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);


        // Create a callbackManager to handle the share dialog responses.
        callbackManager = CallbackManager.Factory.create();

        // Tied to this activity. Share callbacks are registered on it in onItemSelected, and the
        // dialog is shown from target.
        shareDialog = new ShareDialog(this);

        // Passes this activity as the listener whose onUpdateCheckListener shows the update
        // dialog.
        UpdateHelper.with(this)
                .onUpdateCheck(this)
                .check();


        // Only the tablet layout has notes_data_layout, so its presence selects the two-pane mode.
        // Both branches then handle the fragment the same way.
        if (findViewById(R.id.notes_data_layout) != null) {
            //this layout is only available o tablets
            mTwoPane = true;

            // On a fresh start, a new list fragment is added with the tag that onLoadMoreItems
            // looks up. After recreation, the fragment manager has already restored it, so it is
            // fetched from its container instead of being added a second time.
            if (savedInstanceState == null) {
                fragmentMain = new FragmentMain();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_list_container, fragmentMain, "fragmentMain")
                        .commit();
            } else {
                fragmentMain = (FragmentMain) getSupportFragmentManager().findFragmentById(R.id.main_list_container);
            }
        } else {
            mTwoPane = false;
            if (savedInstanceState == null) {
                fragmentMain = new FragmentMain();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.main_list_container, fragmentMain, "fragmentMain")
                        .commit();
            } else {
                fragmentMain = (FragmentMain) getSupportFragmentManager().findFragmentById(R.id.main_list_container);
            }
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        // A failure to install the toolbar is logged, and the screen continues without an action
        // bar.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }

        auth = FirebaseAuth.getInstance();
        // The references below point to these paths under the root: Likes, Notes, Users,
        // all_users_subscription/all_users_uid and notifications/Users.
        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabaseLike = mFirebaseDatabase.child("Likes");
        mDatabase = mFirebaseDatabase.child("Notes");
        mDatabaseUsers = mFirebaseDatabase.child("Users");
        mAllUsersSubscription = mFirebaseDatabase.child("all_users_subscription").child("all_users_uid");
        mDatabaseNotification = mFirebaseDatabase.child("notifications").child("Users");

        // keepSynced keeps a local copy of each path up to date even when no listener is attached.
        // Applied to the root, it keeps the whole database synced.
        mAllUsersSubscription.keepSynced(true);
        mDatabaseNotification.keepSynced(true);
        mDatabaseLike.keepSynced(true);
        mDatabase.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLike.keepSynced(true);
        mFirebaseDatabase.keepSynced(true);

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {


                if (firebaseAuth.getCurrentUser() == null) {
                    //user auth state is changed - user is null
                    //lunch the login activity
                    Intent intent = new Intent(MainActivity.this, AccountActivity.class);
                    // Clears the task so Back cannot return to this screen after a sign-out, then
                    // this activity finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }

            }
        };

        setupBottomNavigationView();


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar button to the drawer, and syncState draws the button for
        // the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // The first child of the navigation view is its menu list. It is cast so that a divider
        // can be drawn between items.
        NavigationMenuView navigationMenuView = (NavigationMenuView)
                navigationView.getChildAt(0);
        navigationView.setNavigationItemSelectedListener(this);

        navigationMenuView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // All header views come from the first header of the navigation view.
        TextView appVersion = (TextView) navigationView.getHeaderView(0).findViewById(R.id.appVersion);
        userName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name);
        userEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_email);
        userPhone = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_phone);
        mProText = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.pro_word);
        userImageView = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.navimageView);


        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CyriToProfileActivity.class));
            }
        });

        // Attaches the phone formatting listeners to userPhone.
        initOnTextChangedListener();

        // With no signed-in user, the header stays as the layout defines it; the auth listener
        // handles the redirect once onStart adds it.
        if (auth.getCurrentUser() != null) {
            loadUserData();

        }

        // Shows the cleaned version name, or an empty one if the package lookup failed.
        appVersion.setText("Version " + getAppVersion());

    }


    /**
     * Reads the installed version name and removes every letter and hyphen, keeping digits, dots
     * and any other characters. It returns an empty string when the package cannot be found.
     */
    private String getAppVersion() {
        String result = "";
        try {
            result = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true only when Play services report success. A resolvable problem shows the
     * services' own dialog and returns false; any other problem shows a toast and returns false.
     * The location drawer item depends on this check.
     */
    public boolean isServicesOk() {

        Log.d(TAG, "isServicesOk: checking google services version.");

        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.this);

        if (available == ConnectionResult.SUCCESS) {
            //everything is fine and the user can make map requests
            Log.d(TAG, "isServicesOk: google play services is working.");
            return true;
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            //an error occured but we can fix it
            Log.d(TAG, "isServicesOk: an error occured but we can fix it.");
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.this, available, ERROR_DIALOG_REQUEST);
            dialog.show();
        } else {
            Toast.makeText(this, "You cant make map requests", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void initOnTextChangedListener() {
        userPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false so the key is still handled normally; the only effect is
                // remembering it.
                mPreviousKeyStroke = keyCode;

                return false;
            }
        });
        userPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String temp = s.toString();
                Log.d(TAG, "afterTextChanged: " + temp);
                String phoneStr;
                // Inserts formatting at fixed lengths while typing. Worked example: 123 (length 3)
                // becomes (123. Typing 4 gives (1234, length 5, which becomes (123) 4. Typing 567
                // gives (123) 4567, length 10, which substrings 1-4, 6-9 and 9-10 turn into (123)
                // 456-7. Each setText re-enters this method with length 4, 7 or 11, which match no
                // branch, so there is no loop.
                if (temp.length() == 3 && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL && !temp.contains("(")) {
                    phoneStr = String.format("(%s", s.toString().substring(0, 3));
                    userPhone.setText(phoneStr);
                } else if (temp.length() == 5 && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL && !temp.contains(")")) {
                    phoneStr = String.format("(%s) %s", s.toString().substring(1, 4), s.toString().substring(4, 5));
                    userPhone.setText(phoneStr);
                } else if (temp.length() == 10 && mPreviousKeyStroke != KeyEvent.KEYCODE_DEL && !temp.contains("-")) {
                    phoneStr = String.format("(%s) %s-%s", s.toString().substring(1, 4), s.toString().substring(6, 9), s.toString().substring(9, 10));
                    userPhone.setText(phoneStr);
                }
            }
        });
    }

    /**
     * Applies the shared bottom bar setup and navigation, then checks the item at ACTIVITY_NUMBER
     * so this screen's tab is highlighted.
     */
    private void setupBottomNavigationView() {
        BottomNavigationViewEx bottomNavigationViewEx = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.setupBottomNavigationView(bottomNavigationViewEx);
        BottomNavigationViewHelper.enableNavigation(MainActivity.this, MainActivity.this, bottomNavigationViewEx);
        Menu menu = bottomNavigationViewEx.getMenu();
        MenuItem menuItem = menu.getItem(ACTIVITY_NUMBER);
        menuItem.setChecked(true);
    }

    /**
     * Listens on the signed-in user's record and refreshes the drawer header on each change: the
     * name, the email or phone, a badge when remove_ads is true, and the avatar. The listener
     * stays registered after this returns, so every later change to the record runs it again.
     */
    private void loadUserData() {
        DatabaseReference currentUser = mDatabaseUsers.child(auth.getCurrentUser().getUid());

        currentUser.addValueEventListener(new ValueEventListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String username;
                String userImage;
                String proVersion;
                if (!dataSnapshot.exists()) {
                    //user do not exist already.
                    Log.d(TAG, "onDataChange: user not yet created.");


                } else {
                    username = (String) dataSnapshot.child("name").getValue();
                    userImage = (String) dataSnapshot.child("imageThumbNail").getValue();
                    userName.setText(username);
                    try {
                        String email = auth.getCurrentUser().getEmail();
                        String phone = auth.getCurrentUser().getPhoneNumber();
                        // Shows only the email, only the phone, or both, depending on which is
                        // non-empty; with both empty the views keep their current state. A null
                        // email or phone throws here and is caught below, which leaves the views
                        // unchanged.
                        if (phone.equals("") && (!email.equals(""))) {
                            userEmail.setText(email);
                            userEmail.setVisibility(View.VISIBLE);
                            userPhone.setVisibility(View.GONE);
                        } else if (!phone.equals("") && email.equals("")) {
                            userPhone.setText(phone);
                            userEmail.setVisibility(View.GONE);
                            userPhone.setVisibility(View.VISIBLE);
                        } else if (!phone.equals("") && !email.equals("")) {
                            userPhone.setText(phone);
                            userEmail.setText(email);
                            userEmail.setVisibility(View.VISIBLE);
                            userPhone.setVisibility(View.VISIBLE);
                        }
                    } catch (NullPointerException e) {
                        Log.d(TAG, "onDataChange: NullPointerException " + e.getMessage());
                    }

                    //Getting the remove ads status from the user
                    try {

                        // A missing remove_ads child makes getValue return null, which throws.
                        // Because the avatar code below shares this try, a missing flag also
                        // leaves the avatar unset.
                        proVersion = dataSnapshot.child("remove_ads").getValue().toString();

                        if (proVersion.equals("true")) {

                            // A round, bold, red badge whose text is the first three letters,
                            // "Pro".
                            TextDrawable drawable = TextDrawable.builder()
                                    .beginConfig()
                                    .withBorder(4)
                                    .bold()
                                    .endConfig()
                                    .round()
                                    .build("Professional".substring(0, 3), Color.RED);
                            mProText.setImageDrawable(drawable);
                            Log.d(TAG, "onDataChange: PRO " + proVersion);
                        } else {
                            Log.d(TAG, "onDataChange: not a pro user.");
                        }
                        // The string "null" marks a user without an uploaded image, who gets a
                        // round badge with the first letter of the name, in upper case. A missing
                        // imageThumbNail child throws here and is caught below.
                        if (userImage.equals("null")) {
                            int color1 = ColorGenerator.MATERIAL.getRandomColor();
                            int storedColor = SharedPrefManager.getInstance(MainActivity.this).getRandomColor();
                            // A stored colour of 0 means none was saved, so a fresh random colour
                            // is used. That colour is not stored, so the badge colour can change
                            // on each update.
                            if (storedColor == 0) {
                                TextDrawable drawable = TextDrawable.builder()
                                        .beginConfig()
                                        .withBorder(4)
                                        .endConfig()
                                        .round()
                                        .build(username.substring(0, 1).toUpperCase(), color1);
                                userImageView.setImageDrawable(drawable);
                            } else {
                                TextDrawable drawable = TextDrawable.builder()
                                        .beginConfig()
                                        .withBorder(4)
                                        .endConfig()
                                        .round()
                                        .build(username.substring(0, 1).toUpperCase(), storedColor);
                                userImageView.setImageDrawable(drawable);
                            }

                        } else {

                            // Tries only the disk cache first, so a cached avatar shows without a
                            // network. On a cache miss, onError repeats the load and allows the
                            // network.
                            Picasso.with(getApplicationContext())
                                    .load(userImage)
                                    .transform(new CircleTransform())
                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                    .placeholder(R.drawable.profile)
                                    .into(userImageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d(TAG, "onSuccess: Loaded offline");
                                        }

                                        @Override
                                        public void onError() {
                                            //try loading online
                                            Log.d(TAG, "onError: Loading online.");
                                            Picasso.with(getApplicationContext()).load(userImage)
                                                    .transform(new CircleTransform())
                                                    .placeholder(R.drawable.profile)
                                                    .into(userImageView);
                                        }
                                    });
                        }

                    } catch (NullPointerException e) {
                        Log.d(TAG, "onDataChange: NullPointerException " + e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: Failed to load user data " + databaseError.getMessage());

            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "click");

        // A second press within the window sends the user to the home screen and ends the process
        // with System.exit, so nothing after it runs.
        if (twice) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing an open drawer does not set the exit flag, so leaving takes two presses with the
        // drawer closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            this.twice = true;
            Log.d(TAG, "twice: " + twice);
            Toast.makeText(this, "Press Back again to Exit", Toast.LENGTH_LONG).show();
            // Posted on the main thread's Handler. After 3000 ms the flag is cleared, and a later
            // press starts over.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    twice = false;
                    Log.d(TAG, "twice: " + twice);

                }
            }, 3000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // With this listener set, each change to the search text calls onQueryTextChange.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint("Enter Title...");
        searchView.setOnQueryTextListener(this);

        // These items belong to the shared main menu resource and are hidden on this screen.
        menu.findItem(R.id.action_image).setVisible(false);
        menu.findItem(R.id.action_add_notes).setVisible(false);
        menu.findItem(R.id.action_my_post).setVisible(false);
        menu.findItem(R.id.action_private_post).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Signs out through FirebaseUI and finishes once sign-out completes. The drawer's logout item
     * also calls finish straight after this, so the activity may already be finishing when the
     * completion runs.
     */
    private void logout() {
        AuthUI.getInstance()
                .signOut(MainActivity.this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d("AUTH", "USER LOGGED OUT!");
                        finish();
                    }
                });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch opens one screen or runs one action. Afterwards the drawer is closed and
        // true is returned, so the item counts as handled.
        if (id == R.id.nav_profile) {
            startActivity(new Intent(MainActivity.this, CyriToProfileActivity.class));
        } else if (id == R.id.nav_events) {
            startActivity(new Intent(MainActivity.this, CalenderActivity.class));
        } else if (id == R.id.nav_quotes) {
            startActivity(new Intent(MainActivity.this, QuotesActivity.class));
        } else if (id == R.id.nav_toDo) {
            startActivity(new Intent(MainActivity.this, ToDoActivity.class));
        } else if(id == R.id.nav_my_friends){
            startActivity(new Intent(this, DUsersActivity.class));
        } else if(id == R.id.nav_all_users){
            startActivity(new Intent(this, CyriToUsersActivity.class));
        } else if (id == R.id.nav_shared_notes) {
            startActivity(new Intent(MainActivity.this, MyNotesActivity.class));
        } else if (id == R.id.nav_private_notes) {
            startActivity(new Intent(MainActivity.this, PrivateNotesActivity.class));
        } else if (id == R.id.nav_location) {
            // Opens the map only when Play services are usable and a connection exists; otherwise
            // a toast or snackbar tells the user.
            if (isServicesOk()) {
                if (!CheckInternetConnection.isConnected(this)) {
                    //Using sneakbar to show the no internet.
                    CheckInternetConnection.showSneakerBar(this);

                } else {
                    startActivity(new Intent(MainActivity.this, MapActivity.class));
                }
            } else {
                Toast.makeText(this, "Location services not available", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_reminders) {
            startActivity(new Intent(MainActivity.this, RemindersActivity.class));
        } else if (id == R.id.nav_help) {
            startActivity(new Intent(MainActivity.this, HelpActivity.class));
        }else if (id == R.id.nav_upgrade) {
            startActivity(new Intent(MainActivity.this, UpgradeActivity.class));
        }else if (id == R.id.nav_invite) {
            onInviteClicked();
        } else if (id == R.id.nav_logout) {
            logout();
            finish();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a Google app invite with its title, message, deep link and button text taken from
     * string resources. The outcome comes back to onActivityResult under REQUEST_INVITE.
     */
    private void onInviteClicked() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == REQUEST_INVITE) {
            // Only a successful send carries invitation ids, and each one is logged.
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d(TAG, "onActivityResult: sent invitation " + id);
                }
            } else {
                // Sending failed or it was canceled, show failure message to the user
                Toast.makeText(this, "Could not send invite please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returning false lets the search view do its default submit handling; filtering has already
     * happened in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Rebuilds the fragment's visible list from its full list on every change. An empty query
     * restores all notes; any other query keeps the notes whose title contains it, ignoring case.
     * For example, "plan" matches the title "Weekly Planner", because both are upper-cased before
     * the check. A NullPointerException, for example from a title-less note or a fragment not yet
     * set up, is logged and ends the rebuild at that point.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        try{
        fragmentMain.mPaginatedNotes.clear();

        if (query.length() == 0) {
            fragmentMain.mPaginatedNotes.addAll(fragmentMain.mNotes);
        } else {
            for (Notes notes : fragmentMain.mNotes) {
                if (notes.getTitle().toUpperCase().contains(query.toUpperCase())) {
                    fragmentMain.mPaginatedNotes.add(notes);
                }
            }

        }

       // Tells the adapter that the visible list changed, so the list redraws.
       fragmentMain.notesListAdapter.notifyDataSetChanged();}catch (NullPointerException e){
            Log.d(TAG, "onQueryTextChange: NullPointerException.");
        }
        return false;
    }

    /**
     * Routes a note event by its type: comment, likes, mainNotes, profile, or a type ending in
     * facebookShare. On two-pane layouts, the matching container is shown, the others are hidden,
     * and a fragment with the note's data replaces its content. Otherwise, the matching activity
     * starts with shared-element transitions. A type matching none of these does nothing.
     */
    @Override
    public void onItemSelected(String date, String time, String desc, String dateTimePosted, String notesId, final String ownerName, String ownerUid, String notesImage,
                               String userImage, String notesTitle, String type, String notesImageThumbNail, final View notesImageTrans, final View notesTitleTrans, final View notesDateTrans, final View notesTimeTrans,
                               final View notesDescTrans, final View notesUserImageTrans, final View notesUserNameTrans) {

        final boolean isTypeComment = type.equals(comment);

        final boolean isTypeLikes = type.equals(likes);

        boolean isMainNotes = type.equals(mainNotes);

        boolean isUserProfile = type.equals(userProfile);

        // Uses endsWith rather than equals, so any type whose text ends in facebookShare starts a
        // share.
        boolean isFacebook = type.endsWith(facebookShare);


        // These containers are read only in the two-pane branch below.
        FrameLayout mComment = findViewById(R.id.comments_fragment_container);
        FrameLayout mLike = findViewById(R.id.likes_fragment_container);
        FrameLayout mProfile = findViewById(R.id.profile_fragment_container);
        FrameLayout mMainNotes = findViewById(R.id.notes_fragment_container);

        if (mTwoPane) {

            CommentsFragment fragment = new CommentsFragment();
            LikesFragment likesFragment = new LikesFragment();
            ProfileFragmentOther fragmentProfile = new ProfileFragmentOther();

            SingleNotesViewFragment mSingleNotesFragment = new SingleNotesViewFragment();

            // Each of the four pane branches hides the other three containers before showing its
            // own, so one side pane is visible after a route.
            if (isTypeComment) {
                mLike.setVisibility(View.GONE);
                mProfile.setVisibility(View.GONE);
                mMainNotes.setVisibility(View.GONE);
                mComment.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                // These keys are the same as the extras given to CommentActivity in the
                // single-pane branch.
                bundle.putString("commentKey", notesId);
                bundle.putString("owner_name", ownerName);
                bundle.putString("owner_id", ownerUid);
                bundle.putString("owner_image", userImage);
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.comments_fragment_container, fragment)
                        .commit();
            }
            if (isTypeLikes) {
                mComment.setVisibility(View.GONE);
                mProfile.setVisibility(View.GONE);
                mMainNotes.setVisibility(View.GONE);
                mLike.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("notes_id", notesId);
                likesFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.likes_fragment_container, likesFragment)
                        .commit();

            }
            if (isUserProfile) {

                mComment.setVisibility(View.GONE);
                mLike.setVisibility(View.GONE);
                mMainNotes.setVisibility(View.GONE);
                mProfile.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("userIdExtra", ownerUid);
                fragmentProfile.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.profile_fragment_container, fragmentProfile)
                        .commit();

            }
            if (isMainNotes) {
                mComment.setVisibility(View.GONE);
                mLike.setVisibility(View.GONE);
                mProfile.setVisibility(View.GONE);
                mMainNotes.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("notes_id", notesId);
                bundle.putString("notes_date", date);
                bundle.putString("notes_time", time);
                bundle.putString("notes_title", notesTitle);
                bundle.putString("notes_desc", desc);
                bundle.putString("notes_image", notesImage);
                bundle.putString("user_image", userImage);
                bundle.putString("user_name", ownerName);
                bundle.putString("ownerUid", ownerUid);
                bundle.putString("notes_image_thumb", notesImageThumbNail);
                bundle.putString("datePosted", dateTimePosted);
                mSingleNotesFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.notes_fragment_container, mSingleNotesFragment)
                        .commit();

            }
            if (isFacebook) {
                // Registers the share callbacks, then loads the note image into target, whose
                // onBitmapLoaded opens the dialog. The toasts report the outcome delivered through
                // callbackManager.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Toast.makeText(MainActivity.this, "Share Successful", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MainActivity.this, "Share Cancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                Picasso.with(getBaseContext()).load(notesImage).into(target);
            }

        } else {
            //not in two pane mode it is either a phone or a tablet
            if (isTypeComment) {
                //transitions
                Intent commentsIntent = new Intent(getApplicationContext(), CommentActivity.class);
                // Pairs the tapped row's avatar and title views with transition names from string
                // resources, so those views animate into the new screen.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(notesUserImageTrans, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(notesTitleTrans, getApplicationContext().getString(R.string.transition_notes_title)));
                commentsIntent.putExtra("commentKey", notesId);
                commentsIntent.putExtra("owner_name", ownerName);
                commentsIntent.putExtra("owner_id", ownerUid);
                commentsIntent.putExtra("owner_image", userImage);
                startActivity(commentsIntent, options.toBundle());
            }
            if (isTypeLikes) {
                Intent likesIntent = new Intent(getApplicationContext(), LikesActivity.class);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(notesUserImageTrans, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(notesTitleTrans, getApplicationContext().getString(R.string.transition_notes_title)));
                likesIntent.putExtra("notes_id", notesId);
                startActivity(likesIntent, options.toBundle());

            }
            if (isUserProfile) {
                Intent otherProfileIntent = new Intent(getApplicationContext(), CyriToProfileOtherActivity.class);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(notesUserImageTrans, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(notesUserNameTrans, getApplicationContext().getString(R.string.userName)));
                otherProfileIntent.putExtra("userIdExtra", ownerUid);
                startActivity(otherProfileIntent, options.toBundle());

            }
            if (isMainNotes) {
                Intent singleNotesIntent = new Intent(getApplicationContext(), NotesSingleViewActivity.class);
                // The single note screen gets seven shared views: avatar, name, date, time,
                // description, image and title.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        Pair.create(notesUserImageTrans, getApplicationContext().getString(R.string.profileImage)),
                        Pair.create(notesUserNameTrans, getApplicationContext().getString(R.string.userName)),
                        Pair.create(notesDateTrans, getApplicationContext().getString(R.string.transition_notes_date)),
                        Pair.create(notesTimeTrans, getApplicationContext().getString(R.string.transition_notes_time)),
                        Pair.create(notesDescTrans, getApplicationContext().getString(R.string.transition_notes_desc)),
                        Pair.create(notesImageTrans, getApplicationContext().getString(R.string.transition_notes_image)),
                        Pair.create(notesTitleTrans, getApplicationContext().getString(R.string.transition_notes_title)));
                // Passes every field of the note as an extra, under the same keys as the two-pane
                // bundle.
                singleNotesIntent.putExtra("notes_id", notesId);
                singleNotesIntent.putExtra("notes_date", date);
                singleNotesIntent.putExtra("notes_time", time);
                singleNotesIntent.putExtra("notes_title", notesTitle);
                singleNotesIntent.putExtra("notes_desc", desc);
                singleNotesIntent.putExtra("notes_image", notesImage);
                singleNotesIntent.putExtra("user_image", userImage);
                singleNotesIntent.putExtra("user_name", ownerName);
                singleNotesIntent.putExtra("ownerUid", ownerUid);
                singleNotesIntent.putExtra("notes_image_thumb", notesImageThumbNail);
                singleNotesIntent.putExtra("datePosted", dateTimePosted);
                startActivity(singleNotesIntent, options.toBundle());

            }
            // The same share flow as on two-pane layouts.
            if (isFacebook) {
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Toast.makeText(MainActivity.this, "Share Successful", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(MainActivity.this, "Share Cancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                Picasso.with(getBaseContext()).load(notesImage).into(target);
            }

        }

    }

    /**
     * Called when a user is picked in the likes fragment; opens that user's profile by uid.
     */
    @Override
    public void onUserSelected(String userId) {
        Intent intent = new Intent(this, CyriToProfileOtherActivity.class);
        intent.putExtra("userIdExtra", userId);
        startActivity(intent);
    }


    /**
     * Shows the update prompt. UPDATE opens urlApp through redirectStore, and LATER only closes
     * the dialog.
     */
    @Override
    public void onUpdateCheckListener(final String urlApp) {
        Log.d(TAG, "onUpdateCheckListener: showing alert Dialog.");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("New Version Available");
        alertDialog.setMessage("Please update to new version");
        alertDialog.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: updating app.");
                redirectStore(urlApp);
            }
        });
        alertDialog.setNegativeButton("LATER", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();

    }

    /**
     * Opens the given address with whatever app handles ACTION_VIEW for it, and
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
