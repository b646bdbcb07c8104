/*
 * Starts the app the way a device launcher would: the launcher activity is looked up from the
 * manifest with permissions already granted, and every activity it goes on to start is then built
 * in turn. The last screen reached has its visible texts printed, and is then drawn at 1080 by
 * 1920 into a PNG saved under target.
 */
package com.brisato.t_bayarcell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the server stand-in, then the manifest's launcher activity as a device starts
 * it, the permissions allowed, the splash's wait passed; prints and saves the screen reached.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        // Granting permissions first keeps the splash from stopping at the permission request.
        allowPermissions();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        pass(3100);
        await(() -> true);
        Intent started;
        // Each started intent is built and set up in order, so screen ends as the last activity
        // that started no other.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName c = started.getComponent();
            screen = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), started)
                    .setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String t : texts(root)) System.out.println("  " + t);
        // Measures and lays out the decor view at exactly 1080 by 1920, so the bitmap below
        // matches its size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
