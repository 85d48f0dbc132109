/*
 * Creates an email and password account. The button handler checks connectivity, trims both
 * fields, skips empty input, shows a progress dialog and calls registerUser. On success,
 * sendVerificationEmail sends the verification mail, signs the new user out and shows a dialog
 * about it. Each known failure type gets its own snackbar. If the email cannot be sent, the screen
 * is restarted.
 */
package com.cyrito.dexter.cyrito.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrito.dexter.cyrito.R;
import com.cyrito.dexter.cyrito.utils.CheckInternetConnection;
import com.cyrito.dexter.cyrito.utils.ShowAlertDialog;
import com.cyrito.dexter.cyrito.utils.ShowSneakerBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;

public class RegisterActivity extends AppCompatActivity {

    final String  TAG = getClass().getName();
    private Context mContext = RegisterActivity.this;
    private EditText mRegisterEmail;
    private EditText mRegisterPassword;
    private Button mCreateAccount;
    private ProgressDialog mProgress;
    private FirebaseAuth mAuth;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // setup the Toolbar
        mToolbar = findViewById(R.id.toolbar);
        try {
            setSupportActionBar(mToolbar);
        } catch (Throwable e) {
            Log.d(TAG, "onCreate: NullPointerException " + e.getMessage());
        }
        // Title and up arrow are set without a null check, so the layout must provide the toolbar.
        getSupportActionBar().setTitle(getString(R.string.create_account));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgress = new ProgressDialog(this);

        // initializing the auth instance
        mAuth = FirebaseAuth.getInstance();

        mRegisterEmail = findViewById(R.id.register_email);
        mRegisterPassword = findViewById(R.id.register_password);
        mCreateAccount = findViewById(R.id.create_account);

        mCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Check network connection
                if (!CheckInternetConnection.isConnected(mContext)) {
                    // While offline the form is not read and no account is requested.
                    CheckInternetConnection.showSneakerBar(mContext);
                } else {
                    //Converting user email and password to string
                    String email = mRegisterEmail.getText().toString().trim();
                    // The password is trimmed like the email, so " abc123 " is sent as "abc123".
                    String password = mRegisterPassword.getText().toString().trim();

                    // If either field is empty after trimming (for example only spaces), the click
                    // does nothing and shows no message.
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                        mProgress.setMessage(getString(R.string.creating_account));
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.show();

                        // now we can create an account using following methods
                        registerUser(email, password);
                    }
                }
            }
        });
    }

    private void sendVerificationEmail() {
        // Runs right after a successful createUserWithEmailAndPassword, which leaves the new
        // account signed in, so getCurrentUser() is that account.
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
                            // Signing out after sending means the user has to verify the address
                            // and then log in separately.
                            FirebaseAuth.getInstance().signOut();
                            ShowAlertDialog.verifyEmailSent(mContext);
                        }else{
                            Toast.makeText(RegisterActivity.this,R.string.error_siging_in, Toast.LENGTH_LONG).show();
                            // The screen restarts by finishing and starting its own intent again;
                            // overridePendingTransition(0, 0) around finish removes the exit and
                            // enter animations.
                            overridePendingTransition(0, 0);
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(getIntent());
                        }
                    }
                });
    }

    private void registerUser(String email, String password) {
        // The listener runs once the request completes, so the handler returns while the progress
        // dialog is still showing.
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Registration succeeded, send the verification email
                    mProgress.dismiss();
                    sendVerificationEmail();


                } else {
                    // If registration fails
                    try {
                        // Rethrowing the task's exception lets the catch clauses sort it by type.
                        // FirebaseAuthWeakPasswordException is a subclass of
                        // FirebaseAuthInvalidCredentialsException, so its clause must stay first
                        // or the code will not compile.
                        throw task.getException();

                    } catch (FirebaseAuthWeakPasswordException e) {
                        Log.d(TAG, "onComplete: weak_password");
                        mProgress.hide();
                        ShowSneakerBar.weakPassword(mContext);

                    } catch (FirebaseAuthInvalidCredentialsException e) {
                        Log.d(TAG, "onComplete: malformed_email");
                        mProgress.hide();
                        ShowSneakerBar.invalidEmail(mContext);

                    } catch (FirebaseAuthUserCollisionException e) {
                        Log.d(TAG, "onComplete: exist_email");
                        mProgress.hide();
                        ShowSneakerBar.emailExist(mContext);

                    } catch (Exception e) {
                        // Any other failure is only logged.
                        Log.d(TAG, "onComplete: " + e.getMessage());
                    }
                }
            }
        });
    }
}
