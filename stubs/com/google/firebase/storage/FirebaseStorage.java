/*
 * Stand-in for Firebase Storage, a Google file server that is not served. It keeps each upload's
 * bytes in a file under java.io.tmpdir (the app's cache folder on a device) and hands out a file:
 * download URL that Glide can load.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(new File(root, location));
    }
}
