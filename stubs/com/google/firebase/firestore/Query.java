// Stand-in for Firestore's Query over one collection of the in-memory store: equality filters, one
// ordering, and snapshot listeners that hear of every write.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final Map<String, Object> equalities;
    private final String orderField;

    Query(FirebaseFirestore firestore, String collection, Map<String, Object> equalities, String orderField) {
        this.firestore = firestore;
        this.collection = collection;
        this.equalities = equalities;
        this.orderField = orderField;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new TreeMap<>(equalities);
        // A second filter on one field replaces the first, unlike Firestore, which applies both.
        more.put(field, value);
        return new Query(firestore, collection, more, orderField);
    }

    public Query orderBy(String field) {
        // A second orderBy replaces the first; Firestore sorts by each in turn.
        return new Query(firestore, collection, equalities, field);
    }

    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        final Runnable watcher = new Runnable() {
            @Override
            public void run() {
                listener.onEvent(snapshot(), null);
            }
        };
        firestore.watch(watcher);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                firestore.unwatch(watcher);
            }
        };
    }

    /** The collection's own documents that pass the filters; ordering leaves out those without the field. */
    QuerySnapshot snapshot() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents.entrySet()) {
            String path = document.getKey();
            if (!path.startsWith(collection + "/") || path.indexOf('/', collection.length() + 1) >= 0) {
                continue;
            }
            DocumentSnapshot snapshot = new DocumentSnapshot(document.getValue());
            boolean matches = orderField == null || snapshot.get(orderField) != null;
            for (Map.Entry<String, Object> equality : equalities.entrySet()) {
                // Objects.equals tells a Long from an Integer of equal value, unlike Firestore,
                // which compares numbers by value.
                matches &= Objects.equals(snapshot.get(equality.getKey()), equality.getValue());
            }
            if (matches) {
                found.add(snapshot);
            }
        }
        if (orderField != null) {
            Collections.sort(found, new Comparator<DocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    return ((Comparable<Object>) a.get(orderField)).compareTo(b.get(orderField));
                }
            });
        }
        return new QuerySnapshot(found);
    }
}
