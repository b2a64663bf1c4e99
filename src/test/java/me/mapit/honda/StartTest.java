/*
 * Robolectric tests of the launch path. The welcome screen's two buttons must each start their own
 * screen, and a token already in the default shared preferences must send the app straight to the
 * dashboard and finish the welcome screen.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.LoginActivity;
import me.mapit.honda.activity.SignupActivity;
import me.mapit.honda.activity.WelcomeActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A1: the launcher opens the welcome screen, whose buttons open log-in and sign-up; a stored token goes on. */
@RunWith(ProvidersTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class; neither test restarts or resets the server.
        Harness.startBackend();
    }

    @Test
    public void welcomeButtonsOpenLoginAndSignup() throws Exception {
        Activity welcome = Harness.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.button_welcome_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Launched again because the first welcome screen has already started the login screen.
        welcome = Harness.launch();
        welcome.findViewById(R.id.button_welcome_register).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedTokenGoesToDashboard() throws Exception {
        // commit() writes synchronously, so the token is stored before the launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("token", "t").commit();
        Activity welcome = Harness.launch();
        assertEquals(DashboardActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes itself after starting the dashboard.
        assertTrue(welcome.isFinishing());
    }
}
