/*
 * Layout listener that replaces a flat ColorDrawable background with a pill shape filled with
 * fillColor and outlined by a 5 px border in strokeColor. The swap happens only once, because the
 * new background is no longer a ColorDrawable.
 */
package br.com.valvoza.mobistar.helpers;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class PillStrokeListener implements View.OnLayoutChangeListener {

    private int strokeColor, fillColor;

    public PillStrokeListener(int aStrokeColor, int aFillColor){
        strokeColor = aStrokeColor;
        fillColor = aFillColor;
    }
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(v.getBackground() instanceof ColorDrawable){
            // Half the height, rounded: 41 px gives 21.
            int r = (int) Math.round(v.getHeight() / 2.0);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(r);
            drawable.setColor(fillColor);
            // The stroke width is in pixels, so it does not scale with screen density.
            drawable.setStroke(5, strokeColor);

            v.setBackground(drawable);
        }
    }
}
