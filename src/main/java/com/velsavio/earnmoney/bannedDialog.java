/*
 * Shows a non-cancelable contact form for a banned user to appeal. bannedDialogActivity builds the
 * form and routes both of its buttons to onClick. Cancel ends the session in both Facebook login
 * and Firebase Auth. Submit checks the two fields, saves the appeal to Firestore with the user's
 * id and name, and signs out only after the write succeeds.
 */
package com.velsavio.earnmoney;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class bannedDialog extends Dialog implements View.OnClickListener {

    TextView cancelContactUs;
    TextView submitContactUs;
    Context mContext;
    Dialog mDialog;
    EditText userEmail;
    EditText userQuery;

    public bannedDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }



    /**
     * Each call builds a new form and replaces the stored views, so onClick compares against the
     * latest ones; it must run before any click.
     */
    public void bannedDialogActivity(Activity activity)
    {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside touches do nothing and only the two buttons close
        // the form.
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.contact_us_layout);

        cancelContactUs = mDialog.findViewById(R.id.cancelContactUs);
        submitContactUs = mDialog.findViewById(R.id.submitContactUs);
        userEmail = mDialog.findViewById(R.id.emailText);
        userQuery = mDialog.findViewById(R.id.userQuery);

        cancelContactUs.setOnClickListener(this);
        submitContactUs.setOnClickListener(this);

        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        if(view == cancelContactUs)
        {
                // Cancelling signs out of both providers before closing, so backing out of the
                // appeal still ends the session.
                LoginManager.getInstance().logOut();
                FirebaseAuth.getInstance().signOut();
                mDialog.dismiss();
        }

        else if(view == submitContactUs)
        {
            String emailText = userEmail.getText().toString();
            String queryText = userQuery.getText().toString();

            if(emailText.length()>3 && queryText.length()>3)
            {
                // HH is the 24-hour hour, so 09:05 and 21:05 on the same day give two strings.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
                String currentDateandTime = sdf.format(new Date());

                // Reads the uid and display name from the currently signed-in user.
                String uId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();


                // The path joins the uid with the minute-level timestamp, so each minute gives a
                // new document; two appeals in the same minute share one, and the later merge
                // overwrites its four fields.
                DocumentReference documentReference = FirebaseFirestore.getInstance().document("BannedUserAppeal/" + uId +" Date: " + currentDateandTime);

                Map<String, Object> map = new HashMap<>();

                map.put("id",uId);
                map.put("name",name);
                map.put("email",emailText);
                map.put("query",queryText);
                // The form closes before the write finishes. Sign-out and the toast happen only on
                // success; after a failure the user stays signed in and a toast says so.
                mDialog.dismiss();

                documentReference.set(map,SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LoginManager.getInstance().logOut();
                        FirebaseAuth.getInstance().signOut();
                        Toast.makeText(mContext, "We have received your Appeal!\nWe will soon provide you with a final decision on the email you mentioned!", Toast.LENGTH_LONG).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(mContext, "Could not connect to Server", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else{
                Toast.makeText(mContext, "Please enter valid email & query!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
