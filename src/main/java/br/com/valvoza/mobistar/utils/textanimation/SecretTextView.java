/*
 * Fades text in or out one character at a time. Each character carries its own TextColorSpan and a
 * random offset in [-1, 0). The animator runs from 0 to 2, and a character's alpha is its offset
 * plus the animated value, clamped to 0..1, so characters cross the fade at different moments. Any
 * setText rebuilds the spans and offsets from the new text, while the updating flag stops
 * applyAlpha's own setText from doing so.
 */
package br.com.valvoza.mobistar.utils.textanimation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class SecretTextView extends AppCompatTextView {

    private String originalText;
    private double[] offsets;
    private TextColorSpan[] colorSpans;
    private boolean visible;
    private boolean updating = false;
    private SpannableString spannableText;
    ValueAnimator animator;
    private int duration = 2500;
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float)animation.getAnimatedValue();
            // Hiding plays the same 0..2 run backwards: with value 0.5 the alpha input is 1.5, so
            // every character starts opaque.
            applyAlpha(visible ? value : (2-value));
        }
    };

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int toAlpha(double percent) {
        // Clamps to 0..1, then scales: 0.6 gives 153 and 1.4 gives 255.
        return (int)(Math.min(Math.max(percent, 0), 1) * 255);
    }

    private void init() {
        visible = false;
        animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(updateListener);
        animator.setDuration(duration);
    }

    private void initOffsets(int count) {
        offsets = new double[count];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = (Math.random())-1.0;
        }
    }

    private void initSpans() {
        // Skipped while applyAlpha is calling setText; otherwise each frame would rebuild the
        // spans with new random offsets.
        if (!this.updating) {
            originalText = getText().toString();
            spannableText = new SpannableString(originalText);
            colorSpans = new TextColorSpan[originalText.length()];

            for (int i = 0; i < originalText.length(); i++) {
                TextColorSpan span = new TextColorSpan();
                spannableText.setSpan(span, i, i+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                colorSpans[i] = span;
            }

            initOffsets(originalText.length());

            // Applies the current state at once: since offsets lie in [-1, 0), 2 makes every
            // character opaque and 0 makes every character transparent.
            applyAlpha(visible ? 2 : 0);
        }
    }

    private void applyAlpha(double alpha) {
        this.updating = true;
        int color = getCurrentTextColor();

        // Each span keeps the text color's RGB; only alpha varies per character.
        for (int i = 0; i < originalText.length(); i++) {
            colorSpans[i].setColor(
                Color.argb(
                    toAlpha(offsets[i] + alpha),
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                )
            );
        }

        SecretTextView.this.setText(spannableText);
        this.updating = false;
    }

    public boolean getIsVisible() {
        return visible;
    }

    public void hide() {
        visible = false;
        animator.start();
    }

    public void show() {
        visible = true;
        animator.start();
    }

    public void setDuration(int millis) {
        duration = millis;
        animator.setDuration(millis);
    }

    /**
     * Jumps to the end state without animating.
     */
    public void setIsVisible(boolean isVisible) {
        visible = isVisible;
        applyAlpha(isVisible ? 2 : 0);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        initSpans();
    }

    public void setText(String text) {
        super.setText(text);
        initSpans();
    }

}
