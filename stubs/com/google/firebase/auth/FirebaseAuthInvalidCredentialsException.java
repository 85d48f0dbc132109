// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a malformed email or a
// wrong password / verification code.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
