package com.velsavio.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The README's start: the launcher, online, opens Login; Google sign-in opens Home. */
    @Test
    public void launchSignsInWithGoogleAndOpensHome() throws Exception {
        TestSupport.addAccount("ann@example.com", "com.google");
        Check_Connection launcher = Robolectric.buildActivity(Check_Connection.class).setup().get();
        Intent login = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());

        Intent home = TestSupport.signInWithGoogle();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        Home screen = TestSupport.open(home);
        assertEquals("Redeem : 0 Pt", ((TextView) screen.findViewById(R.id.showPoints)).getText().toString());
    }
}
