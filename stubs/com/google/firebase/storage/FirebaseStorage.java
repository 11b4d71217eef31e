// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not served on Maven Central):
// a bucket that is a folder on this machine, <java.io.tmpdir>/wave-storage/.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "wave-storage"));
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
