/*
 * Tests the alert centre and the geofence editor against the local backend, reaching
 * AlertCenterActivity from the vehicle panel through RoutesStatsTest's helpers. Each test starts
 * from freshBackend's state and checks both the screen and what the server kept, read back over
 * HTTP with the demo user's token. Geofence rows are found by position in lv_geofence, once it
 * shows three rows. Editor screens are built from the intent the alert centre started for a
 * result, and when they close, finishEditor hands their result back by hand.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import me.mapit.honda.activity.AlertCenterActivity;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.GeofenceActivity;
import me.mapit.honda.config.GlobalScope;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** D1-D3: the alert centre's switches and sound, the geofence list, and creating / editing a geofence. */
@RunWith(ProvidersTestRunner.class)
public class AlertsGeofencesTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test in the class, so every test can reach the backend over HTTP.
        Harness.startBackend();
    }

    @Before
    public void fresh() throws Exception {
        // Runs before each test, so list positions and the settings read back come only from what
        // the test itself made.
        RoutesStatsTest.freshBackend();
    }

    private static AlertCenterActivity openAlerts(String... imeis) throws Exception {
        AlertCenterActivity alerts = RoutesStatsTest.follow(RoutesStatsTest.openVehiclePanel(imeis), R.id.layout_goto_alerts, AlertCenterActivity.class);
        // main_layout becomes visible once the screen has loaded its data, so the helper returns a
        // screen ready to use.
        Harness.waitFor(() -> alerts.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return alerts;
    }

    private static JsonObject settings(String token) throws Exception {
        // Reads the stored messaging settings of the selected container, whose id is prefixed with
        // "c-" in this path.
        return Harness.http("GET", "messaging/containers/c-" + GlobalScope.Companion.getSelectedContainer().getId() + "/settings/fcm-test", null, token);
    }

    private static String dialogTitle() {
        // Fails with a ClassCastException when the latest dialog is not a MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }

    @Test
    public void switchesSendSettingsAndSoundOpensChannelSettings() throws Exception {
        AlertCenterActivity alerts = openAlerts();
        String token = Harness.login(null, null);
        Switch movement = alerts.findViewById(R.id.sw_vibration_alerts), tow = alerts.findViewById(R.id.sw_alarm_alerts);
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.alarm_section).getVisibility()); // the demo tracker has alertMode
        // The starting state for the demo tracker: movement alerts on, tow alerts off.
        assertTrue(movement.isChecked());
        assertFalse(tow.isChecked());

        movement.performClick();
        tow.performClick();
        // Each switch is not clickable while its request runs, so both being clickable again means
        // both saves were answered.
        Harness.waitFor(() -> movement.isClickable() && tow.isClickable());
        assertFalse(settings(token).get("movementAlert").getAsBoolean());
        assertTrue(settings(token).get("towAlert").getAsBoolean());

        // A new screen shows what was kept.
        AlertCenterActivity again = Robolectric.buildActivity(AlertCenterActivity.class).setup().get();
        // A new screen loads the settings from the server, so its switches show what was kept
        // rather than what was tapped.
        Harness.waitFor(() -> again.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertFalse(((Switch) again.findViewById(R.id.sw_vibration_alerts)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sw_alarm_alerts)).isChecked());

        again.findViewById(R.id.section_sound).performClick(); // Android 8+: the system's notification settings
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void towSwitchHiddenWithoutAlertMode() throws Exception {
        String token = Harness.login(null, null);
        JsonObject body = new JsonObject();
        body.addProperty("detail", "{\"Name\":\"Second\"}");
        // A second container is made and gets a tracker attached by number; opening the alerts
        // with two IMEIs selects this new container.
        String id = Harness.http("PUT", "container", body, token).get("id").getAsString();
        JsonObject attach = new JsonObject();
        attach.addProperty("number", "10001-20002-30004");
        Harness.http("POST", "container/attach?id=" + id, attach, token);

        AlertCenterActivity alerts = openAlerts("356000000000001", "356000000000002");
        assertEquals(id, GlobalScope.Companion.getSelectedContainer().getId());
        // The new container's device has no alertMode, so the tow section is hidden.
        assertEquals(View.GONE, alerts.findViewById(R.id.alarm_section).getVisibility());
    }

    @Test
    public void alertCentreLoadsWhenTheDeviceIsRefused() throws Exception {
        DashboardActivity panel = RoutesStatsTest.openVehiclePanel();
        // The panel is kept so the alert centre can be opened from it a second time below.
        AlertCenterActivity first = RoutesStatsTest.follow(panel, R.id.layout_goto_alerts, AlertCenterActivity.class);
        Harness.waitFor(() -> first.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        // The vehicle and its device are removed on another phone while this one shows them:
        // devices/d-{imei} answers 403 on the next visit, and the screen still loads.
        Harness.http("DELETE", "container/attach?id=" + GlobalScope.Companion.getSelectedContainer().getId(), null, Harness.login(null, null));
        AlertCenterActivity alerts = RoutesStatsTest.follow(panel, R.id.layout_goto_alerts, AlertCenterActivity.class);
        // On the second visit the device request is refused, yet the screen loads and the alarm
        // section stays hidden.
        Harness.waitFor(() -> alerts.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, alerts.findViewById(R.id.alarm_section).getVisibility());
    }

    private static View row(AlertCenterActivity alerts, int position) throws Exception {
        ListView list = alerts.findViewById(R.id.lv_geofence);
        // Blocks until the list shows exactly three rows, so the helper only fits states with that
        // many rows.
        Harness.waitFor(() -> list.getChildCount() == 3);
        return list.getChildAt(position);
    }

    private static String rowName(AlertCenterActivity alerts, int position) throws Exception {
        return ((TextView) row(alerts, position).findViewById(R.id.lbl_geofence_tag)).getText().toString();
    }

    private static JsonObject geofence(String token, int i) throws Exception {
        String id = GlobalScope.Companion.getSelectedContainer().getId();
        // Features come back in a list, and index i picks the i-th one's properties.
        return Harness.http("GET", "containers/" + id + "/geofences", null, token).getAsJsonArray("features").get(i)
                .getAsJsonObject().getAsJsonObject("properties");
    }

    @Test
    public void geofenceListWithNewEntriesAndEnableDisable() throws Exception {
        AlertCenterActivity alerts = openAlerts();
        String token = Harness.login(null, null);
        // A saved HOME geofence is posted straight to the backend, and a new alert centre is built
        // so its list loads it.
        JsonObject home = JsonParser.parseString("{\"type\":\"Feature\",\"properties\":{\"name\":\"Casa\",\"address\":\"Calle Mayor 1\","
                + "\"radius\":200,\"subType\":\"Geofence\",\"entry\":true,\"exit\":true,\"active\":true,\"tag\":\"HOME\"},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[-3.7038,40.4168]}}").getAsJsonObject();
        Harness.http("POST", "containers/" + GlobalScope.Companion.getSelectedContainer().getId() + "/geofences", home, token);
        AlertCenterActivity list = Robolectric.buildActivity(AlertCenterActivity.class).setup().get();
        Harness.waitFor(() -> list.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);

        // Row 0 is the saved geofence, row 1 a slot not yet saved with the "new" link, and row 2
        // the "other" entry.
        assertEquals("Casa", rowName(list, 0));
        assertEquals(alerts.getString(R.string.geofence_item_new), ((TextView) row(list, 1).findViewById(R.id.lbl_geofence_link)).getText().toString());
        assertEquals(alerts.getString(R.string.geofence_other), rowName(list, 2));

        Switch active = row(list, 0).findViewById(R.id.switch_geofence_status);
        active.performClick();
        // Waits until the switch is clickable again, meaning the server answered, before reading
        // active back.
        Harness.waitFor(active::isClickable);
        assertFalse(geofence(token, 0).get("active").getAsBoolean());
        active.performClick();
        Harness.waitFor(active::isClickable);
        assertTrue(geofence(token, 0).get("active").getAsBoolean());
    }

    private static GeofenceActivity openEditor(AlertCenterActivity alerts, int position, int request) throws Exception {
        // Tapping the row's link starts the editor for a result; the request code tells a new
        // geofence from an edit.
        row(alerts, position).findViewById(R.id.lbl_geofence_link).performClick();
        ShadowActivity.IntentForResult started = shadowOf(alerts).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        return Robolectric.buildActivity(GeofenceActivity.class, started.intent).setup().get();
    }

    /** The editor saved and closed: its result goes back to the alert centre, as the system would. */
    private static void finishEditor(AlertCenterActivity alerts, GeofenceActivity editor, int request) {
        // Moves the main looper's clock one second ahead, so the delayed work ending in the
        // editor's finish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.isFinishing());
        shadowOf(alerts).receiveResult(new Intent(alerts, GeofenceActivity.class), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void createGeofenceWithMistakesThenEdit() throws Exception {
        AlertCenterActivity alerts = openAlerts();
        String token = Harness.login(null, null);
        GeofenceActivity editor = openEditor(alerts, 1, AlertCenterActivity.NEW_GEOFENCE_REQUEST_CODE); // WORK: new
        View save = editor.findViewById(R.id.btn_save);
        assertTrue(Harness.onScreen(save) && Harness.onScreen(editor.findViewById(R.id.toolbar_title)));
        EditText name = editor.findViewById(R.id.et_name);

        // A name made only of whitespace is rejected like an empty one.
        name.setText(" ");
        save.performClick();
        assertEquals(editor.getString(R.string.dialog_geofence_error_title_name), dialogTitle());
        // With a name set, the missing address becomes the next error.
        name.setText("Oficina");
        save.performClick();
        assertEquals(editor.getString(R.string.dialog_geofence_error_title_address), dialogTitle());

        // A tap on the map where the geocoder knows no address: the pin moves there, the address stays empty
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) editor.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map is handed over asynchronously through getMapAsync, so the test waits for the
        // callback.
        Harness.waitFor(() -> map[0] != null);
        map[0].clickMap(new LatLng(40.4200, -3.7000));
        // Gives the background address lookup time to finish before idle runs what it posted.
        Thread.sleep(200); // the address lookup's own thread
        Harness.idle();
        assertEquals(40.42, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals("", ((TextView) editor.findViewById(R.id.tv_address)).getText().toString());

        // The address from the Places autocomplete screen
        editor.findViewById(R.id.tv_address).performClick();
        // Tapping the address starts the Places autocomplete for a result; the test builds that
        // screen, types coordinates and confirms, then hands its result back to the editor.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, pick.intent).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText("40.4530,-3.6880");
        places.findViewById(android.R.id.button1).performClick();
        shadowOf(editor).receiveResult(pick.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        ((Switch) editor.findViewById(R.id.sw_entry_alerts)).setChecked(false);
        ((Switch) editor.findViewById(R.id.sw_exit_alerts)).setChecked(false);
        save.performClick();
        // Turning off both entry and exit alerts brings up a warning dialog, not a refusal.
        assertEquals(editor.getString(R.string.dialog_geofence_error_title_notifications), dialogTitle());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick(); // OK still saves
        Harness.waitFor(() -> editor.findViewById(R.id.et_name) == null); // the success screen
        finishEditor(alerts, editor, AlertCenterActivity.NEW_GEOFENCE_REQUEST_CODE);
        assertEquals("Oficina", rowName(alerts, 0));
        JsonObject saved = geofence(token, 0);
        // The tag comes from row 1's slot, not from anything typed.
        assertEquals("WORK", saved.get("tag").getAsString());
        assertFalse(saved.get("entry").getAsBoolean());

        // Edit: the seek bar's radius (progress 50 = 1000 m) goes with PUT, which keeps the id
        GeofenceActivity edit = openEditor(alerts, 0, AlertCenterActivity.EDIT_GEOFENCE_REQUEST_CODE);
        ((SeekBar) edit.findViewById(R.id.sb_radius)).setProgress(50);
        // Entry and exit are still off, so the warning dialog comes up again and OK goes on with
        // the save.
        edit.findViewById(R.id.btn_save).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick(); // still no alerts: OK
        Harness.waitFor(() -> edit.findViewById(R.id.et_name) == null);
        finishEditor(alerts, edit, AlertCenterActivity.EDIT_GEOFENCE_REQUEST_CODE);
        // Progress 50 is expected to be stored as 1000 m, within 1 m.
        assertEquals(1000, geofence(token, 0).get("radius").getAsDouble(), 1);
        // Still only one feature after the edit, so the PUT updated the existing geofence instead
        // of adding another.
        assertEquals(1, Harness.http("GET", "containers/" + GlobalScope.Companion.getSelectedContainer().getId() + "/geofences", null, token)
                .getAsJsonArray("features").size());
    }
}
