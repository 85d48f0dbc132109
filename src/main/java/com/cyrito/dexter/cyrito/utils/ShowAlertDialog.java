/*
 * Static helpers build and show the app's alert dialogs: two informational ones with only an OK
 * button, and a change-password prompt that does network work. The password flow runs in three
 * steps. It first checks that both fields hold text after trimming, then signs the user in again
 * with the email and old password, and only if that succeeds sets the new password. One
 * ProgressDialog is shown before the first network call and dismissed on each path that ends after
 * it. Every outcome is reported as a ShowSneakerBar banner rather than in the dialog.
 */
package com.cyrito.dexter.cyrito.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.cyrito.dexter.cyrito.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;

/**
 * Static helpers that show the app's alert dialogs.
 */
public class ShowAlertDialog {

    /**
     * The OK button has a null listener, so tapping it only closes the dialog and nothing else
     * runs.
     */
    public static void verifyEmailSent(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.verify_your_email)
                .setMessage(R.string.verification_email_sent)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void noInternetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_internet_connection)
                .setMessage(R.string.check_your_internet)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the password prompt the builder already holds. On "Change" the user is signed in again
     * with the email and the old password, then the new password is set; a banner tells the outcome.
     * The context must be an Activity, as ShowSneakerBar casts it.
     */
    public static void changePassword(final Context context, AlertDialog.Builder builder,
                                      final EditText oldPassword, final EditText newPassword,
                                      final ProgressDialog progress, final String email,
                                      final FirebaseUser user) {
        // The builder is set up in place, so the view the caller already put on it, holding the
        // two EditTexts, stays in the dialog that show() creates at the end.
        builder.setTitle(R.string.change_password)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when the button is clicked, not when the dialog is
                        // built, so they hold what the user typed. Trimming makes a field of only
                        // spaces count as empty.
                        String oldText = oldPassword.getText().toString().trim();
                        final String newText = newPassword.getText().toString().trim();
                        // For example, an old password of "abc" and a new one of "   " give
                        // newText "", so the error banner shows with no progress dialog and no
                        // network call. The dialog has already closed on the tap, so the user must
                        // open it again to retry.
                        if (TextUtils.isEmpty(oldText) || TextUtils.isEmpty(newText)) {
                            ShowSneakerBar.changePasswordError(context);
                            return;
                        }
                        // The progress dialog is shown before the asynchronous call starts, and
                        // touches outside it are ignored so a stray tap cannot hide it while the
                        // request is pending.
                        progress.setMessage(context.getString(R.string.changing_password));
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();
                        // Signing in again with the old password must succeed before the password
                        // is changed, so a wrong old password stops the flow here.
                        user.reauthenticate(EmailAuthProvider.getCredential(email, oldText))
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // A failed sign-in gets the same error banner as empty
                                        // fields, so the user cannot tell the two cases apart. The
                                        // progress dialog is closed first so it does not stay over
                                        // the banner.
                                        if (!task.isSuccessful()) {
                                            progress.dismiss();
                                            ShowSneakerBar.changePasswordError(context);
                                            return;
                                        }
                                        // This runs only after the sign-in succeeds. newText is
                                        // final so this nested listener can capture it.
                                        user.updatePassword(newText).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The progress dialog is dismissed before the
                                                // branch, so it closes whether or not the update
                                                // succeeded.
                                                progress.dismiss();
                                                if (task.isSuccessful()) {
                                                    ShowSneakerBar.changePasswordSuccess(context);
                                                } else {
                                                    ShowSneakerBar.changePasswordError(context);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
