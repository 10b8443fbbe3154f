/*
 * A TextView that counts from one integer to another, rewriting its own text on every animation
 * frame. A single ValueAnimator built in the constructor drives it. Its update listener formats
 * the current value into the text, and its start and end callbacks toggle the animating flag and
 * report the value to an optional listener. The setters return this, so calls can be chained.
 */
package br.com.valvoza.mobistar.utils;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CountAnimationTextView extends TextView {

    private ValueAnimator animator;
    private DecimalFormat formatter;
    /**
     * True between the start and end callbacks. A cancel also triggers onAnimationEnd, which
     * clears it.
     */
    private boolean animating = false;

    private CountAnimationListener listener;

    public interface CountAnimationListener {
        void onValueStart(Object value);
        void onValueEnd(Object value);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAnimator();
    }

    private void setupAnimator(){
        animator = new ValueAnimator();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String text;
                // With no formatter, the value prints as a plain integer, e.g. 1234.
                if(formatter == null){
                    text = String.valueOf(animation.getAnimatedValue());
                } else {
                    text = formatter.format(animation.getAnimatedValue());
                }
                CountAnimationTextView.super.setText(text);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if(listener == null) return;
                // At start the animated value is the start value passed to animateValue.
                listener.onValueStart(animator.getAnimatedValue());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if(listener == null) return;
                // After a full run this is the end value; after a cancel it is the value reached
                // so far.
                listener.onValueEnd(animator.getAnimatedValue());
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // Runs last one second unless setDuration changes it.
        animator.setDuration(1000);
    }

    public void animateValue(int start, int end){
        // A call made during a run is dropped, not queued: animateValue(0, 50) during a 0 to 100
        // run still ends on 100.
        if(animating) return;
        // Integer values, so each frame shows a whole number between start and end.
        animator.setIntValues(start, end);
        animator.start();
    }

    public CountAnimationTextView setDuration(long duration){
        animator.setDuration(duration);
        return this;
    }

    public CountAnimationTextView setListener(CountAnimationListener listener){
        this.listener = listener;
        return this;
    }

    public CountAnimationTextView setInterpolator(TimeInterpolator interpolator){
        animator.setInterpolator(interpolator);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops text updates for a view that has left the window; the end callback still fires
        // with the value reached.
        if(animator != null) {
            animator.cancel();
        }
    }
}
