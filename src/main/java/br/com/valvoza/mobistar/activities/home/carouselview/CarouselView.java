package br.com.valvoza.mobistar.activities.home.carouselview;

// The RecyclerView that a CarouselController lays out as a scaling carousel.

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends RecyclerView {

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The carousel never scrolls by itself; CarouselController turns it off.
    public final void setAutoScroll(boolean autoScroll) {
    }
}
