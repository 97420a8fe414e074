/*
 * Counts app launches in shared preferences and, after enough launches and without an opt-out,
 * shows a rating prompt with a smiley scale. getRatings must run first: it builds both the prompt
 * and a feedback form and routes their buttons to onClick. A low rating opens the feedback form
 * and a high one opens the store page; both, like "never", stop future prompts. The feedback form
 * saves the text, the user's name and the last chosen rating to Firestore.
 */
package com.velsavio.earnmoney;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.hsalf.smilerating.SmileRating;

import java.util.HashMap;
import java.util.Map;

public class RateMeDialog extends Dialog implements View.OnClickListener{
    /**
     * Added directly to the millisecond first-launch time in the check below; at 0 the time test
     * passes whenever the clock is at or past the stored first launch.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    /**
     * The counter is incremented before the comparison, so the prompt can first appear on the 20th
     * call of getRatings, when a stored 19 becomes 20.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 20;//Min number of launches
    private final static String APP_PNAME = "com.velsavio.earnmoney";// Package Name

    TextView maybeLater;
    TextView never;
    TextView sure;
    TextView submitFeedback;
    TextView cancelfeedback;
    EditText feedbacktext;
    Context mcontext;
    SmileRating smileRating;
    /**
     * dialog is the rating prompt and mDialog the feedback form; both are created only in
     * getRatings, so getRatings must be called before onClick or feedBackForm uses them.
     */
    Dialog dialog,mDialog;
    /**
     * Set from the smiley on a sure click and read later when feedback is submitted, so the saved
     * rating is the one chosen just before the form opened.
     */
    int ratingLevel;
    public RateMeDialog(@NonNull Context context) {
        super(context);
        mcontext =  context;
    }

    public void getRatings(final Activity activity){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.app_rating_dialog);


        maybeLater = dialog.findViewById(R.id.maybeLater);
        never = dialog.findViewById(R.id.never);
        sure = dialog.findViewById(R.id.sure);
        smileRating = dialog.findViewById(R.id.smile_rating);

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.feedback_form_dialog);

        feedbacktext = mDialog.findViewById(R.id.feedbackText);
        submitFeedback = mDialog.findViewById(R.id.submitFeedback);
        cancelfeedback = mDialog.findViewById(R.id.cancelFeedback);
        submitFeedback.setOnClickListener(this);
        cancelfeedback.setOnClickListener(this);

        // Initialize variables
        final SharedPreferences prefs = activity.getSharedPreferences("appraterr", Context.MODE_PRIVATE);
        final boolean dont_show_again = prefs.getBoolean("dontshowagainn", false);
        SharedPreferences.Editor editor = prefs.edit();

            // Get current launch count and increment
        long launch_count = prefs.getLong("launch_countt", 0) + 1;
        editor.putLong("launch_countt", launch_count);

        Long date_firstlaunch = prefs.getLong("date_firstlaunchh", 0);

        // A stored 0 means no first launch was recorded, so only this call saves the current time
        // as the first launch.
        if (date_firstlaunch == 0)
        {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunchh", date_firstlaunch);
        }

        // Wait for enough launches and days before the popup shows

            if (!dont_show_again && launch_count >= LAUNCHES_UNTIL_PROMPT)
            {
                if (System.currentTimeMillis() >= date_firstlaunch + (DAYS_UNTIL_PROMPT))
                {
                    maybeLater.setOnClickListener(this);
                    never.setOnClickListener(this);
                    sure.setOnClickListener(this);
                    dialog.show();
                }
            }

        // One synchronous commit saves the new count and first-launch time on every path,
        // including when no prompt appears.
        editor.commit();
        // Else the popup doesn't show and all the variables are saved for the next check
    }

    public void feedBackForm()
    {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences prefs = mcontext.getSharedPreferences("appraterr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if(v==sure){
            // The chosen smiley plus one gives 1 to 5, while a value of -1 becomes 0 and only asks
            // for a rating; for example 2 becomes 3 and opens the feedback form, and 3 becomes 4
            // and opens the store.
            ratingLevel = smileRating.getSelectedSmile();
            ratingLevel +=1;
            if(ratingLevel==0)
            {
                Toast.makeText(mcontext, "Please provide your rating first!", Toast.LENGTH_SHORT).show();
            }
            else if(ratingLevel>0 && ratingLevel < 4)
           {
                // Ratings 1 to 3 open the feedback form and mark the prompt as never to be shown
                // again.
                feedBackForm();
                if (editor != null) {
                    editor.putBoolean("dontshowagainn", true);               // Save action
                    editor.commit();
                }
                dialog.dismiss();
            }
            else{
               // Ratings 4 and 5 also stop future prompts and then send the user to the store
               // listing.
               if (editor != null) {
                editor.putBoolean("dontshowagainn", true);               // Save action
                editor.commit();
               }

                dialog.dismiss();

                // Start Google Play Store activity within our app to comment about our app; a device
                // without a store app gets a toast instead.
                try {
                    mcontext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mcontext, "No app store found!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (v == never){
            if (editor != null) {
                editor.putBoolean("dontshowagainn", true);               // Save action
                editor.commit();
            }
            dialog.dismiss();
        }
        else if(v==maybeLater)
        {
            // Maybe later leaves dontshowagainn unchanged, so the next getRatings call past the
            // threshold shows the prompt again.
            dialog.dismiss();
        }
        else if(v == cancelfeedback)
        {
            // Cancelling sends nothing, and the prompt stays off because dontshowagainn was
            // already saved when the form opened.
            mDialog.dismiss();
        }
        else if (v==submitFeedback)
        {
           String getFeedBackText = feedbacktext.getText().toString();
            if(getFeedBackText.length()>0)
            {
                String Uid = FirebaseAuth.getInstance().getUid();
                String name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();

                DocumentReference documentReference;

                // The document id is the user id and the write merges, so a second submission
                // replaces the same four fields instead of adding a document.
                documentReference = FirebaseFirestore.getInstance().document("Feedback/" + Uid);

                Map<String, Object> map = new HashMap<>();

                map.put("id",Uid);
                map.put("name",name);
                map.put("feedback",getFeedBackText);
                map.put("ratings",ratingLevel+" stars");
                // The form closes before the write finishes, and a toast reports only a success.
                mDialog.dismiss();
                documentReference.set(map,SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mcontext, "Thanks for submitting Feedback!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else{
                Toast.makeText(mcontext, "Please provide a Feedback!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
