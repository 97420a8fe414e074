/*
 * Drives the home screen of a points-for-ads app. Once the view is built it runs one chain of
 * Firestore reads: profile picture, ban check, version check and point balance. Only the last step
 * turns the action buttons on. The buttons lead to rewarded videos, interstitials, a daily task
 * tracked per date and a redemption dialog. Each of these flows reads the shared date from
 * AppData/Date to pick its per-day documents, then writes counters and points back with merge
 * sets. Fields such as currentPoints, the ad counts and the daily document references are state
 * shared between callbacks, so each flow relies on earlier reads having filled them. An auth
 * listener, registered from onStart to onStop, sends the user to Login when they are signed out.
 */
package com.velsavio.earnmoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment whose start-up work happens in onViewCreated. Its many package-private fields hold the
 * views, Firestore references and counters that the asynchronous callbacks below read and
 * overwrite.
 */
public class HomeFrag extends Fragment {
    /**
     * Text form of the daily task's isClaimed field. The value "yes" (any case) closes the daily
     * task dialog. The field is written back unchanged with every daily counter update.
     */
    String isDailyPrizeClaimed;
    /**
     * Date key read from AppData/Date. It is used as a path segment, so every per-day document
     * (video limit, daily task, redeem record) shares the server's notion of "today".
     */
    String date;
    private RewardedVideoAd mRewardedVideoAd;
    String userId;
    AlertDialog banNoticeDialog;
    String country;
    TextView user_name, user_country;
    ImageView profile_pic;
    /**
     * documentReference is the signed-in user's User document holding currentPoints. The other
     * three are set lazily: dailyTaskDocument by dailyTaskMethod and dailyUserData by the video
     * button flow, so methods that write them depend on those flows having run first.
     */
    DocumentReference documentReference, dailyDateDocument, dailyTaskDocument, dailyUserData;
    TextView showPoints, displayEarning, maxPtRedeem, minPtRedeem, minusPtRedeem, plusPtRedeem, redeemPts, showPtsInRedeem, submitRedeem, cancelRedeem;
    RadioButton paymentMethodPaypal, paymentMethodPaytm;
    /**
     * currentPoints is the balance last read by getUserPoints. totalPoints is a snapshot of it
     * taken when a dialog opens. redeemablePoints is the amount currently chosen in the redeem
     * dialog.
     */
    int currentPoints, totalPoints, redeemablePoints;
    LinearLayout loadingData, dailyTaskBtn, inviteButton, randomEventBtn, videoAdsBtn;
    ProgressBar progressBar;
    String paypalEmail, paytmNum, paymentMethodType;

    Dialog mdialog;
    String url;
    Handler handler;
    /**
     * latestVersion and versionCode feed the update check. vCount, sCount and clickCount mirror
     * the daily task document. rewardedVideoWatchingCount mirrors RewardedVideoCount in the
     * per-day user data.
     */
    int latestVersion, versionCode, vCount, sCount, clickCount, rewardedVideoWatchingCount;
    FirebaseAuth.AuthStateListener authListener;
    /**
     * Reused by several flows: each new flow replaces it with a fresh ProgressDialog, and the
     * callbacks dismiss whichever dialog is stored at the time they run.
     */
    ProgressDialog updateScore;
    private InterstitialAd mInterstitialAd;
    FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing null as the root means the layout's own root layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    /**
     * Builds the screen and starts the chain: setProfilePic, then checkBannedList, checkForUpdate,
     * UpdateApp, getUserPoints and finally enableClickOnButtons. Buttons stay inert until that
     * chain reaches its end.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        profile_pic = view.findViewById(R.id.profile_pic);
        user_name = view.findViewById(R.id.user_name);
        user_country = view.findViewById(R.id.user_country);
        showPoints = view.findViewById(R.id.showPoints);
        progressBar = view.findViewById(R.id.progressBar);
        loadingData = view.findViewById(R.id.loading);
        inviteButton = view.findViewById(R.id.referralBtn);
        dailyTaskBtn = view.findViewById(R.id.dailyTaskBtn);
        videoAdsBtn = view.findViewById(R.id.videoAdsBtn);
        randomEventBtn = view.findViewById(R.id.randomEventBtn);

        //Getting instance of Firebase Analytic
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Captured once here. The redeem submit step re-reads the uid before building its paths.
        userId = FirebaseAuth.getInstance().getUid();

        documentReference = FirebaseFirestore.getInstance()
                .document("User/"+userId);
        // Single document whose "date" string selects the per-day collections used by the video
        // limit, the daily task and the redeem records.
        dailyDateDocument = FirebaseFirestore.getInstance().document("AppData/Date");

        //Initializing Google Mobile Ads SDK
        MobileAds.initialize(getActivity(),"YOUR_ADMOB_APP_ID");

        // Overlay and spinner stay up until getUserPoints succeeds and swaps the overlay to the
        // fully transparent colour.
        loadingData.setBackgroundResource(R.color.transparent);
        progressBar.setVisibility(View.VISIBLE);
        disableClickOnButtons();
        handler = new Handler();
        // Only builds the listener. It is attached in onStart and detached in onStop, which run
        // after this method.
        authStateChecking();
        // The name, country and picture steps run one second later on the main thread. The whole
        // ban, update and points chain starts from there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNameandCountryDetails();
                checkForInviteLink();
            }
        },1000);

//Initialize Ads

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Both ads are requested up front so the buttons can check isLoaded. Each ad is requested
        // again from its close callback.
        loadRewardedVideoAd();
        loadInterestialAds();

    }

    private void loadInterestialAds() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID",new AdRequest.Builder().build());

    }

    /**
     * Creates the listener that reacts to the user being signed out, for example by the ban
     * dialog's Agree button. It shows a non-cancelable notice whose button opens the Login
     * activity.
     */
    private void authStateChecking() {

        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if(user==null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Attention..");
                    builder.setMessage("Your have been logged out! You need to Login again to play");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            startActivity(new Intent(getActivity(), Login.class));
                        }
                    });
                    builder.create().show();
                }
            }
        };
    }

    /**
     * Clears every action listener so taps do nothing while the start-up chain is still running.
     */
    private void disableClickOnButtons() {
        dailyTaskBtn.setOnClickListener(null);
        randomEventBtn.setOnClickListener(null);
        inviteButton.setOnClickListener(null);
        videoAdsBtn.setOnClickListener(null);
        showPoints.setOnClickListener(null);
    }

    /**
     * Shows the Firebase display name and the device locale's country code. The code "in" (any
     * case) is shown as India, and any other code is shown as the raw code, which may be empty.
     */
    private void setNameandCountryDetails() {
        String username = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();

        user_name.setText(username);
        country = getResources().getConfiguration().locale.getCountry();
        if(country.equalsIgnoreCase("in"))
            user_country.setText("India");
        else
            user_country.setText(""+country);
    }
    /**
     * Currently only forwards to setProfilePic, which continues the start-up chain.
     */
    private void checkForInviteLink(){

        setProfilePic();
    }

    /**
     * Picks a picture URL from the sign-in providers, loads it into a round image, and then hands
     * over to checkBannedList whether loading works or fails.
     */
    private void setProfilePic() {
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The pixel size chooses the picture size by exact match only: 768x1184 asks for 110,
            // 1440x2416 asks for 220, and any other screen asks for 150.
            int width = display.getWidth();  // deprecated
            int height = display.getHeight();


            // Each matching provider overwrites url, so with several providers linked the last
            // matching entry in the list decides the picture.
            for (UserInfo user : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
                if(user.getProviderId().contains("facebook.com")){

                    if(width==768 && height==1184)
                        url = Profile.getCurrentProfile().getProfilePictureUri(110, 110).toString();
                    else if(width==1440 && height==2416)
                        url = Profile.getCurrentProfile().getProfilePictureUri(220, 220).toString();
                    else
                        url = Profile.getCurrentProfile().getProfilePictureUri(150, 150).toString();
                }
                else if(user.getProviderId().contains("google.com")){ //google
                    String googlePicUrl = ""+GoogleSignIn.getLastSignedInAccount(getActivity()).getPhotoUrl();
                    if(width==768 && height==1184) {
                        // Google photo URLs are resized by swapping the "/s96-c/" path segment. A
                        // URL without that segment is used unchanged. For example,
                        // ".../s96-c/photo.jpg" on a 1440x2416 screen becomes
                        // ".../s220-c/photo.jpg".
                        url = googlePicUrl.replace("/s96-c/","/s110-c/");
                    }
                    else if(width==1440 && height==2416)
                        url = googlePicUrl.replace("/s96-c/","/s220-c/");
                    else
                        url = googlePicUrl.replace("/s96-c/","/s150-c/");
                    Log.i("TAG", "URL : " + url);
                }

            }

            // If no provider matched, url keeps its earlier value. Any load failure still reaches
            // onLoadFailed below, so the chain continues either way.
            Glide.with(this).load(url).asBitmap().into(new BitmapImageViewTarget(profile_pic) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    profile_pic.setImageDrawable(circularBitmapDrawable);

                    // The ban check runs only after the image is set, which keeps the start-up
                    // steps in sequence.
                    checkBannedList();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    checkBannedList();
                }
            });

        } catch (Exception e) {
            // Without a profile or account to take the picture from, the checks still run.
            checkBannedList();
        }
    }

    /**
     * Looks up BannedUsers/{uid}. If the document exists, the user gets a blocking notice.
     * Otherwise the chain goes on to the version check. Only the success callback continues the
     * chain.
     */
    private void checkBannedList() {
        String userId = FirebaseAuth.getInstance().getUid();

        DocumentReference documentReference = FirebaseFirestore.getInstance()
                .document("BannedUsers/"+userId);

        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if(documentSnapshot.exists()){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so the user must pick one of the two buttons before using
                    // the screen.
                    builder.setCancelable(false);
                    builder.setTitle("Suspicious Activity..");
                    builder.setMessage("We have noticed some suspicious activity from your account. We have already collected all the evidences and may file a complaint against you in Cyber Crime of India for trying fraudulent activity on our app.\n" +
                            "\n" +
                            "We have also banned your account and you are no more eligible to participate in the contest. If you try to create new account, your new account will also be banned and your IP address will be shared with Cyber Crime Department of India.\n" +
                            "\n" +
                            " Do you agree with our Decision ?");
                    builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Signs out of both Facebook and Firebase. The Firebase sign-out fires
                            // the auth listener, which then shows the logged-out dialog and leads
                            // to Login.
                            LoginManager.getInstance().logOut();
                            FirebaseAuth.getInstance().signOut();
                        }
                    });
                    builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The Disagree path opens bannedDialog and does not continue to the
                            // update check or the points load.
                            new bannedDialog(getActivity()).bannedDialogActivity(getActivity());
                        }
                    });
                    banNoticeDialog = builder.create();
                    banNoticeDialog.show();
                }
                else
                    checkForUpdate();
            }
        });

    }

    /**
     * Reads AppData/latestVersion and hands the number to UpdateApp. On a read failure it shows a
     * toast and the buttons stay disabled.
     */
    private void checkForUpdate() {

        FirebaseFirestore.getInstance().document("/AppData/latestVersion").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // The value is turned into text and parsed, so it can be stored either as a number
                // or as a numeric string. A missing field gives the text "null", and parsing that
                // throws.
                latestVersion = Integer.parseInt(""+documentSnapshot.get("VersionCode"));
                UpdateApp();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getActivity(), "Check your Internet Connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Compares the installed versionCode with latestVersion. The points load and button enabling
     * are reached only when the installed version is at least the latest one.
     */
    public void UpdateApp() {

        try {
            // If the package lookup fails, versionCode keeps its earlier value, which starts at 0.
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(latestVersion>versionCode){

                // Non-cancelable dialog. Its only button opens the store page, and the chain does
                // not continue from here, so the buttons remain disabled.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("New Update Available");
                builder.setMessage("You need to update your app first!");
                builder.setCancelable(false);
                builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velsavio.earnmoney"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "No app store found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.create().show();
        }
        else {
            getUserPoints();
        }
    }

    /**
     * Reads currentPoints from the User document, removes the loading overlay, shows the balance
     * on the redeem button and turns the actions on. It is called again after every score write to
     * refresh the screen.
     */
    private void getUserPoints() {
        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                loadingData.setBackgroundResource(R.color.fulltransparent);
                progressBar.setVisibility(View.INVISIBLE);
                // Parsed through string concatenation, so both the integer written by ad rewards
                // and the text written after a redeem read back the same way.
                currentPoints = Integer.parseInt(""+documentSnapshot.get("currentPoints"));
                showPoints.setText("Redeem : "+currentPoints+" Pt");
                // Re-registers every listener on each refresh. Replacing the listeners is harmless
                // because each view holds only one.
                enableClickOnButtons();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getActivity(), "Could not connect to Server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Attaches the action listeners. Every tap logs an analytics event, and then the tap either
     * opens a dialog or starts a Firestore read.
     */
    private void enableClickOnButtons() {
        dailyTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Logging Analytic data on firebase

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dailyTask_btn_click");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Daily Task");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Daily Task btn");
                mFirebaseAnalytics.logEvent("Daily_Task", bundle);
                updateScore=new ProgressDialog(getActivity());
                updateScore.setTitle("Loading...");
                updateScore.setMessage("Please Wait! We are downloading your daily task.");
                updateScore.setCancelable(false);
                // The progress dialog is dismissed by dailyTaskMethod's callbacks, either once the
                // day's document has been read or by closeOnFailure.
                updateScore.show();
                dailyTaskMethod();
            }
        });
        randomEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "randomEvent_btn_click");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Random Event");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Random Event btn");
                mFirebaseAnalytics.logEvent("Random_Event", bundle);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("We are bringing some really cool stuff here. So stay tuned, we will update this soon. Until then you can play game or watch video ads and complete daily task.");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The invite dialog opens before the analytics event is logged.
                new inviteDialog(getActivity()).inviteDialogActivity(getActivity());

                //Logging Analytic data on firebase

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "invite_btn_click");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Invite");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Invite Button");
                mFirebaseAnalytics.logEvent("Invite_Users", bundle);
            }
        });
        showPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPointsMethodofDialog(view);
            }
        });
        // Rewarded video outside the daily task. It first checks the per-day limit in
        // DailyUserData/{date}/UserData/{uid}, then plays the video with count -1, and on
        // completion that adds 4 points.
        videoAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "RewardedVideo_btn_click");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Rewarded Video");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Rewarded Button");
                mFirebaseAnalytics.logEvent("Rewarded_Video", bundle);

                updateScore=new ProgressDialog(getActivity());
                updateScore.setTitle("Loading...");
                updateScore.setMessage("Please Wait! We are checking your daily limit!.");
                updateScore.setCancelable(false);
                updateScore.show();

                dailyDateDocument.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // The date must be read first because it forms part of the per-day
                        // document path built just below.
                        date = documentSnapshot.getString("date");

                        dailyUserData = FirebaseFirestore.getInstance()
                                .document("DailyUserData/" + date + "/UserData/" + userId);

                        dailyUserData.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()){
                                    rewardedVideoWatchingCount = Integer.parseInt(""+documentSnapshot.get("RewardedVideoCount"));
                                    // The daily cap is 20 videos. For example, a stored count of
                                    // 19 still allows one more video, and 20 shows the limit
                                    // toast.
                                    if(rewardedVideoWatchingCount<20){
                                        updateScore.dismiss();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage("Please don't skip or close this video ad else your points wont be added in your account.");
                                        builder.setCancelable(true);
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                // -1 marks the free video path, so
                                                // rewardedVideoMethod adds points instead of
                                                // updating daily task counters.
                                                rewardedVideoMethod(-1);
                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });

                                        builder.create().show();

                                    }
                                    else {
                                        updateScore.dismiss();

                                        Toast.makeText(getActivity(), "You have already reached daily limit. You can now try again tomorrow!", Toast.LENGTH_SHORT).show();
                                    }

                                }
                                else {
                                    // No document yet means no video watched today.
                                    // rewardedVideoWatchingCount keeps its earlier value here,
                                    // which is 0 on first use.
                                    updateScore.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Please don't skip or close this video ad else your points wont be added in your account.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            rewardedVideoMethod(-1);
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });

                                    builder.create().show();

                                }
                            }
                        }).addOnFailureListener(closeOnFailure(updateScore));

                    }
                }).addOnFailureListener(closeOnFailure(updateScore));

            }
        });
    }

    /**
     * Opens the daily task dialog. The dialog shows progress toward 3 videos, 3 interstitials and
     * 1 ad click for today, and offers a 30-point claim once all three goals are met.
     */
    private void dailyTaskMethod() {
        // Snapshot of the balance taken when the dialog opens.
        totalPoints = currentPoints;

        mdialog = new Dialog(getActivity());
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mdialog.setCancelable(true);
        mdialog.setContentView(R.layout.dailytask_layout);

        final TextView dailyVideoCount = mdialog.findViewById(R.id.dailyVideoCount);
        final TextView dailySimpleAdsCount = mdialog.findViewById(R.id.dailySimpleAdsCount);
        final TextView dailyClickCount = mdialog.findViewById(R.id.dailyClickCount);
        final Button watchDailyVideoAdsBtn = mdialog.findViewById(R.id.watchVideoBtn);
        final Button watchDailySimpleAdsBtn = mdialog.findViewById(R.id.watchSimpleBtn);
        final Button watchClickSimpleAdsBtn = mdialog.findViewById(R.id.watchClickBtn);
        final Button redeemDailyPointBtn = mdialog.findViewById(R.id.reedeemDailyPoints);

        // Reads the date, then DailyTask/{date}/UserData/{uid}. The dialog is shown only after
        // that second read, so the counts are filled in before the user sees them.
        dailyDateDocument.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                date = documentSnapshot.getString("date");

                dailyTaskDocument = FirebaseFirestore.getInstance()
                        .document("DailyTask/" + date + "/UserData/" + FirebaseAuth.getInstance().getUid());

                dailyTaskDocument.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read of the day's document closes the progress dialog and shows
                        // the server toast, the same as a failed date read.
                        if (!task.isSuccessful()) {
                            closeOnFailure(updateScore).onFailure(task.getException());
                            return;
                        }
                        DocumentSnapshot documentSnapshot = task.getResult();

                        updateScore.dismiss();
                        if (documentSnapshot.exists()) {
                            // The counts are parsed through string concatenation, so either
                            // numeric or text values in the document work.
                            vCount = Integer.parseInt("" + documentSnapshot.get("videoAdsWatched"));
                            sCount = Integer.parseInt("" + documentSnapshot.get("simpleAdsWatched"));
                            clickCount = Integer.parseInt("" + documentSnapshot.get("AdsClickedWatched"));
                            isDailyPrizeClaimed = ""+documentSnapshot.get("isClaimed");

                            // A count above 2 means the goal of 3 is met. The label is then pinned
                            // to 3/3 and the watch button is hidden. For example, vCount 1 shows "
                            // : 1/3 " and keeps the button.
                            if (vCount > 2) {
                                dailyVideoCount.setText(" : 3/3 ");
                                watchDailyVideoAdsBtn.setVisibility(View.GONE);
                            } else
                                dailyVideoCount.setText(" : " + vCount + "/3 ");

                            if (sCount > 2) {
                                dailySimpleAdsCount.setText(" : 3/3 ");
                                watchDailySimpleAdsBtn.setVisibility(View.GONE);
                            } else
                                dailySimpleAdsCount.setText(" : " + sCount + "/3 ");

                            if (clickCount > 0) {
                                dailyClickCount.setText(" : 1/1 ");
                                watchClickSimpleAdsBtn.setVisibility(View.GONE);
                            } else
                                dailyClickCount.setText(" : " + clickCount + "/1 ");

                            // The claim button appears only when all three goals are complete.
                            if (vCount > 2 && sCount > 2 && clickCount > 0)
                                redeemDailyPointBtn.setVisibility(View.VISIBLE);
                            else
                                redeemDailyPointBtn.setVisibility(View.GONE);
                            mdialog.show();

                            // The dialog is shown before this check, then closed straight away
                            // with a toast if today's prize was already claimed.
                            if (isDailyPrizeClaimed.equalsIgnoreCase("yes")){
                                Toast.makeText(getActivity(), "You have already completed today's task!", Toast.LENGTH_SHORT).show();
                                mdialog.dismiss();
                            }


                        }
                        else
                            mdialog.show();

                    }
                });
            }
        }).addOnFailureListener(closeOnFailure(updateScore));

        // vCount is raised before the video plays, and only if an ad is ready. The new count is
        // passed on as a non-negative value, which selects the daily-task branch of
        // rewardedVideoMethod. For example, vCount 1 with a loaded ad becomes 2.
        watchDailyVideoAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRewardedVideoAd.isLoaded())
                    vCount = vCount + 1;
                rewardedVideoMethod(vCount);
                mdialog.dismiss();

            }
        });
        // Same pattern as the video button, using sCount and the interstitial ad.
        watchDailySimpleAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd.isLoaded())
                    sCount = sCount + 1;
                interestialAdsMethod(sCount);
                mdialog.dismiss();
            }
        });
        watchClickSimpleAdsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("NOTE : ");
                builder.setMessage("You have to click on ad and visit website for atleast 1 min else the points wont be added in your account");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // clickCount is passed unchanged. It is incremented only in
                        // onAdLeftApplication, which the ad SDK calls when the user leaves the app
                        // through the ad.
                        interestialAdsMethod(clickCount);
                        mdialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // Claims the daily prize. The flow first marks isClaimed "yes", and then writes the
        // balance plus 30 into the User document.
        redeemDailyPointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mdialog.dismiss();
                updateScore=new ProgressDialog(getActivity());
                updateScore.setTitle("Loading...");
                updateScore.setMessage("Please Wait! We are updating your score on our server...");
                updateScore.setCancelable(false);
                updateScore.show();

                Map<String, Object> value = new HashMap<>();
                value.put("isClaimed", "yes");

                dailyTaskDocument.set(value, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Based on currentPoints as last loaded. For example, 120 becomes 150.
                        // getUserPoints is started without waiting for this write to finish.
                        int newEarnedPoints = currentPoints + 30;
                        Map<String, Object> newPoints = new HashMap<>();
                        newPoints.put("currentPoints", newEarnedPoints);
                        documentReference.set(newPoints, SetOptions.merge());
                        getUserPoints();
                        updateScore.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows the rewarded video if one is ready and installs a new listener on every call, so the
     * callbacks use this call's count. -1 means the free path. Any other value means the daily
     * task path.
     */
    private void rewardedVideoMethod(final int count) {

        if(mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.show();
        }
        else
            Toast.makeText(getActivity(), "Ads Not Available at this moment!", Toast.LENGTH_SHORT).show();

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Requests the next video once this one closes, so the following tap can find a
                // loaded ad.
                loadRewardedVideoAd();

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i("TAGG", "ONREWARDED : "+rewardItem.getAmount());


            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            // Points are counted only when the video plays to completion. Closing the ad early
            // leads only to the reload in onRewardedVideoAdClosed.
            @Override
            public void onRewardedVideoCompleted() {
                Log.i("TAGG", "ADD completed!");
                updateScore=new ProgressDialog(getActivity());
                updateScore.setTitle("Loading...");
                updateScore.setMessage("Please Wait! We are updating your score on our server...");
                updateScore.setCancelable(false);
                updateScore.show();

                // Free path: adds 4 to the loaded balance and bumps the per-day video count
                // through updateScoreafterWatchingAds. For example, 96 becomes 100.
                if(count==-1) {
                    int newEarnedPoints = currentPoints + 4;
                    updateScoreafterWatchingAds(newEarnedPoints);
                }
                else {
                    // Daily task path: stores all three counters and the claim flag, with no
                    // points added. Points for the daily task come only from the 30-point claim.
                    Map<String, Object> value = new HashMap<>();
                    value.put("simpleAdsWatched", sCount);
                    value.put("videoAdsWatched", vCount);
                    value.put("AdsClickedWatched", clickCount);
                    value.put("isClaimed", isDailyPrizeClaimed);

                    dailyTaskDocument.set(value, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getUserPoints();
                            updateScore.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Interstitial counterpart of rewardedVideoMethod. It shows the ad if one is loaded and
     * installs a listener that captures count. -1 adds 2 points, and any other value stores the
     * daily task counters.
     */
    private void interestialAdsMethod(final int count) {
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
        else
            Toast.makeText(getActivity(), "Ads not Available!", Toast.LENGTH_SHORT).show();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {

            }

            // Closing the ad is the event that records progress. The ad is requested again first,
            // so a new one is loading while the score is written.
            @Override
            public void onAdClosed() {
                loadInterestialAds();

                updateScore=new ProgressDialog(getActivity());
                updateScore.setTitle("Loading...");
                updateScore.setMessage("Please Wait! We are updating your score on our server...");
                updateScore.setCancelable(false);
                updateScore.show();

                if(count==-1) {
                    int newEarnedPoints = currentPoints + 2;
                    updateScoreafterWatchingAds(newEarnedPoints);
                }
                else
                {
                    Map<String, Object> value = new HashMap<>();
                    value.put("simpleAdsWatched", sCount);
                    value.put("videoAdsWatched", vCount);
                    value.put("AdsClickedWatched", clickCount);
                    value.put("isClaimed", isDailyPrizeClaimed);

                    dailyTaskDocument.set(value, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getUserPoints();
                            updateScore.dismiss();
                        }
                    });
                }
            }

            // A failed load is retried straight away by requesting a new ad.
            @Override
            public void onAdFailedToLoad(int i) {
                loadInterestialAds();
            }

            // Leaving the app from the ad counts as the ad click. clickCount is raised and saved
            // with the other counters, without a progress dialog or a screen refresh.
            @Override
            public void onAdLeftApplication() {
                clickCount=clickCount+1;
                Map<String, Object> value = new HashMap<>();
                value.put("simpleAdsWatched", sCount);
                value.put("videoAdsWatched", vCount);
                value.put("AdsClickedWatched", clickCount);
                value.put("isClaimed", isDailyPrizeClaimed);

                dailyTaskDocument.set(value, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Writes the new balance to the User document, then increments RewardedVideoCount in
     * dailyUserData. That reference is set by the video button flow, which must have run first.
     * The screen refreshes only after the count write succeeds.
     */
    private void updateScoreafterWatchingAds(int newEarnedPoints) {

        Map<String, Object> newPoints = new HashMap<>();
        newPoints.put("currentPoints", newEarnedPoints);

        documentReference.set(newPoints, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

        Map<String, Object> addCount = new HashMap<>();
        // Counted locally and written as an absolute value. For example, a stored 5 becomes 6.
        rewardedVideoWatchingCount = rewardedVideoWatchingCount+1;
        addCount.put("RewardedVideoCount", rewardedVideoWatchingCount);
        dailyUserData.set(addCount, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                getUserPoints();
                updateScore.dismiss();
            }
        });
    }

    /** Closes the waiting dialog of a server step that fails, and says so. */
    private OnFailureListener closeOnFailure(final Dialog waiting) {
        // Shared by the video limit, daily task and redeem chains, so each failed step closes the
        // dialog it was given.
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                waiting.dismiss();
                Toast.makeText(getActivity(), "Could not connect to Server", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Redeem dialog. It rounds the balance down to the chosen method's step (1000 for
     * paymentMethodPaypal, 500 for paymentMethodPaytm), lets the user move between those steps,
     * and submits a claim that is then deducted from the balance. The displayed amount is points ×
     * 0.02.
     */
    private void showPointsMethodofDialog(View view) {

        //Logging Analytic data on firebase

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "claim_dialog_btn_click");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Claim Dialog");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Claim Dialog Button");
        mFirebaseAnalytics.logEvent("Claim_Dialog", bundle);

        // Snapshot used as the upper bound for every adjustment and for the deduction after
        // submitting.
        totalPoints = currentPoints;

        mdialog = new Dialog(getActivity());
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through cancel or submit.
        mdialog.setCancelable(false);
        mdialog.setContentView(R.layout.redeem_points);


        submitRedeem = mdialog.findViewById(R.id.submitRedeem);
        cancelRedeem = mdialog.findViewById(R.id.cancelRedeem);

        displayEarning = mdialog.findViewById(R.id.displayEarning);
        maxPtRedeem = mdialog.findViewById(R.id.maxPtRedeem);
        minPtRedeem = mdialog.findViewById(R.id.minPtRedeem);
        minusPtRedeem = mdialog.findViewById(R.id.minusPtRedeem);
        plusPtRedeem = mdialog.findViewById(R.id.plusPtRedeem);
        redeemPts = mdialog.findViewById(R.id.redeemPts);
        showPtsInRedeem = mdialog.findViewById(R.id.showPointsInRedeem);

        paymentMethodPaytm = mdialog.findViewById(R.id.paymentViaPaytm);
        paymentMethodPaypal = mdialog.findViewById(R.id.paymentViaPaypal);

        showPtsInRedeem.setText("Total Points : " + currentPoints);
        mdialog.show();

        // The initial selection depends on which radio the layout checks. If neither is checked,
        // redeemablePoints and paymentMethodType keep their earlier values until a radio is
        // tapped.
        if (paymentMethodPaypal.isChecked()) {
            // Rounds down to a multiple of 1000. For example, 2750 points gives 2000 points, shown
            // as 0.02 × 2000 = 40.
            redeemablePoints = (totalPoints / 1000) * 1000;
            redeemPts.setText(redeemablePoints + " Points");
            displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
            paymentMethodType = "PayPal";
        }
        else if(paymentMethodPaytm.isChecked()) {
            // Rounds down to a multiple of 500. For example, 2750 points gives 2500 points, shown
            // as 0.02 × 2500 = 50.
            redeemablePoints = (totalPoints / 500) * 500;
            redeemPts.setText(redeemablePoints + " Points");
            displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
            paymentMethodType = "PayTm";
        }


        // Switching method recomputes the maximum for that method's step, discarding any manual
        // adjustment.
        paymentMethodPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                redeemablePoints = (totalPoints / 500) * 500;
                redeemPts.setText(redeemablePoints + " Points");
                displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                paymentMethodType = "PayTm";
            }
        });
        paymentMethodPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                redeemablePoints = (totalPoints / 1000) * 1000;
                redeemPts.setText(redeemablePoints + " Points");
                displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                paymentMethodType = "PayPal";
            }
        });

        // Lowers the amount by one step without going below one step. For the 1000 step the amount
        // must be at least 2000 (for example, 2000 becomes 1000, while 1000 shows the toast). For
        // the 500 step the amount must be at least 1000.
        minusPtRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (paymentMethodPaypal.isChecked()) {
                    if (redeemablePoints > 999 + 1000) {
                        redeemablePoints = redeemablePoints - 1000;
                        redeemPts.setText(redeemablePoints + " Points");
                        displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                    } else
                        Toast.makeText(getActivity(), "You can only redeem a min of 1000 points via PayPal", Toast.LENGTH_SHORT).show();
                } else if (paymentMethodPaytm.isChecked()) {
                    if (redeemablePoints > 499 + 500) {
                        redeemablePoints = redeemablePoints - 500;
                        redeemPts.setText(redeemablePoints + " Points");
                        displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                    } else
                        Toast.makeText(getActivity(), "You can only redeem a min of 500 points via PayTm", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Raises the amount by one step while it stays within the snapshot. For example, with a
        // total of 2750 and a step of 1000, 1000 becomes 2000. At 2000, 2750 is not above 2999, so
        // the toast is shown.
        plusPtRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paymentMethodPaypal.isChecked()) {
                    if (totalPoints > (redeemablePoints) + 999) {
                        redeemablePoints = redeemablePoints + 1000;
                        redeemPts.setText(redeemablePoints + " Points");
                        displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                    } else
                        Toast.makeText(getActivity(), "You can only redeem in multiples of 1000 points via PayPal", Toast.LENGTH_SHORT).show();
                } else if (paymentMethodPaytm.isChecked()) {
                    if (totalPoints > (redeemablePoints) + 499) {
                        redeemablePoints = redeemablePoints + 500;
                        redeemPts.setText(redeemablePoints + " Points");
                        displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                    } else
                        Toast.makeText(getActivity(), "You can only redeem in multiples of 500 points via PayTm", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Resets to the rounded maximum, but only when some amount is already selected. A zero
        // amount (a balance below one step) stays at zero.
        maxPtRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(redeemablePoints>0){
                if (paymentMethodPaypal.isChecked()) {
                    redeemablePoints = (totalPoints / 1000) * 1000;
                    redeemPts.setText(redeemablePoints + " Points");
                    displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                } else if (paymentMethodPaytm.isChecked()) {
                    redeemablePoints = (totalPoints / 500) * 500;
                    redeemPts.setText(redeemablePoints + " Points");
                    displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                }
                }
            }
        });
        // Jumps to a single step when the snapshot covers it. For example, a 1000 step needs at
        // least 1000 points.
        minPtRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (paymentMethodPaypal.isChecked()) {
                    if (totalPoints > 999) {
                        redeemablePoints = 1000;
                        redeemPts.setText(redeemablePoints + " Points");
                        displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                    } else
                        Toast.makeText(getActivity(), "You need atleast 1000 points to redeem via Paypal", Toast.LENGTH_SHORT).show();
                } else if (paymentMethodPaytm.isChecked()) {
                    if (totalPoints > 499) {
                        redeemablePoints = 500;
                        redeemPts.setText(redeemablePoints + " Points");
                        displayEarning.setText("You will Receive Rs." + 0.02 * redeemablePoints);
                    } else
                        Toast.makeText(getActivity(), "You need atleast 500 points to redeem via Paytm", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();
            }
        });

        submitRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The threshold is 500 for both methods. For the 1000 step, the rounded values are
                // multiples of 1000, so any non-zero amount passes.
                if (redeemablePoints > 499) {

                    //Logging Analytic data on firebase

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "submit_redeem_btn");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Submit Redeem");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Redeem Button");
                    mFirebaseAnalytics.logEvent("Submit_Redeem_button", bundle);

                    mdialog.dismiss();

                    final ProgressDialog redeemPoint = new ProgressDialog(getActivity());
                    redeemPoint.setTitle("Loading...");
                    redeemPoint.setMessage("Please Wait! We are submitting your request on our server...");
                    redeemPoint.setCancelable(false);
                    redeemPoint.show();

                    // The same timestamp names both claim documents, which ties the two records
                    // together.
                    final Date currentTime = Calendar.getInstance().getTime();
                    userId = FirebaseAuth.getInstance().getUid();

                    // The date is read first, then the Registration/{uid} document for the payout
                    // details, and then the claim is written.
                    dailyDateDocument.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            date = documentSnapshot.getString("date");

                            DocumentReference registrationDocument = FirebaseFirestore.getInstance()
                                    .document("Registration/" + userId);

                            // The path is RedeemPrizeManaged/{date}/{uid}/{time}: a collection
                            // named by the user id under the day's document. The Date's text form
                            // becomes the document id.
                            final DocumentReference documentReference = FirebaseFirestore.getInstance()
                                    .document("RedeemPrizeManaged/" + date + "/" + userId + "/" + currentTime);

                            registrationDocument.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    // Missing fields become the text "null" through string
                                    // concatenation.
                                    paypalEmail = "" + documentSnapshot.get("Paypal");
                                    paytmNum = "" + documentSnapshot.get("PayTmNum");

                                    final Map<String, Object> informationToRedeem = new HashMap<>();
                                    // CurrentPoints is the balance when the claim was written.
                                    // Points and Amount describe the chosen redemption, for
                                    // example 2000 and "Rs.40.0".
                                    informationToRedeem.put("CurrentPoints", currentPoints);
                                    informationToRedeem.put("Points", redeemablePoints);
                                    informationToRedeem.put("Amount", "Rs." + redeemablePoints * 0.02);
                                    informationToRedeem.put("Method", paymentMethodType);
                                    informationToRedeem.put("Name", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
                                    informationToRedeem.put("UserId", userId);
                                    informationToRedeem.put("Time", currentTime);
                                    informationToRedeem.put("Paytm", paytmNum);
                                    informationToRedeem.put("Paypal", paypalEmail);

                                    // The result of this record write does not affect the flow.
                                    // Only the ClaimPrize write below controls the deduction.
                                    documentReference.set(informationToRedeem, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {

                                            } else {

                                            }
                                        }
                                    });
                                    //claim request document
                                    DocumentReference claimDocumentReference = FirebaseFirestore.getInstance()
                                            .document("ClaimPrize/" + userId + "_" + currentTime);

                                    //store the claim, then deduct the redeemed points
                                    claimDocumentReference.set(informationToRedeem, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // The balance is reduced only after the claim is
                                            // stored, so a failed claim write leaves the points
                                            // untouched.
                                            minusPointsFromServerOnClaim();
                                            redeemPoint.dismiss();
                                        }
                                    }).addOnFailureListener(closeOnFailure(redeemPoint));
                                }
                            }).addOnFailureListener(closeOnFailure(redeemPoint));


                        }
                    }).addOnFailureListener(closeOnFailure(redeemPoint));
                } else {
                    Toast.makeText(getActivity(), "You need more Points before you can redeem!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Subtracts the redeemed amount from the snapshot taken when the dialog opened, then reloads
     * the balance.
     */
    private void minusPointsFromServerOnClaim() {
        //get Document Reference
        DocumentReference minusPoints = FirebaseFirestore.getInstance()
                .document("User/" + userId);

        Map<String, Object> newPoints = new HashMap<>();
        // For example, a 2750 snapshot minus 2000 redeemed leaves 750.
        int pointsLeft = totalPoints - redeemablePoints;
        // Stored as text. getUserPoints parses through string concatenation, so the value still
        // reads back as a number.
        newPoints.put("currentPoints",""+pointsLeft);

        // Runs on completion whether the write succeeded or not, so the refresh and the toast both
        // happen in either case.
        minusPoints.set(newPoints, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                getUserPoints();
                Toast.makeText(getActivity(), "You will receive your prize within 4-5 days!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

        // Registers the listener built in onViewCreated, so sign-outs are noticed only while the
        // fragment is started.
        FirebaseAuth.getInstance().addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detached in onStop, so no logged-out dialog is built while the fragment is not visible.
        FirebaseAuth.getInstance().removeAuthStateListener(authListener);
    }



}
