/*
 * Exercises maintenance status, the service plan, service updates and dealer appointments. Before
 * each test, the demo user logs in and the stub's first vehicle becomes the selected container,
 * with the Config flags the vehicle panel sets, so MaintenanceActivity can open without the
 * dashboard. Screens are reached through follow, which clicks a view and builds the recorded
 * intent. The stub's state persists across tests run in name order. @After deletes any appointment
 * request and reopens the dealer group. Changes no stub call offers, such as a request's state,
 * are made by reflection on the stub's private state. Fixture requests go through json(), which
 * sends the token and asserts success unless failure is allowed.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import me.mapit.honda.activity.AppointmentActivity;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.MaintenanceActivity;
import me.mapit.honda.activity.MaintenancePlanActivity;
import me.mapit.honda.activity.UpdateServiceActivity;
import me.mapit.honda.components.CalendarAdapter;
import me.mapit.honda.components.GarageInfoFragment;
import me.mapit.honda.components.SlotSelectionAdapter;
import me.mapit.honda.config.Config;
import me.mapit.honda.config.GlobalScope;
import me.mapit.honda.objects.Container;
import me.mapit.honda.services.FetchCoordinatesService;
import me.mapit.honda.services.FetchCoordinatesServiceConstants;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** F1-F5: maintenance and dealer appointments, from MaintenanceActivity started as the vehicle panel starts it. */
@RunWith(ProvidersTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the stub's state is kept across tests: the plan is read before F3 updates it
public class MaintenanceTest {
    /**
     * The login token, sent by json() on every fixture request.
     */
    private String token;
    private String id;

    @BeforeClass
    public static void backend() throws Exception {
        Harness.startBackend();
    }

    @Before
    public void selectVehicle() throws Exception {
        token = Harness.login(null, null);
        // What the vehicle panel sets before it opens the screen.
        Container vehicle = new Gson().fromJson(json("GET", "containers", null).getAsJsonArray().get(0), Container.class);
        // Kept for the stub queries and bookings that name this container.
        id = vehicle.getId();
        GlobalScope.Companion.setSelectedContainer(vehicle);
        Config.isShowingInfoDevice = true;
        Config.selectedContainerKey = vehicle.getKey();
        Config.selectedContainerId = vehicle.getId();
        // All four flags are set before any screen is built, because MaintenanceActivity is
        // started here without the vehicle panel that normally sets them.
        Config.shouldLoadService = true;
    }

    @After
    public void cancelAppointmentsAndReopenDealer() throws Exception {
        // mayFail is true because most tests book nothing, and a failed delete must not fail the
        // test.
        json("DELETE", "request?id=" + id, null, true);
        // f4DealerWithoutAppointmentsShowsItsDialog closes the dealer group, so it is reopened
        // after every test.
        dealerGroup().addProperty("acceptsAppointments", true);
    }

    @Test
    public void f1StatusShowsWeeksToTheNextService() throws Exception {
        MaintenanceActivity m = maintenance();
        // Trace: with the next service one month from today, a 30-day month holds 4 whole weeks
        // and 2 extra days. weeksBetween drops the remainder, so the expected text names 4.
        int weeks = Weeks.weeksBetween(LocalDate.now(), LocalDate.now().plusMonths(1)).getWeeks();
        assertEquals(m.getString(R.string.maint_weeks_remaining, weeks), text(m, R.id.maint_semanas_text));
        // The intro names the vehicle's model from the seed data.
        assertEquals(m.getString(R.string.maint_intro, "CB500"), text(m, R.id.subtitle));
    }

    @Test
    public void f1RejectedAppointmentIsShownOnce() throws Exception {
        book();
        // The live map from the stub's state is read, so the state changes made below act on the
        // running stub.
        Map<?, ?> requests = (Map<?, ?>) stateField("requests");
        for (Object q : requests.values()) { // the dealer's answer: no stub call gives it
            Field state = q.getClass().getDeclaredField("state");
            state.setAccessible(true);
            state.set(q, "REJECTED");
        }
        // Opening the screen with a rejected request shows the cancelled dialog.
        MaintenanceActivity m = maintenance();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(m.getString(R.string.appoint_dialog_cancelled_title), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.dismiss();
        // A second opening must not show a new dialog. The latest dialog staying the dismissed one
        // proves the rejection is shown only once.
        maintenance();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The requests are cleared here as well, because a rejected request might not be deletable
        // by the @After call.
        requests.clear();
    }

    @Test
    public void f1WithoutASelectedVehicleGivesWayToTheDashboard() throws Exception {
        GlobalScope.Companion.setSelectedContainer(null); // as in a new process that restores this screen
        MaintenanceActivity m = Robolectric.buildActivity(MaintenanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class)).setup().get();
        assertEquals(DashboardActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing()); // back on the dashboard does not lead here again
    }

    @Test
    public void f2PlanListsEachService() throws Exception {
        MaintenancePlanActivity plan = plan(maintenance());
        RecyclerView rows = plan.findViewById(R.id.rv_services);
        // The wait covers the adapter's arrival and the third row's layout, since the last check
        // reads position 2.
        Harness.waitFor(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(2) != null);
        assertEquals(5, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        // Kilometres are shown with a grouping separator.
        assertEquals("1,000", ((TextView) first.findViewById(R.id.txt_km)).getText().toString());
        assertEquals(LocalDate.now().plusMonths(1).toString("dd/MM/yyyy"), ((TextView) first.findViewById(R.id.txt_date)).getText().toString());
        assertEquals(plan.getString(R.string.maint_plan_status_pending), ((TextView) first.findViewById(R.id.txt_status)).getText().toString());
        // The third row shows ANUAL in place of a kilometre value.
        assertEquals("ANUAL", ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txt_km)).getText().toString());
    }

    @Test
    public void f3UpdateServiceNeedsAValidDateAndAPendingRequestLocksIt() throws Exception {
        UpdateServiceActivity update = updateService();
        ((EditText) update.findViewById(R.id.et_km)).setText("1200");
        ((EditText) update.findViewById(R.id.et_date)).setText("31022026");
        assertEquals("31/02/2026", text(update, R.id.et_date));
        assertFalse(update.findViewById(R.id.btn_update_info).isEnabled());
        ((EditText) update.findViewById(R.id.et_date)).setText("05032026");
        assertTrue(update.findViewById(R.id.btn_update_info).isEnabled());
        update.findViewById(R.id.btn_update_info).performClick();
        // The wait ends once et_km can no longer be found after the update has been sent.
        Harness.waitFor(() -> update.findViewById(R.id.et_km) == null);
        JsonObject first = json("GET", "services?containerId=" + id, null).getAsJsonArray().get(0).getAsJsonObject();
        // The stub stores the first service with status 2 and the typed date in year-month-day
        // form.
        assertEquals("2", first.get("status").getAsString());
        assertEquals("2026-03-05", first.get("revisionDate").getAsString());

        // A pending booking must lock the next update screen: a warning is shown, and both the
        // kilometre field and the button are disabled.
        book();
        UpdateServiceActivity locked = updateService();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.warning_message).getVisibility());
        assertFalse(locked.findViewById(R.id.et_km).isEnabled());
        assertFalse(locked.findViewById(R.id.btn_update_info).isEnabled());
    }

    @Test
    public void f4BookAnAppointmentWithCourtesyBike() throws Exception {
        MaintenanceActivity m = maintenance();
        AppointmentActivity a = follow(m, R.id.btnRequestService, AppointmentActivity.class);
        // After btn_maintenance alone, the next button stays disabled. The saved request below
        // ends up with tyres set and service cleared.
        click(a, R.id.btn_maintenance);
        assertFalse(a.findViewById(R.id.btn_reason_next).isEnabled());
        click(a, R.id.btn_tyres);
        click(a, R.id.btn_reason_next);
        Harness.waitFor(() -> a.findViewById(R.id.page_other).getVisibility() == View.VISIBLE);
        click(a, R.id.btn_courtesy);
        // Choosing the courtesy bike opens a dialog, which is dismissed before moving on.
        ShadowDialog.getLatestDialog().dismiss();
        click(a, R.id.btn_other_next);
        Harness.waitFor(() -> a.findViewById(R.id.page_date).getVisibility() == View.VISIBLE);

        // Only the dealer's days (with a courtesy bike) can be picked.
        JsonArray offered = json("GET", "dealers/g-12/appointment-days?substitution=true", null).getAsJsonArray();
        LocalDate day = LocalDate.parse(offered.get(0).getAsJsonObject().get("date").getAsString());
        RecyclerView calendar = a.findViewById(R.id.rv_calendar);
        // The calendar opens on the current month, so the test moves one month ahead when the
        // offered day falls in a different month.
        if (day.getMonthOfYear() != LocalDate.now().getMonthOfYear())
            click(a, R.id.btn_month_next);
        // The day before the offered one is not offered. Clicking it must leave btn_date_next
        // without a listener, as the next check shows.
        cell(calendar, ((CalendarAdapter) calendar.getAdapter()).getDays().indexOf(day.minusDays(1))).performClick();
        assertFalse(a.findViewById(R.id.btn_date_next).hasOnClickListeners()); // "next" acts only once a day is picked
        cell(calendar, ((CalendarAdapter) calendar.getAdapter()).getDays().indexOf(day)).performClick();
        click(a, R.id.btn_date_next);
        Harness.waitFor(() -> a.findViewById(R.id.page_time).getVisibility() == View.VISIBLE);

        RecyclerView slots = a.findViewById(R.id.rv_time_selection);
        // The slot is located by its text in the adapter's list, not by a fixed position.
        cell(slots, ((SlotSelectionAdapter) slots.getAdapter()).getSlots().indexOf("09:00")).performClick();
        click(a, R.id.btn_time_next);
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_review).getVisibility());
        assertEquals(a.getString(R.string.appoint_review_courtesy_bike_yes), text(a, R.id.txt_courtesy_bike));
        click(a, R.id.btn_confirm);
        // The review page is no longer found once the confirmation has gone through.
        Harness.waitFor(() -> a.findViewById(R.id.page_review) == null);

        // The stub's stored request must match every choice made: the day, the 09:00 slot, tyres
        // only and a requested courtesy bike.
        JsonObject request = json("GET", "v2/service?containerId=" + id, null).getAsJsonObject().getAsJsonObject("request");
        assertEquals(day.toString(), request.get("petitionDate").getAsString());
        assertEquals("09:00", request.get("petitionHour").getAsString());
        assertTrue(request.getAsJsonObject("requested").get("tyres").getAsBoolean());
        assertFalse(request.getAsJsonObject("requested").get("service").getAsBoolean());
        assertEquals("REQUESTED", request.get("courtesyBikeStatus").getAsString());
        // A fresh maintenance screen now offers to view the appointment instead of requesting one.
        assertEquals(m.getString(R.string.maint_btn_view), text(maintenance(), R.id.btnRequestService));
    }

    @Test
    public void f4CalendarInALocaleWithShortWeekdayNames() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so the old locale is saved first.
        Locale.setDefault(Locale.JAPANESE); // one-character short weekdays
        try {
            AppointmentActivity a = follow(maintenance(), R.id.btnRequestService, AppointmentActivity.class);
            click(a, R.id.btn_tyres);
            click(a, R.id.btn_reason_next);
            Harness.waitFor(() -> a.findViewById(R.id.page_other).getVisibility() == View.VISIBLE);
            click(a, R.id.btn_other_next);
            Harness.waitFor(() -> a.findViewById(R.id.page_date).getVisibility() == View.VISIBLE);
            assertEquals("月", text(a, R.id.lbl_weekday_1));
        } finally {
            // The restore sits in finally, so a failed assertion can't leave later tests running
            // with this locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void f4DealerWithoutAppointmentsShowsItsDialog() throws Exception {
        // The seed's dealer accepts appointments; the stub's group is changed here.
        dealerGroup().addProperty("acceptsAppointments", false);
        MaintenanceActivity m = maintenance();
        click(m, R.id.btnRequestService);
        // A closed dealer must stop the appointment screen from starting, and a dialog appears
        // instead.
        assertNull(shadowOf(m).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(m.getString(R.string.concesionario_cerrado_dialog_title), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
    }

    @Test
    public void f5ViewTheAppointmentWithItsGarageAndCancelIt() throws Exception {
        book();
        MaintenanceActivity m = maintenance();
        AppointmentActivity a = follow(m, R.id.btnRequestService, AppointmentActivity.class);
        // The appointment is loaded off the main thread. The delete button shows once the booked
        // request has arrived.
        Harness.waitFor(() -> a.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        assertEquals("Motos Centro", text(a, R.id.txtGarageName));
        assertEquals("Calle Mayor 1, 28013 Madrid", text(a, R.id.txtAddress1));

        // Opening the appointment starts the geocoding service with the garage address, city
        // appended.
        Intent geocode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FetchCoordinatesService.class.getName(), geocode.getComponent().getClassName());
        assertEquals("Calle Mayor 1, 28013 Madrid, Madrid", geocode.getStringExtra(FetchCoordinatesServiceConstants.LOCATION_ADDRESS_EXTRA));
        // Robolectric's Geocoder can't answer the service's synchronous lookup: send what the service sends on a match.
        Bundle found = new Bundle();
        found.putDouble(FetchCoordinatesServiceConstants.RESULT_LAT, 40.4155);
        found.putDouble(FetchCoordinatesServiceConstants.RESULT_LNG, -3.7074);
        ((ResultReceiver) geocode.getParcelableExtra(FetchCoordinatesServiceConstants.RECEIVER)).send(FetchCoordinatesServiceConstants.SUCCESS_RESULT, found);
        Harness.idle();
        // The coordinates sent above must reach the map inside the garage card.
        GarageInfoFragment card = (GarageInfoFragment) a.getSupportFragmentManager().findFragmentById(R.id.garageInfo);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) card.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        Harness.idle();
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(40.4155, marker.getPosition().latitude, 1e-6);
        click(a, R.id.txtGaragePhone);
        // The phone opens the dialer, and the address opens a view intent aimed at the maps app's
        // package.
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        click(a, R.id.txtAddress1);
        assertEquals("com.google.android.apps.maps", shadowOf(a).getNextStartedActivity().getPackage());

        click(a, R.id.btn_delete);
        // Deleting asks for confirmation first. After the yes, the button is no longer found and
        // the stub has no request left.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Harness.waitFor(() -> a.findViewById(R.id.btn_delete) == null);
        assertFalse(json("GET", "v2/service?containerId=" + id, null).getAsJsonObject().has("request"));
    }

    @Test
    public void f5LeavingBeforeTheGarageIsFound() throws Exception {
        book();
        MaintenanceActivity m = maintenance();
        click(m, R.id.btnRequestService);
        ActivityController<AppointmentActivity> screen =
                Robolectric.buildActivity(AppointmentActivity.class, shadowOf(m).getNextStartedActivity()).setup();
        Harness.waitFor(() -> screen.get().findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        // The service intent is taken before the screen is destroyed, so its receiver can still be
        // called afterwards.
        Intent geocode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        screen.pause().stop().destroy(); // back, before the address is found
        ((ResultReceiver) geocode.getParcelableExtra(FetchCoordinatesServiceConstants.RECEIVER)).send(FetchCoordinatesServiceConstants.SUCCESS_RESULT, new Bundle());
        Harness.idle();
        assertTrue(screen.get().isDestroyed());
    }

    private static MaintenanceActivity maintenance() throws Exception {
        MaintenanceActivity m = Robolectric.buildActivity(MaintenanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class)).setup().get();
        // The weeks text is filled once the service data has loaded, so the returned screen is
        // ready to click.
        Harness.waitFor(() -> !text(m, R.id.maint_semanas_text).isEmpty());
        return m;
    }

    private static MaintenancePlanActivity plan(MaintenanceActivity m) {
        return follow(m, R.id.btnMaintenancePlan, MaintenancePlanActivity.class);
    }

    private static UpdateServiceActivity updateService() throws Exception {
        MaintenancePlanActivity plan = plan(maintenance());
        // The update button acts on the last service, so the test waits for the plan to load
        // before following it.
        Harness.waitFor(() -> plan.getLastService() != null);
        return follow(plan, R.id.btn_update_info, UpdateServiceActivity.class);
    }

    /** Clicks the view and opens the screen it starts, as the system would. */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> screen) {
        click(from, viewId);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class name is checked before building, so a click that starts the wrong screen fails
        // here.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static View cell(RecyclerView grid, int position) throws Exception {
        // Rows are laid out only after the looper runs, so the test waits for the view holder at
        // this position.
        Harness.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Harness.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Books the first offered day and slot at the stub (a fixture, not the app's path). */
    private void book() throws Exception {
        // The first day offered without substitution, and then that day's first slot's startTime.
        String day = json("GET", "dealers/g-12/appointment-days?substitution=false", null).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString();
        String slot = json("GET", "dealers/g-12/appointment-days/" + day, null).getAsJsonObject().getAsJsonArray("slots").get(0).getAsJsonObject().get("startTime").getAsString();
        JsonObject body = new JsonObject();
        // The stub takes the container id as a number, so id must parse as an int.
        body.addProperty("containerId", Integer.parseInt(id));
        // The same dealer group the g-12 paths query.
        body.addProperty("groupId", 12);
        body.addProperty("petitionDate", day);
        body.addProperty("petitionHour", slot);
        body.addProperty("substitution", false);
        body.add("requested", JsonParser.parseString("{\"service\":true}"));
        json("PUT", "request", body);
    }

    /** The stub's dealer group (no stub call changes it). */
    private static JsonObject dealerGroup() throws Exception {
        // This returns the live object from the stub's state, so addProperty on it changes the
        // running stub at once.
        return (JsonObject) stateField("group");
    }

    private static Object stateField(String name) throws Exception {
        // The state field is read from the running stub that Harness started, so changes through
        // the returned object last until the next startBackend.
        Field state = backend.BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(Harness.backend);
        Field field = s.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(s);
    }

    private JsonElement json(String method, String path, JsonObject body) throws Exception {
        return json(method, path, body, false);
    }

    /**
     * A 400-or-above answer returns null when mayFail is set, and fails the test with the method,
     * path and code otherwise.
     */
    private JsonElement json(String method, String path, JsonObject body, boolean mayFail) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Harness.backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (mayFail && c.getResponseCode() >= 400)
            return null;
        assertTrue(method + " " + path + ": " + c.getResponseCode(), c.getResponseCode() < 400);
        try (InputStream in = c.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            // An empty body, as some calls may return, gives null instead of a parse error.
            // Callers that chain on the result expect a body.
            return text.isEmpty() ? null : JsonParser.parseString(text);
        }
    }
}
