package br.com.valvoza.mobistar.activities.carouselview;

// Converts dp to pixels with the screen density, for the subscription carousel.

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
