// Stand-in for Firebase Auth's PhoneAuthProvider: makes phone credentials from a verification id
// and an SMS code.
package com.google.firebase.auth;

public class PhoneAuthProvider {
    /**
     * Both arguments are ignored here, unlike Firebase, which builds the credential from them.
     */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential();
    }
}
