/*
 * Singleton that gives the display width in pixels from the system display metrics;
 * CarouselAdapter uses it to size items.
 */
package br.com.valvoza.mobistar.activities.home.carouselview.display;

import android.content.res.Resources;

public final class ScreenUtils {
    public static final ScreenUtils INSTANCE = new ScreenUtils();
    private ScreenUtils()
    {

    }
    public final int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
