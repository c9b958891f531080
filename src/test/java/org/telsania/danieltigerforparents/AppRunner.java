package org.telsania.danieltigerforparents;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.telsania.danieltigerforparents.activities.MainActivity;
import org.telsania.danieltigerforparents.utils.PBSApiHelper;
import org.telsania.standin.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the app's tests in Robolectric, the stand-in server up before any Application is created,
 * and starts the app as Android would.
 */
public class AppRunner extends RobolectricTestRunner {
    static {
        StandInServer.start();
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Each test is a new process for the app's shared request queue too: Robolectric drops the
     * main looper's pending answers between tests, which would leave their URLs "in flight" in an
     * old queue for good, so later requests for them never run.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field queue = sandbox.bootstrappedClass(PBSApiHelper.class).getDeclaredField("queue");
        queue.setAccessible(true);
        Object old = queue.get(null);
        if (old != null) old.getClass().getMethod("stop").invoke(old);
        queue.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * Runs the main looper, letting the app's own threads (timers, network) work, until the
     * condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Creates, starts and resumes MainActivity with the intent and lets the splash pass. */
    public static ActivityController<MainActivity> start(Intent intent) {
        final ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.splash_screen).getVisibility() == View.GONE);
        return controller;
    }

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Starts the app as a push or reminder for that song opens it. */
    public static MainActivity song(int id) {
        MainActivity main = start(new Intent().putExtra("fragment", "song").putExtra("id_field", id)).get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The texts of the shown views below root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root.getVisibility() != View.VISIBLE) return "";
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
