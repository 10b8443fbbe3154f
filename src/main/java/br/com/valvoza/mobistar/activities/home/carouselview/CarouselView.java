package br.com.valvoza.mobistar.activities.home.carouselview;

// The RecyclerView that a CarouselController lays out as a scaling carousel.

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends RecyclerView {
    private boolean autoScroll;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }
}
