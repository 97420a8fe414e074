// Stand-in for FirebaseUI's FirestoreRecyclerAdapter (the served one needs AndroidX and the real
// Firestore): while listening, its rows follow the query's snapshots, one model per document.
package com.firebase.ui.firestore;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements EventListener<QuerySnapshot> {
    private final FirestoreRecyclerOptions<T> options;
    private final List<T> models = new ArrayList<>();
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    /** A second call while listening changes nothing. */
    public void startListening() {
        if (registration == null) {
            registration = options.query.addSnapshotListener(this);
        }
    }

    public void stopListening() {
        if (registration != null) {
            registration.remove();
            registration = null;
        }
    }

    @Override
    public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
        // Each event rebuilds every row and ignores the error argument, unlike FirebaseUI, which
        // reports errors to onError and notifies each inserted, changed, moved or removed row on
        // its own.
        models.clear();
        for (DocumentSnapshot document : snapshot.getDocuments()) {
            models.add(document.toObject(options.modelClass));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, models.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
