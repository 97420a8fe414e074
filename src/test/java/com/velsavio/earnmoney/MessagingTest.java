/*
 * Checks that Firebase messaging intents reach the app's messaging service through the package
 * manager and end as one notification, and that the token intent resolves to the token service.
 * Each message is first resolved by `resolve`, then started in a newly built service. The result
 * is then read from the shadow NotificationManager.
 */
package com.velsavio.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The registered service posts the message on channel "id", opening Home; the next one replaces it; a data-only one is left alone. */
    @Test
    public void messageBecomesNotificationThatOpensHome() {
        deliver("Bonus", "Double points today");
        deliver("Game", "New levels");
        // Carries only a data extra and no gcm.notification keys, so it must add nothing and leave
        // the "Game" notification as the only one.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("points", "10")).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // Joining channel, title and text lets one assert cover all three, as "id|Game|New
        // levels".
        assertEquals("id|Game|New levels", n.getChannelId() + "|" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(Home.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The package manager finds the token service for INSTANCE_ID_EVENT. */
    @Test
    public void tokenServiceIsRegistered() {
        assertEquals(MyFirebaseInstanceIDService.class.getName(), resolve(new Intent("com.google.firebase.INSTANCE_ID_EVENT")));
    }

    private void deliver(String title, String body) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        // Building the service would start it even without a manifest filter, so resolving first
        // proves the intent filter itself routes the message here.
        assertEquals(MyFirebaseMessagingService.class.getName(), resolve(message));
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private String resolve(Intent intent) {
        // The copy keeps setPackage from altering the caller's intent, and setPackage limits the
        // match to this app. If nothing matches, resolveService yields null and the dereference
        // fails the test.
        return app.getPackageManager().resolveService(new Intent(intent).setPackage(app.getPackageName()), 0).serviceInfo.name;
    }
}
