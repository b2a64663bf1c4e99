/*
 * Robolectric tests that drive the dashboard end to end. They run against the stub backend, which
 * is started once for the class, and against the in-process Firebase database. Each test logs in
 * through Harness, reaches the dashboard the way the launcher does with a stored token, and feeds
 * it tracker events by writing live nodes into the database. It then checks views, map markers,
 * dialogs, started intents, and the stub's outbox or console log. State carries over between tests
 * through the stub, whose vehicle fields are reset by reflection under its lock, and through the
 * app's statics, which freshState clears before each test.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import me.mapit.honda.activity.AccountActivity;
import me.mapit.honda.activity.AlertCenterActivity;
import me.mapit.honda.activity.ContainerDataView;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.FeedbackActivity;
import me.mapit.honda.activity.InformationActivity;
import me.mapit.honda.activity.PaymentActivity;
import me.mapit.honda.activity.PaymentSelectionActivity;
import me.mapit.honda.activity.StatisticsActivity;
import me.mapit.honda.activity.WebViewActivity;
import me.mapit.honda.config.Config;
import me.mapit.honda.config.GlobalScope;
import me.mapit.honda.objects.Container;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** B1-B11: the dashboard, from the launcher after logging in, against the stub backend and the Firebase DB stand-in. */
@RunWith(ProvidersTestRunner.class)
public class DashboardJobsTest {

    /** What the stub backend printed (its request log and outbox), to see which calls the app made. */
    private static final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();

    /**
     * Starts the stub and tees System.out into backendLog, so logged and count can later check
     * which requests the stub printed. The PrintStream autoflushes.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Harness.startBackend();
        // The original console is kept before System.out is replaced, so each byte still reaches
        // the real console without writing back into the tee.
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                // The stub prints from its own threads while the test thread reads the buffer, so
                // both sides lock backendLog.
                synchronized (backendLog) {
                    backendLog.write(b);
                }
            }
        }, true));
    }

    /**
     * Runs before every test to undo what earlier tests left in the class-wide stub and in the
     * app's static selection.
     */
    @Before
    public void freshState() throws Exception {
        // The stub's state lives for the class: the demo vehicle goes back to expired, not cancelled.
        Object vehicle = demoVehicle();
        // This holds the stub's own monitor, the same lock b10FaqBeforeTheUserHasLoaded holds to
        // keep the stub from answering, so the fields are not changed during a request.
        synchronized (Harness.backend) {
            set(vehicle, "licenceExpiration", System.currentTimeMillis());
            set(vehicle, "licenceCancellation", null);
        }
        // A device has an ANDROID_ID (sent with the extras); Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // The app keeps the selection in statics; a new process starts with none.
        Config.isShowingInfoDevice = false;
        // Clears the selection so that no vehicle chosen in an earlier test is restored when the
        // dashboard opens.
        Config.selectedContainerKey = "";
        GlobalScope.Companion.setSelectedContainer(null);
        // Removes every live node under events, so a test sees no position until it calls play.
        FirebaseDatabase.getInstance().getReference().child("events").setValue(null);
    }

    /**
     * With the demo account as the stub seeds it, the drawer shows the name and its initials, and
     * the first row shows the vehicle.
     */
    @Test
    public void b1LoadsUserAndVehicles() throws Exception {
        Harness.login(null, null);
        DashboardActivity d = dashboard();
        assertEquals("Demo Rider", text(d, R.id.drawer_username));
        assertEquals("DR", text(d, R.id.drawer_username_inicials));
        assertEquals(View.VISIBLE, d.findViewById(R.id.dashboard_layout_main).getVisibility());
        View row = row(d, 0);
        assertEquals("CB500", ((TextView) row.findViewById(R.id.lbl_device_info_name)).getText().toString());
        // The stub's licence is expired: the row says so and the map gets no marker.
        assertEquals(d.getString(R.string.dashboard_expired), ((TextView) row.findViewById(R.id.lbl_info_last_seen)).getText().toString());
        // An expired vehicle gets no marker at all, so the marker list is checked to be empty, not
        // just the icon.
        assertTrue(d.getMMap().getMarkers().isEmpty());
        // The extras post happens in the background after load, so the test waits until the stub's
        // log shows it.
        Harness.waitFor(() -> logged("POST /supervisor/extra -> 200"));
    }

    /**
     * Gives the vehicle a licence, then sends two positions and checks that the same marker and
     * row follow them.
     */
    @Test
    public void b2LivePositionMovesMarkerAndRow() throws Exception {
        String token = Harness.login(null, null);
        String id = licensedVehicle(token);
        DashboardActivity d = dashboard();
        // Coordinates are in tenths of a micro-degree: 404168000 / 10^7 = 40.4168 is the marker's
        // latitude. A precision of 250 gives the 25.0 m circle that is checked below.
        play(id, 404168000L, -37038000L, 250L, "MOVING", 87L);
        Marker marker = d.getMMap().getMarkers().get(0);
        assertEquals(40.4168, marker.getPosition().latitude, 1e-6);
        assertEquals(R.drawable.marker_moving, marker.getIcon().getResourceId());
        Circle circle = d.getMMap().getCircles().get(0);
        assertEquals(25.0, circle.getRadius(), 0);
        View row = row(d, 0);
        assertEquals("Moving", ((TextView) row.findViewById(R.id.lbl_info_status)).getText().toString());
        assertEquals("87%", ((TextView) row.findViewById(R.id.lbl_info_totalbattery)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.lbl_info_last_seen)).getText().toString().startsWith("Last seen: "));

        // A precision of -1 is expected to widen the circle to 500 m. A battery of 15 switches the
        // icon to marker_low_battery even though the vehicle is at rest.
        play(id, 404530000L, -36880000L, -1L, "AT_REST", 15L);
        // There is still one marker, so the update moves the existing one rather than adding a
        // second.
        assertEquals(1, d.getMMap().getMarkers().size());
        marker = d.getMMap().getMarkers().get(0);
        assertEquals(40.453, marker.getPosition().latitude, 1e-6);
        assertEquals(R.drawable.marker_low_battery, marker.getIcon().getResourceId());
        assertEquals(500.0, d.getMMap().getCircles().get(0).getRadius(), 0);
        assertEquals("15%", ((TextView) row(d, 0).findViewById(R.id.lbl_info_totalbattery)).getText().toString());
    }

    /**
     * Covers selection in both ways: the row before any data exists, and the marker after a
     * position has arrived.
     */
    @Test
    public void b3SelectFromMarkerOpensPanelAndItsScreens() throws Exception {
        String token = Harness.login(null, null);
        String id = licensedVehicle(token);
        DashboardActivity d = dashboard();
        // No data yet: the row opens the tutorial, whose last button leads back to the list.
        row(d, 0).findViewById(R.id.layout_item_device).performClick();
        assertTrue(Harness.onScreen(d.findViewById(R.id.dashboard_layout_sliders)) && Harness.onScreen(d.findViewById(R.id.laststep_button)));
        d.findViewById(R.id.laststep_button).performClick();
        assertTrue(Harness.onScreen(d.findViewById(R.id.list_devices)));
        play(id, 404168000L, -37038000L, 250L, "MOVING", 87L);

        // Harness.idle lets the click handler's posted work run before the panel is checked.
        d.getMMap().clickMarker(d.getMMap().getMarkers().get(0));
        Harness.idle();
        assertEquals(View.VISIBLE, d.findViewById(R.id.device_info_layout).getVisibility());
        assertEquals("CB500", text(d, R.id.toolbar_title));
        View panel = d.findViewById(R.id.device_info_layout);
        assertEquals("Moving", ((TextView) panel.findViewById(R.id.lbl_info_status)).getText().toString());
        assertEquals("87%", ((TextView) panel.findViewById(R.id.lbl_info_totalbattery)).getText().toString());
        assertEquals(id, GlobalScope.Companion.getSelectedContainer().getId());

        // These three arrays are read in parallel: button i must carry label i and start screen i.
        int[] buttons = {R.id.layout_goto_routes, R.id.layout_goto_information, R.id.layout_goto_statistics, R.id.layout_goto_alerts};
        Class<?>[] screens = {ContainerDataView.class, InformationActivity.class, StatisticsActivity.class, AlertCenterActivity.class};
        String[] names = {"Routes", "Information", "Statistics", "Alerts"};
        for (int i = 0; i < buttons.length; i++) {
            // Child 1 of each button layout is expected to be its label text.
            assertEquals(names[i], ((TextView) ((ViewGroup) panel.findViewById(buttons[i])).getChildAt(1)).getText().toString());
            panel.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the intent its own click started.
            assertEquals(screens[i].getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        }

        // Back from the panel returns to the list and clears the global selection.
        d.onBackPressed();
        assertEquals(View.VISIBLE, d.findViewById(R.id.devices_layout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.device_info_layout).getVisibility());
        assertNull(GlobalScope.Companion.getSelectedContainer());
    }

    /**
     * Covers the attach form: an empty submit, an unknown code, and a valid code that adds a
     * second vehicle.
     */
    @Test
    public void b4AttachDeviceAddsVehicleAndShowsMistakes() throws Exception {
        Harness.login(null, null);
        DashboardActivity d = dashboard();
        // The listener count is taken before the add, so the last check measures only what the
        // reload added.
        int listeners = liveListeners();
        d.findViewById(R.id.drawer_add_device).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.dashboard_layout_add_device).getVisibility());

        // Submitting with no fields filled shows the required-fields notice and sends nothing.
        d.findViewById(R.id.dashboard_add_button).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_required_fields).getVisibility());

        EditText code = d.findViewById(R.id.dashboard_et_code);
        // The stub reports this code as not available, and the error arrives asynchronously on the
        // code field.
        code.setText("999999999999999");
        d.findViewById(R.id.dashboard_add_button).performClick();
        Harness.waitFor(() -> code.getError() != null);
        assertEquals(d.getString(R.string.device_notavailable), code.getError().toString());

        // The field formats the fifteen digits as it is set: 100012000230004 becomes
        // 10001-20002-30004, in groups of five joined by dashes.
        code.setText("100012000230004");
        assertEquals("10001-20002-30004", code.getText().toString());
        ((EditText) d.findViewById(R.id.dashboard_et_modelo)).setText("CBR650R");
        d.findViewById(R.id.dashboard_add_button).performClick();
        // A successful attach reloads the list, so the test waits for two items before checking
        // the layouts.
        Harness.waitFor(() -> list(d).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, d.findViewById(R.id.dashboard_layout_main).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.dashboard_layout_add_device).getVisibility());
        // One vehicle was added, so the count must rise by exactly one. More would mean the reload
        // left old listeners registered.
        assertEquals(listeners + 1, liveListeners()); // the reload keeps one live listener a vehicle
    }

    /** How many listeners the Firebase DB stand-in holds. */
    private static int liveListeners() throws Exception {
        Field f = FirebaseDatabase.class.getDeclaredField("registrations");
        f.setAccessible(true);
        return ((List<?>) f.get(FirebaseDatabase.getInstance())).size();
    }

    /**
     * Selects a vehicle that has a position, confirms the share dialog, and checks the text handed
     * to the share chooser.
     */
    @Test
    public void b5ShareSendsTheIssuedLinkAndToken() throws Exception {
        String token = Harness.login(null, null);
        String id = licensedVehicle(token);
        DashboardActivity d = dashboard();
        play(id, 404168000L, -37038000L, 250L, "AT_REST", 87L);
        row(d, 0).findViewById(R.id.layout_item_device).performClick();
        d.findViewById(R.id.btn_share).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The link is fetched from the stub after the dialog is confirmed, so the test waits until
        // an activity start is queued.
        Harness.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The stub issues a new token on each call: the one shared is the one it holds now.
        assertTrue(shared, shared.matches(java.util.regex.Pattern.quote(Harness.backend.url() + "share/") + "[0-9a-f]+"));
    }

    /**
     * Registers a new, unverified rider directly with the stub: PUT returns a code, and the code
     * sets the password.
     */
    @Test
    public void b6ResendVerificationAndVerifiedReload() throws Exception {
        String email = "new.rider@connect.example";
        JsonObject user = new JsonObject();
        user.addProperty("login", email);
        user.addProperty("detail", "{\"Name\":\"Nora\",\"Surname\":\"Vidal\"}");
        String code = Harness.http("PUT", "supervisor", user, null).get("code").getAsString();
        JsonObject password = new JsonObject();
        password.addProperty("email", email);
        password.addProperty("password", "secret99");
        password.addProperty("code", code);
        Harness.http("POST", "supervisor/password", password, null);
        Harness.login(email, "secret99");

        DashboardActivity d = dashboard();
        // An unverified account lands on the verification layout, not on the vehicle list.
        assertEquals(View.VISIBLE, d.findViewById(R.id.dashboard_layout_verified).getVisibility());
        // The outbox size is read before the click, so the mail the resend adds is found at index
        // sent.
        int sent = Harness.backend.outbox().size();
        d.findViewById(R.id.welcome_update_button_verified).performClick();
        Harness.waitFor(() -> d.findViewById(R.id.dashboard_layout_resend).getVisibility() == View.VISIBLE);
        assertEquals(sent + 1, Harness.backend.outbox().size());
        String mail = Harness.backend.outbox().get(sent).body;
        // The path is cut from the mail body starting at supervisor/verify, so Harness.http gets a
        // path relative to the stub's base URL. Calling it verifies the account in the stub.
        Harness.http("GET", mail.substring(mail.indexOf("supervisor/verify")), null, null);

        d.findViewById(R.id.welcome_send_button_resend_verified).performClick();
        // Verified now, and without vehicles: the add-device form is the empty state.
        Harness.waitFor(() -> d.findViewById(R.id.dashboard_layout_add_device).getVisibility() == View.VISIBLE);
        // The verification layout must also be gone, not only the add-device form shown.
        assertEquals(View.GONE, d.findViewById(R.id.dashboard_layout_verified).getVisibility());
    }

    /**
     * Accepts the consent dialog once, checks that the stub stored the choice, then reopens the
     * dashboard and expects no dialog.
     */
    @Test
    public void b7ConsentIsAskedOnceAndStored() throws Exception {
        String token = Harness.login(null, null);
        DashboardActivity d = dashboard();
        Harness.waitFor(() -> consentDialog() != null);
        Dialog consent = consentDialog();
        // The accept row is ticked before the action button, so the stored preference is true.
        consent.findViewById(R.id.accept_layout).performClick();
        consent.findViewById(R.id.action_button).performClick();
        // The user id saved by the app at login gives the stub path of the supervisor record.
        String userId = Config.getPreferences(d, "userId");
        // The save is asynchronous, so the test polls the stub until optInComms exists before
        // reading its value.
        Harness.waitFor(() -> Harness.http("GET", "supervisors/s-" + userId, null, token).getAsJsonObject("preferences").has("optInComms"));
        assertTrue(Harness.http("GET", "supervisors/s-" + userId, null, token).getAsJsonObject("preferences").get("optInComms").getAsBoolean());

        consent.dismiss();
        String asked = "GET /supervisors/" + userId + " -> 200";
        // The number of user requests is counted before the second dashboard opens, so a new
        // request can be told apart from earlier ones.
        int before = count(asked);
        dashboard();
        Harness.waitFor(() -> count(asked) > before);
        // The stub logs before the app receives the response, so a short sleep and idle let the
        // app act on it before the dialog is checked.
        Thread.sleep(300); // the answer reaches the app just after the stub logs it
        Harness.idle();
        assertNull(consentDialog());
    }

    /**
     * Checks the start-up sync posts, the creation of push settings for a vehicle, and the alert
     * badge after a system channel is muted.
     */
    @Test
    public void b8b9PushSyncAndAlertBadge() throws Exception {
        String token = Harness.login(null, null);
        String id = licensedVehicle(token);
        DashboardActivity d = dashboard();
        Harness.waitFor(() -> logged("POST /supervisor/misc -> 200") && logged("POST /supervisor/refreshfcm -> 200"));
        // The version code is stored only after the sync, so this waits for that as well as for
        // the two posts.
        Harness.waitFor(() -> Config.hasBeenUpdated(d, "versionCode"));

        play(id, 404168000L, -37038000L, 250L, "AT_REST", 87L);
        row(d, 0).findViewById(R.id.layout_item_device).performClick();
        // No settings for this push token yet: the 404 makes the app create them.
        Harness.waitFor(() -> logged("POST /messaging/containers/c-" + id + "/settings -> 200"));
        JsonObject settings = Harness.http("GET", "messaging/containers/c-" + id + "/settings/fcm-test", null, token);
        assertTrue(settings.get("movementAlert").getAsBoolean());
        // With fresh settings and the channel still enabled, no badge shows.
        assertEquals(View.GONE, d.findViewById(R.id.badgeAlertsView).getVisibility());

        // The user turns the movement channel off in the system: back from the alert centre, the badge shows.
        NotificationManager nm = d.getSystemService(NotificationManager.class);
        // The app names each vehicle's movement channel as the vehicle id plus _MOVEMENT.
        android.app.NotificationChannel channel = nm.getNotificationChannel(id + "_MOVEMENT");
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        // Calling createNotificationChannel with the changed object writes the new importance back
        // to the notification manager.
        nm.createNotificationChannel(channel);
        d.findViewById(R.id.layout_goto_alerts).performClick();
        Intent alerts = shadowOf(d).getNextStartedActivity();
        // A cancelled result from the alert centre makes the dashboard check the channels again,
        // and the badge then shows.
        shadowOf(d).receiveResult(alerts, Activity.RESULT_CANCELED, null);
        Harness.waitFor(() -> d.findViewById(R.id.badgeAlertsView).getVisibility() == View.VISIBLE);
        assertTrue(Harness.onScreen(d.findViewById(R.id.badgeAlertsView)));
    }

    /**
     * Covers the version label, the power-saving popup, and each drawer entry.
     */
    @Test
    public void b10DrawerOpensItsScreens() throws Exception {
        // Registers an activity for the first power-manager intent, which Robolectric's empty
        // package manager would not otherwise resolve.
        Intent power = Config.getPowerManagerIntents(RuntimeEnvironment.getApplication()).get(0);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = power.getComponent().getPackageName();
        info.activityInfo.name = power.getComponent().getClassName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(power, info);
        Harness.login(null, null);
        DashboardActivity d = dashboard();
        assertEquals("Version 4.11.0-connect", text(d, R.id.drawer_text_version));

        // The power-saving popup: "never remind" and OK open the settings and stop the popup.
        MaterialDialog popup = powerDialog();
        assertNotNull(popup);
        // Ticking the prompt checkbox before OK is what stores never, so the popup is not shown
        // again.
        popup.setPromptCheckBoxChecked(true);
        popup.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(power.getComponent(), shadowOf(d).getNextStartedActivity().getComponent());
        assertEquals("never", Config.getPreferences(d, "powerReminder"));
        // The drawer's power-saving entry stays visible after the popup has been turned off.
        assertEquals(View.VISIBLE, d.findViewById(R.id.drawer_settings_power_saving).getVisibility());

        int[] pages = {R.id.drawer_layout_tos, R.id.drawer_layout_legal_advice, R.id.drawer_layout_faqs};
        String[] urls = {d.getString(R.string.tos_url), d.getString(R.string.privacy_url), d.getString(R.string.faqs_url)};
        // The URL is matched by prefix because the app may append to the page address.
        for (int i = 0; i < pages.length; i++) {
            d.findViewById(pages[i]).performClick();
            Intent web = shadowOf(d).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(urls[i]));
        }
        int[] entries = {R.id.drawer_layout_feedback, R.id.drawer_rl_edit, R.id.drawer_methods_tv};
        Class<?>[] screens = {FeedbackActivity.class, AccountActivity.class, PaymentSelectionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            d.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        }

        // The second dashboard reads the stored never and shows no popup. powerDialog searches all
        // shown dialogs, so a second popup would be found.
        DashboardActivity again = dashboard();
        assertNull(powerDialog());
    }

    /**
     * Opens the FAQ page while the user is still unloaded, which is the state of a new process
     * before the user request returns.
     */
    @Test
    public void b10FaqBeforeTheUserHasLoaded() throws Exception {
        Harness.login(null, null);
        GlobalScope.Companion.setCurrentUser(null); // a new process has none
        // Only the launcher's forward intent is needed here; the dashboard is then built while the
        // stub is held.
        Intent next = shadowOf(Harness.launch()).getNextStartedActivity();
        // While this thread holds the stub's monitor, the stub cannot answer the user request, so
        // the dashboard stays without a user until the block ends.
        synchronized (Harness.backend) { // the stub answers nothing meanwhile: the user request is still on its way
            DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
            d.findViewById(R.id.drawer_layout_faqs).performClick();
            assertTrue(shadowOf(d).getNextStartedActivity().getStringExtra("url").startsWith(d.getString(R.string.faqs_url)));
        }
    }

    /**
     * Covers two states of the same vehicle: expired leads to renewal payment, and cancelled leads
     * to a support mail.
     */
    @Test
    public void b11ExpiredRowOpensRenewalAndCancelledOffersSupportMail() throws Exception {
        String token = Harness.login(null, null);
        String id = vehicleId(token);
        DashboardActivity d = dashboard();
        row(d, 0).findViewById(R.id.layout_item_device).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnCallToAction).performClick();
        Intent payment = shadowOf(d).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("renewal", payment.getStringExtra("reason"));
        assertEquals(id, payment.getStringExtra("containerId"));

        // The stub never cancels a licence: the test sets its cancellation date in the stub's state.
        Object vehicle = demoVehicle();
        // Taken under the stub's lock so no request reads the vehicle while the field changes.
        synchronized (Harness.backend) {
            set(vehicle, "licenceCancellation", System.currentTimeMillis());
        }
        // Registers an activity for mailto SENDTO so the app finds an email handler to offer.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "mail.app";
        info.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, info);
        // A new dashboard reloads from the stub, so its row shows the cancelled state.
        DashboardActivity c = dashboard();
        assertEquals(d.getString(R.string.dashboard_canceled), ((TextView) row(c, 0).findViewById(R.id.lbl_info_last_seen)).getText().toString());
        row(c, 0).findViewById(R.id.layout_item_device).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnCallToAction).performClick();
        Intent chooser = shadowOf(c).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mail is addressed to the app's contact address, which is the first entry of
        // EXTRA_EMAIL.
        assertEquals(d.getString(R.string.contactEmail), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    // ---- helpers

    /** Launcher -> (stored token) -> the dashboard, loaded. */
    private static DashboardActivity dashboard() throws Exception {
        // With a stored token the launcher forwards straight to the dashboard. The forward intent
        // is checked, then used to build the dashboard so it gets the same extras.
        Activity welcome = Harness.launch();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // The dashboard is loaded once its list adapter exists and the loader is hidden.
        Harness.waitFor(() -> d.getMDevicesListAdapter() != null && d.findViewById(R.id.loader).getVisibility() == View.GONE);
        return d;
    }

    private static RecyclerView list(DashboardActivity d) {
        return d.findViewById(R.id.list_devices);
    }

    /**
     * Rows are bound in a later layout pass, so this waits until the view holder for the position
     * exists.
     */
    private static View row(DashboardActivity d, int position) throws Exception {
        Harness.waitFor(() -> list(d).findViewHolderForAdapterPosition(position) != null);
        return list(d).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Plays the tracker: writes the vehicle's live node as the tracker's server would. */
    private static void play(String id, long lat, long lng, long precision, String status, long battery) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> event = Map.of(
                "device", "356000000000001",
                "point", Map.of("lat", lat, "long", lng, "prec", precision, "sensor", 1L, "speed", 0L, "timestamp", now),
                "status", Map.of("name", status, "time", now),
                "battery", Map.of("b1", Map.of("complete", true, "timestamp", now, "value", Map.of("v", battery))),
                "vibration", Map.of("device", "356000000000001", "time", now));
        // Writing to events/c-<id> fires the app's listener for that vehicle. The idle call
        // delivers it to the UI before the caller asserts.
        FirebaseDatabase.getInstance().getReference().child("events/c-" + id).setValue(event);
        Harness.idle();
    }

    /** The demo user's vehicle id, as the stub lists it. */
    private static String vehicleId(String token) throws Exception {
        // Sends the bare token as the Authorization header and takes the id of the first vehicle
        // the stub lists.
        HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend.url() + "containers").openConnection();
        c.setRequestProperty("Authorization", token);
        try (InputStream in = c.getInputStream()) {
            JsonArray list = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            return list.get(0).getAsJsonObject().get("id").getAsString();
        }
    }

    private static String licensedVehicle(String token) throws Exception {
        String id = vehicleId(token);
        // Licenses the vehicle for thirty days ahead. 30L keeps the product a long: 30 * 24 * 3600
        // * 1000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE.
        Harness.license(id, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        return id;
    }

    /** The demo user's vehicle in the stub's state (tests only). */
    private static Object demoVehicle() throws Exception {
        // Reaches the stub's private state and its containers map by reflection. The first value
        // is taken as the demo vehicle, so this depends on the stub holding that vehicle first.
        Field state = backend.BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(Harness.backend);
        Field containers = s.getClass().getDeclaredField("containers");
        containers.setAccessible(true);
        return ((Map<?, ?>) containers.get(s)).values().iterator().next();
    }

    /**
     * getDeclaredField looks only at the target's own class, so the field must be declared there
     * and not inherited.
     */
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Searches the whole captured log, so a line printed earlier in the class also counts.
     */
    private static boolean logged(String line) {
        synchronized (backendLog) {
            return backendLog.toString(StandardCharsets.UTF_8).contains(line);
        }
    }

    private static int count(String line) {
        synchronized (backendLog) {
            // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts.
            // For example, aXbX split on X gives three pieces, so the count is 2. The line is
            // quoted so regex characters match literally.
            return backendLog.toString(StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(line), -1).length - 1;
        }
    }

    /**
     * The consent dialog is recognised by its accept_layout view, and only while it is showing.
     */
    private static Dialog consentDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(R.id.accept_layout) != null ? latest : null;
    }

    /**
     * Scans every shown dialog, not just the latest, because other dialogs may open after the
     * power-saving popup. The popup is matched by its title text.
     */
    private static MaterialDialog powerDialog() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.DASHBOARD_POWER_SAVING_TITLE);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof MaterialDialog && dialog.isShowing() && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString()))
                return (MaterialDialog) dialog;
        return null;
    }
}
