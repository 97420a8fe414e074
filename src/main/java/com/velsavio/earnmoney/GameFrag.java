/*
 * Runs a five-level pick-one-of-three betting game against the signed-in user's Firestore balance.
 * The player sets a stake, and starting a round first debits it on the server. After a short
 * delay, a winning button (1 to 3) is drawn for each level and only the current level's row is
 * made clickable. Each correct pick advances currentLevel and records that level's payout in
 * totalPointsGained. The player can cash out with the end button, or the round finishes on a wrong
 * pick or after level 5. Cashing out or finishing writes balance plus payout back, and every end
 * of round passes through gameLose to reset the board and stake controls.
 */
package com.velsavio.earnmoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so that `this` can be attached as the listener of the level
 * buttons; onClick tells them apart by view id.
 */
public class GameFrag extends Fragment implements View.OnClickListener{
    private InterstitialAd mInterstitialAd;
    /**
     * Three buttons per level for five levels; startGame and endGame swap visibility between an
     * idle board and a round in progress.
     */
    Button startGame, endGame, lev1_btn1, lev1_btn2, lev1_btn3,lev2_btn1, lev2_btn2, lev2_btn3,
            lev3_btn1, lev3_btn2, lev3_btn3,lev4_btn1, lev4_btn2, lev4_btn3,
            lev5_btn1, lev5_btn2, lev5_btn3;
    /**
     * The four stake controls are TextViews used as buttons, stake shows the text "<n> Points"
     * that initializeVariables parses, and the levelStart/levelEnd pairs are the labels animated
     * for the level being played.
     */
    TextView minusBtn,maxBtn,minBtn, plusBtn, stake, showPoints,
            levelStart1, levelStart2, levelStart3, levelStart4, levelStart5,
            levelEnd1, levelEnd2, levelEnd3, levelEnd4, levelEnd5;
    /**
     * A single Animation instance is shared by every level label; startAnimation runs it on the
     * current pair and stopAnimation clears it from all of them.
     */
    Animation animation;

    //Firebase
    String userId;
    /**
     * Document whose "currentPoints" field holds the balance read by getPointsFromServer and
     * written by debitPoints and updatePointsOnServer.
     */
    DocumentReference userData;
    /**
     * myPoints is the local copy of the balance, stakePoints the chosen stake, totalPointsGained
     * the payout of the highest level cleared so far, and currentLevel is 0 when idle, 1 to 5
     * while playing and 6 right after a level 5 win.
     */
    int myPoints, stakePoints,totalPointsGained, currentLevel;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Receives the stake label split on spaces; only the first piece, the number, is parsed.
     */
    String arrOfStake[] = new String[4];
    ProgressBar progressBar;
    /**
     * Loading overlay whose background is switched between transparent and fulltransparent
     * together with the progress bar's visibility.
     */
    LinearLayout loadingData;
    int winningBtnPos[] = new int[10];          //winning button number for each level
    /**
     * Counts calls to gameLose so that an interstitial is offered on every fifth one.
     */
    int adsCondChecker;
    AlertDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_game, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: every later call uses the views and userData it looks up, and
        // setPointsInLevel relies on the stakePoints it parses from the layout text.
        initializeVariables(view);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        loadingData.setBackgroundResource(R.color.transparent);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // Asynchronous, so myPoints stays 0 until the reply arrives and the stake controls'
        // balance checks see 0 until then.
        getPointsFromServer();
        // Fills the level buttons with payouts for the stake read from the layout, before the
        // player changes it.
        setPointsInLevel();
        editStakeforGame();

        //InterstitialAd Code
        mInterstitialAd = new InterstitialAd(getActivity());
        // The ad unit id has to be set before loadInterestialAds issues the first load request.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        loadInterestialAds();

        startGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as myPoints >= stakePoints; for example, 10 points with a stake of 10 gives
                // 10 > 9, so the round may start.
                if(myPoints>stakePoints-1){
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "startGame_btn_click");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Start Game");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Start_Game_btn");
                    mFirebaseAnalytics.logEvent("Start_Game", params);
                    // Set before debitPoints because the delayed setup after a successful debit
                    // switches on currentLevel to wire and animate level 1.
                    currentLevel = 1;
                    loadingData.setBackgroundResource(R.color.transparent);
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    // The start button stays visible and clickable until the debit succeeds and
                    // hides it.
                    debitPoints();

                }
                else {
                    //Show Dialog and ask user to get Points first
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Loading...");
                    alertDialog.setMessage("Oops! You dont have enough points to play game.");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog = alertDialog.create();
                    dialog.show();
                }
            }
        });
        endGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Credits the payout of the last cleared level before resetting; if no level was
                // won yet, totalPointsGained is 0 and the balance is written back unchanged. With
                // a stake of 10 and level 1 won, 16 is added to the debited balance.
                updatePointsOnServer(totalPointsGained);
                gameLose();
            }
        });
    }

    /**
     * Requests a new interstitial; gameLose checks isLoaded before showing, so a pending or failed
     * load just skips the ad.
     */
    private void loadInterestialAds() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void debitPoints() {
        // Repeats the start button's check, stakePoints <= myPoints, so a stake larger than the
        // balance never reaches the server.
        if(stakePoints<myPoints+1){
            Map<String, Object> userPoints= new HashMap<>();
            // The new balance is computed from the local myPoints; SetOptions.merge() replaces
            // only this field and leaves the rest of the document in place.
            userPoints.put("currentPoints", myPoints-stakePoints);
            userData.set(userPoints, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if(task.isSuccessful()){
                        // The stake is paid: the balance is the debited one, and the stake is fixed
                        // from here on.
                        myPoints = myPoints-stakePoints;
                        maxBtn.setOnClickListener(null);
                        minBtn.setOnClickListener(null);
                        minusBtn.setOnClickListener(null);
                        plusBtn.setOnClickListener(null);
                        startGame.setVisibility(View.GONE);
                        endGame.setVisibility(View.VISIBLE);
                        // After 1.5 s the runnable refreshes the balance, draws the winners,
                        // clears every level listener and then wires only level 1 and starts its
                        // animation.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPointsFromServer();
                                setStepsWinLoseData();
                                disableClickOnButton();
                                // Has to come after disableClickOnButton, because that call
                                // re-attaches the stake listeners through editStakeforGame and
                                // this one removes them again for the round.
                                enableClickOnButton();
                                startAnimation();
                            }
                        },1500);
                    }
                    else {
                        // On a failed write the overlay is hidden and the start button stays
                        // visible, so the player can try again; no winners are drawn and no level
                        // is wired.
                        loadingData.setBackgroundResource(R.color.fulltransparent);
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                        Toast.makeText(getActivity(), "Could not connect to Server", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            Toast.makeText(getActivity(), "You have low Points!", Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeVariables(View view) {
        // Loaded once here and reused for every level label.
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.game_selector);

        levelStart1 = view.findViewById(R.id.levelStart1);
        levelStart2 = view.findViewById(R.id.levelStart2);
        levelStart3 = view.findViewById(R.id.levelStart3);
        levelStart4 = view.findViewById(R.id.levelStart4);
        levelStart5 = view.findViewById(R.id.levelStart5);

        levelEnd1 = view.findViewById(R.id.levelEnd1);
        levelEnd2 = view.findViewById(R.id.levelEnd2);
        levelEnd3 = view.findViewById(R.id.levelEnd3);
        levelEnd4 = view.findViewById(R.id.levelEnd4);
        levelEnd5 = view.findViewById(R.id.levelEnd5);

        startGame = view.findViewById(R.id.startGame);
        endGame = view.findViewById(R.id.endGame);
        lev1_btn1 = view.findViewById(R.id.level1Btn1);
        lev1_btn2 = view.findViewById(R.id.level1Btn2);
        lev1_btn3 = view.findViewById(R.id.level1Btn3);
        lev2_btn1 = view.findViewById(R.id.level2Btn1);
        lev2_btn2 = view.findViewById(R.id.level2Btn2);
        lev2_btn3 = view.findViewById(R.id.level2Btn3);
        lev3_btn1 = view.findViewById(R.id.level3Btn1);
        lev3_btn2 = view.findViewById(R.id.level3Btn2);
        lev3_btn3 = view.findViewById(R.id.level3Btn3);
        lev4_btn1 = view.findViewById(R.id.level4Btn1);
        lev4_btn2 = view.findViewById(R.id.level4Btn2);
        lev4_btn3 = view.findViewById(R.id.level4Btn3);
        lev5_btn1 = view.findViewById(R.id.level5Btn1);
        lev5_btn2 = view.findViewById(R.id.level5Btn2);
        lev5_btn3 = view.findViewById(R.id.level5Btn3);
        maxBtn = view.findViewById(R.id.maxPt);
        minBtn = view.findViewById(R.id.minPt);
        minusBtn = view.findViewById(R.id.minusPt);
        plusBtn = view.findViewById(R.id.plusPt);
        stake = view.findViewById(R.id.betPt);
        progressBar = view.findViewById(R.id.progressBarGame);
        loadingData = view.findViewById(R.id.loadingGame);
        showPoints = view.findViewById(R.id.pointsHeading);
        // The stake label is expected to read "<number> Points"; for example "10 Points" splits
        // into "10" and "Points", and 10 becomes the initial stake.
        arrOfStake = stake.getText().toString().split(" ");
        stakePoints = Integer.parseInt(arrOfStake[0]);
        Log.i("Method", "STAKE POINTS : "+stakePoints);

        // The signed-in user's uid selects the document at User/<uid>.
        userId = FirebaseAuth.getInstance().getUid();
        userData = FirebaseFirestore.getInstance().document("User/"+userId);
    }

    private void setPointsInLevel() {
        // Payout for level n is stakePoints times 1.6 to the power n, rounded. For a stake of 10
        // that gives 16, 26 (25.6), 41 (40.96), 66 (65.536) and 105 (104.8576) for levels 1 to 5.
        lev1_btn1.setText(""+(Math.round(stakePoints*1.6)));
        lev1_btn2.setText(""+(Math.round(stakePoints*1.6)));
        lev1_btn3.setText(""+(Math.round(stakePoints*1.6)));
        lev2_btn1.setText(""+(Math.round(stakePoints*(1.6*1.6))));
        lev2_btn2.setText(""+(Math.round(stakePoints*(1.6*1.6))));
        lev2_btn3.setText(""+(Math.round(stakePoints*(1.6*1.6))));
        lev3_btn1.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6))));
        lev3_btn2.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6))));
        lev3_btn3.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6))));
        lev4_btn1.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6*1.6))));
        lev4_btn2.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6*1.6))));
        lev4_btn3.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6*1.6))));
        lev5_btn1.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6*1.6*1.6))));
        lev5_btn2.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6*1.6*1.6))));
        lev5_btn3.setText(""+(Math.round(stakePoints*(1.6*1.6*1.6*1.6*1.6))));
    }

    private void editStakeforGame() {
        // Attaches the four stake controls; each one that changes the stake also recomputes the
        // level payouts, so the buttons always show amounts for the current stake.
        maxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires at least 10 points, then bets the whole balance.
                if(myPoints>9){
                    stakePoints = myPoints;
                    stake.setText(myPoints+" Points");
                    setPointsInLevel();
                }
                else {
                    Toast.makeText(getActivity(), "You have low Points!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        minBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myPoints>9){
                    // Sets the stake back to the smallest value the other controls allow, 10.
                    stakePoints = 10;
                    stake.setText("10 Points");
                    setPointsInLevel();
                }
                else {
                    Toast.makeText(getActivity(), "You have low Points!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lowers the stake only from 20 or more, so the result never drops below 10; for
                // example, 20 becomes 10, while at 10 the toast is shown instead.
                if (stakePoints>19){
                    stakePoints = stakePoints - 10;
                    stake.setText(stakePoints+" Points");
                    setPointsInLevel();
                }
                else {
                    Toast.makeText(getActivity(), "Minimum Points to play game is 10", Toast.LENGTH_SHORT).show();
                }
            }
        });
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raises the stake only while stake + 10 <= myPoints; with 35 points, 20 becomes
                // 30, but 30 is refused because 40 > 35.
                if (stakePoints+10<myPoints+1){
                    stakePoints = stakePoints + 10;
                    stake.setText(stakePoints+" Points");
                    setPointsInLevel();
                }
                else {
                    Toast.makeText(getActivity(), "You need more Points!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setStepsWinLoseData() {
        int num;
        // Fills indices 1 to 5 so that winningBtnPos[currentLevel] can be read directly with the
        // 1-based level number.
        for (int pos = 1; pos<6; pos++){
            num = 0;
            while (num<1){
              num = randomNum(4);       //retry until it is 1, 2 or 3, matching the button tags
            }
            winningBtnPos[pos] = num;
            Log.i("Method", "POS : "+pos+" NUM : "+num);
        }
        // Tags are reset on every new round; onClick compares a button's tag with the winning
        // number of its level.
        lev1_btn1.setTag(1);        //Initial Tag of all Buttons
        lev1_btn2.setTag(2);
        lev1_btn3.setTag(3);
        lev2_btn1.setTag(1);
        lev2_btn2.setTag(2);
        lev2_btn3.setTag(3);
        lev3_btn1.setTag(1);
        lev3_btn2.setTag(2);
        lev3_btn3.setTag(3);
        lev4_btn1.setTag(1);
        lev4_btn2.setTag(2);
        lev4_btn3.setTag(3);
        lev5_btn1.setTag(1);
        lev5_btn2.setTag(2);
        lev5_btn3.setTag(3);
    }

    /**
     * Clears every level button's listener and then re-attaches the stake controls' listeners, so
     * after this call alone the board is locked and the stake can be edited again.
     */
    private void disableClickOnButton() {
        lev1_btn1.setOnClickListener(null);
        lev1_btn2.setOnClickListener(null);
        lev1_btn3.setOnClickListener(null);
        lev2_btn1.setOnClickListener(null);
        lev2_btn2.setOnClickListener(null);
        lev2_btn3.setOnClickListener(null);
        lev3_btn1.setOnClickListener(null);
        lev3_btn2.setOnClickListener(null);
        lev3_btn3.setOnClickListener(null);
        lev4_btn1.setOnClickListener(null);
        lev4_btn2.setOnClickListener(null);
        lev4_btn3.setOnClickListener(null);
        lev5_btn1.setOnClickListener(null);
        lev5_btn2.setOnClickListener(null);
        lev5_btn3.setOnClickListener(null);
        editStakeforGame();
        Log.i("Method", "Disable all buttons");
    }

    private void enableClickOnButton() {
        // Only currentLevel values 1 to 5 match a case; for 0 or 6 no row is wired, but the stake
        // listeners below are still removed.
        switch (currentLevel){
            case 1:
                lev1_btn1.setOnClickListener(this);
                lev1_btn2.setOnClickListener(this);
                lev1_btn3.setOnClickListener(this);
                // The highlight marks the playable row and stays on earlier rows until
                // defaultButtonColor resets them.
                lev1_btn1.setBackgroundResource(R.drawable.current_playing_level);
                lev1_btn2.setBackgroundResource(R.drawable.current_playing_level);
                lev1_btn3.setBackgroundResource(R.drawable.current_playing_level);
                break;
            case 2:
                lev2_btn1.setOnClickListener(this);
                lev2_btn2.setOnClickListener(this);
                lev2_btn3.setOnClickListener(this);
                lev2_btn1.setBackgroundResource(R.drawable.current_playing_level);
                lev2_btn2.setBackgroundResource(R.drawable.current_playing_level);
                lev2_btn3.setBackgroundResource(R.drawable.current_playing_level);
                break;

            case 3:
                lev3_btn1.setOnClickListener(this);
                lev3_btn2.setOnClickListener(this);
                lev3_btn3.setOnClickListener(this);
                lev3_btn1.setBackgroundResource(R.drawable.current_playing_level);
                lev3_btn2.setBackgroundResource(R.drawable.current_playing_level);
                lev3_btn3.setBackgroundResource(R.drawable.current_playing_level);
                break;
            case 4:
                lev4_btn1.setOnClickListener(this);
                lev4_btn2.setOnClickListener(this);
                lev4_btn3.setOnClickListener(this);
                lev4_btn1.setBackgroundResource(R.drawable.current_playing_level);
                lev4_btn2.setBackgroundResource(R.drawable.current_playing_level);
                lev4_btn3.setBackgroundResource(R.drawable.current_playing_level);
                break;
            case 5:
                lev5_btn1.setOnClickListener(this);
                lev5_btn2.setOnClickListener(this);
                lev5_btn3.setOnClickListener(this);
                lev5_btn1.setBackgroundResource(R.drawable.current_playing_level);
                lev5_btn2.setBackgroundResource(R.drawable.current_playing_level);
                lev5_btn3.setBackgroundResource(R.drawable.current_playing_level);
                break;
        }
        // The stake controls lose their listeners whenever a level is enabled, so the stake cannot
        // change in the middle of a round.
        maxBtn.setOnClickListener(null);
        minBtn.setOnClickListener(null);
        minusBtn.setOnClickListener(null);
        plusBtn.setOnClickListener(null);
    }

    /**
     * Starts the shared animation on the label pair of the current level; for 0 or 6 nothing is
     * animated.
     */
    private void startAnimation() {
        if(currentLevel == 1){
            levelStart1.startAnimation(animation);
            levelEnd1.startAnimation(animation);
        }
        else if (currentLevel == 2){
            levelStart2.startAnimation(animation);
            levelEnd2.startAnimation(animation);
        }
        else if (currentLevel == 3){
            levelStart3.startAnimation(animation);
            levelEnd3.startAnimation(animation);
        }
        else if (currentLevel == 4){
            levelStart4.startAnimation(animation);
            levelEnd4.startAnimation(animation);
        }
        else if (currentLevel == 5){
            levelStart5.startAnimation(animation);
            levelEnd5.startAnimation(animation);
        }
    }

    /**
     * Clears all ten labels, so after the next startAnimation only the new level's pair animates.
     */
    private void stopAnimation() {
        levelStart1.clearAnimation();
        levelStart2.clearAnimation();
        levelStart3.clearAnimation();
        levelStart4.clearAnimation();
        levelStart5.clearAnimation();

        levelEnd1.clearAnimation();
        levelEnd2.clearAnimation();
        levelEnd3.clearAnimation();
        levelEnd4.clearAnimation();
        levelEnd5.clearAnimation();
    }

    /**
     * Resets all fifteen buttons to the locked look, which also removes the highlights for current
     * and correct picks.
     */
    private void defaultButtonColor() {
        lev1_btn1.setBackgroundResource(R.drawable.lock_btn);
        lev1_btn2.setBackgroundResource(R.drawable.lock_btn);
        lev1_btn3.setBackgroundResource(R.drawable.lock_btn);
        lev2_btn1.setBackgroundResource(R.drawable.lock_btn);
        lev2_btn2.setBackgroundResource(R.drawable.lock_btn);
        lev2_btn3.setBackgroundResource(R.drawable.lock_btn);
        lev3_btn1.setBackgroundResource(R.drawable.lock_btn);
        lev3_btn2.setBackgroundResource(R.drawable.lock_btn);
        lev3_btn3.setBackgroundResource(R.drawable.lock_btn);
        lev4_btn1.setBackgroundResource(R.drawable.lock_btn);
        lev4_btn2.setBackgroundResource(R.drawable.lock_btn);
        lev4_btn3.setBackgroundResource(R.drawable.lock_btn);
        lev5_btn1.setBackgroundResource(R.drawable.lock_btn);
        lev5_btn2.setBackgroundResource(R.drawable.lock_btn);
        lev5_btn3.setBackgroundResource(R.drawable.lock_btn);
    }

    /**
     * Mixes System.nanoTime() with xorshift steps and reduces the result modulo endLimit, giving a
     * value from 0 to endLimit - 1; with 4 the remainder lies in -3..3 and the sign flip maps it
     * to 0..3.
     */
    private int randomNum(int endLimit) {
        long a = System.nanoTime();
        a ^= (a << 21);
        a ^= (a >>> 35);
        a ^= (a << 4);
        // The cast keeps only the low 32 bits of the mixed value.
        int z = ((int) a);
        z = z % endLimit;
        // Java's % keeps the sign of the dividend, so negative remainders are flipped here.
        if (z < 0)
            z = z * -1;
        return z;
    }

    /**
     * Resets the round to idle; it is reached after a lost pick, after cashing out with the end
     * button and after a level 5 win.
     */
    private void gameLose() {
        //Log this lose event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "game_lose_event");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Game Lose");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Game_Lose");
        mFirebaseAnalytics.logEvent("Game_Lose", params);

        // With currentLevel at 0, enableClickOnButton and startAnimation would wire or animate
        // nothing until startGame sets it to 1.
        currentLevel = 0;
        totalPointsGained = 0;
        // Unlike the path in gameWin, enableClickOnButton is not called after this, so the stake
        // controls stay editable for the next round.
        disableClickOnButton();
        stopAnimation();
        defaultButtonColor();
        endGame.setVisibility(View.GONE);
        startGame.setVisibility(View.VISIBLE);
        endGame.setText("END GAME");
        // Refreshes the shown balance; after a cash-out, updatePointsOnServer also refreshes again
        // once its own write completes.
        getPointsFromServer();

        adsCondChecker++;
        // Triggered on the 5th, 10th and later calls; if the ad is not loaded at that moment it is
        // skipped until the count next reaches a multiple of 5.
        if(adsCondChecker%5 ==0){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // Starts loading the next interstitial right after showing one.
                loadInterestialAds();
            }
        }

        // After every reset, a RateMeDialog is created for the activity and getRatings is called
        // on it.
        RateMeDialog rateMeDialog = new RateMeDialog(getActivity());
        rateMeDialog.getRatings(getActivity());
    }

    /**
     * Called by onClick after it has set totalPointsGained and marked the clicked button as
     * correct; this method advances to the next level.
     */
    private void gameWin() {
        //Log this win event
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "game_win_event");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Game Win");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Game_Win");
        mFirebaseAnalytics.logEvent("Game_Win", params);

        Toast.makeText(getActivity(), "You Won!", Toast.LENGTH_SHORT).show();
        // After a level 5 win this becomes 6, which no level switch matches.
        currentLevel++;
        // Moves the listeners from the cleared row to the next one; running enable after disable
        // keeps the stake controls locked.
        disableClickOnButton();
        enableClickOnButton();
        // Stopping before starting leaves only the new level's labels animated.
        stopAnimation();
        startAnimation();
        if(currentLevel != 1){
            // Changes the end button into the cash-out label; with a stake of 10 and level 1 won,
            // it reads "Take 16 Points".
            endGame.setText("Take "+totalPointsGained+" Points");
        }
    }

    /**
     * Reads the user document asynchronously; on success it hides the overlay and updates myPoints
     * and the heading, while on failure it only shows a toast and leaves the overlay as it was.
     */
    private void getPointsFromServer() {
        userData.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                loadingData.setBackgroundResource(R.color.fulltransparent);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                // The field value is turned into text and parsed as an int.
                myPoints = Integer.parseInt(documentSnapshot.get("currentPoints")+"");
                showPoints.setText("Current Points : "+myPoints);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getActivity(), "Could not connect to Server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes myPoints + pt, where myPoints is the balance after the debit, and shows a
     * non-cancelable progress dialog until the write completes.
     */
    private void updatePointsOnServer(int pt) {
        ProgressDialog addingPoint = new ProgressDialog(getActivity());
        addingPoint.setTitle("Loading...");
        addingPoint.setMessage("Congratulation! You have won, please wait while we are adding your points...");
        addingPoint.setCancelable(false);
        addingPoint.show();

        Map<String, Object> userPoints= new HashMap<>();
        // SetOptions.merge() replaces only currentPoints and leaves the other fields of the
        // document in place.
        userPoints.put("currentPoints", myPoints+pt);
        userData.set(userPoints, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(getActivity(), "Could not connect to Server", Toast.LENGTH_SHORT).show();
                }
                // The refresh and the dismissal run whether the write succeeded or failed, so the
                // progress dialog is always closed.
                getPointsFromServer();
                addingPoint.dismiss();
            }
        });
    }

    /**
     * Non-cancelable, so the board stays as it is until OK is pressed, and only then does gameLose
     * reset it.
     */
    private void gameLoseDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Loading...");
        alertDialog.setMessage("Oops! You have lost this game");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                gameLose();
            }
        });
        dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.level1Btn1:
                // For example, with winningBtnPos[1] == 2, the tag 1 of this button does not match
                // and the lose dialog is shown.
                if(lev1_btn1.getTag().equals(winningBtnPos[currentLevel])){
                    // The payout is read back from the label that setPointsInLevel wrote, so it
                    // always matches the displayed number.
                    totalPointsGained = Integer.parseInt(lev1_btn1.getText()+"");
                    lev1_btn1.setBackgroundResource(R.drawable.correct_ans_btn);
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level1Btn2:
                if(lev1_btn2.getTag().equals(winningBtnPos[currentLevel])){
                    lev1_btn2.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev1_btn2.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level1Btn3:
                if(lev1_btn3.getTag().equals(winningBtnPos[currentLevel])){
                    lev1_btn3.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev1_btn3.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level2Btn1:
                if(lev2_btn1.getTag().equals(winningBtnPos[currentLevel])){
                    lev2_btn1.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev2_btn1.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level2Btn2:
                if (lev2_btn2.getTag().equals(winningBtnPos[currentLevel])){
                    lev2_btn2.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev2_btn2.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level2Btn3:
                if (lev2_btn3.getTag().equals(winningBtnPos[currentLevel])){
                    lev2_btn3.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev2_btn3.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level3Btn1:
                if (lev3_btn1.getTag().equals(winningBtnPos[currentLevel])){
                    lev3_btn1.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev3_btn1.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level3Btn2:
                if (lev3_btn2.getTag().equals(winningBtnPos[currentLevel])){
                    lev3_btn2.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev3_btn2.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level3Btn3:
                if (lev3_btn3.getTag().equals(winningBtnPos[currentLevel])){
                    lev3_btn3.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev3_btn3.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level4Btn1:
                if (lev4_btn1.getTag().equals(winningBtnPos[currentLevel])){
                    lev4_btn1.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev4_btn1.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level4Btn2:
                if (lev4_btn2.getTag().equals(winningBtnPos[currentLevel])){
                    lev4_btn2.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev4_btn2.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level4Btn3:
                if (lev4_btn3.getTag().equals(winningBtnPos[currentLevel])){
                    lev4_btn3.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev4_btn3.getText()+"");
                    gameWin();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level5Btn1:
                if (lev5_btn1.getTag().equals(winningBtnPos[currentLevel])){
                    lev5_btn1.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev5_btn1.getText()+"");
                    gameWin();
                    // Level 5 has no next level: after gameWin sets currentLevel to 6, the payout
                    // is credited at once and the round is reset without waiting for the cash-out
                    // button.
                    updatePointsOnServer(totalPointsGained);
                    gameLose();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level5Btn2:
                if (lev5_btn2.getTag().equals(winningBtnPos[currentLevel])){
                    lev5_btn2.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev5_btn2.getText()+"");
                    gameWin();
                    updatePointsOnServer(totalPointsGained);
                    gameLose();
                }else {
                    gameLoseDialog();
                }
                break;
            case R.id.level5Btn3:
                if (lev5_btn3.getTag().equals(winningBtnPos[currentLevel])){
                    lev5_btn3.setBackgroundResource(R.drawable.correct_ans_btn);
                    totalPointsGained = Integer.parseInt(lev5_btn3.getText()+"");
                    gameWin();
                    updatePointsOnServer(totalPointsGained);
                    gameLose();
                }else {
                    gameLoseDialog();
                }
                break;
            default:
                // Reached only for view ids that have no case above.
                Toast.makeText(getActivity(), "Nothing Found!", Toast.LENGTH_SHORT).show();
        }
    }
}
