/*
 * Wires a CarouselView to a CarouselAdapter and a CarouselLayoutManager, and forwards item edits
 * to the adapter as its numeric codes. The constructor first installs a layout manager, which is
 * created on first use as vertical with padding. It then sets the adapter and turns auto scroll
 * off. Each call to applyOrientation builds a fresh layout manager and sets the view's padding
 * from spacing, so settings on the previous manager, such as scaling, do not carry over.
 */
package br.com.valvoza.mobistar.activities.home.carouselview;

import android.content.Context;

import java.util.ArrayList;

public final class CarouselController {
    private CarouselLayoutManager layoutManager;
    private Context context;
    private CarouselView carouselView;
    private CarouselAdapter adapter;
    private final int spacing;
    public CarouselController( Context context, CarouselView carouselView, CarouselAdapter adapter, int spacing) {
        this.context = context;
        this.carouselView = carouselView;
        this.adapter = adapter;
        this.spacing = spacing;
        // getLayoutManager creates the manager on first use, which also sets it on the view and
        // applies padding.
        this.carouselView.setLayoutManager(this.getLayoutManager());
        this.carouselView.setAdapter(adapter);
        this.carouselView.setAutoScroll(false);
    }
    private final CarouselLayoutManager getLayoutManager() {
        if (this.layoutManager == null) {
            // Default setup is vertical, not reversed, with padding, because mask 4 forces
            // padding on.
            applyOrientationWithDefaults(this, CarouselLayoutManager.VERTICAL, false, false, 4, null);
        }
        return this.layoutManager;
    }
    // Padding is applied unless bit 4 of the mask is cleared.
    public static void applyOrientationWithDefaults(CarouselController controller, int orientation, boolean reverseLayout, boolean applyPadding, int mask, Object marker) {
        // With the bit clear, the caller's applyPadding is kept; marker is not read.
        if ((mask & 4) != 0) {
            applyPadding = true;
        }
        controller.applyOrientation(orientation, reverseLayout, applyPadding);
    }
    public final void addItem( CarouselItem item) {
        // Code 2 is the adapter's append action, and code 3 below is its clear command.
        this.adapter.handleItemAction(item, 2);
    }
    public final void setItems( ArrayList<CarouselItem> items) {
        this.adapter.setItems(items);
    }
    public final void clearItems() {
        this.adapter.handleCommand(3);
    }
    public final void refresh() {
        this.adapter.notifyDataSetChanged();
    }
    public final void setScaleEnabled(boolean shouldScale) {
        CarouselLayoutManager manager = this.getLayoutManager();
        if (manager != null) {
            manager.setScaleEnabled(shouldScale);
        }
    }
    public final void applyOrientation(int orientation, boolean reverseLayout, boolean applyPadding) {
        // A new manager starts with scaling enabled, so an earlier setScaleEnabled(false) is lost.
        CarouselLayoutManager layoutManager = this.layoutManager = new CarouselLayoutManager(this.context, orientation, reverseLayout);
        this.carouselView.setLayoutManager(layoutManager);
        switch(orientation) {
            case CarouselLayoutManager.HORIZONTAL:
                // Example: spacing 40 gives 10 px on each side. Without padding, 1 px is used.
                // Orientations other than horizontal or vertical leave padding unchanged.
                int padding = applyPadding ? this.spacing / 4 : 1;

                this.carouselView.setPadding(padding, 0, padding, 0);
                break;
            case CarouselLayoutManager.VERTICAL:
                padding = applyPadding ? this.spacing / 4 : 1;
                this.carouselView.setPadding(0, padding, 0, padding);
        }

    }
    public final int getItemCount() {
        // Counts the adapter's list directly rather than asking the adapter's getItemCount.
        return this.adapter.getItems().size();
    }
}
