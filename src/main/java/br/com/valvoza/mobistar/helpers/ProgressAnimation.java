/*
 * Animation that moves a ProgressBar's progress from one value to another over the animation's
 * duration, following the interpolated time supplied by the Animation framework.
 */
package br.com.valvoza.mobistar.helpers;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {

    private ProgressBar progressBar;

    private float from;
    private float  to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend: from 20 to 80 at time 0.5 gives 50. The int cast drops any fraction.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
