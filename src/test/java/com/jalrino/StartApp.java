package com.jalrino;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.activity.defense.MaSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.server.CloudServer;

/**
 * The app's start on this host (not part of the test run: `mvn -B -q test -Dtest=StartApp`): the
 * stand-in server on 127.0.0.1, the app pointed at it by its own setting, then the launcher with the
 * real MaApplication, followed through the screens it starts. The screen it reaches is saved as
 * target/start-screen.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = StandInRun.startServer();
        try {
            Activity screen = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
            for (Activity next = StandInRun.startNext(screen); next != null; next = StandInRun.startNext(screen)) {
                screen = next;
            }
            StandInRun.waitFor(() -> false, 2000);

            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + screen.getClass().getName() + " (target/start-screen.png)");
            for (String strText : StandInRun.visibleTexts(screen)) {
                System.out.println("  " + strText);
            }
        } finally {
            server.close();
        }
    }
}
