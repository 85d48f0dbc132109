/*
 * Shows short banner notifications through the Sneaker library for the results of account,
 * profile, friend, event and permission actions. Each static method writes a debug log line, casts
 * the given Context to an Activity, fills the title and message from string resources, sets a
 * wrap-content height and then chooses success, warning or error styling. The methods share no
 * state except the log TAG, so they can be called in any order and from any screen that is an
 * Activity.
 */
package com.cyrito.dexter.cyrito.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.cyrito.dexter.cyrito.R;
import com.irozon.sneaker.Sneaker;

/**
 * Only static helpers; callers never create an instance. Success banners come first, then the one
 * warning banner, then the error banners, and each kind is fixed by the final sneak call.
 */
public class ShowSneakerBar {
    /**
     * Log tag used by the debug lines at the top of most methods.
     */
    private static final String TAG = "ShowSneakerBar";

    /**
     * Success banner with the password_reset_sent text; the failure cases are passwordResetError
     * and passwordResetFailed below, which use error styling and different messages.
     */
    public static void passwordReset(Context context){
        Log.d(TAG, "passwordReset: passwordReset sent");
        // Every method repeats this cast, so the Context passed in must really be an Activity; an
        // application or service context fails here with a ClassCastException before anything is
        // shown.
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.password_reset_sent))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success counterpart of changePasswordError, sharing the same success title resource.
     */
    public static void changePasswordSuccess(Context context){
        Log.d(TAG, "changePasswordSuccess: Password changed");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.password_changed))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success banner after an email change, using the email_updated_success text.
     */
    public static void emailUpdateSuccess(Context context){
        Log.d(TAG, "emailUpdateSuccess: Email updated");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.email_updated_success))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success counterpart of addHobbiesError further down.
     */
    public static void addHobbies(Context context){
        Log.d(TAG, "addHobbies: Successfully added");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.hobbies_updated))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success banner with the user_name_updated text.
     */
    public static void updateUserName(Context context){
        Log.d(TAG, "updateUserName: Successfully updated");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.user_name_updated))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * The message is built at runtime as the name, one space, then the resource text, so "Sam"
     * becomes "Sam " followed by is_added_as_friend; a null name is concatenated as the text
     * "null".
     */
    public static void friendAdded(Context context, String friendName){

        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(friendName+" "+ context.getString(R.string.is_added_as_friend))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success counterpart of friendRequestSendError.
     */
    public static void friendRequestSent(Context context){
        Log.d(TAG, "friendRequestSent: Successful");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.friend_request_sent))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Profile photo and cover image changes have separate methods so each banner carries its own
     * message resource.
     */
    public static void updateProfilePicture(Context context){
        Log.d(TAG, "updateProfilePicture: Successful");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.profile_photo_updated))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    public static void updateCoverImage(Context context){
        Log.d(TAG, "updateCoverImage: successful");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.cover_image_updated))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success banner with the phone_number_updated text.
     */
    public static void updatePhoneNumber(Context context){
        Log.d(TAG, "updatePhoneNumber: successful");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.phone_number_updated))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success banner with the profile_status_updated text.
     */
    public static void updateStatus(Context context){
        Log.d(TAG, "updatePhoneNumber: successful");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.profile_status_updated))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * The title is appended straight after the event_added text with no separator, so any space
     * must come from the resource; for example a resource ending in a space plus "Picnic" reads as
     * one sentence.
     */
    public static void newEventAdded(Context context, String eventTitle){
        Log.d(TAG, "newEventAdded: successful");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.event_added)+eventTitle)
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success banner with the event_shared text.
     */
    public static void eventSharedSuccess(Context context){
        Log.d(TAG, "eventSharedSuccess: successful shared");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.event_shared))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Success banner with the event_removed text.
     */
    public static void eventDeletedSuccess(Context context){
        Log.d(TAG, "eventDeletedSuccess: success");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.event_removed))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * Uses the success title and success styling with the have_camera_permission text, which sets
     * it apart from allowPermission below.
     */
    public static void haveCameraPermission(Context context){
        Log.d(TAG, "allowPermission: warning");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.success))
                .setMessage(context.getString(R.string.have_camera_permission))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakSuccess();
    }
    /**
     * The only method that uses the warning title and sneakWarning, pairing the warning look with
     * the allow_camera_permission_text message.
     */
    public static void allowPermission(Context context){
        Log.d(TAG, "allowPermission: warning");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.warning))
                .setMessage(context.getString(R.string.allow_camera_permission_text))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakWarning();
    }

    /**
     * Error banner with the check_your_internet text.
     */
    public static void noInternetConnection(Context context){
        Log.d(TAG, "noInternetConnection: No Internet");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.check_your_internet))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error counterpart of addHobbies.
     */
    public static void addHobbiesError(Context context){
        Log.d(TAG, "addHobbiesError: Error adding hobbies");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.failed_adding_hobbies))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Shows the generic something_went_wrong text rather than a message specific to passwords.
     */
    public static void changePasswordError(Context context){
        Log.d(TAG, "changePasswordError: Password change failed");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.something_went_wrong))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error counterpart of friendRequestSent.
     */
    public static void friendRequestSendError(Context context){
        Log.d(TAG, "friendRequestSendError: Error sending request");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.failed_sending_request))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Shows wrong_email, while passwordResetFailed shows password_reset_failed; the caller picks
     * between them according to the kind of failure.
     */
    public static void passwordResetError(Context context){
        Log.d(TAG, "passwordResetError: Error");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.wrong_email))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error banner with the email_and_password_mismatch text.
     */
    public static void emailPasswordMismatch(Context context){
        Log.d(TAG, "emailSignInError: Error Signing in");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.email_and_password_mismatch))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error banner with the password_reset_failed text.
     */
    public static void passwordResetFailed(Context context){
        Log.d(TAG, "passwordResetFailed: Failed to send Password reset");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.password_reset_failed))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Puts the specific problem, weak_password, in the title instead of the generic error title
     * used by most error banners.
     */
    public static void weakPassword(Context context){
        Log.d(TAG, "weakPassword: weak password");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.weak_password))
                .setMessage(context.getString(R.string.use_strong_password))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Like weakPassword, the title names the problem and the message tells the user what to enter.
     */
    public static void invalidEmail(Context context){
        Log.d(TAG, "invalidEmail: Invalid email format");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.invalid_email_format))
                .setMessage(context.getString(R.string.enter_correct_email_format))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error banner with the email_already_in_use text.
     */
    public static void emailExist(Context context){
        Log.d(TAG, "weakPassword: Invalid email format");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.email_already_in_use))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error banner with the failed_posting_like text.
     */
    public static void postLikeError(Context context){
        Log.d(TAG, "postLikeError: failed to post");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.failed_posting_like))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error banner with the failed_posting_comment text.
     */
    public static void postCommentError(Context context){
        Log.d(TAG, "postCommentError: failed to post");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.failed_posting_comment))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error counterpart of newEventAdded, though it shows no event title.
     */
    public static void errorAddingEvent(Context context){
        Log.d(TAG, "errorAddingEvent: failed to add event");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.failed_adding_event))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
    /**
     * Error banner with the verify_email text.
     */
    public static void emailVerificationError(Context context){
        Log.d(TAG, "emailVerificationError: Email not verified");
        Sneaker.with((Activity)context)
                .setTitle(context.getString(R.string.error))
                .setMessage(context.getString(R.string.verify_email))
                .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .sneakError();
    }
}
