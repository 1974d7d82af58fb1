/* Stand-in for Firebase Storage's StorageReference (see FirebaseStorage). */
package com.google.firebase.storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /**
     * The bytes land in a local file before this returns, not on a remote server.
     */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file, new ByteArrayInputStream(bytes));
    }

    public UploadTask putStream(InputStream stream) {
        return new UploadTask(file, stream);
    }
}
