package com.dralerex.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README start command ({@code mvn -B test -Dtest=StartRunner}): does the host's part and no
 * more. The stub server on 127.0.0.1 is started and the server setting pointed at it before
 * HeavyApplication's own start (TestHeavyApplication, named in robolectric.properties); Robolectric
 * creates the app and launches the launcher activity from the manifest; the runner prints the
 * texts on the screen and saves a PNG of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            ScheduleActivity screen = AppHarness.launch();
            List<String> texts = AppHarness.texts(screen);
            System.out.println("Server: " + app.server.baseUrl() + " requests: " + app.server.requests());
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : texts) {
                System.out.println("  " + text);
            }

            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
            assertTrue(png.length() > 0);
        } finally {
            app.stop();
        }
    }
}
