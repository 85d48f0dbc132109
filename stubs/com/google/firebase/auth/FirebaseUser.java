// Stand-in for Firebase Auth's FirebaseUser: one email/password account held in memory by the
// FirebaseAuth stand-in. The account work is done there, under the FirebaseAuth.class lock.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    String email;
    String password;
    boolean emailVerified;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        synchronized (FirebaseAuth.class) {
            return email;
        }
    }

    /** Accounts here sign in by email only: their phone number is empty, as the app's callers read it. */
    public String getPhoneNumber() {
        return "";
    }

    public boolean isEmailVerified() {
        synchronized (FirebaseAuth.class) {
            return emailVerified;
        }
    }

    /** Records a verification mail to this account's address; FirebaseAuth.verifyEmailLink opens its link. */
    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.sendVerification(this);
    }

    public Task<Void> updateEmail(String email) {
        return FirebaseAuth.changeEmail(this, email);
    }

    public Task<Void> updatePassword(String password) {
        return FirebaseAuth.changePassword(this, password);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.reauthenticate(this, credential);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.link(this, credential);
    }
}
