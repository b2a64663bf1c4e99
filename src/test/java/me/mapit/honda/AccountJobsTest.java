/*
 * Drives the account screens end to end under Robolectric against a local backend: each test
 * starts at the launcher through Harness, clicks through real activities, and checks both the
 * views and what lands in the default shared preferences or on the backend. A screen is only built
 * after the previous one started it: follow takes that intent, checks its target and runs the new
 * activity through setup. The backend starts once for the whole class, and tests that stop it to
 * simulate a lost network start it again before they return. Shared preferences carry the session
 * between steps, under keys such as "token", "userId", "fcmToken", "min_version" and
 * "last_update_check_date".
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.TimeZone;
import me.mapit.honda.activity.AccountActivity;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.LoginActivity;
import me.mapit.honda.activity.RemindActivity;
import me.mapit.honda.activity.SignupActivity;
import me.mapit.honda.activity.WelcomeActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A2–A7: forced update, log in, recover password, sign up, account, log out, each from the launcher. */
@RunWith(ProvidersTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once before any test in the class; every test here reaches the backend over HTTP,
     * either through the app or through Harness.http.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Harness.startBackend();
    }

    @Test
    public void updateCheckFetchesOnceADayAndShowsDialogOnlyForNewerVersion() throws Exception {
        // The default zone is saved and replaced by a fixed one, so the once-a-day check runs
        // under a known zone; finally restores the saved zone for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            // On the first launch nothing is stored, so the app fetches 4.11.0 and stores it as
            // min_version; at this minimum no dialog is expected.
            BackendServer.setMinVersion("4.11.0");
            Harness.launch();
            Harness.waitFor(() -> "4.11.0".equals(prefs().getString("min_version", null)));
            assertEquals(0, ShadowDialog.getShownDialogs().size());

            // Same day: the stored minimum is used, not the server's newer one
            BackendServer.setMinVersion("4.12.0");
            Harness.launch();
            // Runs the main looper's pending work, so any dialog the launch posted would already
            // be counted by the assertion below.
            Harness.idle();
            assertEquals(0, ShadowDialog.getShownDialogs().size());

            // Next day's check fetches the newer minimum: a dialog that can't be dismissed
            prefs().edit().putString("last_update_check_date", String.valueOf(System.currentTimeMillis() - 86_400_000L)).commit();
            // last_update_check_date was just backdated by 86,400,000 ms, which is 24 hours, so
            // this launch counts as a new day and fetches the newer 4.12.0 minimum.
            Harness.launch();
            Harness.waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
            // The forced-update dialog must not be cancelable, so neither back nor an outside tap
            // can close it.
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        } finally {
            TimeZone.setDefault(zone);
            // Puts the backend's minimum back to 4.0.0, so later launches in other tests do not
            // meet the forced-update dialog.
            BackendServer.setMinVersion("4.0.0");
        }
    }

    @Test
    public void loginStoresSessionAndOpensDashboard() throws Exception {
        Activity login = openFromWelcome(R.id.button_welcome_login, LoginActivity.class);
        signIn(login, "demo@connect.example", "demo1234");
        // peek leaves the started intent in place, so getNextStartedActivity on the next line
        // still finds it.
        Harness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getString("token", "").length() > 0);
        // After a successful login the Firebase instance token is stored as fcmToken next to the
        // session token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("fcmToken", null));
    }

    @Test
    public void loginMistakesShowTheirErrorOnTheField() throws Exception {
        Activity login = openFromWelcome(R.id.button_welcome_login, LoginActivity.class);
        EditText email = login.findViewById(R.id.login_et_email), password = login.findViewById(R.id.login_et_password);
        // A malformed email and an empty password are rejected on the device, so their errors are
        // checked with no wait; only the wrong password goes to the server, and its error arrives
        // later.
        signIn(login, "demo@connect", "demo1234");
        assertEquals(login.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        signIn(login, "demo@connect.example", "");
        assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        signIn(login, "demo@connect.example", "wrong-password");
        Harness.waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_invalid_user_login), String.valueOf(password.getError()));
        // None of the three failed attempts leaves a token behind.
        assertFalse(prefs().contains("token"));

        // No network: the loader goes and the field says the login failed.
        Harness.backend.stop();
        // With the backend down the request fails; the field still gets an error and the loader
        // must be hidden again.
        signIn(login, "demo@connect.example", "demo1234");
        Harness.waitFor(() -> password.getError() != null);
        assertEquals(View.GONE, login.findViewById(R.id.login_rl_loader).getVisibility());
        // Started again so the following tests find the backend running.
        Harness.startBackend();
    }

    @Test
    public void recoverPasswordWithMailedCodeThenLogIn() throws Exception {
        String email = "forgetful@connect.example";
        // The user and its first password are made directly at the backend, so the recovery flow
        // below starts from a known account.
        signUpAtBackend(email, "first-pass");
        Activity login = openFromWelcome(R.id.button_welcome_login, LoginActivity.class);
        login.findViewById(R.id.login_tv_link_pass).performClick();
        Activity remind = follow(login, RemindActivity.class);

        ((EditText) remind.findViewById(R.id.remind_et_email)).setText(email);
        remind.findViewById(R.id.remind_bt_send).performClick();
        View step2 = remind.findViewById(R.id.remind_layout_password);
        // The code and new-password fields appear only once the server accepted the email and sent
        // the mail.
        Harness.waitFor(() -> step2.getVisibility() == View.VISIBLE);
        String mail = lastMail();
        // The code is taken as the last six characters of the mail's printed form, which assumes
        // the body ends with the code.
        String code = mail.substring(mail.length() - 6);

        EditText codeField = remind.findViewById(R.id.remind_et_code);
        ((EditText) remind.findViewById(R.id.remind_et_password)).setText("second-pass");
        // A wrong code that can never equal the real one: 111111 when the mailed code is 000000,
        // otherwise 000000.
        codeField.setText("000000".equals(code) ? "111111" : "000000");
        remind.findViewById(R.id.remind_bt_change).performClick();
        Harness.waitFor(() -> codeField.getError() != null);
        assertEquals(remind.getString(R.string.remind_wrong_code), String.valueOf(codeField.getError()));

        codeField.setText(code);
        // Held so the wait below can tell the new success dialog from the one still left over from
        // the first step.
        Dialog mailed = ShadowDialog.getLatestDialog(); // "check your email", from the first step
        remind.findViewById(R.id.remind_bt_change).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != mailed && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Harness.idle();
        // Dismissing the success dialog closes the recovery screen.
        assertTrue(remind.isFinishing());

        // The login screen is still alive behind it; signing in with the new password proves the
        // change reached the server.
        signIn(login, email, "second-pass");
        Harness.waitFor(() -> prefs().contains("token"));
    }

    @Test
    public void signupBothStepsToDashboard() throws Exception {
        Activity signup = openFromWelcome(R.id.button_welcome_register, SignupActivity.class);
        fillStep1(signup, "new.rider@gmial.com");
        // Masking with TYPE_MASK_CLASS drops the variation bits, so the check holds whether the
        // password is shown or hidden, as long as the field stays a text field.
        signup.findViewById(R.id.signup_iv_hide_show).performClick(); // shows the password, still a text field
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) signup.findViewById(R.id.signup_et_password)).getInputType() & InputType.TYPE_MASK_CLASS);
        // "Did you mean" on leaving the email field; a tap takes the suggestion
        TextView hint = signup.findViewById(R.id.signup_tv_email_hint);
        // fillStep1 moves focus from the email to the password field, and leaving the email with a
        // misspelled domain brings up the suggestion.
        Harness.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        hint.performClick();
        assertEquals("new.rider@gmail.com", text(signup, R.id.signup_et_email));

        signup.findViewById(R.id.signup_bt_register).performClick();
        // Register moves to step two without a server round trip, so visibility is checked right
        // after the click.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_rl_step2).getVisibility());
        fillStep2(signup, "Nuria", "ES9121000418450200051332");
        ((android.widget.CheckBox) signup.findViewById(R.id.signup_cb_optin)).setChecked(true);
        signup.findViewById(R.id.signup_bt_finish).performClick();

        Harness.waitFor(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        String token = prefs().getString("token", "");
        // The stored token is used to read the new user back from the backend; detail is a JSON
        // string, so the opt-in is found by substring.
        JsonObject me = Harness.http("GET", "supervisor", null, token);
        assertEquals("new.rider@gmail.com", me.get("login").getAsString());
        assertTrue(me.get("detail").getAsString().contains("\"OptInProductComms\":1"));
    }

    @Test
    public void signupMistakes() throws Exception {
        Activity signup = openFromWelcome(R.id.button_welcome_register, SignupActivity.class);
        fillStep1(signup, "demo@connect.example");
        EditText email = signup.findViewById(R.id.signup_et_email);
        // The existing-email check also runs on leaving the email field, and its answer comes back
        // asynchronously.
        Harness.waitFor(() -> email.getError() != null);
        assertEquals(signup.getString(R.string.signup_already_exists), String.valueOf(email.getError()));

        signup.findViewById(R.id.signup_bt_register).performClick();
        fillStep2(signup, "", "");
        signup.findViewById(R.id.signup_bt_finish).performClick();
        // Empty name and IBAN show the required-fields message at once, with no wait.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_tv_required_fields).getVisibility());
        fillStep2(signup, "Demo", "ES9121000418450200051333");
        signup.findViewById(R.id.signup_bt_finish).performClick();
        assertEquals(View.GONE, signup.findViewById(R.id.signup_tv_required_fields).getVisibility());
        // With all fields filled but an IBAN that fails the check, the required message goes and
        // the invalid-IBAN one appears instead.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_tv_invalid_iban).getVisibility());

        // Valid form, existing email: the server refuses and a dialog says so
        fillStep2(signup, "Demo", "");
        // An empty IBAN passes the form, so this click reaches the server, which refuses the
        // existing login with a dialog.
        signup.findViewById(R.id.signup_bt_finish).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(signup.getString(R.string.signup_existing_user),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(prefs().contains("token"));

        // No network: the loader goes and the dialog shows again.
        android.app.Dialog refused = ShadowDialog.getLatestDialog();
        // The refused dialog is kept so the wait below sees when a new one replaces it.
        Harness.backend.stop();
        signup.findViewById(R.id.signup_bt_finish).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != refused);
        assertEquals(View.GONE, signup.findViewById(R.id.signup_loader).getVisibility());
        // Started again so the following tests find the backend running.
        Harness.startBackend();
    }

    @Test
    public void accountShowsAndSavesNameSurnameAndPhone() throws Exception {
        // Logs the demo user in, so the launcher below goes on to the dashboard.
        Harness.login(null, null);
        Activity dashboard = dashboard();
        dashboard.findViewById(R.id.drawer_rl_edit).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        Activity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        Harness.waitFor(() -> text(account, R.id.profile_lbl_email).equals("demo@connect.example"));
        assertEquals("Demo Rider", text(account, R.id.profile_lbl_username));

        account.findViewById(R.id.btn_edit_profile).performClick();
        // After entering edit mode the save button must sit within the visible area, not just
        // exist.
        assertTrue(Harness.onScreen(account.findViewById(R.id.btn_save)));
        ((EditText) account.findViewById(R.id.profile_et_username)).setText("Dana");
        ((EditText) account.findViewById(R.id.profile_et_usersurname)).setText("Racer");
        ((EditText) account.findViewById(R.id.profile_et_phone)).setText("611111111");
        account.findViewById(R.id.btn_save).performClick();
        // The read-only profile layout returns once the save has been answered.
        Harness.waitFor(() -> account.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);

        // A second screen built from the same intent loads from the backend, so the new name and
        // phone prove they were stored, not just shown.
        Activity again = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        Harness.waitFor(() -> text(again, R.id.profile_lbl_username).equals("Dana Racer"));
        assertEquals("611111111", text(again, R.id.profile_lbl_phone));
    }

    @Test
    public void logoutAsksThenRemovesSessionAndReturnsToWelcome() throws Exception {
        String token = Harness.login(null, null);
        Activity dashboard = dashboard();
        // Waits for userId, so the later check that logout removes it has something to test.
        Harness.waitFor(() -> prefs().contains("userId"));

        dashboard.findViewById(R.id.drawer_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // After the negative button the session is untouched.
        Harness.idle();
        assertEquals(token, prefs().getString("token", null));

        dashboard.findViewById(R.id.drawer_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button ends the session; the token goes asynchronously, and userId goes
        // with it.
        Harness.waitFor(() -> !prefs().contains("token"));
        assertFalse(prefs().contains("userId"));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void rejectedTokenOnDashboardLoadOpensLogin() throws Exception {
        // A token the backend does not know: loading the dashboard is refused, the token is
        // cleared and the login screen opens.
        prefs().edit().putString("token", "not-a-session").commit();
        Activity dashboard = dashboard();
        Harness.waitFor(() -> !prefs().contains("token"));
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers

    private static SharedPreferences prefs() {
        // The application's default preferences, the store the session keys above are read from.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The last mail the backend sent, as its outbox prints it (to, subject, body). */
    private static String lastMail() {
        // Throws when the outbox is empty, since index -1 is out of range.
        List<?> outbox = Harness.backend.outbox();
        return outbox.get(outbox.size() - 1).toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The launcher's welcome screen, one of its buttons, and the screen it opens. */
    private static Activity openFromWelcome(int button, Class<? extends Activity> screen) throws Exception {
        Activity welcome = Harness.launch();
        welcome.findViewById(button).performClick();
        return follow(welcome, screen);
    }

    private static Activity follow(Activity from, Class<? extends Activity> screen) {
        // Consumes the next started intent, so calling this twice for one click fails on the
        // second call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** With a stored token the launcher goes on to the dashboard. */
    private static Activity dashboard() throws Exception {
        // Needs a stored token first; without one the launcher would not open the dashboard and
        // follow's assertion fails.
        return follow(Harness.launch(), DashboardActivity.class);
    }

    private static void signIn(Activity login, String email, String password) {
        // Robolectric's activity keeps its own current focus (none unless set); the email field has the window's
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.login_et_email));
        ((EditText) login.findViewById(R.id.login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        // Validation runs on this click, so the text is set before it.
        login.findViewById(R.id.login_bt_sign_in).performClick();
    }

    /** Email (then focus moves on to the password), password and the terms box. */
    private static void fillStep1(Activity signup, String email) {
        EditText emailField = signup.findViewById(R.id.signup_et_email);
        EditText password = signup.findViewById(R.id.signup_et_password);
        // Focus goes to the email and then away to the password, which runs the email field's
        // leave checks: the domain suggestion and the existing-account check.
        emailField.requestFocus();
        emailField.setText(email);
        password.requestFocus();
        password.setText("rider1234");
        // performClick toggles the terms box, so a second call on the same screen would clear it
        // again.
        signup.findViewById(R.id.signup_cb_tos).performClick();
    }

    /**
     * Surname and phone are fixed; only name and IBAN vary, because those are the fields the tests
     * check.
     */
    private static void fillStep2(Activity signup, String name, String iban) {
        ((EditText) signup.findViewById(R.id.signup_et_name)).setText(name);
        ((EditText) signup.findViewById(R.id.signup_et_surname)).setText("Rider");
        ((EditText) signup.findViewById(R.id.signup_et_telf)).setText("622222222");
        ((EditText) signup.findViewById(R.id.signup_et_iban)).setText(iban);
    }

    /** A fixture user with a password, made at the backend as sign-up does. */
    private static void signUpAtBackend(String email, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("login", email);
        body.addProperty("app", "Android");
        body.addProperty("detail", "{\"Name\":\"For\",\"Surname\":\"Getful\"}");
        // PUT supervisor answers with a code, which is then sent with the password to
        // supervisor/password to set it.
        String code = Harness.http("PUT", "supervisor", body, null).get("code").getAsString();
        JsonObject pass = new JsonObject();
        pass.addProperty("email", email);
        pass.addProperty("password", password);
        pass.addProperty("code", code);
        Harness.http("POST", "supervisor/password", pass, null);
    }
}
