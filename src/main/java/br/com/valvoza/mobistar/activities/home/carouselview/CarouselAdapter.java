/*
 * Abstract RecyclerView adapter that holds the carousel's CarouselItem list and turns numeric
 * commands and actions into list edits with matching change notifications. CarouselController
 * drives it: action 2 appends, action 1 removes and command 3 clears, while setItems swaps in a
 * whole list. Subclasses supply the view holders and the item count. Each CarouselViewHolder
 * resizes its view to the screen width when it is built, if autoScroll is set. Two static helpers
 * expose the private autoScroll flag and the resize step to other code.
 */
package br.com.valvoza.mobistar.activities.home.carouselview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.valvoza.mobistar.activities.home.carouselview.display.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder> {
    private boolean autoScroll;
    private ArrayList<CarouselItem> items = new ArrayList();
    /**
     * Appends the item and announces the last position, which is the new item only when the
     * subclass's getItemCount counts this same list.
     */
    private final void addItem(CarouselItem item) {
        this.getItems().add(item);
        this.notifyItemInserted(this.getItemCount() - 1);
    }
    private final void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }
    private final void resizeItem(View item) {
        // Height is 0.7 of the width. Example: a width of 1080 gives 756.0 before it is passed to
        // roundToInt.
        item.getLayoutParams().width = kotlin.math.MathKt.roundToInt((double)ScreenUtils.INSTANCE.getScreenWidth());
        item.getLayoutParams().height = kotlin.math.MathKt.roundToInt(item.getLayoutParams().width * 0.7);
        item.requestLayout();
    }
    private final boolean isAutoScroll() {
        return this.autoScroll;
    }
    private final void removeItem(CarouselItem item) {
        // The index must be read before remove(), because afterwards the item is no longer in the
        // list.
        this.notifyItemRemoved(this.getItems().indexOf(item));
        this.getItems().remove(item);
    }
    /**
     * Stores the caller's list itself, so later add and remove calls change that list.
     */
    public final void setItems( ArrayList<CarouselItem> value) {
        this.items = value;
        this.notifyDataSetChanged();
    }

    public final List<CarouselItem> getItems() {
        return items;
    }

    public final void handleCommand(int command) {
        if (command == 3) {
            this.clearItems();
        }
    }
    public final void handleItemAction(CarouselItem item, int action) {
        switch(action) {
            case 1:
                this.removeItem(item);
                break;
            case 2:
                this.addItem(item);
        }
    }
    @Override
    public void onAttachedToRecyclerView( RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onDetachedFromRecyclerView( RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        public CarouselViewHolder( View itemView) {
            super(itemView);
            if (CarouselAdapter.this.isAutoScroll()) {
                CarouselAdapter.this.resizeItem(itemView);
            }
        }
    }
    public static boolean checkAutoScroll(CarouselAdapter adapter)
    {
    return adapter.isAutoScroll();
    }

    public static void resizeItemView(CarouselAdapter adapter, View view)
    {
        adapter.resizeItem(view);
    }
}
