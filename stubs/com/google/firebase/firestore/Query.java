// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore, not served on Maven Central):
// a collection's documents filtered by whereEqualTo (dotted field paths) and sorted by orderBy.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Keeps equality filters and sort keys and checks them in memory, so no index is ever needed.
 * Cloud Firestore rejects some queries that combine a filter with an orderBy on another field
 * until a composite index exists.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<String>(), new ArrayList<Object>(),
                new ArrayList<String>(), new ArrayList<Direction>());
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> filterFields, List<Object> filterValues,
                  List<String> orderFields, List<Direction> orderDirections) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filterFields = filterFields;
        this.filterValues = filterValues;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filterFields.add(field);
        query.filterValues.add(Values.encode(value));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    public Task<QuerySnapshot> get() {
        return firestore.get(this);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    private Query copy() {
        return new Query(firestore, collectionPath, new ArrayList<>(filterFields), new ArrayList<>(filterValues),
                new ArrayList<>(orderFields), new ArrayList<>(orderDirections));
    }

    boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filterFields.size(); i++) {
            Object actual = Values.getPath(data, filterFields.get(i));
            // A filter on null never matches here, whereas Firestore's whereEqualTo(field, null)
            // returns the documents whose field is null.
            if (actual == null || !Values.same(actual, filterValues.get(i))) {
                return false;
            }
        }
        // documents without an orderBy field are left out, as Firestore does
        for (String field : orderFields) {
            if (Values.getPath(data, field) == null) {
                return false;
            }
        }
        return true;
    }

    void sort(List<QueryDocumentSnapshot> docs) {
        final Direction last = orderDirections.isEmpty() ? Direction.ASCENDING : orderDirections.get(orderDirections.size() - 1);
        Collections.sort(docs, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                for (int i = 0; i < orderFields.size(); i++) {
                    int result = Values.compare(Values.getPath(a.data, orderFields.get(i)), Values.getPath(b.data, orderFields.get(i)));
                    if (result != 0) {
                        return orderDirections.get(i) == Direction.DESCENDING ? -result : result;
                    }
                }
                int byId = a.getId().compareTo(b.getId());
                return last == Direction.DESCENDING ? -byId : byId;
            }
        });
    }
}
