/*
 * Tests push handling by handing RemoteMessages straight to MyFirebaseMessagingService and reading
 * back what it posts through Robolectric's NotificationManager shadow. A table maps each
 * notificationType, with one shared set of data fields, to the expected channel, title, text and
 * activity the notification opens. Further tests check that two quick pushes both stay posted and
 * open, that a new token lands in the default SharedPreferences and in the backend, and that
 * opening the dashboard creates a channel group per vehicle whose channels later pushes use.
 * Backend state that no endpoint exposes is read by reflection.
 */
package me.mapit.honda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import me.mapit.honda.activity.DashboardActivity;
import me.mapit.honda.activity.PaymentActivity;
import me.mapit.honda.activity.WelcomeActivity;
import me.mapit.honda.services.MyFirebaseMessagingService;
import backend.BackendServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** I1-I3: push messages become notifications on the vehicle's channels; a new FCM token reaches the backend. */
@RunWith(ProvidersTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void backend() throws Exception {
        Harness.startBackend();
    }

    @Test
    public void eachNotificationTypeGivesItsNotificationAndTarget() throws Exception {
        // These short names keep the table's target column readable.
        String W = WelcomeActivity.class.getName(), D = DashboardActivity.class.getName(), P = PaymentActivity.class.getName();
        // A containerId "c-7" leads to channels prefixed "7_", just as "c-"+id leads to
        // id+"_TOW_DETECTED" in the channel test.
        String[][] table = {
                // notificationType, channel, title, text, target
                {"CITA_CONFIRMADA", "7_OTHER", "Appointment confirmed", "The appointment for Rosa on 05/03/2024 is confirmed.", W},
                {"CITA_MODIFICADA", "7_OTHER", "Appointment changed", "The appointment for Rosa is now on 05/03/2024 at 10:30.", W},
                {"CITA_CANCELADA", "7_OTHER", "Appointment", "The appointment for Rosa on 05/03/2024 at 10:30 was cancelled.", W},
                {"RECORDATORIO_RENOVACION_7_DIAS", "7_OTHER", "Licence expires in 7 days", "The licence of Rosa expires in 7 days.", P},
                {"RECORDATORIO_RENOVACION_5_DIAS", "7_OTHER", "Licence expires in 5 days", "The licence of Rosa expires in 5 days.", P},
                {"RECORDATORIO_RENOVACION_3_DIAS", "7_OTHER", "Licence expires in 3 days", "The licence of Rosa expires in 3 days.", P},
                {"RECORDATORIO_RENOVACION_1_DIAS", "7_OTHER", "Licence expires tomorrow", "The licence of Rosa expires tomorrow.", P},
                {"SUSCRIPCION_CADUCADA", "7_OTHER", "Service", "The licence of device 10001 has expired.", P},
                {"RECORDATORIO_CITA_1_DIA", "7_OTHER", "Appointment", "Tomorrow, Tuesday 5 March at 10:30, Rosa has an appointment.", D},
                {"MOTO_LISTA", "7_OTHER", "Rosa is ready", "Pick it up on 05/03/2024 at 10:30. Amount: 19.99.", D},
                {"RETRASO_REVISION", "7_OTHER", "Service overdue", "Rosa is late for its service.", D},
                {"AVISO_REVISION_2_SEMANAS", "7_OTHER", "Service soon", "Rosa needs a service in two weeks.", D},
                {"MOVEMENT_DETECTED", "7_MOVEMENT", "Movement alert", "Rosa is moving.", W},
                {"GEOFENCE_EXIT_TRIGGERED", "7_GEOFENCE_EXIT_TRIGGERED", "Zone alert", "Rosa left Home.", W},
                {"GEOFENCE_ENTRY_TRIGGERED", "7_GEOFENCE_ENTRY_TRIGGERED", "Zone alert", "Rosa entered Home.", W},
                {"TOW_DETECTED", "7_TOW_DETECTED", "Tow alert", "Rosa may be being towed.", D},
        };
        for (String[] row : table) {
            // Every row gets the same data, and each type uses only the fields its text needs; for
            // example, amount "1999" shows as "19.99" in the MOTO_LISTA row.
            Map<String, String> data = map("notificationType", row[0], "containerId", "c-7", "name", "Rosa", "date", "2024-03-05",
                    "petitionHour", "10:30", "hour", "10:30", "pickupDate", "2024-03-05", "pickupHour", "10:30", "amount", "1999",
                    "deviceNumber", "10001", "geofenceName", "Home");
            Intent target = check(receive(message(data)), row[1], row[2], row[3], row[4]);
            // Notifications that open PaymentActivity must also carry the reason "original".
            if (row[4].equals(P)) assertEquals("original", target.getStringExtra("reason"));
        }
        // Without a container: the notice channel, the default bike name and the generic zone name.
        check(receive(message(map("notificationType", "GEOFENCE_ENTRY_TRIGGERED", "geofenceName", ""))),
                "MAPIT_NOTICE", "Zone alert", "your bike entered Zones.", W);
        // A plain title/body message, and a notification payload.
        check(receive(message(map("title", "News", "body", "Hello"))),
                "MAPIT_NOTICE", "News", "Hello", W);
        // A notification payload is built from a raw Bundle with the gcm.n. keys; with only a body
        // set, the expected title is "Service".
        Bundle payload = new Bundle();
        payload.putString("from", "x@gcm.googleapis.com");
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "From the console");
        check(receive(new RemoteMessage(payload)), "MAPIT_NOTICE", "Service", "From the console", W);
    }

    @Test
    public void twoPushesInOneSecondKeepTheirNotificationsAndEachOpens() throws Exception {
        NotificationManager nm = manager();
        // Clearing first makes the count below refer to these two pushes only.
        nm.cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message(map("title", "News", "body", "One")));
        // The two messages land a few milliseconds apart within one second; both must remain
        // posted, so they must not share a notification id.
        Thread.sleep(5);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message(map("title", "News", "body", "Two")));
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // send() throws if a pending intent was cancelled, so this loop checks that each
        // notification still opens.
        for (Notification n : shadowOf(nm).getAllNotifications()) n.contentIntent.send();
    }

    @Test
    public void newTokenIsSentWithTheOldOneAndStored() throws Exception {
        Harness.login(null, null);
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-new");
        // The token is first stored locally under fcmToken.
        Harness.waitFor(() -> "fcm-new".equals(prefs().getString("fcmToken", null)));
        // The backend's demo supervisor must then hold the new token both in misc and as its only
        // entry in fcmTokens.
        Harness.waitFor(() -> "fcm-new".equals(((JsonObject) demo("misc")).get("token").getAsString()));
        assertEquals(Set.of("fcm-new"), demo("fcmTokens"));
    }

    @Test
    public void eachVehicleGetsItsChannelsAndItsPushesUseThem() throws Exception {
        NotificationManager nm = manager();
        // The notice channel exists before any login, so it does not depend on vehicles.
        assertNotNull(nm.getNotificationChannel("MAPIT_NOTICE"));
        Harness.login(null, null);
        Robolectric.buildActivity(DashboardActivity.class, shadowOf(Harness.launch()).getNextStartedActivity()).setup();
        // Opening the dashboard loads the vehicles and creates a channel group named after each
        // one; the test waits for the CB500 group.
        Harness.waitFor(() -> nm.getNotificationChannelGroups().stream().anyMatch(g -> g.getName().toString().equals("CB500")));
        String id = nm.getNotificationChannelGroups().stream().filter(g -> g.getName().toString().equals("CB500")).findFirst().get().getId();
        // Each of the five suffixed channels must exist and belong to that vehicle's group.
        for (String suffix : new String[]{"MOVEMENT", "OTHER", "GEOFENCE_ENTRY_TRIGGERED", "GEOFENCE_EXIT_TRIGGERED", "TOW_DETECTED"}) {
            NotificationChannel channel = nm.getNotificationChannel(id + "_" + suffix);
            assertEquals(id, channel.getGroup());
        }
        Notification n = receive(message(map("notificationType", "TOW_DETECTED", "containerId", "c-" + id, "name", "CB500")));
        assertEquals(id + "_TOW_DETECTED", n.getChannelId());
    }

    /** A data message as delivered: it carries its sender. */
    private static RemoteMessage message(Map<String, String> data) {
        // The extra "from" entry makes the data carry a sender, as a delivered message does.
        return new RemoteMessage.Builder("x@gcm.googleapis.com").setData(data).addData("from", "1234567890").build();
    }

    /** Hands the message to the service as the system would; the one notification it posted. */
    private static Notification receive(RemoteMessage message) {
        NotificationManager nm = manager();
        nm.cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        // Exactly one notification must be posted, so the caller gets a single result with no
        // ambiguity.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private static Intent check(Notification n, String channel, String title, String text, String target) {
        assertEquals(channel, n.getChannelId());
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the content intent reveals which activity the notification
        // opens.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // The title is passed as the assertion message, so a failure names the row.
        assertEquals(title, target, intent.getComponent().getClassName());
        return intent;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Arguments are taken as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A field of the demo supervisor in the stub backend's state (the backend has no endpoint that shows it). */
    private static Object demo(String field) throws Exception {
        // Reads the private state field of the running backend, finds the demo supervisor through
        // its private supervisorByEmail method, and returns the requested field's raw value.
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(Harness.backend);
        Method byEmail = s.getClass().getDeclaredMethod("supervisorByEmail", String.class);
        byEmail.setAccessible(true);
        Object u = byEmail.invoke(s, "demo@connect.example");
        Field f = u.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(u);
    }
}
