// Stand-in for Firebase Auth's PhoneAuthCredential: a phone verification id with the SMS code.
// The stand-in sends no SMS, so no such credential is ever accepted.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    PhoneAuthCredential() {
        super(null, null);
    }
}
