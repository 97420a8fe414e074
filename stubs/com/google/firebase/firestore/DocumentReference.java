// Stand-in for Firestore's DocumentReference: reads and merges one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.documents.get(path)));
    }

    /** The app only merges: the given fields replace their namesakes and the others stay. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> fields = firestore.documents.get(path);
        if (fields == null) {
            fields = new TreeMap<>();
            firestore.documents.put(path, fields);
        }
        fields.putAll(data);
        firestore.changed();
        return Tasks.forResult(null);
    }
}
