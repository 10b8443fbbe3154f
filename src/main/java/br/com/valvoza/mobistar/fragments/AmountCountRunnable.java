/*
 * Runs the prize count on the winner popup: both counters climb from 0 to their targets over 1200
 * ms, speeding up as they go. WinnerFragment.bindPrize posts it with a delay, and its end listener
 * finishes the amount display.
 */
package br.com.valvoza.mobistar.fragments;

import android.view.animation.AccelerateInterpolator;

import br.com.valvoza.mobistar.utils.CountAnimationTextView;

class AmountCountRunnable implements Runnable {
    final WinnerFragment winnerFragment;
    final int prize;
    final int points;

    AmountCountRunnable(WinnerFragment winnerFragment, int prize, int points) {
        this.winnerFragment = winnerFragment;
        this.prize = prize;
        this.points = points;
    }

    @Override
    public void run() {
        CountAnimationTextView amountText = winnerFragment.amountText;
        amountText.setDuration(1200L);
        amountText.setInterpolator(new AccelerateInterpolator());
        amountText.animateValue(0, prize);
        // Only the amount counter gets an end listener, so the points counter has no closing step.
        winnerFragment.amountText.setListener(new AmountCountEndListener(this));
        CountAnimationTextView pointText = winnerFragment.pointText;
        pointText.setDuration(1200L);
        pointText.setInterpolator(new AccelerateInterpolator());
        pointText.animateValue(0, points);
    }
}
