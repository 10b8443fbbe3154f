/*
 * Shows a countdown to a wall-clock target, as "Xd Yh Zm" from one day up and "Yh Zm Ss" below
 * that, refreshed every interval. startCountdown stores the target, cancels the current Timer and
 * schedules a new repeating task. Each tick posts to the view's handler, so the text is computed
 * and set on the UI thread. A cancelled java.util.Timer cannot take new tasks, so the paused flag
 * tells startTimer to create a fresh one.
 */
package br.com.valvoza.mobistar.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class TimerTextView extends AppCompatTextView  {

    private Timer timer = new Timer();
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis; 0 means no countdown is set.
     */
    private long targetTime = 0;
    private long interval = 1000;
    private boolean paused = false;

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String formatRemaining(long remaining, CountdownListener listener) {
        if (remaining < 0) remaining = 0;
        // Example: 90061000 ms gives 1 day, leaving 3661000, which becomes 1 h 1 m 1 s; the
        // display is "1d 1h 1m", with seconds dropped.
        long days = TimeUnit.MILLISECONDS.toDays(remaining);
        if (days >= 1)
            remaining = remaining - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(remaining);
        remaining = remaining - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remaining);
        remaining = remaining - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining);
        if (hours < 0) hours = 0;
        if (minutes < 0) minutes = 0;
        if (seconds < 0) seconds = 0;
        // Any remaining under 1000 ms, or already past, rounds to all zeros, so the listener fires
        // on each such tick, and the text it leaves stays.
        if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
            listener.onCountdownFinished();
            return getText().toString();
        }
        if (days >= 1)
            return days + "d " + hours + "h " + minutes + "m";
        // Under one day, 3725000 ms shows "1h 2m 5s".
        return hours + "h " + minutes + "m " + seconds + "s";
    }

    private void startTimer(final CountdownListener listener) {
        // A target of 0 leaves the Timer already cancelled by startCountdown, so nothing runs.
        if (targetTime == 0) return;
        if (paused) {
            this.timer = new Timer();
            paused = false;
        }

        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // A detached view has no handler, so that tick is skipped while the Timer keeps
                // running.
                if (getHandler() == null) {
                    return;
                }

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        long currentTime = System.currentTimeMillis();
                        long remaining = targetTime - currentTime;
                        setText(formatRemaining(remaining, listener));
                    }
                });
            }
        }, 0, interval);
    }

    private void stopTimer() {
        this.timer.cancel();
        this.paused = true;
    }

    public void startCountdown(long targetTime, CountdownListener listener) {
        // A negative target is ignored and leaves any running countdown as it is.
        if(targetTime < 0) return;
        this.targetTime = targetTime;
        // Cancelling first sets paused, so startTimer swaps in a new Timer; this also happens on
        // the first call, which replaces the Timer built with the view.
        stopTimer();
        startTimer(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached, paused stays set, so a later startCountdown builds a new Timer.
        stopTimer();
    }

    public interface CountdownListener {
        public void onCountdownFinished();
    }

}
