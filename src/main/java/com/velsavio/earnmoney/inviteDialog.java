/*
 * Shows a cancelable referral dialog with a fixed description and an invite button. Pressing the
 * button closes the dialog, stores the current user's uid in myId and shows a non-cancelable alert
 * whose Ok button only dismisses it.
 */
package com.velsavio.earnmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class inviteDialog extends Dialog implements View.OnClickListener{
    Dialog mDialog;
    Button inviteLink;
    Context mContext;
    Uri mInvitationUrl;
    String myId;
    TextView referDiscription;

    public inviteDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }


    /**
     * Must run before any click, since it creates mDialog and inviteLink, which onClick compares
     * against.
     */
    public void inviteDialogActivity(Activity activity){
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the other dialogs, this one closes on back or an outside touch.
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.invite_layout);

        inviteLink = mDialog.findViewById(R.id.inviteLink);
        referDiscription = mDialog.findViewById(R.id.referDiscription);
        inviteLink.setOnClickListener(this);
        String messageString = "Refer your friends and you can receive unlimited points!\n\n" +
                "You will get 30 points when your friend successfully signup and your friend will also receive 30 points for signing up using your refferral code.\n\n";
        referDiscription.setText(messageString);
        mDialog.show();
    }

    @Override
    public void onClick(View view) {

        if(view==inviteLink){
            mDialog.dismiss();

            myId = FirebaseAuth.getInstance().getCurrentUser().getUid();

            // The alert is built on the constructor's context, not on the activity passed to
            // inviteDialogActivity, and setCancelable(false) leaves Ok as the only way to close
            // it.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
            builder1.setTitle("Oops..");
            builder1.setMessage("We are experiencing some issue in creating referral link. We are working hard to fix this issue as soon as possible. \n\nSorry for the inconvenience. ");
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }
}
