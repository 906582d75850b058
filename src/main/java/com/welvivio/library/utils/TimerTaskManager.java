package com.welvivio.library.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the progress task on the main thread once at start and then about once a second, until it
 * is stopped.
 */
public class TimerTaskManager {

    private static final long INTERVAL_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable updateProgressTask;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (updateProgressTask != null) {
                updateProgressTask.run();
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public void setUpdateProgressTask(Runnable task) {
        updateProgressTask = task;
    }

    /**
     * Starting again while running restarts the ticks rather than adding a second series.
     */
    public void startToUpdateProgress() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopToUpdateProgress() {
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the ticks and drops the task, so nothing held by it is kept alive.
     */
    public void removeUpdateProgressTask() {
        stopToUpdateProgress();
        updateProgressTask = null;
    }
}
