// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served on Maven Central):
// one in-memory document store for the whole process. Documents are kept by full path
// ("Chat/7_9_3/messages/<id>"); writes notify snapshot listeners on the Android main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every document of the process in one in-memory map guarded by a single lock, and runs
 * queries and snapshot listeners against that map. Cloud Firestore instead talks to a backend
 * through a local cache. Here getInstance needs no initialized FirebaseApp, and every returned
 * Task is already complete; Firestore's tasks finish later, once the backend or the cache answers.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Object lock = new Object();
    // full document path -> document data (never changed in place: every write stores a new map)
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Drops every document and every snapshot listener of this process (used between tests). */
    public Task<Void> clearPersistence() {
        synchronized (lock) {
            documents.clear();
            for (Registration registration : registrations) {
                registration.active = false;
            }
            registrations.clear();
        }
        // In Firestore, clearPersistence only clears the local cache, leaves server data and
        // listeners alone, and fails unless the instance has not started yet or has been
        // terminated. This stub instead wipes all data and silences every listener at any time.
        return Tasks.forResult(null);
    }

    // ---- store ----

    DocumentSnapshot read(DocumentReference reference) {
        synchronized (lock) {
            return new DocumentSnapshot(reference, documents.get(reference.path));
        }
    }

    Task<Void> set(DocumentReference reference, Object data) {
        Map<String, Object> encoded = Values.encodeDocument(data);
        synchronized (lock) {
            documents.put(reference.path, encoded);
            notifyListeners();
        }
        return Tasks.forResult(null);
    }

    Task<Void> update(DocumentReference reference, Map<String, Object> fieldPathsAndValues) {
        synchronized (lock) {
            Map<String, Object> current = documents.get(reference.path);
            if (current == null) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + reference.path));
            }
            Map<String, Object> updated = Values.deepCopy(current);
            for (Map.Entry<String, Object> entry : fieldPathsAndValues.entrySet()) {
                Values.putPath(updated, entry.getKey(), Values.encode(entry.getValue()));
            }
            documents.put(reference.path, updated);
            notifyListeners();
        }
        return Tasks.forResult(null);
    }

    Task<Void> delete(DocumentReference reference) {
        synchronized (lock) {
            if (documents.remove(reference.path) != null) {
                notifyListeners();
            }
        }
        return Tasks.forResult(null);
    }

    /** The documents a query matches, in the query's order. */
    List<QueryDocumentSnapshot> run(Query query) {
        synchronized (lock) {
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            String prefix = query.collectionPath + "/";
            for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                String path = entry.getKey();
                if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0
                        && query.matches(entry.getValue())) {
                    result.add(new QueryDocumentSnapshot(new DocumentReference(this, path), entry.getValue()));
                }
            }
            query.sort(result);
            return result;
        }
    }

    Task<QuerySnapshot> get(Query query) {
        List<QueryDocumentSnapshot> docs = run(query);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot doc : docs) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
        }
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        final Registration registration = new Registration(query, listener);
        synchronized (lock) {
            registrations.add(registration);
            // the first event lists every current document as ADDED
            registration.deliverChanges(run(query));
        }
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (lock) {
                    registration.active = false;
                    registrations.remove(registration);
                }
            }
        };
    }

    private void notifyListeners() {
        for (Registration registration : registrations) {
            registration.deliverChanges(run(registration.query));
        }
    }

    private static final class Registration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        volatile boolean active = true;
        // id -> data of the documents in the last delivered snapshot
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        boolean delivered;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Works out what changed since the last snapshot and posts an event when anything did. */
        void deliverChanges(List<QueryDocumentSnapshot> docs) {
            Map<String, Map<String, Object>> now = new LinkedHashMap<>();
            for (QueryDocumentSnapshot doc : docs) {
                now.put(doc.getId(), doc.data);
            }
            final List<DocumentChange> changes = new ArrayList<>();
            if (!delivered) {
                for (QueryDocumentSnapshot doc : docs) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                }
            } else {
                for (Map.Entry<String, Map<String, Object>> old : last.entrySet()) {
                    if (!now.containsKey(old.getKey())) {
                        String path = query.collectionPath + "/" + old.getKey();
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                                new QueryDocumentSnapshot(new DocumentReference(query.firestore, path), old.getValue())));
                    }
                }
                for (QueryDocumentSnapshot doc : docs) {
                    Map<String, Object> before = last.get(doc.getId());
                    if (before == null) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                    } else if (!before.equals(doc.data)) {
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
                    }
                }
                if (changes.isEmpty()) {
                    return;
                }
            }
            delivered = true;
            last = now;
            final QuerySnapshot snapshot = new QuerySnapshot(docs, changes);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }
    }
}
