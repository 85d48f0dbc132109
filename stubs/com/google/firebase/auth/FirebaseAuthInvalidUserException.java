// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account for the email, or the
// credential belongs to another user.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
