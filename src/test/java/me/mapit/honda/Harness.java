package me.mapit.honda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import backend.BackendServer;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stub backend, the launcher start, and waiting for the app's network calls. */
public final class Harness {
    static BackendServer backend;

    private Harness() {}

    /** Starts the stub backend once for the test JVM and points the app's base URLs at it. */
    public static synchronized BackendServer startBackend() throws java.io.IOException {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("mapit.backend", backend.url());
        }
        return backend;
    }

    /** Launches the manifest's launcher activity, as the launcher does. */
    public static Activity launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> c = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, main).setup().get();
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
