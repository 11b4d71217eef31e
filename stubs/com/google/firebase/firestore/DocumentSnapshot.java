// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore, not served on Maven Central):
// a document's data at one moment; whole numbers read back as Long, maps as HashMap, lists as ArrayList.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    final Map<String, Object> data; // stored form, never changed; null when the document does not exist

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : Values.deepCopy(data);
    }

    /** The value of a field; a dotted path ("itemExists.12") reaches into maps. */
    public Object get(String field) {
        return data == null ? null : Values.deepCopy(Values.getPath(data, field));
    }

    /** The document as an object of the class (through its setters or fields), or null when it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Values.toObject(data, valueType);
    }
}
