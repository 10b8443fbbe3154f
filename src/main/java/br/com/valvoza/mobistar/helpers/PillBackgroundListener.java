/*
 * Layout listener that turns a view's flat colour background into a pill: a rectangle whose corner
 * radius is half the view's height. After the swap, the background is no longer a ColorDrawable,
 * so later layout passes leave it alone and the radius stays at the first measured height.
 */
package br.com.valvoza.mobistar.helpers;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class PillBackgroundListener implements View.OnLayoutChangeListener {

    /**
     * 0 means the existing background colour is reused, so fully transparent black cannot be
     * requested as a fill.
     */
    int fillColor = 0;

    public PillBackgroundListener(){}

    public PillBackgroundListener(int aColor){
        fillColor = aColor;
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
            drawable.setColor(fillColor==0?((ColorDrawable)v.getBackground()).getColor():fillColor);

            v.setBackground(drawable);
        }
    }
}
