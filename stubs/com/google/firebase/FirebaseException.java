// Stand-in for Firebase's base exception com.google.firebase.FirebaseException: the parent of the
// auth exceptions (and the error a storage stand-in call fails with).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
