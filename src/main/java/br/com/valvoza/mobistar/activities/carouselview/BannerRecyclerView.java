/*
 * A RecyclerView that caps fling speed and passes a selected page index on to listeners. fling
 * limits both velocity components to 8000 in either direction before the normal fling runs, unless
 * setEnableLimitVelocity(false) has turned the cap off. CarouselPager calls dispatchPageSelected
 * when a page settles.
 */
package br.com.valvoza.mobistar.activities.carouselview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BannerRecyclerView extends RecyclerView {

    /**
     * Static, so this one switch turns the cap on or off for every instance at once.
     */
    private static boolean enableLimitVelocity = true;
    private OnPageChangeListener pageChangeListener;
    private List<OnPageChangeListener> pageChangeListeners;

    public BannerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the sign and limits the size: 12000 gives 8000, -9500 gives -8000, and 300 or 0 pass
     * through unchanged.
     */
    private int clampVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, 8 * 1000);
        }
        return Math.max(velocity, -8 * 1000);
    }

    public static void setEnableLimitVelocity(boolean enableLimitVelocity) {
        BannerRecyclerView.enableLimitVelocity = enableLimitVelocity;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (enableLimitVelocity) {
            velocityX = clampVelocity(velocityX);
            velocityY = clampVelocity(velocityY);
        }
        return super.fling(velocityX, velocityY);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * The single listener is told first, then each non-null entry of the list, in list order.
     */
    public void dispatchPageSelected(int pageIndex) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(pageIndex);
        }
        if (pageChangeListeners != null) {
            for (int i = 0, z = pageChangeListeners.size(); i < z; i++) {
                OnPageChangeListener listener = pageChangeListeners.get(i);
                if (listener != null) {
                    listener.onPageSelected(pageIndex);
                }
            }
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int pageIndex);
    }

}
