/*
 * Robolectric tests of HomeFrag's features: loading the user, picture and points; the ban notice
 * and appeal; the update prompt; video-ad rewards; the daily ad task and its claim; the redeem
 * dialog's steps and claim; and the random-event and invite notices. setUp signs in once and keeps
 * Home's intent and the uid. Each test then writes Firestore fields with TestSupport.put before
 * opening Home, so HomeFrag reads them while it loads. The click and press helpers idle after
 * every action. RefusingFirestore makes reads and writes under chosen paths fail, to test the
 * error paths.
 */
package com.velsavio.earnmoney;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.RefusingFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragTest {
    /**
     * The day segment, followed by the UserData level, under which the DailyUserData and DailyTask
     * documents are expected. RedeemPrizeManaged uses the same day without UserData.
     */
    private static final String DAY = "17-12-2026/UserData/";
    /**
     * The intent Login started for Home, reused by open() and TestSupport.open(home);
     * banAgreeAndAppealCancelBothSignOut replaces it after signing in again.
     */
    private Intent home;
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.addAccount("ann@example.com", "com.google");
        home = TestSupport.signInWithGoogle();
        uid = FirebaseAuth.getInstance().getUid();
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void homeShowsUserAndPictureThenPointsAndOnlyThenButtonsWork() throws Exception {
        TestSupport.put("User/" + uid, "currentPoints", 120);
        // open() does not wait for loading, so the check below sees the video button still without
        // a listener.
        Home s = open();
        assertFalse(s.findViewById(R.id.videoAdsBtn).hasOnClickListeners());
        // The wait ends once the label starts with this prefix, that is, once the points have
        // loaded.
        TestSupport.awaitText(s, R.id.showPoints, "Redeem : ");
        assertEquals("Redeem : 120 Pt", text(s.findViewById(R.id.showPoints)));
        assertEquals("ann@example.com", text(s.findViewById(R.id.user_name)));
        // The country comes from the en-rIN locale set in @Config.
        assertEquals("India", text(s.findViewById(R.id.user_country)));
        assertTrue(((ImageView) s.findViewById(R.id.profile_pic)).getDrawable() instanceof RoundedBitmapDrawable);
        // After loading, all five buttons have listeners.
        for (int id : new int[]{R.id.videoAdsBtn, R.id.dailyTaskBtn, R.id.randomEventBtn, R.id.referralBtn, R.id.showPoints}) {
            assertTrue(s.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void bannedUserAppealRefusesShortInputThenSendsAndSignsOut() throws Exception {
        // Any document at BannedUsers/{uid} makes Home show the ban alert.
        TestSupport.put("BannedUsers/" + uid, "by", "admin");
        open();
        awaitAlert(null);
        // The negative button opens the appeal form.
        press(BUTTON_NEGATIVE);
        Dialog form = ShadowDialog.getLatestDialog();
        appeal(form, "a@b", "Please look again");
        // The malformed email is refused with a toast, and the user stays signed in.
        assertEquals("Please enter valid email & query!", ShadowToast.getTextOfLatestToast());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        appeal(form, "ann@example.com", "Please look again");
        // A valid appeal is sent and the user is signed out; the single BannedUserAppeal document
        // holds the email, the query and the uid.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        DocumentSnapshot sent = docs("BannedUserAppeal").get(0);
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("Please look again", sent.get("query"));
        assertEquals(uid, sent.get("id"));
    }

    @Test
    public void banAgreeAndAppealCancelBothSignOut() throws Exception {
        TestSupport.put("BannedUsers/" + uid, "by", "admin");
        open();
        awaitAlert(null);
        // Agreeing to the ban signs the user out.
        press(BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        home = TestSupport.signInWithGoogle();
        open();
        // Passing the previous alert makes the wait hold until a new ban alert appears.
        awaitAlert(ShadowAlertDialog.getLatestAlertDialog());
        press(BUTTON_NEGATIVE);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelContactUs).performClick();
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void newerVersionAsksForUpdateThroughTheMarket() throws Exception {
        // A VersionCode of 2 in AppData/latestVersion makes Home show the update alert.
        TestSupport.put("AppData/latestVersion", "VersionCode", 2L);
        Home s = open();
        assertEquals("New Update Available", shadowOf(awaitAlert(null)).getTitle());
        press(BUTTON_POSITIVE);
        Intent market = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.velsavio.earnmoney", market.getDataString());

        // With no activity able to handle the market intent, the second positive press ends in a
        // toast.
        shadowOf(s.getApplication()).checkActivities(true);
        open();
        awaitAlert(ShadowAlertDialog.getLatestAlertDialog());
        press(BUTTON_POSITIVE);
        assertEquals("No app store found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoAdAddsFourPointsUntilTheDailyLimit() throws Exception {
        TestSupport.put("User/" + uid, "currentPoints", 10);
        Home s = TestSupport.open(home);
        watchVideo(s);
        // One full video adds 4 points (10 → 14) and sets the day's count to 1.
        assertEquals("Redeem : 14 Pt", text(s.findViewById(R.id.showPoints)));
        assertEquals(1, get("DailyUserData/" + DAY + uid, "RewardedVideoCount"));
        // At 19 one more video is allowed: points reach 18 and the count reaches 20. A further tap
        // is refused, so the limit is 20.
        TestSupport.put("DailyUserData/" + DAY + uid, "RewardedVideoCount", 19);
        watchVideo(s);
        assertEquals("Redeem : 18 Pt", text(s.findViewById(R.id.showPoints)));
        assertEquals(20, get("DailyUserData/" + DAY + uid, "RewardedVideoCount"));
        click(s, R.id.videoAdsBtn);
        assertEquals("You have already reached daily limit. You can now try again tomorrow!", ShadowToast.getTextOfLatestToast());
    }

    /** Without the video-ad button first, the redeem used to fail on the day's video count. */
    @Test
    public void dailyTaskAdsAdvanceTheCountsThenRedeemAddsThirty() throws Exception {
        TestSupport.put("DailyTask/" + DAY + uid, "videoAdsWatched", 2, "simpleAdsWatched", 2, "AdsClickedWatched", 0, "isClaimed", "no");
        Home s = TestSupport.open(home);
        // Each count shows as " : done/needed": 3 videos, 3 simple ads and 1 clicked ad.
        assertEquals(" : 2/3  : 2/3  : 0/1 ", counts(task(s)));
        task(s).findViewById(R.id.watchVideoBtn).performClick();
        press(BUTTON_NEGATIVE);
        task(s).findViewById(R.id.watchSimpleBtn).performClick();
        press(BUTTON_NEGATIVE);
        task(s).findViewById(R.id.watchClickBtn).performClick();
        // A clicked ad is answered with the positive button twice; video and simple ads close with
        // the negative button once.
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        Dialog task = task(s);
        assertEquals(" : 3/3  : 3/3  : 1/1 ", counts(task));
        // The claim button appears only when all three counts are complete.
        assertEquals(View.VISIBLE, task.findViewById(R.id.reedeemDailyPoints).getVisibility());
        task.findViewById(R.id.reedeemDailyPoints).performClick();
        TestSupport.idle();
        // The claim adds 30 to the 0 seeded at sign-in and marks the task as claimed.
        assertEquals("Redeem : 30 Pt", text(s.findViewById(R.id.showPoints)));
        assertEquals("yes", get("DailyTask/" + DAY + uid, "isClaimed"));
    }

    @Test
    public void dailyTaskRedeemKeepsTheVideoCountAndComesOncePerDay() throws Exception {
        TestSupport.put("DailyTask/" + DAY + uid, "videoAdsWatched", 3, "simpleAdsWatched", 3, "AdsClickedWatched", 1, "isClaimed", "no");
        TestSupport.put("DailyUserData/" + DAY + uid, "RewardedVideoCount", 5);
        Home s = TestSupport.open(home);
        click(s, R.id.videoAdsBtn);
        // The video-ad notice is dismissed, so the day's video count stays 5.
        press(BUTTON_NEGATIVE);
        task(s).findViewById(R.id.reedeemDailyPoints).performClick();
        TestSupport.idle();
        assertEquals("Redeem : 30 Pt", text(s.findViewById(R.id.showPoints)));
        // Claiming the task leaves RewardedVideoCount untouched.
        assertEquals(5, get("DailyUserData/" + DAY + uid, "RewardedVideoCount"));
        // Once claimed, the task button shows a toast instead of the dialog.
        assertFalse(task(s).isShowing());
        assertEquals("You have already completed today's task!", ShadowToast.getTextOfLatestToast());
    }

    /** A task ad that is not loaded yet counts nothing, so a later save keeps the counts true. */
    @Test
    public void dailyTaskAdsThatAreNotLoadedCountNothing() throws Exception {
        Home s = TestSupport.open(home);
        HomeFrag frag = (HomeFrag) s.getSupportFragmentManager().findFragmentById(R.id.screen);
        Field video = HomeFrag.class.getDeclaredField("mRewardedVideoAd"), simple = HomeFrag.class.getDeclaredField("mInterstitialAd");
        video.setAccessible(true);
        simple.setAccessible(true);
        Object loadedVideo = video.get(frag), loadedSimple = simple.get(frag);
        // Swaps in ad objects that were never loaded. The video and simple buttons then only toast
        // and count nothing.
        video.set(frag, MobileAds.getRewardedVideoAdInstance(s));
        simple.set(frag, new InterstitialAd(s));
        task(s).findViewById(R.id.watchVideoBtn).performClick();
        task(s).findViewById(R.id.watchSimpleBtn).performClick();
        assertEquals("Ads not Available!", ShadowToast.getTextOfLatestToast());
        // The loaded ads are restored, so only the clicked ad counts below.
        video.set(frag, loadedVideo);
        simple.set(frag, loadedSimple);
        task(s).findViewById(R.id.watchClickBtn).performClick();
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        assertEquals(" : 0/3  : 0/3  : 1/1 ", counts(task(s)));
    }

    /** A refused read or write closes the waiting dialog and says so; the points stay. */
    @Test
    public void refusedDailyTaskAndClaimCloseTheWaitingDialog() throws Exception {
        TestSupport.put("User/" + uid, "currentPoints", 600);
        RefusingFirestore.refuse("DailyTask/");
        // refuse wraps the current getInstance(), which is already the DailyTask/ wrapper, so both
        // prefixes are refused from now on.
        RefusingFirestore.refuse("ClaimPrize/");
        Home s = TestSupport.open(home);
        // The refused DailyTask read must close the waiting dialog and toast.
        click(s, R.id.dailyTaskBtn);
        assertRefused();
        click(s, R.id.showPoints);
        // The refused ClaimPrize write does the same, and the points stay at 600.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.submitRedeem));
        assertRefused();
        assertEquals("Redeem : 600 Pt", text(s.findViewById(R.id.showPoints)));
    }

    @Test
    public void redeemStepsStayWithinThePointsForEachMethod() throws Exception {
        // 2700 points: the paymentViaPaytm method starts at the largest multiple of 500 that fits,
        // 2500, worth Rs.50.0 (50 points per rupee).
        TestSupport.put("User/" + uid, "currentPoints", 2700);
        click(TestSupport.open(home), R.id.showPoints);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("2500 Points", text(d.findViewById(R.id.redeemPts)));
        assertEquals("You will Receive Rs.50.0", text(d.findViewById(R.id.displayEarning)));
        // 2500 + 500 would exceed 2700, so the amount stays put with a toast.
        step(d, R.id.plusPtRedeem, "2500", "You can only redeem in multiples of 500 points via PayTm");
        step(d, R.id.minusPtRedeem, "2000", null);
        step(d, R.id.minPtRedeem, "500", null);
        step(d, R.id.minusPtRedeem, "500", "You can only redeem a min of 500 points via PayTm");
        step(d, R.id.plusPtRedeem, "1000", null);
        step(d, R.id.maxPtRedeem, "2500", null);
        // paymentViaPaypal steps by 1000 with a minimum of 1000, so switching caps the amount at
        // 2000.
        step(d, R.id.paymentViaPaypal, "2000", null);
        step(d, R.id.plusPtRedeem, "2000", "You can only redeem in multiples of 1000 points via PayPal");
        step(d, R.id.minusPtRedeem, "1000", null);
        step(d, R.id.minusPtRedeem, "1000", "You can only redeem a min of 1000 points via PayPal");
        step(d, R.id.maxPtRedeem, "2000", null);
        step(d, R.id.minPtRedeem, "1000", null);
        // Switching back recomputes the amount at 2500.
        step(d, R.id.paymentViaPaytm, "2500", null);
    }

    @Test
    public void redeemWritesTheClaimThenLowersThePointsAndRefusesUnder500() throws Exception {
        // 1200 points: the default amount is 1000, worth Rs.20.0, which leaves 200 after the
        // claim.
        TestSupport.put("User/" + uid, "currentPoints", 1200);
        TestSupport.put("Registration/" + uid, "PayTmNum", "9876543210", "Paypal", "ann@example.com");
        Home s = TestSupport.open(home);
        click(s, R.id.showPoints);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.submitRedeem));
        assertEquals("Redeem : 200 Pt", text(s.findViewById(R.id.showPoints)));
        assertEquals("You will receive your prize within 4-5 days!", ShadowToast.getTextOfLatestToast());
        List<DocumentSnapshot> claims = docs("ClaimPrize");
        assertEquals(1, claims.size());
        // The claim and the day's RedeemPrizeManaged record carry the same Time.
        assertEquals(claims.get(0).get("Time"), docs("RedeemPrizeManaged/" + "17-12-2026/" + uid).get(0).get("Time"));
        DocumentSnapshot claim = claims.get(0);
        assertEquals(1000, claim.get("Points"));
        assertEquals("Rs.20.0", claim.get("Amount"));
        assertEquals("PayTm", claim.get("Method"));
        assertEquals("9876543210", claim.get("Paytm"));
        assertEquals("ann@example.com", claim.get("Paypal"));
        assertEquals(uid, claim.get("UserId"));

        click(s, R.id.showPoints);
        Dialog d = ShadowDialog.getLatestDialog();
        // With 200 points, min gives 0 and warns; submit is refused, and no second claim is
        // written.
        step(d, R.id.minPtRedeem, "0", "You need atleast 500 points to redeem via Paytm");
        step(d, R.id.submitRedeem, "0", "You need more Points before you can redeem!");
        assertEquals(1, docs("ClaimPrize").size());
    }

    @Test
    public void randomEventAndInviteShowTheirNotices() throws Exception {
        Home s = TestSupport.open(home);
        click(s, R.id.randomEventBtn);
        // Both buttons only show notices; the invite link answers with an "Oops.." alert.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("We are bringing"));
        press(BUTTON_POSITIVE);
        click(s, R.id.referralBtn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.inviteLink));
        assertEquals("Oops..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private Home open() {
        // Unlike TestSupport.open, this returns as soon as setup() finishes, without waiting for
        // HomeFrag to load.
        return Robolectric.buildActivity(Home.class, home).setup().get();
    }

    private static Object get(String path, String field) {
        // DocumentSnapshot.get returns null for a field the document lacks.
        return FirebaseFirestore.getInstance().document(path).get().getResult().get(field);
    }

    private static List<DocumentSnapshot> docs(String collection) {
        return TestSupport.docs(FirebaseFirestore.getInstance().collection(collection));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        TestSupport.idle();
    }

    private static void click(Home s, int id) {
        click(s.findViewById(id));
    }

    private static void press(int button) {
        // Always presses on the most recent alert dialog, then idles so its handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestSupport.idle();
    }

    /** Glide loads the picture off the main thread before the ban and update checks run. */
    private static AlertDialog awaitAlert(AlertDialog old) throws Exception {
        // Up to 200 rounds: each advances the clock 100 ms and sleeps 10 ms of real time so the
        // background load can progress. The loop stops once the latest alert differs from old; if
        // none appears, old is returned.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == old; i++) {
            TestSupport.idleFor(100);
            Thread.sleep(10);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void appeal(Dialog form, String email, String query) {
        ((EditText) form.findViewById(R.id.emailText)).setText(email);
        ((EditText) form.findViewById(R.id.userQuery)).setText(query);
        click(form.findViewById(R.id.submitContactUs));
    }

    /** Notice Ok, then the ad, watched to its end. */
    private static void watchVideo(Home s) {
        click(s, R.id.videoAdsBtn);
        press(BUTTON_POSITIVE);
        press(BUTTON_NEGATIVE);
    }

    private static Dialog task(Home s) {
        // Each call taps the button again and returns the new dialog, which shows freshly read
        // counts.
        click(s, R.id.dailyTaskBtn);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Joins the three count labels, as in " : 2/3  : 2/3  : 0/1 ".
     */
    private static String counts(Dialog task) {
        return text(task.findViewById(R.id.dailyVideoCount)) + text(task.findViewById(R.id.dailySimpleAdsCount))
                + text(task.findViewById(R.id.dailyClickCount));
    }

    private static void assertRefused() {
        assertEquals("Could not connect to Server", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the toasts keeps the next assertRefused from passing on this toast.
        ShadowToast.reset();
    }

    private static void step(Dialog d, int id, String points, String toast) {
        // After this reset, a null toast means the click produced no toast; the points label is
        // then compared as "<points> Points".
        ShadowToast.reset();
        click(d.findViewById(id));
        assertEquals(points + " Points", text(d.findViewById(R.id.redeemPts)));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
