/*
 * The guide branch depends only on whether MainActivity's setup queued another activity. That
 * intent is taken to be GuidePage's, and everything after the branch runs on the main activity's
 * views whichever way it went. Native graphics mode lets drawing the decor view put real pixels
 * into the bitmap.
 */
package com.dralalix.examapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralalix.examapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would (README: `mvn test -Dtest=AppLauncher`): the launcher activity
 * under AppController against the stand-in backend, through the guide and the splash, then writes
 * a PNG of the home tab once its content has loaded, to target/app-screen.png (or -Dscreen=PATH).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends StandInSupport {

    @Test
    public void launch() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Null when MainActivity started nothing during setup, which skips the guide and splash.
        Intent guide = shadowOf(main.get()).getNextStartedActivity();
        if (guide != null) {
            Activity guidePage = Robolectric.buildActivity(GuidePage.class, guide).setup().get();
            ViewPager pager = guidePage.findViewById(R.id.viewPager_guide);
            // Jumps to page index 2 without animation, then idles the looper so the pager lays
            // that page out.
            pager.setCurrentItem(2, false);
            shadowOf(guidePage.getMainLooper()).idle();
            // The pager's last child is clicked, and that click must start the splash whose intent
            // is read next.
            pager.getChildAt(pager.getChildCount() - 1).performClick();
            Intent splash = shadowOf(guidePage).getNextStartedActivity();
            Activity splashScreen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
            // Advances the looper clock three seconds for the splash; whether it finished is only
            // printed, not asserted.
            shadowOf(splashScreen.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("guide shown, splash finished: " + splashScreen.isFinishing());
        }
        final RecyclerView news = main.get().findViewById(R.id.recyclerView_home_content_main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once an adapter is set and holds more than two items; the null check
                // covers the time before any adapter is attached.
                return news.getAdapter() != null && news.getAdapter().getItemCount() > 2;
            }
        });
        settle();
        View root = main.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and its parent directory must
        // already exist for FileOutputStream to open it.
        File out = new File(System.getProperty("screen", "target/app-screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out);
    }
}
