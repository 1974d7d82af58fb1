/* Stand-in for Firebase Authentication's AuthCredential (see FirebaseAuth). */
package com.google.firebase.auth;

public class AuthCredential {

    private final String key;

    AuthCredential(String key) {
        this.key = key;
    }

    /** What FirebaseAuth looks the account up by. */
    String key() {
        return key;
    }
}
