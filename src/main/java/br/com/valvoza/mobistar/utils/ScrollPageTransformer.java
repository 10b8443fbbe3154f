/*
 * Shifts each ViewPager page's content scroll in proportion to the page's position.
 */
package br.com.valvoza.mobistar.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScrollPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Both branches give the width times the position, truncated toward zero: width 1080 gives
        // scrollX −540 at −0.5 and 270 at 0.25.
        page.setScrollX(position < 0 ? (int) (page.getWidth() * position) : position > 0 ? -(int)(page.getWidth() * -position) : 0);
    }
}
