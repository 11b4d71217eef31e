// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served on Maven Central):
// one document of the in-memory store: read, replace, update fields (dotted paths), delete, sub-collections.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return com.google.android.gms.tasks.Tasks.forResult(firestore.read(this));
    }

    /** Replaces the whole document with a map or with the properties of an object. */
    public Task<Void> set(Object data) {
        return firestore.set(this, data);
    }

    /** Updates fields (dotted paths reach into maps) of an existing document; fails when it does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("moreFieldsAndValues must come in field/value pairs");
        }
        Map<String, Object> updates = new LinkedHashMap<>();
        updates.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            updates.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return firestore.update(this, updates);
    }

    public Task<Void> delete() {
        return firestore.delete(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
