// Horizontal banner pager (one banner per page) over SponsorBannerAdapter.
package br.com.valvoza.mobistar.utils.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerViewPager extends RecyclerView {

    /**
     * The adapter holds this same list, so clearItems and addItems change its contents, but the
     * view only updates after refreshItems.
     */
    private final ArrayList<BannerItem> items = new ArrayList<>();

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        // Snaps each drag or fling to a single item, giving one banner per page.
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(new SponsorBannerAdapter(context, items));
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(ArrayList<BannerItem> newItems) {
        items.addAll(newItems);
    }

    public void refreshItems() {
        // The adapter set in the constructor is assumed still attached; callers must refresh after
        // each clear or add.
        getAdapter().notifyDataSetChanged();
    }
}
