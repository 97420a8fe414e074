/*
 * Shows and edits the signed-in user's profile stored in Firestore at Registration/<uid>.
 * onViewCreated binds the views, shows the busy overlay, builds the document reference, wires the
 * three buttons, then loads the picture and the fields. The buttons switch between a read-only
 * mode and an edit mode. Edit turns the fields on. Cancel reloads from the server and turns them
 * off. Update checks that at least one payout field is filled, turns the fields off, merges all
 * four fields into the document, and then hides the overlay and reports the result.
 * userProfileDocument is shared by the reload and the update, and it is set before any listener
 * can fire.
 */
package com.velsavio.earnmoney;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;

public class ProfileFrag extends Fragment {

    /**
     * Editable only between an edit tap and the following update or cancel.
     */
    EditText profileName,profileEmail,profilePhone,profilePaypal;
    ImageView userProfilePic;
    /**
     * Set once in onViewCreated, then read by getProfileFromServer and written by the update
     * button.
     */
    DocumentReference userProfileDocument;
    Button updateProfileBtn, editProfileBtn, cancelUpdateProfileBtn;
    ProgressBar progressBar;
    /**
     * Together with progressBar this is the busy indicator: its background is set to transparent
     * while busy and to fulltransparent when done.
     */
    LinearLayout loadingData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profileName = view.findViewById(R.id.profile_Name);
        profileEmail = view.findViewById(R.id.profile_Email);
        profilePhone = view.findViewById(R.id.profile_mobile);
        profilePaypal = view.findViewById(R.id.profile_paypal);
        progressBar = view.findViewById(R.id.progressBar);
        loadingData = view.findViewById(R.id.loading);
        userProfilePic = view.findViewById(R.id.userProfilePic);
        updateProfileBtn = view.findViewById(R.id.updateProfileBtn);
        editProfileBtn = view.findViewById(R.id.editProfileBtn);
        cancelUpdateProfileBtn = view.findViewById(R.id.cancelUpdateProfileBtn);

        // The busy state lasts until getProfileFromServer finds the document or an update
        // completes.
        loadingData.setBackgroundResource(R.color.transparent);
        progressBar.setVisibility(View.VISIBLE);

        // Needs a signed-in user, since getCurrentUser() is used with no check.
        userProfileDocument= FirebaseFirestore.getInstance().document("Registration/"+FirebaseAuth.getInstance().getCurrentUser().getUid());

        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfileBtn.setVisibility(View.VISIBLE);
                cancelUpdateProfileBtn.setVisibility(View.VISIBLE);
                editProfileBtn.setVisibility(View.GONE);

                profileName.setEnabled(true);
                profileEmail.setEnabled(true);
                profilePhone.setEnabled(true);
                profilePaypal.setEnabled(true);

            }
        });

        cancelUpdateProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload is asynchronous, so the fields are turned off at once and refilled
                // only when it returns. An edit to a field that has no value in the document is
                // not undone.
                getProfileFromServer();

                updateProfileBtn.setVisibility(View.GONE);
                cancelUpdateProfileBtn.setVisibility(View.GONE);
                editProfileBtn.setVisibility(View.VISIBLE);

                profileName.setEnabled(false);
                profileEmail.setEnabled(false);
                profilePhone.setEnabled(false);
                profilePaypal.setEnabled(false);
            }
        });

        updateProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ProfilePhoneNo = profilePhone.getText().toString();
                String ProfilePaypalEmail = profilePaypal.getText().toString();

                // It fails only when both are empty: a phone of "12345" with an empty Paypal
                // passes, and a single space counts as filled.
                if (ProfilePaypalEmail.isEmpty() && ProfilePhoneNo.isEmpty()) {
                    Toast.makeText(getActivity(), "Please provide your PayTm No. or Paypal Email", Toast.LENGTH_SHORT).show();
                } else {
                    loadingData.setBackgroundResource(R.color.transparent);
                    progressBar.setVisibility(View.VISIBLE);

                    // The screen returns to read-only mode right away instead of waiting for the
                    // write.
                    updateProfileBtn.setVisibility(View.GONE);
                    cancelUpdateProfileBtn.setVisibility(View.GONE);
                    editProfileBtn.setVisibility(View.VISIBLE);

                    profileName.setEnabled(false);
                    profileEmail.setEnabled(false);
                    profilePhone.setEnabled(false);
                    profilePaypal.setEnabled(false);



                    // All four keys are always sent, and a blank field is sent as "". A cleared
                    // Paypal field therefore replaces the stored value with "", while merge leaves
                    // keys not in this map untouched.
                    HashMap<String,Object> userProfileMap=new HashMap<>();
                    userProfileMap.put("Name",profileName.getText().toString());
                    userProfileMap.put("Email",profileEmail.getText().toString());
                    userProfileMap.put("PayTmNum",profilePhone.getText().toString());
                    userProfileMap.put("Paypal",profilePaypal.getText().toString());

                    // The completion listener runs on both success and failure, so the overlay is
                    // cleared in either case.
                    userProfileDocument.set(userProfileMap,SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            loadingData.setBackgroundResource(R.color.fulltransparent);
                            progressBar.setVisibility(View.INVISIBLE);
                            // The user may have left the screen before the write ended.
                            if (getActivity() == null) {
                                return;
                            }
                            if (!task.isSuccessful()) {
                                Toast.makeText(getActivity(), "Could not connect to Server", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    getActivity()).create();

                            alertDialog.setMessage("Profile Updated Successfully!");

                            alertDialog.setIcon(R.drawable.account24dp);

                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();
                        }
                    });
                }
            }
        });
        // The picture and the fields load independently, and neither waits for the other.
        setProfilePic();
        getProfileFromServer();
    }

    /**
     * Each field is set only when the document has a non-null value for it, so missing keys leave
     * the current text in place. If the document does not exist, nothing changes, including the
     * loading overlay; if it cannot be read, a toast says so.
     */
    private void getProfileFromServer() {
        userProfileDocument.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(getActivity(), "Could not connect to Server", Toast.LENGTH_SHORT).show();
                    return;
                }
                DocumentSnapshot documentSnapshot=task.getResult();
                if (documentSnapshot.exists()){
                    String userName= documentSnapshot.getString("Name");
                    String userEmail=documentSnapshot.getString("Email");
                    String userPhone=documentSnapshot.getString("PayTmNum");
                    String userPypl=documentSnapshot.getString("Paypal");
                    if(userName!=null){
                        profileName.setText(userName);
                    }
                    if(userEmail!=null){
                        profileEmail.setText(userEmail);
                    }
                    if(userPhone!=null){
                        profilePhone.setText(userPhone);
                    }
                    if(userPypl!=null){
                        profilePaypal.setText(userPypl);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingData.setBackgroundResource(R.color.fulltransparent);
                }
            }
        });
    }

    /**
     * pic_Url stays "" when no provider matches. If several match, the last one in the provider
     * list wins. Any exception inside the try block ends it with no picture set and no message
     * shown.
     */
    private void setProfilePic(){
        String pic_Url="";
        try{
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            Log.i("TAG",width+" : "+height);
            for (UserInfo userInfo : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
                // A substring match on the provider id picks the Facebook or Google branch.
                if (userInfo.getProviderId().contains("facebook.com")) {
                    // Asks the current Facebook Profile for a 480 by 480 picture URI.
                    pic_Url=Profile.getCurrentProfile().getProfilePictureUri(480 , 480).toString();
                }else if(userInfo.getProviderId().contains("google.com")){
                    // Concatenating with "" turns a null photo URL into the text "null" instead of
                    // throwing.
                    String google_pic_url="" + GoogleSignIn.getLastSignedInAccount(getActivity()).getPhotoUrl();
                    // Request a larger version of the Google profile picture
                    String updated_url= google_pic_url.replace("/s96-c/","/s520-c/");
                    Log.i("TAG","URL : "+updated_url);
                    // For example ".../s96-c/photo.jpg" becomes ".../s520-c/photo.jpg". A URL
                    // without "/s96-c/" is left unchanged.
                    pic_Url=updated_url;
                }
            }

            // Glide ties the load to this fragment's lifecycle. setResource then wraps the bitmap
            // in a RoundedBitmapDrawable with setCircular(true), which crops it to a circle as
            // wide as its shorter side.
            Glide.with(ProfileFrag.this).load(pic_Url).asBitmap().into(new BitmapImageViewTarget(userProfilePic) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    userProfilePic.setImageDrawable(circularBitmapDrawable);
                }
            });

        }catch (Exception e){

        }
    }
}
