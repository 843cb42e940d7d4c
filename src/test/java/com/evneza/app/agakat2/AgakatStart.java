/*
 * Starts the server, opens FeedActivity through StartedApp, and measures, lays out and draws its
 * whole decor view into a 1080 by 1920 bitmap. It then writes that bitmap as
 * target/agakat-start.png and prints where the file landed.
 */
package com.evneza.app.agakat2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evneza.app.agakat2.activities.FeedActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start (README): runs the program under Robolectric against the stand-in server and saves
 * a PNG of the first screen. `mvn test` leaves it out; `-Pstart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgakatStart {

    @Test
    public void start() throws Exception {
        StartedApp.startServer();
        FeedActivity feed = StartedApp.openFeed();

        View screen = feed.getWindow().getDecorView();
        // Measured and laid out by hand at exact sizes, so the view has the same 1080 by 1920
        // bounds as the bitmap it is drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so the absolute form is what
        // gets printed.
        File png = new File("target/agakat-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }
}
