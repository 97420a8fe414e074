/*
 * Robolectric tests of the number-guessing game on Home's Game tab and of the rating prompt shown
 * at game ends. openGame signs in, writes currentPoints, opens Home and switches to the Game tab,
 * keeping home and the GameFrag in fields. pick reads the fragment's winningBtnPos to press the
 * right or a wrong button of a level. button resolves the "level{n}Btn{m}" ids by name, and
 * points() reads currentPoints back from Firestore. The prompt's launch count and do-not-show flag
 * live in the "appraterr" shared preferences, which the tests set directly to reach the 20th call.
 */
package com.velsavio.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Set by openGame, which every game test calls first.
     */
    private Home home;
    /**
     * Fetched again by each openTab, because the Game tab's fragment is found anew after switching
     * tabs.
     */
    private GameFrag game;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Start debits the stake, a right pick shows "Take 16 Points", END GAME credits them. */
    @Test
    public void startWinAndEndGameCreditsPoints() throws Exception {
        openGame(100);
        assertEquals("10 Points", text(R.id.betPt));
        start();
        assertEquals("90", points());
        View right = pick(1, true);
        assertEquals(R.drawable.correct_ans_btn, shadowOf(right.getBackground()).getCreatedFromResId());
        // A level-1 win on a stake of 10 offers 16, that is 10 × 1.6.
        assertEquals("Take 16 Points", text(R.id.endGame));
        tap(R.id.endGame);
        // The end credits the offer: 90 + 16 = 106.
        assertEquals("106", points());
        assertEquals(View.VISIBLE, home.findViewById(R.id.startGame).getVisibility());
    }

    /** Once Start has debited the stake, the stake is fixed and END GAME keeps the debit, even before level 1 opens. */
    @Test
    public void stakeIsFixedOnceDebited() throws Exception {
        openGame(100);
        tap(R.id.startGame);
        // After Start, maxPt no longer changes the 10 already debited.
        tap(R.id.maxPt);
        assertEquals("10 Points", text(R.id.betPt));
        tap(R.id.endGame);
        // Ending before level 1 opens returns nothing, so the debit of 10 stays: 100 − 10 = 90.
        assertEquals("90", points());
    }

    /** The stake rules: −, +, max, min stay within 10 and the points; the levels scale with the stake. */
    @Test
    public void stakeStaysWithinPoints() throws Exception {
        // With 30 points, plus goes 10 → 20 → 30; the third plus is refused with a toast.
        openGame(30);
        tap(R.id.plusPt);
        tap(R.id.plusPt);
        tap(R.id.plusPt);
        assertEquals("30 Points", text(R.id.betPt));
        assertEquals("You need more Points!", ShadowToast.getTextOfLatestToast());
        tap(R.id.minusPt);
        tap(R.id.minusPt);
        // Minus goes 30 → 20 → 10; the third minus is refused at the 10 minimum.
        tap(R.id.minusPt);
        assertEquals("10 Points", text(R.id.betPt));
        assertEquals("Minimum Points to play game is 10", ShadowToast.getTextOfLatestToast());
        tap(R.id.maxPt);
        assertEquals("30 Points", text(R.id.betPt));
        tap(R.id.minPt);
        assertEquals("10 Points", text(R.id.betPt));
        tap(R.id.maxPt);
        String levels = "";
        for (int level = 1; level < 6; level++) {
            levels += text(button(level, 3)) + " ";
        }
        // At a stake of 30, each level's value is about 1.6 times the one before: 30 → 48 → 77 →
        // 123 → 197 → 315.
        assertEquals("48 77 123 197 315 ", levels);
        start();
        // Starting with the full stake of 30 leaves 0 points.
        assertEquals("0", points());

        tap(R.id.tabHome);
        // Reopening the tab reloads 0 points. minPt then warns of low points, and Start is refused
        // with an alert.
        openTab();
        tap(R.id.minPt);
        assertEquals("You have low Points!", ShadowToast.getTextOfLatestToast());
        tap(R.id.startGame);
        assertEquals("Oops! You dont have enough points to play game.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A wrong pick keeps the stake lost; a level-5 win credits its points; the 5th end shows an ad. */
    @Test
    public void lossWinAndEveryFifthEndShowsAd() throws Exception {
        openGame(100);
        start();
        pick(1, true);
        // Winning level 1 and then missing level 2 loses the game.
        pick(2, false);
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops! You have lost this game", shadowOf(lost).getMessage().toString());
        lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("90", points());
        // After the loss, the end button is back to its plain label.
        assertEquals("END GAME", text(R.id.endGame));

        start();
        for (int level = 1; level < 6; level++) {
            pick(level, true);
        }
        // Start debits 10 (90 → 80); winning all five levels credits 10 × 1.6⁵ ≈ 105 without
        // tapping END GAME, giving 185.
        assertEquals("185", points());
        // The loss was the 1st end and the full win the 2nd, so this loop makes ends 3, 4 and 5.
        // Before each start the latest alert must not be the ad; after the 5th end it is.
        for (int end = 3; end < 6; end++) {
            assertNotEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            start();
            tap(R.id.endGame);
        }
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** The 20th game end asks for a rating; 3 smiles open the feedback form, which writes Feedback/{uid}. */
    @Test
    public void lowRatingAtTwentiethGameEndSendsFeedback() throws Exception {
        // Stored as 19, so the first game end is the 20th call and shows the prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("appraterr", 0).edit()
                .putLong("launch_countt", 19).commit();
        openGame(100);
        start();
        tap(R.id.endGame);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.smile_rating)).getChildAt(2).performClick();
        rating.findViewById(R.id.sure).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.submitFeedback).performClick();
        // An empty form is refused with a toast and writes nothing.
        assertEquals("Please provide a Feedback!", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.feedbackText)).setText("More games");
        form.findViewById(R.id.submitFeedback).performClick();
        TestSupport.idle();
        DocumentReference feedback = FirebaseFirestore.getInstance().document("Feedback/" + FirebaseAuth.getInstance().getUid());
        assertEquals("More games", feedback.get().getResult().getString("feedback"));
        assertEquals("3 stars", feedback.get().getResult().getString("ratings"));
    }

    /** The rate prompt's rules: not before the 20th call; sure needs a smile; maybe later asks again; 4 smiles and never stop it; no store: a toast. */
    @Test
    public void ratePromptRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Count 18: the first call below shows nothing, and the second call is the 20th and shows
        // the prompt.
        activity.getSharedPreferences("appraterr", 0).edit().putLong("launch_countt", 18).commit();
        assertNull(rate(activity));
        Dialog prompt = rate(activity);
        prompt.findViewById(R.id.sure).performClick();
        assertEquals("Please provide your rating first!", ShadowToast.getTextOfLatestToast());
        // maybeLater closes the prompt without stopping it, so the next call shows it again.
        prompt.findViewById(R.id.maybeLater).performClick();
        prompt = rate(activity);
        ((ViewGroup) prompt.findViewById(R.id.smile_rating)).getChildAt(3).performClick();
        prompt.findViewById(R.id.sure).performClick();
        assertEquals("market://details?id=com.velsavio.earnmoney",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(rate(activity));

        // Clearing dontshowagainn lets the prompt show again.
        activity.getSharedPreferences("appraterr", 0).edit().putBoolean("dontshowagainn", false).commit();
        // checkActivities(true) makes startActivity fail when no activity matches the intent, so
        // the market link ends in a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        prompt = rate(activity);
        ((ViewGroup) prompt.findViewById(R.id.smile_rating)).getChildAt(4).performClick();
        prompt.findViewById(R.id.sure).performClick();
        assertEquals("No app store found!", ShadowToast.getTextOfLatestToast());

        activity.getSharedPreferences("appraterr", 0).edit().putBoolean("dontshowagainn", false).commit();
        rate(activity).findViewById(R.id.never).performClick();
        assertNull(rate(activity));
    }

    /**
     * Gives the prompt only if it is showing. A call that shows nothing leaves the older,
     * dismissed dialog as the latest, which yields null.
     */
    private Dialog rate(Activity activity) {
        new RateMeDialog(activity).getRatings(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void openGame(int points) throws Exception {
        TestSupport.addAccount("ann@example.com", "com.google");
        Intent intent = TestSupport.signInWithGoogle();
        TestSupport.put("User/" + FirebaseAuth.getInstance().getUid(), "currentPoints", points);
        home = TestSupport.open(intent);
        openTab();
    }

    private void openTab() {
        tap(R.id.tabGame);
        game = (GameFrag) home.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    private DocumentReference user() {
        return FirebaseFirestore.getInstance().document("User/" + FirebaseAuth.getInstance().getUid());
    }

    private String points() {
        // "" + turns the stored number into text, such as "90".
        return "" + user().get().getResult().get("currentPoints");
    }

    private void start() {
        tap(R.id.startGame);
        // 1500 ms lets the delayed opening of level 1 run after Start.
        TestSupport.idleFor(1500);
    }

    /** Taps the button of the level's draw, as a user who guessed right, or another one. */
    private View pick(int level, boolean right) {
        // winningBtnPos is indexed by the level number 1..5. A wrong pick uses winner % 3 + 1,
        // which maps 1→2, 2→3 and 3→1, so it always presses another of the three buttons.
        int winner = game.winningBtnPos[level];
        View button = home.findViewById(button(level, right ? winner : winner % 3 + 1));
        button.performClick();
        TestSupport.idle();
        return button;
    }

    private int button(int level, int number) {
        // getIdentifier returns 0 when no id of that name exists.
        return home.getResources().getIdentifier("level" + level + "Btn" + number, "id", home.getPackageName());
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        // idle() runs only work already due, with no clock advance.
        TestSupport.idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
