/*
 * Exercises Home's profile, transaction and FAQ tabs as a user signed in with a Google device
 * account. setUp clears shared state, signs in through Login and keeps the Home intent and user id
 * that every test reuses. `tab` opens a fresh Home, waits for the points text and taps a tab.
 * `tap` checks visibility, clicks and drains the main looper, so results are in place before each
 * assert. Data is seeded with TestSupport.put and read back through
 * FirebaseFirestore.getInstance(). `texts` and `rows` flatten views into "|"-joined strings, so
 * one assert covers a whole layout.
 */
package com.velsavio.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.RefusingFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Intent home;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Must run first, because the Firestore, auth and login instances live for the whole
        // process and would otherwise carry documents and sign-ins from earlier tests.
        TestSupport.reset();
        TestSupport.addAccount("ann@example.com", "com.google");
        // The intent Login started; building Home from it gives Home the same extras Login passed.
        home = TestSupport.signInWithGoogle();
        uid = FirebaseAuth.getInstance().getUid();
    }

    /** Shows Registration and the round picture; Edit unlocks, Cancel locks and reloads; Update needs PayTm or Paypal, then merges. */
    @Test
    public void profileShowsEditsAndMergesRegistration() throws Exception {
        TestSupport.put("Registration/" + uid, "PayTmNum", "98765", "Paypal", "old@pay.example", "Country", "IN");
        Home screen = tab(R.id.tabProfile);
        ImageView pic = screen.findViewById(R.id.userProfilePic);
        // The picture is decoded off the main thread, so this polls up to 200 rounds of 100 ms
        // looper time plus 10 ms real sleep.
        for (int i = 0; i < 200 && !(pic.getDrawable() instanceof RoundedBitmapDrawable); i++) {
            TestSupport.idleFor(100);
            Thread.sleep(10);
        }
        assertTrue(((RoundedBitmapDrawable) pic.getDrawable()).isCircular());
        EditText name = screen.findViewById(R.id.profile_Name), phone = screen.findViewById(R.id.profile_mobile),
                paypal = screen.findViewById(R.id.profile_paypal);
        // Name and email both show the account name, since Registration holds neither; phone and
        // Paypal come from the seeded document.
        assertEquals("ann@example.com|ann@example.com|98765|old@pay.example|", texts(name.getParent()));
        // One digit per field (Name, Email, Mobile, Paypal): "1" enabled, "0" locked.
        assertEquals("0000", unlocked(screen));

        tap(screen.findViewById(R.id.editProfileBtn));
        assertEquals("1111", unlocked(screen));
        name.setText("Bob");
        // Cancel reloads the stored values, so the typed "Bob" is replaced.
        tap(screen.findViewById(R.id.cancelUpdateProfileBtn));
        assertEquals("ann@example.com", name.getText().toString());
        assertEquals("0000", unlocked(screen));

        tap(screen.findViewById(R.id.editProfileBtn));
        phone.setText("");
        paypal.setText("");
        // Both PayTm and Paypal are empty, so the update is refused with a toast.
        tap(screen.findViewById(R.id.updateProfileBtn));
        assertEquals("Please provide your PayTm No. or Paypal Email", ShadowToast.getTextOfLatestToast());
        name.setText("Ann");
        paypal.setText("ann@pay.example");
        tap(screen.findViewById(R.id.updateProfileBtn));
        assertEquals("Profile Updated Successfully!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("0000", unlocked(screen));
        DocumentSnapshot doc = FirebaseFirestore.getInstance().document("Registration/" + uid).get().getResult();
        // The merge keeps the seeded Country "IN" while PayTmNum becomes the empty string it was
        // cleared to.
        assertEquals("Ann|ann@example.com||ann@pay.example|IN", doc.get("Name") + "|" + doc.get("Email") + "|"
                + doc.get("PayTmNum") + "|" + doc.get("Paypal") + "|" + doc.get("Country"));
    }

    /** A Registration that the server refuses: the profile says so instead of "updated", the contact form stays empty. */
    @Test
    public void refusedRegistrationIsNeitherShownNorSavedAsDone() throws Exception {
        // Set before Home opens, so the initial profile load already fails and shows the toast
        // checked next.
        RefusingFirestore.refuse("Registration/");
        Home screen = tab(R.id.tabProfile);
        assertEquals("Could not connect to Server", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(screen.findViewById(R.id.editProfileBtn));
        ((EditText) screen.findViewById(R.id.profile_paypal)).setText("ann@pay.example");
        tap(screen.findViewById(R.id.updateProfileBtn));
        assertEquals("Could not connect to Server", ShadowToast.getTextOfLatestToast());
        // No alert dialog means the success message was never shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(screen.findViewById(R.id.tabFaq));
        tap(screen.findViewById(R.id.contactUs));
        // The contact form is prefilled from the profile, which never loaded, so it stays empty.
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.emailText)).getText().toString());
    }

    /** Home closed while the profile is being saved; the save still lands. */
    @Test
    public void profileSaveEndsAfterHomeHasClosed() throws Exception {
        // Uses a controller instead of `tab` so the activity can be paused, stopped and destroyed.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, home).setup();
        TestSupport.awaitText(controller.get(), R.id.showPoints, "Redeem : ");
        tap(controller.get().findViewById(R.id.tabProfile));
        tap(controller.get().findViewById(R.id.editProfileBtn));
        ((EditText) controller.get().findViewById(R.id.profile_paypal)).setText("ann@pay.example");
        // A plain click without idling keeps the save pending until after destroy.
        controller.get().findViewById(R.id.updateProfileBtn).performClick();
        controller.pause().stop().destroy();
        // Runs the pending work after destroy; the write must still complete.
        TestSupport.idle();
        assertEquals("ann@pay.example", FirebaseFirestore.getInstance().document("Registration/" + uid).get().getResult().get("Paypal"));
    }

    /** Only the user's claims, in Time order (not id order), and a new claim shows at once; a left screen stops listening. */
    @Test
    public void transactionsListTheUsersClaimsInTimeOrder() throws Exception {
        // Ids sort _a before _b, but Time puts _b (2000) before _a (3000). The other user's claim
        // has the earliest time and must not appear.
        TestSupport.put("ClaimPrize/" + uid + "_a", "UserId", uid, "Time", new Date(3000), "Method", "PayTm", "Amount", "Rs.10.0", "Points", 500);
        TestSupport.put("ClaimPrize/" + uid + "_b", "UserId", uid, "Time", new Date(2000), "Method", "PayPal", "Amount", "Rs.20.0", "Points", 1000);
        TestSupport.put("ClaimPrize/other_c", "UserId", "other", "Time", new Date(1000), "Method", "PayTm", "Amount", "Rs.14.0", "Points", 700);
        RecyclerView list = tab(R.id.tabTransaction).findViewById(R.id.recycle);
        TestSupport.idleFor(100);
        // Each row reads time, method, amount and points with "pt", oldest first.
        assertEquals(List.of(new Date(2000) + "|PayPal|Rs.20.0|1000pt|", new Date(3000) + "|PayTm|Rs.10.0|500pt|"), rows(list));

        // Id _0 would sort first by id, but its Time 4000 is the latest. Appearing at index 2
        // proves Time ordering and a live update.
        TestSupport.put("ClaimPrize/" + uid + "_0", "UserId", uid, "Time", new Date(4000), "Method", "PayTm", "Amount", "Rs.10.0", "Points", 500);
        TestSupport.idleFor(100);
        assertEquals(3, rows(list).size());
        assertEquals(new Date(4000) + "|PayTm|Rs.10.0|500pt|", rows(list).get(2));

        Home screen = (Home) list.getContext();
        // Leaving, re-entering and leaving again registers and drops a listener twice.
        tap(screen.findViewById(R.id.tabHome));
        tap(screen.findViewById(R.id.tabTransaction));
        tap(screen.findViewById(R.id.tabHome));
        // Reads FirebaseFirestore's private "watchers" list by reflection; it must be empty once
        // the transaction tab is left.
        Field watchers = FirebaseFirestore.class.getDeclaredField("watchers");
        watchers.setAccessible(true);
        assertEquals(0, ((List<?>) watchers.get(FirebaseFirestore.getInstance())).size());
    }

    /** The two links; the form is prefilled, refuses 3-character input and writes good input. */
    @Test
    public void faqLinksAndContactForm() throws Exception {
        Home screen = tab(R.id.tabFaq);
        assertEquals("https://policy.example/privacy", link(screen.findViewById(R.id.privacy)));
        assertEquals("https://policy.example/terms", link(screen.findViewById(R.id.tnc)));

        tap(screen.findViewById(R.id.contactUs));
        Dialog form = ShadowDialog.getLatestDialog();
        EditText email = form.findViewById(R.id.emailText), query = form.findViewById(R.id.userQuery);
        assertEquals("ann@example.com", email.getText().toString());
        // A three-character query is rejected with a toast.
        query.setText("abc");
        tap(form.findViewById(R.id.submitContactUs));
        assertEquals("Please enter valid email & query!", ShadowToast.getTextOfLatestToast());
        // "a@b" is still rejected: the form stays open with the four-character query.
        email.setText("a@b");
        query.setText("abcd");
        tap(form.findViewById(R.id.submitContactUs));
        assertTrue(form.isShowing());
        // "a@bc" is accepted, and the form closes.
        email.setText("a@bc");
        tap(form.findViewById(R.id.submitContactUs));
        assertFalse(form.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We have received your Query!"));
        // Exactly one document for this user proves the rejected submits wrote nothing.
        List<DocumentSnapshot> sent = TestSupport.docs(FirebaseFirestore.getInstance().collection("Contact_Us_Query").whereEqualTo("id", uid));
        assertEquals(1, sent.size());
        // "name" holds the account name from the profile, while "email" is the address typed last.
        assertEquals("ann@example.com|a@bc|abcd", sent.get(0).get("name") + "|" + sent.get(0).get("email") + "|" + sent.get(0).get("query"));
    }

    /**
     * Every call opens a new Home, so state from an earlier tab visit does not carry over.
     */
    private Home tab(int id) throws Exception {
        Home screen = TestSupport.open(home);
        tap(screen.findViewById(id));
        return screen;
    }

    private static void tap(View view) {
        // isShown is false if the view or any ancestor is hidden, so clicks on content that is not
        // visible fail here.
        assertTrue(view.isShown());
        view.performClick();
        TestSupport.idle();
    }

    /**
     * Digit order follows the id array: Name, Email, Mobile, Paypal.
     */
    private static String unlocked(Home screen) {
        String states = "";
        for (int id : new int[]{R.id.profile_Name, R.id.profile_Email, R.id.profile_mobile, R.id.profile_paypal}) {
            states += screen.findViewById(id).isEnabled() ? "1" : "0";
        }
        return states;
    }

    /**
     * Takes Object because getParent returns a ViewParent. Only direct children are read, and
     * Buttons are skipped because they extend TextView.
     */
    private static String texts(Object group) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            View child = ((ViewGroup) group).getChildAt(i);
            if (child instanceof TextView && !(child instanceof Button)) {
                all.append(((TextView) child).getText()).append('|');
            }
        }
        return all.toString();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Counts only attached child views, so the list holds the rows the RecyclerView has laid
        // out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private static String link(TextView view) {
        // Links respond to taps only with LinkMovementMethod set.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) view.getText();
        // Returns the first URLSpan; with no span the empty array throws and fails the test.
        return text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }
}
