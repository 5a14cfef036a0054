/*
 * Boots the app once under native graphics against a freshly started BackendServer and saves what
 * the launcher screen draws.
 */
package com.mivetia.www.shangjia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/** The app's start under Robolectric: the backend stand-in, the launcher activity, a screenshot in target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.startServer();
        // visible() attaches the window so the decor view has a size to draw into.
        View window = TestSupport.launch().setup().visible().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The host printed is the one startServer picked, or the one already set for this JVM.
        System.out.println("Screenshot: target/start.png; backend stand-in: " + System.getProperty("shangjia.host"));
        server.stop();
    }
}
