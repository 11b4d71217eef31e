// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (Cloud Firestore, not served on Maven Central):
// a document that a query returned (it always exists).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
