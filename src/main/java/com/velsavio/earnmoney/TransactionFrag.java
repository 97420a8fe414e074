/*
 * Lists the signed-in user's prize claims from the ClaimPrize collection in a RecyclerView.
 * onViewCreated builds one Firestore query and passes it to a FirestoreRecyclerAdapter, which
 * turns each document into a RedeemRequestModel and one row. The same query also gets a separate
 * snapshot listener. The adapter listens between onStart and onStop, while the extra listener
 * lasts from onViewCreated until onDestroyView.
 */
package com.velsavio.earnmoney;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

public class TransactionFrag extends Fragment {
    RecyclerView recycler;
    FirestoreRecyclerAdapter adapter;
    ListenerRegistration registration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler = view.findViewById(R.id.recycle);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only documents whose UserId equals the current user id match, sorted by Time ascending
        // (Firestore's default direction), so the oldest claim is the first row.
        Query query = FirebaseFirestore.getInstance().collection("ClaimPrize").whereEqualTo("UserId", FirebaseAuth.getInstance().getUid()).orderBy("Time");

        // This listener acts on no data; the adapter keeps its own listener for the rows. Each view
        // adds one, and onDestroyView removes it.
        registration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                // On a query error this listener returns without touching the list.
                if(e!=null)
                {
                    return;
                }
                if(queryDocumentSnapshots.isEmpty())
                {
                    //empty lists
                }
            }
        });

        FirestoreRecyclerOptions<RedeemRequestModel> options = new FirestoreRecyclerOptions.Builder<RedeemRequestModel>()
                .setQuery(query, RedeemRequestModel.class)
                .build();

        adapter = new FirestoreRecyclerAdapter<RedeemRequestModel, UserViewHolder>(options) {

            @Override
            public void onBindViewHolder(@NonNull UserViewHolder holder, int position, @NonNull RedeemRequestModel model) {
                // Concatenating with an empty string turns a missing Time, Method or Amount into
                // the text null instead of throwing; 150 points show as 150pt.
                holder.dataSno.setText(model.getTime()+"");
                holder.dataMethod.setText(model.getMethod()+"");
                holder.dataMoney.setText(model.getAmount()+"");
                holder.dataPoints.setText(model.getPoints()+"pt");
            }

            @NonNull
            @Override
            public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row inflates one_row_transaction without attaching it, because RecyclerView
                // attaches rows itself.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.one_row_transaction, parent, false);

                return new UserViewHolder(v);
            }
        };

        adapter.notifyDataSetChanged();

        recycler.setAdapter(adapter);
        // onViewCreated runs before onStart, so on first display listening is started here and
        // again in onStart; after onStop, onStart alone restarts it.
        adapter.startListening();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // registration is assigned in onViewCreated, which always precedes this call for the same
        // view.
        registration.remove();
    }

    //view holder class
    public class UserViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row, so each bind only sets text.
         */
        TextView dataSno, dataMethod, dataPoints, dataMoney;
        public UserViewHolder(View itemView) {
            super(itemView);

            dataSno = itemView.findViewById(R.id.dataSno);
            dataMethod = itemView.findViewById(R.id.dataMethod);
            dataPoints = itemView.findViewById(R.id.dataPoints);
            dataMoney = itemView.findViewById(R.id.dataMoney);
        }
    }

}
