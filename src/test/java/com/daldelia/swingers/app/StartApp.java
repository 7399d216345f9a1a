package com.daldelia.swingers.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daldelia.swingers.app.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as its host runs it: the stand-in servers on 127.0.0.1, then the launcher
 * activity in Robolectric, and saves a picture of its screen as target/login-screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Runs before the activity, so any call the activity makes while starting finds a server
        // listening.
        TestSupport.startStandIns();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        View screen = activity.getWindow().getDecorView();
        // setupActivity has laid out the decor view, and its size becomes the picture's size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist; it does when the tests run under mvn.
        try (FileOutputStream png = new FileOutputStream(new File("target", "login-screen.png"))) {
            // PNG ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
