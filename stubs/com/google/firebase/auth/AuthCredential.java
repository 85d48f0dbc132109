// Stand-in for Firebase Auth's AuthCredential: what a user proves who they are with (here an
// email and password, or a phone verification id and SMS code).
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
