package me.mapit.honda;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: the start command): brings up the stub backend on this machine, points the app's
 * base URLs at it (the mapit.backend setting), launches the manifest's launcher activity through the real App
 * class under Robolectric and writes a screenshot of the first screen to target/screenshots/start.png.
 * Not part of the test run (surefire excludes it); `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(ProvidersTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void backend() throws Exception {
        Harness.startBackend();
    }

    @Test
    public void start() throws Exception {
        Activity first = Harness.launch();
        Harness.idle();
        View decor = first.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("start: " + first.getClass().getSimpleName() + " shown; screenshot " + out.getAbsolutePath());
    }
}
