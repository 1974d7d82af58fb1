/* Stand-in for Firebase Authentication's PhoneAuthCredential (see FirebaseAuth). */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    PhoneAuthCredential(String key) {
        super(key);
    }
}
