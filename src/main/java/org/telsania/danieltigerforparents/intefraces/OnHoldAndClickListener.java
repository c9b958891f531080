package org.telsania.danieltigerforparents.intefraces;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a tap from a hold. A press released before the long-press time is a click; a press held
 * past it calls onHold, and its release calls onRelease instead of onClick.
 */
public abstract class OnHoldAndClickListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable holdJob;
    private boolean pressed = false;
    private boolean held = false;

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                pressed = true;
                holdJob = new Runnable() {
                    @Override
                    public void run() {
                        held = true;
                        onHold(v);
                    }
                };
                handler.postDelayed(holdJob, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasPressed = pressed;
                boolean wasHeld = held;
                reset();
                if (wasHeld) {
                    onRelease(v);
                } else if (wasPressed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onClick(v);
                }
                return true;
        }
        return pressed;
    }

    /**
     * Drops a pending hold; a release that follows is ignored.
     */
    public void reset() {
        if (holdJob != null) {
            handler.removeCallbacks(holdJob);
            holdJob = null;
        }
        pressed = false;
        held = false;
    }

    public abstract void onClick(View v);

    public abstract void onHold(View v);

    public abstract void onRelease(View v);
}
