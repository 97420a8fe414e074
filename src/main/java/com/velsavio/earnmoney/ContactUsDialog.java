/*
 * Collects a support query from the signed-in user and stores it in Firestore under
 * Contact_Us_Query. contact_Dialog builds and shows a separate Dialog on the given activity,
 * registers this object as the click listener for its cancel and submit views, and then fills the
 * email field from the user's Registration document in the background. onClick then closes the
 * dialog or checks both fields and writes id, name, email and query as one merged document. The
 * views and mdialog are set only in contact_Dialog, so it must run before any click can reach
 * onClick.
 */
package com.velsavio.earnmoney;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactUsDialog extends Dialog implements View.OnClickListener {

    /**
     * Compared by reference in onClick to tell which of the two views was tapped.
     */
    TextView cancelContactUs, submitContactUs;
    /**
     * The window the user actually sees; the ContactUsDialog itself is never shown.
     */
    Dialog mdialog;
    EditText userEmail, userQuery;
    /**
     * Kept from the constructor so the toasts can still show after mdialog has been dismissed.
     */
    Context mcontext;
    Spanned privacy_Hyperlink, termsncond_Hyperlink;
    Button contactUs;
    TextView privacy, termscon;

    Button btn_ok;

    public ContactUsDialog(@NonNull Context context) {
        super(context);
        this.mcontext = context;
    }

    /**
     * Needs a signed-in Firebase user, because the uid is read from getCurrentUser() with no
     * check.
     */
    public void contact_Dialog(Activity activity) {
        mdialog = new Dialog(activity);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside do not close it, so it closes only through cancel or a
        // submit that passes the length check.
        mdialog.setCancelable(false);
        mdialog.setContentView(R.layout.contact_us_layout);
        cancelContactUs = mdialog.findViewById(R.id.cancelContactUs);
        submitContactUs = mdialog.findViewById(R.id.submitContactUs);

        userEmail = mdialog.findViewById(R.id.emailText);
        userQuery = mdialog.findViewById(R.id.userQuery);
        // Focus goes to the query, since the email field is expected to be filled from the server.
        userQuery.requestFocus();

        cancelContactUs.setOnClickListener(this);
        submitContactUs.setOnClickListener(this);

        // The dialog shows before the fetch ends; the email field fills in later, and only if the
        // registration document can be read and exists.
        mdialog.show();
        // Prefill the email field from the user's registration record
        FirebaseFirestore.getInstance().document("Registration/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot.exists()) {
                            userEmail.setText(documentSnapshot.getString("Email"));
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view == cancelContactUs) {
            mdialog.dismiss();

        } else if (view == submitContactUs) {

            String email = userEmail.getText().toString();
            String query = userQuery.getText().toString();

            // Each field needs at least 4 characters and nothing more is checked: "abc" is
            // rejected, while "a@bc" or four spaces pass.
            if (email.length() > 3 && query.length() > 3) {

                // HH is the 24-hour clock, so 2:30 AM and 2:30 PM on 05-03-2021 give 05-03-2021-02-30
                // and 05-03-2021-14-30.
                String currentUserDate = new SimpleDateFormat("dd-MM-yyyy-HH-mm").format(new Date());
                String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String currentUserName = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();

                // The document id joins the uid and the minute, for example "<uid> Date:
                // 05-03-2021-14-30", so two submits in the same minute go to one document.
                DocumentReference documentReference = FirebaseFirestore.getInstance().document("Contact_Us_Query/" + currentUserId + " Date: " + currentUserDate);
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("id", currentUserId);
                queryMap.put("name", currentUserName);
                queryMap.put("email", email);
                queryMap.put("query", query);
                // The dialog closes before the write finishes; the confirmation toast appears only
                // when the write succeeds, and a failure says so.
                mdialog.dismiss();
                // With merge, a second submit to the same document overwrites these four keys and
                // leaves any other keys in place.
                documentReference.set(queryMap, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mcontext, "We have received your Query!\nWe will provide a reply to your email as soon as we can.", Toast.LENGTH_LONG).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(mcontext, "Could not connect to Server", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(mcontext, "Please enter valid email & query!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
