/*
 * Runs a Runnable once on the main thread after a delay in milliseconds, scheduling it as soon as
 * the object is built, and cancel removes it from that handler before it runs.
 */
package br.com.valvoza.mobistar.activities.home;

import android.os.Handler;
import android.os.Looper;

public class DelayedTask {
    private Runnable task;
    private Handler handler;

    public DelayedTask(final Runnable task, long delay) {
        handler = new Handler(Looper.getMainLooper());
        this.task = task;
        handler.postDelayed(task, delay);
    }

    public void cancel() {
        if (handler != null && task != null) {
            try {
                handler.removeCallbacks(task);
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }
    }
}
