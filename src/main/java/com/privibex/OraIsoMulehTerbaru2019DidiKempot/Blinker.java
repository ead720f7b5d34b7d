/*
 * Calls a callback on the main looper every 500 ms from start until stop. start posts the first
 * tick one period later, and each tick runs the callback and then posts itself again.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second between start and stop.
 */
public class Blinker {

    private static final long PERIOD_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    /**
     * Keeps a second start from posting a second chain of ticks.
     */
    private boolean running;

    public Blinker(final Runnable onTick) {
        tick = new Runnable() {
            @Override
            public void run() {
                onTick.run();
                handler.postDelayed(this, PERIOD_MILLIS);
            }
        };
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, PERIOD_MILLIS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
