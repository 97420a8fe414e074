package com.velsavio.earnmoney;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    /** Merges the field, value pairs into the document, as data that the app finds there. */
    static void put(String path, Object... fields) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put((String) fields[i], fields[i + 1]);
        }
        FirebaseFirestore.getInstance().document(path).set(map, SetOptions.merge());
    }

    /** The documents that the query finds now. */
    static List<DocumentSnapshot> docs(Query query) {
        final List<DocumentSnapshot> found = new ArrayList<>();
        ListenerRegistration registration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                found.addAll(snapshot.getDocuments());
            }
        });
        idle();
        registration.remove();
        return found;
    }
}
