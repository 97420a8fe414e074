package com.velsavio.earnmoney;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Drives the app as a user would: a device account, Login's button, then Home as it loads. */
final class TestSupport {
    private TestSupport() {
    }

    /** The stand-ins keep their state for the process; each test starts with none. */
    static void reset() throws Exception {
        for (Class<?> standIn : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class, LoginManager.class}) {
            Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static void addAccount(String name, String type) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
    }

    /** Taps the Google button of a new Login and returns the activity that it starts, or null. */
    static Intent signInWithGoogle() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.googleBtn).performClick();
        idle();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens Home as Login starts it and waits until HomeFrag shows the points. */
    static Home open(Intent home) throws Exception {
        Home screen = Robolectric.buildActivity(Home.class, home).setup().get();
        awaitText(screen, R.id.showPoints, "Redeem : ");
        return screen;
    }

    /** Glide decodes the profile picture on its own threads, so the main looper is idled until the text shows. */
    static void awaitText(Home home, int id, String prefix) throws Exception {
        for (int i = 0; i < 200; i++) {
            idleFor(100);
            TextView view = home.findViewById(id);
            if (view != null && view.getText().toString().startsWith(prefix)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("never showed " + prefix);
    }
}
