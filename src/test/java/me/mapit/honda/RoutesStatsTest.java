/*
 * Robolectric tests that drive the app's routes and statistics screens against the local
 * BackendServer and check what those screens show. Two pieces of state are shared across tests:
 * the JVM default time zone, and Harness.backend, which each test replaces on the same port. The
 * usual path is openVehiclePanel, which logs in, licenses the vehicles, writes one tracker event
 * per vehicle and opens the dashboard's last vehicle. From there, follow or openRoutes starts the
 * next screen from the intent the app fired. Each test then taps controls and polls with
 * Harness.waitFor, because loads finish asynchronously.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.FirebaseDatabase;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Map;
import me.mapit.honda.activity.ContainerDataView;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.RoutesDetailActivity;
import me.mapit.honda.activity.StatisticsActivity;
import me.mapit.honda.config.Config;
import me.mapit.honda.config.GlobalScope;
import me.mapit.honda.objects.Container;
import backend.BackendServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** C1-C4: a day's routes, deleting a route, a route's detail and the weekly statistics, from the vehicle panel. */
@RunWith(ProvidersTestRunner.class)
public class RoutesStatsTest {

    /**
     * The default zone before any test ran. Tests overwrite the JVM-wide default, so it is
     * restored only once, after the whole class.
     */
    private static TimeZone zone;

    @BeforeClass
    public static void backend() throws Exception {
        // Saved before anything in this class changes the default.
        zone = TimeZone.getDefault();
        Harness.startBackend();
    }

    @AfterClass
    public static void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The stub's days and the app's in one zone set here (the stub makes trip times absolute at its start). */
    @Before
    public void fresh() throws Exception {
        // Set before freshBackend, so the new stub starts under UTC. A test that switches to
        // another zone is put back to UTC by this at the start of the next test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        freshBackend();
    }

    /** A fresh stub state for a test, on the port that the app's base URLs point at. */
    static void freshBackend() throws Exception {
        // The port is read from the running server's url. The old server is stopped first because
        // binding a new HttpServer to a port that is still in use fails.
        int port = URI.create(Harness.backend.url()).getPort();
        Harness.backend.stop();
        Harness.backend = BackendServer.start(port);
    }

    /**
     * Logs in, makes the user's vehicles paid (tests only), plays their trackers (imeis in the order of the
     * user's vehicles; the demo tracker's if none) and taps the last vehicle's row on the dashboard.
     */
    static DashboardActivity openVehiclePanel(String... imeis) throws Exception {
        String token = Harness.login(null, null);
        List<Container> containers = Config.apiService.getContainersRx(token, "connect").blockingFirst();
        for (int i = 0; i < containers.size(); i++) {
            // The licence runs out one day from now: 86_400_000 ms is 24 h.
            Harness.license(containers.get(i).getId(), System.currentTimeMillis() + 86_400_000L);
            Map<String, Object> point = new HashMap<>();
            point.put("lat", 404168000L);
            point.put("long", -37038000L);
            point.put("prec", 100L);
            // Epoch seconds, not milliseconds.
            point.put("timestamp", System.currentTimeMillis() / 1000);
            Map<String, Object> event = new HashMap<>();
            // With no imeis, every container gets the same tracker. With imeis, there must be one
            // per container, or imeis[i] throws ArrayIndexOutOfBoundsException.
            event.put("device", imeis.length == 0 ? "356000000000001" : imeis[i]);
            event.put("point", point);
            // One event per container, at events/<container key>. setValue replaces whatever was
            // already there.
            FirebaseDatabase.getInstance().getReference().child("events/" + containers.get(i).getKey()).setValue(event);
        }
        Activity welcome = Harness.launch();
        // The dashboard is built from the intent the welcome screen started, so launching must go
        // on to the dashboard once a token exists.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.list_devices);
        // The last row's index. With a single vehicle this is 0.
        int last = containers.size() - 1;
        // Waits until the last row is laid out and its battery layout is visible, so that row has
        // received its tracker data before it is tapped.
        Harness.waitFor(() -> list.getChildCount() > last && list.getChildAt(last).findViewById(R.id.layout_battery).getVisibility() == View.VISIBLE);
        list.getChildAt(last).findViewById(R.id.layout_item_device).performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.device_info_layout).getVisibility());
        return dashboard;
    }

    /** Opens the screen the panel button starts, as the app would. */
    static <T extends Activity> T follow(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a tap that opens the wrong screen fail here, before that
        // screen is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger's swipe of the row at position across the list, then the row's animation to its end. */
    static void swipe(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The touch runs along the row's vertical middle, across the list's full width.
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // Touches down at x = 5, next to the left edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves, 10 ms apart, each 9% of the width further right. For a 1000 px list they land
        // at 95, 185 … 905, the last at t + 100, before the up event at t + 110.
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + w * 0.09f * i, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 5 + w * 0.9f, y, 0));
        // Runs two seconds of main-looper time so the swipe animation ends and the confirm dialog
        // can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static ContainerDataView openRoutes() throws Exception {
        ContainerDataView routes = follow(openVehiclePanel(), R.id.layout_goto_routes, ContainerDataView.class);
        // A GONE loader means the first day's load has finished.
        Harness.waitFor(() -> routes.findViewById(R.id.loader).getVisibility() == View.GONE);
        return routes;
    }

    @Test
    public void dayRoutesWithPreviousDayAndEmptyDay() throws Exception {
        ContainerDataView routes = openRoutes();
        RecyclerView list = routes.findViewById(R.id.list_routes);
        // String.format uses the default locale, so the expected text has the same decimal
        // separator as the app's label, for example "24,1 km" under a comma locale.
        assertEquals("2", text(routes, R.id.lbl_duration_route_value));
        assertEquals(String.format("%.1f", 24.1f) + " km", text(routes, R.id.lbl_distance_route_value));
        assertEquals(2, list.getAdapter().getItemCount());

        // Each day change reloads from the server, so every check waits for the loader first.
        routes.findViewById(R.id.btn_previous_day).performClick();
        Harness.waitFor(() -> routes.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("1", text(routes, R.id.lbl_duration_route_value));

        routes.findViewById(R.id.btn_previous_day).performClick(); // 2 days ago: one trip
        Harness.waitFor(() -> routes.findViewById(R.id.loader).getVisibility() == View.GONE);
        routes.findViewById(R.id.btn_previous_day).performClick(); // 3 days ago: none
        // For an empty day the test waits for the empty-data layout instead of the loader.
        Harness.waitFor(() -> routes.findViewById(R.id.layoutErrorEmptyData).getVisibility() == View.VISIBLE);
        assertEquals("0", text(routes, R.id.lbl_duration_route_value));
        assertEquals(routes.getString(R.string.routes_empty_day), text(routes, R.id.lblErrorEmptyData));
    }

    @Test
    public void dayStepsAcrossTheChangeToSummerTime() throws Exception {
        // Overrides the UTC set in fresh(). Stepping back from 31 March crosses a 23-hour day.
        // Midnight of 31 March in CEST is 22:00 UTC on 30 March, and 24 h earlier that is 23:00
        // CET on 29 March, so a fixed 24 h step would show 29 March instead of 30.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid")); // clocks went forward on 30 March 2025
        ContainerDataView routes = openRoutes();
        routes.findViewById(R.id.lbl_info_date_selected).performClick();
        ((DatePicker) routes.findViewById(R.id.datePicker)).updateDate(2025, 2, 31);
        routes.findViewById(R.id.lbl_apply_change_date).performClick();
        routes.findViewById(R.id.btn_previous_day).performClick();
        assertEquals("30 Mar 2025", text(routes, R.id.lbl_info_date_selected));
        routes.findViewById(R.id.btn_next_day).performClick();
        assertEquals("31 Mar 2025", text(routes, R.id.lbl_info_date_selected));
        // Lets the last load end before the test finishes.
        Harness.waitFor(() -> routes.findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    @Test
    public void swipeDeleteConfirmRemovesRouteAndCancelPutsItBack() throws Exception {
        ContainerDataView routes = openRoutes();
        RecyclerView list = routes.findViewById(R.id.list_routes);
        // The first swipe is cancelled, and the row count is checked again after idling.
        swipe(list, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Harness.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        swipe(list, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The row is gone as soon as the delete is confirmed, before the server has answered.
        assertEquals(1, list.getAdapter().getItemCount());
        // Midnight UTC of today in epoch seconds. With today + 86399 the query covers exactly one
        // UTC day (86 400 s minus one), which matches the app's days because fresh() set the zone
        // to UTC.
        long today = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        // Polls the server directly with the app's stored token until that day holds only one
        // route.
        Harness.waitFor(() -> Config.apiService.getRoutesList(Config.getPreferences(routes, "token"), "connect",
                Integer.parseInt(GlobalScope.Companion.getSelectedContainer().getId()), today, today + 86399, 2).execute().body().size() == 1);
        // Gone from the stub too: the day loaded again shows one route.
        routes.findViewById(R.id.btn_next_day).performClick();
        // Moving to the next day and back forces the day to load again from the server.
        Harness.waitFor(() -> routes.findViewById(R.id.layoutErrorEmptyData).getVisibility() == View.VISIBLE);
        routes.findViewById(R.id.btn_previous_day).performClick();
        Harness.waitFor(() -> "1".equals(text(routes, R.id.lbl_duration_route_value)));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void swipeDismissedByBackOrDeleteNotReachingTheServerPutsRowBack() throws Exception {
        ContainerDataView routes = openRoutes();
        RecyclerView list = routes.findViewById(R.id.list_routes);
        swipe(list, 0);
        // Dismissing the dialog with back must give the same result as cancelling it.
        ShadowDialog.getLatestDialog().onBackPressed();
        Harness.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        swipe(list, 0);
        Harness.backend.stop(); // the server can't be reached
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The failure arrives asynchronously, so the test polls until the row is back.
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void routeDetailDrawsTrip() throws Exception {
        ContainerDataView routes = openRoutes();
        RecyclerView list = routes.findViewById(R.id.list_routes);
        Harness.waitFor(() -> list.getChildCount() == 2);
        // The two rows come in no fixed order, so the 11.8 km trip is picked by its distance text.
        View row = ((TextView) list.getChildAt(0).findViewById(R.id.lbl_trayecto_distance_value)).getText().toString().equals("11,8 km")
                ? list.getChildAt(0) : list.getChildAt(1); // the 24-minute trip of 11.8 km
        row.findViewById(R.id.layout_trayecto_item).performClick();
        Intent next = shadowOf(routes).getNextStartedActivity();
        RoutesDetailActivity detail = Robolectric.buildActivity(RoutesDetailActivity.class, next).setup().get();
        // A one-element array, so the callback lambda can store the map it receives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map_route)).getMapAsync(m -> map[0] = m);
        // Waits for both the map and its single drawn route.
        Harness.waitFor(() -> map[0] != null && map[0].getPolylines().size() == 1);
        // The route line has five points, and the map shows four markers.
        assertEquals(5, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(4, map[0].getMarkers().size());
        // The app's duration text keeps a trailing space.
        assertEquals("24min ", text(detail, R.id.lbl_duration_route_value));
        assertEquals(detail.getString(R.string.route_duration), text(detail, R.id.lbl_duration_route_title));
        assertEquals(String.format("%.1f", 11.8f) + " km", text(detail, R.id.lbl_distance_route_value));
    }

    @Test
    public void weekChartTotalNavigationAndBarOpensDay() throws Exception {
        StatisticsActivity stats = follow(openVehiclePanel(), R.id.layout_goto_statistics, StatisticsActivity.class);
        BarChart chart = stats.findViewById(R.id.chart1);
        // The chart has no data until the week has loaded.
        Harness.waitFor(() -> chart.getData() != null);
        // days 0, 1, 2, 4 and 6 ago: 24 + 33 + 6 + 88 + 4 km
        assertEquals("155 Km", text(stats, R.id.stats_lbl_kmtotales));
        // The current week's label, kept to compare against after navigating.
        String thisWeek = text(stats, R.id.stats_lbl_fecha);

        // Tapping next from the current week must leave the label unchanged.
        stats.findViewById(R.id.stats_lbl_siguiente).performClick(); // not past the current week
        assertEquals(thisWeek, text(stats, R.id.stats_lbl_fecha));
        stats.findViewById(R.id.stats_lbl_anterior).performClick();
        // The previous week has no trips, so the total reads 0.
        Harness.waitFor(() -> text(stats, R.id.stats_lbl_kmtotales).equals("0 Km"));
        stats.findViewById(R.id.stats_lbl_siguiente).performClick();
        Harness.waitFor(() -> text(stats, R.id.stats_lbl_kmtotales).equals("155 Km"));
        assertEquals(thisWeek, text(stats, R.id.stats_lbl_fecha));

        // The bar tap must open the routes screen for that single day.
        chart.highlightValue(5f, -1); // yesterday's bar
        Intent day = shadowOf(stats).getNextStartedActivity();
        assertEquals(ContainerDataView.class.getName(), day.getComponent().getClassName());
        ContainerDataView routes = Robolectric.buildActivity(ContainerDataView.class, day).setup().get();
        Harness.waitFor(() -> routes.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("1", text(routes, R.id.lbl_duration_route_value));
        // Yesterday's single trip of 32.5 km is the same trip the chart draws as a bar of height
        // 33.
        assertEquals(String.format("%.1f", 32.5f) + " km", text(routes, R.id.lbl_distance_route_value));
    }

    /** A zone where the date is a day off UTC's now, then UTC again, as after midnight on a later day. */
    @Test
    public void weekChartKeepsDaysInTheLocalZoneAndLabelsAfterTheDayChanges() throws Exception {
        // At 12:00 UTC or later, Kiritimati (UTC+14) is already on the next date; before 12:00,
        // Etc/GMT+12 (UTC−12) is still on the previous one. At 13:00 UTC it is 03:00 tomorrow at
        // +14, and at 11:00 UTC it is 23:00 yesterday at −12.
        boolean late = java.time.LocalTime.now(ZoneOffset.UTC).getHour() >= 12;
        TimeZone.setDefault(TimeZone.getTimeZone(late ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        // The stub is restarted after the zone change, because it fixes trip times when it starts.
        freshBackend(); // the trips' days in that zone
        DashboardActivity panel = openVehiclePanel();
        panel.findViewById(R.id.layout_goto_statistics).performClick();
        ActivityController<StatisticsActivity> screen = Robolectric.buildActivity(StatisticsActivity.class, shadowOf(panel).getNextStartedActivity()).setup();
        BarChart chart = screen.get().findViewById(R.id.chart1);
        Harness.waitFor(() -> chart.getData() != null);
        // Stays −1, and fails the assertion, if no data set starts at x = 5.
        float yesterday = -1;
        for (BarDataSet set : chart.getData().getDataSets())
            if (set.getEntries().get(0).getX() == 5f) yesterday = set.getEntries().get(0).getY();
        // The bar holds 32.5 km rounded to 33, with a tolerance of zero.
        assertEquals(33f, yesterday, 0); // 32.5 km

        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Pausing and resuming the screen under UTC makes it redo its labels after the simulated
        // change of day.
        screen.pause().resume();
        int[] days = {R.string.stats_monday, R.string.stats_tuesday, R.string.stats_wednesday, R.string.stats_thursday,
                R.string.stats_friday, R.string.stats_saturday, R.string.stats_sunday};
        // DayOfWeek.getValue runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes the
        // array. The bar at x = 6 must be labelled with today's UTC weekday.
        assertEquals(panel.getString(days[LocalDate.now(ZoneOffset.UTC).getDayOfWeek().getValue() - 1]),
                chart.getXAxis().getValueFormatter().getFormattedValue(6f, chart.getXAxis()));
    }
}
