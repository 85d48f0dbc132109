// Stand-in for Firebase Authentication's FirebaseAuth (a sign-in service): email/password accounts
// held in memory for the process, one signed-in user, auth state listeners posted to the main
// looper (once on adding, then after each sign-in or sign-out), and mails recorded instead of sent.
// A verification mail's link is "clicked" with verifyEmailLink(email). Calls answer real Tasks
// completed through TaskCompletionSource (their listeners run on the main looper).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth instance;
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static final List<String> sentVerificationEmails = new ArrayList<>();
    private static final List<String> sentPasswordResetEmails = new ArrayList<>();
    private static final Random random = new Random();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return currentUser;
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        requireNonEmpty(email, password);
        synchronized (FirebaseAuth.class) {
            FirebaseAuthException error = checkEmail(email);
            if (error == null) error = checkPassword(password);
            if (error == null && accounts.containsKey(key(email))) error = emailInUse();
            if (error != null) return failed(error);
            FirebaseUser user = new FirebaseUser(newUid(), email, password);
            accounts.put(key(email), user);
            setCurrentUser(user);
            return succeeded(result(user));
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        requireNonEmpty(email, password);
        synchronized (FirebaseAuth.class) {
            FirebaseAuthException error = checkEmail(email);
            if (error != null) return failed(error);
            FirebaseUser user = accounts.get(key(email));
            if (user == null) return failed(noSuchUser());
            // A wrong password fails here however often it is tried, whereas Firebase can also
            // refuse further attempts with FirebaseTooManyRequestsException.
            if (!user.password.equals(password)) return failed(wrongPassword());
            setCurrentUser(user);
            return succeeded(result(user));
        }
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) {
            setCurrentUser(null);
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (FirebaseAuth.class) {
            listeners.add(listener);
            notifyLater(listener);
        }
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (FirebaseAuth.class) {
            listeners.remove(listener);
        }
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        requireNonEmpty(email);
        synchronized (FirebaseAuth.class) {
            FirebaseAuthException error = checkEmail(email);
            if (error == null && !accounts.containsKey(key(email))) error = noSuchUser();
            if (error != null) return failed(error);
            sentPasswordResetEmails.add(email);
            return succeeded(null);
        }
    }

    public Task<ProviderQueryResult> fetchProvidersForEmail(String email) {
        requireNonEmpty(email);
        synchronized (FirebaseAuth.class) {
            FirebaseAuthException error = checkEmail(email);
            if (error != null) return failed(error);
            List<String> providers = accounts.containsKey(key(email))
                    ? Collections.singletonList("password") : Collections.<String>emptyList();
            return succeeded(new ProviderQueryResult(providers));
        }
    }

    // ----- the stand-in's own calls (the mailbox side and a fresh process for tests) -----

    /** The user opens the link of the verification mail sent to email; false if no such mail was sent. */
    public static synchronized boolean verifyEmailLink(String email) {
        FirebaseUser user = accounts.get(key(email));
        if (user == null || !containsIgnoreCase(sentVerificationEmails, email)) return false;
        user.emailVerified = true;
        return true;
    }

    /** Addresses verification mails were sent to, oldest first. */
    public static synchronized List<String> getSentVerificationEmails() {
        return new ArrayList<>(sentVerificationEmails);
    }

    /** Addresses password reset mails were sent to, oldest first. */
    public static synchronized List<String> getSentPasswordResetEmails() {
        return new ArrayList<>(sentPasswordResetEmails);
    }

    /** Forgets every account, mail, listener and the signed-in user, as a new process would. */
    public static synchronized void reset() {
        accounts.clear();
        sentVerificationEmails.clear();
        sentPasswordResetEmails.clear();
        instance = null;
    }

    // ----- account work behind FirebaseUser -----

    static synchronized Task<Void> sendVerification(FirebaseUser user) {
        if (!exists(user)) return failed(noSuchUser());
        sentVerificationEmails.add(user.getEmail());
        return succeeded(null);
    }

    /**
     * Neither this nor changePassword asks for a recent sign-in, unlike Firebase, which can fail
     * both with FirebaseAuthRecentLoginRequiredException.
     */
    static Task<Void> changeEmail(FirebaseUser user, String email) {
        requireNonEmpty(email);
        synchronized (FirebaseAuth.class) {
            FirebaseAuthException error = exists(user) ? checkEmail(email) : noSuchUser();
            FirebaseUser owner = accounts.get(key(email));
            if (error == null && owner != null && owner != user) error = emailInUse();
            if (error != null) return failed(error);
            accounts.remove(key(user.email));
            user.email = email;
            user.emailVerified = false;
            accounts.put(key(email), user);
            return succeeded(null);
        }
    }

    static Task<Void> changePassword(FirebaseUser user, String password) {
        requireNonEmpty(password);
        synchronized (FirebaseAuth.class) {
            FirebaseAuthException error = exists(user) ? checkPassword(password) : noSuchUser();
            if (error != null) return failed(error);
            user.password = password;
            return succeeded(null);
        }
    }

    static synchronized Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        FirebaseAuthException error = checkCredential(user, credential);
        return error != null ? FirebaseAuth.<Void>failed(error) : FirebaseAuth.<Void>succeeded(null);
    }

    static synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseAuthException error = exists(user) ? null : noSuchUser();
        // Any phone credential fails as an invalid code, here and in checkCredential, whereas
        // Firebase checks the code against its server.
        if (error == null && credential instanceof PhoneAuthCredential) error = invalidSmsCode();
        // Every account here already signs in with an email and password.
        if (error == null) error = new FirebaseAuthException("User has already been linked to the given provider.");
        return failed(error);
    }

    // ----- helpers (callers hold the FirebaseAuth.class lock) -----

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) return;
        currentUser = user;
        for (AuthStateListener listener : listeners) notifyLater(listener);
    }

    private void notifyLater(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.class) {
                    if (!listeners.contains(listener)) return;
                }
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static FirebaseAuthException checkCredential(FirebaseUser user, AuthCredential credential) {
        if (!exists(user)) return noSuchUser();
        if (credential instanceof PhoneAuthCredential) return invalidSmsCode();
        if (credential.email == null || !key(credential.email).equals(key(user.email))) {
            return accounts.containsKey(key(credential.email))
                    ? new FirebaseAuthInvalidUserException(
                            "The supplied credentials do not correspond to the previously signed in user.")
                    : noSuchUser();
        }
        return user.password.equals(credential.password) ? null : wrongPassword();
    }

    private static boolean exists(FirebaseUser user) {
        return accounts.get(key(user.getEmail())) == user;
    }

    private static FirebaseAuthException checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null
                : new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
    }

    private static FirebaseAuthException checkPassword(String password) {
        return password.length() >= MIN_PASSWORD_LENGTH ? null
                : new FirebaseAuthWeakPasswordException(
                        "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    private static FirebaseAuthException emailInUse() {
        return new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
    }

    private static FirebaseAuthException noSuchUser() {
        return new FirebaseAuthInvalidUserException(
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static FirebaseAuthException wrongPassword() {
        return new FirebaseAuthInvalidCredentialsException(
                "The password is invalid or the user does not have a password.");
    }

    private static FirebaseAuthException invalidSmsCode() {
        return new FirebaseAuthInvalidCredentialsException(
                "The sms verification code used to create the phone auth credential is invalid.");
    }

    private static void requireNonEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.toLowerCase(Locale.ROOT);
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) if (item.equalsIgnoreCase(value)) return true;
        return false;
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        return uid.toString();
    }

    private static AuthResult result(final FirebaseUser user) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    /**
     * The Task is already complete when returned, whereas Firebase completes its Tasks only after
     * a server round trip.
     */
    private static <T> Task<T> succeeded(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    private static <T> Task<T> failed(Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(error);
        return source.getTask();
    }
}
