package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.util.Map;

/** The Firestore stand-in as a server whose rules refuse the documents under one path: their reads and writes fail. */
public final class RefusingFirestore extends FirebaseFirestore {
    private final FirebaseFirestore store;
    private final String refused;

    private RefusingFirestore(FirebaseFirestore store, String refused) {
        this.store = store;
        this.refused = refused;
    }

    /** From now on, FirebaseFirestore.getInstance() refuses the documents whose path starts with refused. */
    public static void refuse(String refused) throws Exception {
        Field instance = FirebaseFirestore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new RefusingFirestore(FirebaseFirestore.getInstance(), refused));
    }

    @Override
    public DocumentReference document(String path) {
        if (!path.replaceAll("^/+", "").startsWith(refused)) {
            return store.document(path);
        }
        return new DocumentReference(store, path) {
            @Override
            public Task<DocumentSnapshot> get() {
                return Tasks.forException(new FirebaseFirestoreException());
            }

            @Override
            public Task<Void> set(Map<String, Object> data, SetOptions options) {
                return Tasks.forException(new FirebaseFirestoreException());
            }
        };
    }

    @Override
    public Query collection(String path) {
        return store.collection(path);
    }
}
