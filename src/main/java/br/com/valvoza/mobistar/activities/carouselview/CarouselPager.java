/*
 * Turns a BannerRecyclerView into a paged carousel. A snap helper settles one card in the centre,
 * neighbouring cards are squashed vertically as they move away, and each settled page is reported
 * through dispatchPageSelected. attachTo must run first, because it wires up a scroll listener, a
 * one-shot layout listener and the snap helper. The layout listener measures the view and scrolls
 * to the start page. After that, onScrolled adds each dx to scrollOffset and updateScales turns it
 * into scales, while the idle state resets the offset and records currentPosition.
 */
package br.com.valvoza.mobistar.activities.carouselview;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

public class CarouselPager {
    private BannerRecyclerView recyclerView;
    private Context context;
    private int viewWidth;

    private int itemWidth;
    private int itemScrollWidth;

    private CarouselSnapHelper snapHelper;
    /**
     * Horizontal pixels scrolled since the last settle or jump; it is reset to 0 at each of those
     * points.
     */
    private int scrollOffset;
    private int currentPosition;
    private int initialPosition;

    private float sideScale = 0.85f;
    private int paddingDp = CarouselLayoutHelper.PADDING_DP;
    private int marginDp = CarouselLayoutHelper.MARGIN_DP;

    public CarouselPager() {
        this.snapHelper = new CarouselSnapHelper();
    }

    //region layout related
    private void addLayoutListener() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so measuring and the first scroll run only
                // after the first layout, when getWidth is known.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewWidth = recyclerView.getWidth();
                itemWidth = viewWidth - DensityUtils.dpToPx(context, (paddingDp + marginDp) * 2);
                // One card width per page. updateScales divides by it and does nothing while it is
                // still 0.
                itemScrollWidth = itemWidth;
                // initialPosition keeps its default of 0 here, so the carousel starts at the first
                // card.
                scrollToPosition(initialPosition);
            }
        });
    }

    private void updateScales() {
        if (itemScrollWidth == 0) return;
        int centerPosition = getCenterPosition();
        // The distance of the scroll from the centre card's rest point, as a fraction of a card.
        // Example: card width 600, currentPosition 2, centre still 2 and scrollOffset 150 give
        // 0.25. The side cards then scale to 0.85 + 0.15 × 0.25 = 0.8875 and the centre to 1 −
        // 0.15 × 0.25 = 0.9625.
        float offsetRate = (float) (Math.abs(scrollOffset - (centerPosition - currentPosition) * itemScrollWidth) * 1.0 / itemScrollWidth);
        // The floor keeps the rate above zero, so at rest the centre card sits just under 1 and
        // the side cards just over 0.85.
        offsetRate = (float) Math.max(offsetRate, 0.0001);

        View leftView = null;
        if (centerPosition > 0) {
            leftView = recyclerView.getLayoutManager().findViewByPosition(centerPosition - 1);
        }
        View centerView = recyclerView.getLayoutManager().findViewByPosition(centerPosition);
        View rightView = null;
        if (centerPosition < recyclerView.getAdapter().getItemCount() - 1) {
            rightView = recyclerView.getLayoutManager().findViewByPosition(centerPosition + 1);
        }

        if (leftView != null) {
            leftView.setScaleY(sideScale + (1 - sideScale) * offsetRate);
        }
        if (centerView != null) {
            centerView.setScaleY(1 + (sideScale - 1) * offsetRate);
        }
        if (rightView != null) {
            rightView.setScaleY(sideScale + (1 - sideScale) * offsetRate);
        }
    }

    /**
     * When disableSnap is set it reports no distance, so the settle snap is skipped. snapDistance
     * keeps the last value returned, for the scroll listener to read.
     */
    private static class CarouselSnapHelper extends LinearSnapHelper {
        public boolean disableSnap = false;
        public int[] snapDistance = new int[]{0, 0};

        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            if (disableSnap) {
                snapDistance[0] = 0;
                snapDistance[1] = 0;
            } else {
                snapDistance = super.calculateDistanceToFinalSnap(layoutManager, targetView);
            }
            return snapDistance;
        }
    }
    //endregion

    public void attachTo(final BannerRecyclerView recyclerView) {
        if (recyclerView == null) return;
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snapping is turned off when the centre is the first card or the one before
                    // last, and turned back on as soon as scrolling resumes.
                    snapHelper.disableSnap = getCenterPosition() == 0 || getCenterPosition() == recyclerView.getAdapter().getItemCount() - 2;
                    // the page is settled only once no snap distance remains
                    if (snapHelper.snapDistance[0] == 0 && snapHelper.snapDistance[1] == 0) {
                        // The offset restarts from the settled card, which becomes currentPosition
                        // and is reported to the listeners.
                        scrollOffset = 0;
                        currentPosition = getCenterPosition();
                        recyclerView.dispatchPageSelected(currentPosition);
                    }
                } else {
                    snapHelper.disableSnap = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                scrollOffset += dx;
                updateScales();
            }
        });

        // SnapHelper throws IllegalStateException when the RecyclerView already has an
        // OnFlingListener. Any exception here is swallowed, and the pager is left without
        // snapping.
        try {
            addLayoutListener();
            snapHelper.attachToRecyclerView(recyclerView);
        } catch (Exception exc) {
        }
    }

    /**
     * Needs a LinearLayoutManager. With positions 1 to 3 on screen it returns 2. Before layout,
     * findLastVisibleItemPosition gives NO_POSITION (-1), so it returns -2.
     */
    public int getCenterPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The centred item is taken to be the last visible position minus one.
        return layoutManager.findLastVisibleItemPosition() - 1;
    }

    //region interact with recycler view
    public void scrollToPosition(int position) {
        if (recyclerView == null) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Places the card's left edge PADDING_DP + MARGIN_DP in from the start, which centres a
        // card of itemWidth.
        layoutManager.scrollToPositionWithOffset(position, DensityUtils.dpToPx(context, (paddingDp + marginDp)));

        scrollOffset = 0;
        currentPosition = position;
        recyclerView.dispatchPageSelected(position);

        // Scales are applied on a later frame, once the jump has been laid out and
        // findViewByPosition can see the new cards.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateScales();
            }
        });
    }

    //endregion
}
