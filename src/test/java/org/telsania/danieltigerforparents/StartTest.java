/*
 * Starts the app through AppRunner as a user would and checks that it ends on the home page once
 * the splash is hidden. Native graphics mode lets the decor view draw into a real ARGB bitmap,
 * which is written as a PNG under target while the shown texts go to standard output. A second
 * test counts the timer threads the start creates and checks that destroying the activity ends
 * them.
 */
package org.telsania.danieltigerforparents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.pages.home.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/**
 * The start: the app as a user starts it. Saves target/start.png and prints the texts shown
 * (the README's start command runs this alone).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsHomeAfterTheSplash() throws Exception {
        MainActivity activity = AppRunner.start();
        View window = activity.getWindow().getDecorView();
        // The bitmap is as large as the laid-out decor view, so the whole window is captured.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown on screen:\n" + AppRunner.texts(window));

        assertEquals(View.GONE, activity.findViewById(R.id.splash_2).getVisibility());
        assertTrue(activity.findViewById(R.id.ibHome).isActivated());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.contentPanel) instanceof HomeFragment);
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.categories)).getChildCount());
    }

    @Test
    public void closingTheAppEndsTheSplashTimers() {
        // Threads alive before the start are remembered so only timers it creates are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> app = AppRunner.start(new Intent(Intent.ACTION_MAIN));
        // java.util.Timer names its threads "Timer-" followed by a number by default, which is
        // what the filter matches.
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toList());
        assertFalse(timers.isEmpty());
        app.pause().stop().destroy();
        // Threads end shortly after their timers are cancelled, so their end is polled.
        AppRunner.waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }
}
