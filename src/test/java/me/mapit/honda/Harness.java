package me.mapit.honda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stub backend, the launcher start, and waiting for the app's network calls. */
public final class Harness {
    public static BackendServer backend;

    private Harness() {}

    /** Starts a fresh stub backend (state from stubs/backend/data.json) and points the app's base URLs at it. */
    public static synchronized BackendServer startBackend() throws IOException {
        if (backend != null) backend.stop();
        backend = BackendServer.start(0);
        System.setProperty("mapit.backend", backend.url());
        return backend;
    }

    /** Tests only: makes a vehicle licensed until the given time in the running stub's state, as a paid licence would. */
    public static void license(String containerId, long untilMillis) throws ReflectiveOperationException {
        synchronized (backend) {
            java.lang.reflect.Field state = BackendServer.class.getDeclaredField("state");
            state.setAccessible(true);
            Object s = state.get(backend);
            java.lang.reflect.Field containers = s.getClass().getDeclaredField("containers");
            containers.setAccessible(true);
            Object vehicle = ((java.util.Map<?, ?>) containers.get(s)).get(containerId);
            java.lang.reflect.Field expiry = vehicle.getClass().getDeclaredField("licenceExpiration");
            expiry.setAccessible(true);
            expiry.setLong(vehicle, untilMillis);
        }
    }

    /** Launches the manifest's launcher activity, as the launcher does. */
    public static Activity launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> c = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, main).setup().get();
    }

    /** Logs in at the backend and stores the session as LoginPresenter does (the demo user if email is null). */
    public static String login(String email, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email == null ? "demo@connect.example" : email);
        body.addProperty("password", email == null ? "demo1234" : password);
        body.addProperty("token", "fcm-test");
        body.addProperty("tokenVersion", 2);
        String token = http("POST", "supervisor/auth", body, null).get("token").getAsString();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token", token).putString("fcmToken", "fcm-test").commit();
        return token;
    }

    /** One request to the stub backend, as a fixture (not the app's path); the JSON answer or null. */
    public static JsonObject http(String method, String path, JsonObject body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-App-Origin", "connect");
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() >= 400) throw new IOException(method + " " + path + ": " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : null;
        }
    }

    /** Whether the user sees the view: shown, and given room on the screen by the layout. */
    public static boolean onScreen(android.view.View view) {
        idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0;
    }

    /** Runs the main looper until it is idle. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's calls answer on other threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
