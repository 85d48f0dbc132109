/*
 * Runs the email sign-in screen against Firebase Authentication. Each button first checks
 * connectivity and shows a banner when offline, then reads the trimmed email field. Sign-in also
 * needs the password and shows a progress dialog, which loginUser's completion callback dismisses
 * whatever the outcome. A successful sign-in leads to MainActivity only for a verified account;
 * every failure and every unverified account ends with a ShowSneakerBar banner, and the user stays
 * on this screen.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;

/**
 * Signs in with email and password. Only a verified email gets in; an unverified account is signed
 * out again. "Forgot password" sends a reset mail to the address typed in the email field.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Log tag built from the runtime class name.
     */
    final String TAG = getClass().getName();
    /**
     * The activity itself, used as the context for connectivity checks, banners and the intent to
     * MainActivity.
     */
    private Context mContext = LoginActivity.this;
    private EditText mLoginEmail;
    private EditText mLoginPassword;
    private Button mLoginButton;
    private TextView mForgotPassword;
    private ProgressDialog mProgress;
    private FirebaseAuth mAuth;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mToolbar = findViewById(R.id.toolbar);
        // Any failure while setting up the toolbar, such as getSupportActionBar returning null, is
        // only logged, and the screen carries on without the title and up arrow.
        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle(getString(R.string.sign_in));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Throwable e) {
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }

        mProgress = new ProgressDialog(this);
        mAuth = FirebaseAuth.getInstance();

        mLoginEmail = findViewById(R.id.login_email);
        mLoginPassword = findViewById(R.id.login_password);
        mLoginButton = findViewById(R.id.login_button);
        mForgotPassword = findViewById(R.id.forgot_password);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckInternetConnection.isConnected(mContext)) {
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {
                    String email = mLoginEmail.getText().toString().trim();
                    // The password is trimmed too, so leading or trailing spaces typed in it are
                    // not sent.
                    String password = mLoginPassword.getText().toString().trim();

                    // As on the register screen, an empty field makes the click do nothing.
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                        mProgress.setMessage(getString(R.string.signing_in));
                        // A touch outside cannot dismiss the dialog; only the completion callback
                        // in loginUser does.
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();
                        loginUser(email, password);
                    }
                }
            }
        });

        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckInternetConnection.isConnected(mContext)) {
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {
                    // The reset uses only the email field; the password field is ignored, and an
                    // empty email makes the link do nothing.
                    String email = mLoginEmail.getText().toString().trim();
                    if (!TextUtils.isEmpty(email)) {
                        sendPasswordReset(email);
                    }
                }
            }
        });
    }

    private void loginUser(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Dismissed before the result is checked, so the dialog closes on success and
                // failure alike.
                mProgress.dismiss();
                if (task.isSuccessful()) {
                    FirebaseUser user = mAuth.getCurrentUser();
                    if (user != null && user.isEmailVerified()) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // CLEAR_TOP together with finish() takes this screen off the back stack,
                        // so Back from MainActivity does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // The account stays signed out until the link in the verification mail
                        // is opened.
                        mAuth.signOut();
                        ShowSneakerBar.emailVerificationError(mContext);
                    }
                } else {
                    // Every sign-in failure, whatever its cause, shows the same email/password
                    // mismatch banner; the cause is visible only in the log.
                    Log.d(TAG, "onComplete: " + task.getException());
                    ShowSneakerBar.emailPasswordMismatch(mContext);
                }
            }
        });
    }

    /**
     * An address with no account or a malformed one shows the wrong-email banner; any other
     * failure shows the generic reset failure.
     */
    private void sendPasswordReset(String email) {
        // No progress dialog is shown here; the outcome is reported only through a banner when the
        // task completes.
        mAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    ShowSneakerBar.passwordReset(mContext);
                } else {
                    Exception e = task.getException();
                    // The exception is logged before a banner is chosen, so the exact cause stays
                    // visible in the log.
                    Log.d(TAG, "sendPasswordReset: " + e);
                    if (e instanceof FirebaseAuthInvalidUserException
                            || e instanceof FirebaseAuthInvalidCredentialsException) {
                        ShowSneakerBar.passwordResetError(mContext);
                    } else {
                        ShowSneakerBar.passwordResetFailed(mContext);
                    }
                }
            }
        });
    }
}
