/* Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth); the host makes them. */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * A plain class holding fixed values, where Firebase's FirebaseUser is abstract; getPhotoUrl
 * parses the stored string on each call.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;
    private final String phoneNumber;

    public FirebaseUser(String uid, String displayName, String email, String photoUrl, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
