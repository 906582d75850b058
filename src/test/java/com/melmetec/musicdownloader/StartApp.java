/*
 * Launches the app through its splash and waits until the main screen's count of texts stops
 * changing. It then prints those texts and draws the window into a 720 x 1280 PNG.
 */
package com.melmetec.musicdownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melmetec.musicdownloader.appui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command (scripts/start.sh), not a test: launches the app from its launcher
 * activity as the system would, against the stub server named by -Dmusicdownloader.server,
 * prints the main screen's texts and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without a server named on the command line it starts one with both limits at 0, so no
        // captcha and no flood window.
        if (System.getProperty("musicdownloader.server") == null) {
            AppTest.useServer(0, 0);
        }
        MainActivity main = AppTest.launchFromSplash();
        View root = main.getWindow().getDecorView();
        // seen[0] is the last text count and seen[1] the number of checks in a row that found it
        // unchanged; the wait ends after 51 such checks.
        int[] seen = {0, 0};
        AppTest.waitFor(() -> {
            int now = AppTest.texts(root).size();
            seen[1] = now == seen[0] ? seen[1] + 1 : 0;
            seen[0] = now;
            return seen[1] > 50;
        });
        List<String> texts = AppTest.texts(root);
        System.out.println("Main screen texts:");
        for (String text : texts) System.out.println("  " + text);
        // At xhdpi, 360 x 640 dp is 720 x 1280 pixels, so the window is measured and laid out at
        // exactly that size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
