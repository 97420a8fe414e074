/*
 * Robolectric tests run the app across its activities: the launcher's connectivity check, Google
 * and Facebook sign-in, Home's tab switching, layout fit on a small screen, and sign-out while
 * Home shows. TestSupport adds a device account for the chosen provider, performs the sign-in and
 * returns the intent Login started, writes Firestore fields, and advances the main looper. Most
 * tests sign in first and then overwrite currentPoints, replacing the 0 that Login seeds. The
 * private helpers at the end click and then wait a given number of milliseconds, check that a view
 * can be scrolled fully into sight or fits on one line, and set the mobile network state.
 */
package com.velsavio.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Profile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from TestSupport.reset(), before any account, network state or
        // document is set.
        TestSupport.reset();
    }

    /** The README's start: the launcher, online, opens Login; Google sign-in opens Home. */
    @Test
    public void launchSignsInWithGoogleAndOpensHome() throws Exception {
        // The account type picks the provider; "com.google" makes the Google silent sign-in find
        // an account.
        TestSupport.addAccount("ann@example.com", "com.google");
        // setup() runs create, start and resume; with the default network the launcher starts
        // Login at once.
        Check_Connection launcher = Robolectric.buildActivity(Check_Connection.class).setup().get();
        Intent login = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());

        Intent home = TestSupport.signInWithGoogle();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // A brand-new user shows 0 because Login wrote currentPoints = 0 for them.
        Home screen = TestSupport.open(home);
        assertEquals("Redeem : 0 Pt", ((TextView) screen.findViewById(R.id.showPoints)).getText().toString());
    }

    @Test
    public void offlineLauncherShowsOfflineScreenAndChecksAgain() {
        // With the mobile network disconnected, the launcher starts nothing and puts the offline
        // text as the first child of the content view.
        setMobile(NetworkInfo.State.DISCONNECTED);
        ActivityController<Check_Connection> controller = Robolectric.buildActivity(Check_Connection.class).setup();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        TextView offline = (TextView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(offline.getText().toString().startsWith("No internet connection."));

        setMobile(NetworkInfo.State.CONNECTED);
        // Advancing the clock 2000 ms lets the launcher's delayed recheck run. Once it sees the
        // network connected, it starts Login.
        TestSupport.idleFor(2000);
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());

        // A device without a mobile radio, with Wi-Fi off, is offline too.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Here TYPE_MOBILE has no network info at all, as on a device without a radio, and the
        // launcher still shows the offline view.
        Check_Connection tablet = Robolectric.buildActivity(Check_Connection.class).setup().get();
        assertNull(shadowOf(tablet).getNextStartedActivity());
        assertNotNull(((ViewGroup) tablet.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void signInWithoutAnAccountShowsAToastAndStays() {
        // No account was added, so the silent sign-in fails, nothing is started, and the helper
        // returns null.
        assertNull(TestSupport.signInWithGoogle());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google sign-in failed"));

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.facebookBtn).performClick();
        TestSupport.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook sign-in failed"));
        // A failed Facebook login leaves Login open rather than finishing it.
        assertFalse(login.isFinishing());
    }

    /** Home also loads the points when the Facebook profile is missing or its picture does not load. */
    @Test
    public void facebookSignInOpensHome() throws Exception {
        // This account type makes the Facebook login succeed in the test setup.
        TestSupport.addAccount("bob@example.com", "com.facebook.auth.login");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.facebookBtn).performClick();
        TestSupport.idle();
        // Two idle passes let the chained asynchronous steps run: the login result, then the
        // Firebase sign-in and the User read. Only after both has Home been started.
        TestSupport.idle();
        Home home = TestSupport.open(shadowOf(login).getNextStartedActivity());
        assertEquals("bob@example.com", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertTrue(login.isFinishing());
        // Opens Home once with no current Profile and once with a Profile whose picture file does
        // not exist. Either case passes only if opening Home does not throw.
        for (Profile profile : new Profile[]{null, new Profile(Uri.parse("file:///missing.png"))}) {
            Profile.setCurrentProfile(profile);
            TestSupport.open(new Intent(login, Home.class));
        }
    }

    /** Tabs switch before Home has loaded; a screen shown again reads its data again. */
    @Test
    public void tabsSwitchScreensBeforeHomeHasLoaded() throws Exception {
        TestSupport.addAccount("ann@example.com", "com.google");
        Intent intent = TestSupport.signInWithGoogle();
        TestSupport.put("User/" + FirebaseAuth.getInstance().getUid(), "currentPoints", 100);
        // Home is built directly rather than through TestSupport.open, so the Game tab is tapped
        // only 200 ms in, before HomeFrag has finished loading.
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        TestSupport.idleFor(200);
        tap(home, R.id.tabGame, 3000);
        assertEquals("Current Points : 100", ((TextView) home.findViewById(R.id.pointsHeading)).getText().toString());
        // Start debits the stake of 10, so currentPoints goes from 100 to 90.
        tap(home, R.id.startGame, 500);
        tap(home, R.id.tabHome, 500);
        tap(home, R.id.tabGame, 3000);
        // Reading 90 rather than 100 shows that the Game screen, reattached after its view was
        // rebuilt, read currentPoints again.
        assertEquals("Current Points : 90", ((TextView) home.findViewById(R.id.pointsHeading)).getText().toString());

        int[] tabs = {R.id.tabProfile, R.id.tabTransaction, R.id.tabFaq, R.id.tabHome};
        Class<?>[] screens = {ProfileFrag.class, TransactionFrag.class, FaqFrag.class, HomeFrag.class};
        // tabs[i] and screens[i] are paired by index. Each tap must leave that fragment class at
        // R.id.screen.
        for (int i = 0; i < tabs.length; i++) {
            tap(home, tabs[i], 200);
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.screen);
            assertEquals(screens[i], shown.getClass());
        }
        // HomeFrag, shown again, loads again and catches up to the 90 left by the game.
        TestSupport.awaitText(home, R.id.showPoints, "Redeem : 90 Pt");
    }

    /** The tabs, Home, the redeem dialog, Game and the rate prompt drawn on the small default screen: the lowest controls scroll into sight, no label breaks. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screensAndDialogsFitASmallPhone() throws Exception {
        TestSupport.addAccount("ann@example.com", "com.google");
        Intent intent = TestSupport.signInWithGoogle();
        // 2500 points are enough for the redeem dialog's step buttons to reach the larger amounts.
        TestSupport.put("User/" + FirebaseAuth.getInstance().getUid(), "currentPoints", 2500);
        Home home = TestSupport.open(intent);
        assertReachable(home.findViewById(R.id.referralBtn));
        for (int tab : new int[]{R.id.tabHome, R.id.tabGame, R.id.tabProfile, R.id.tabTransaction, R.id.tabFaq}) {
            assertOneLine(home.findViewById(tab));
        }
        tap(home, R.id.showPoints, 0);
        Dialog redeem = ShadowDialog.getLatestDialog();
        redeem.findViewById(R.id.paymentViaPaypal).performClick();
        // Switching to the paymentViaPaypal method and then to the maximum sets the labels checked
        // next.
        redeem.findViewById(R.id.maxPtRedeem).performClick();
        TestSupport.idle();
        assertOneLine(redeem.findViewById(R.id.paymentViaPaypal));
        assertOneLine(redeem.findViewById(R.id.redeemPts));
        redeem.dismiss();

        tap(home, R.id.tabGame, 2000);
        assertReachable(home.findViewById(R.id.maxPt));
        assertReachable(home.findViewById(R.id.startGame));
        // With the stored count at 19, the next getRatings call shows the prompt; GameTest starts
        // at 18 and sees it only on the second call.
        home.getSharedPreferences("appraterr", 0).edit().putLong("launch_countt", 19).commit();
        new RateMeDialog(home).getRatings(home);
        TestSupport.idle();
        ViewGroup smiles = ShadowDialog.getLatestDialog().findViewById(R.id.smile_rating);
        for (int i = 0; i < smiles.getChildCount(); i++) {
            assertOneLine(smiles.getChildAt(i));
        }
    }

    @Test
    public void signOutWhileHomeShowsAsksToLogInAgain() throws Exception {
        TestSupport.addAccount("ann@example.com", "com.google");
        Home home = TestSupport.open(TestSupport.signInWithGoogle());
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();

        // Signing out while Home is showing raises this alert, and its positive button starts
        // Login.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your have been logged out! You need to Login again to play", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Asks the view's scrolling parents to bring the whole view into sight immediately, then
     * requires that all of it is visible. getGlobalVisibleRect returns false for a hidden view,
     * and a clipped view shows a smaller height, so either case fails.
     */
    private static void assertReachable(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        TestSupport.idle();
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
    }

    private static void assertOneLine(View label) {
        // The failure message carries the label's text, which shows which label wrapped.
        assertEquals(((TextView) label).getText() + " breaks", 1, ((TextView) label).getLineCount());
    }

    /**
     * Clicks, then advances the clock by thenWait ms so delayed steps up to that delay run. With
     * 0, only work already due runs.
     */
    private static void tap(Home home, int id, long thenWait) {
        home.findViewById(id).performClick();
        TestSupport.idleFor(thenWait);
    }

    private static void setMobile(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state follows the plain state; every state other than CONNECTED maps to
        // DISCONNECTED. The network info is built as TYPE_MOBILE with subtype 0 and marked
        // available.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }
}
