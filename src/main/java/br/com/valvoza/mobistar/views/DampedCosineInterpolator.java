/*
 * Easing curve that rises from 0 and oscillates around 1, settling faster when decay is smaller.
 */
package br.com.valvoza.mobistar.views;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

    private double decay = 1;
    private double frequency = 10;


    public DampedCosineInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // f(t) = -e^-(t/decay) * cos(frequency * t) + 1
        double e = Math.E;
        // With decay 1 and frequency 10, input 1 gives about 1.31, so the animated view
        // overshoots.
        return (float) (-1 * Math.pow(e, - input / decay) * Math.cos(frequency * input) + 1.0);
    }

}
