package br.com.valvoza.mobistar.activities.home.carouselview;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Carousel layout that scales each child down the farther its centre is from the middle of the
 * list, re-applied on every scroll.
 */
public final class CarouselLayoutManager extends LinearLayoutManager {
    private final float shrinkDistance;
    private final float shrinkFactor;
    private CenterSmoothScroller smoothScroller;
    private boolean scaleEnabled;
    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context,orientation , reverseLayout);
        this.shrinkFactor = 0.09F;
        this.shrinkDistance = 0.9F;
        this.scaleEnabled = true;
        // The field is always null here, so every instance gets its own scroller with speed 150,
        // since mask 2 has that bit set.
        if (this.smoothScroller == null) {
            this.smoothScroller = new CenterSmoothScroller(context,0.0F,2,null);
        }
    }
    private final boolean isScaleEnabled() {
        return this.scaleEnabled;
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // Each call takes a new scroller, as a SmoothScroller is started only once. The target must
        // be set before startSmoothScroll, which reads it.
        this.smoothScroller = new CenterSmoothScroller(recyclerView.getContext(), 0.0F, 2, null);
        this.smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(this.smoothScroller);
    }
    public final void setScaleEnabled(boolean value) {
        this.scaleEnabled = value;
    }
    public final void setInitialPosition(int position) {
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrolling by 0 reruns the scaling pass on the freshly laid-out children without moving
        // them. Only the call whose orientation check matches does anything; the other returns 0.
        super.onLayoutChildren(recycler, state);
        this.scrollVerticallyBy(0, recycler, state);
        this.scrollHorizontallyBy(0, recycler, state);
    }
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int delta = 0;
        // Scroll and scaling only happen when the orientation is horizontal. Otherwise nothing
        // moves and 0 is returned.
        if (this.getOrientation() == HORIZONTAL) {
            delta = super.scrollHorizontallyBy(dx, recycler, state);
            if (this.isScaleEnabled()) {
                float midpoint = this.getWidth() / 2.0F;
                // Example: if the width is 1000, midpoint is 500 and maxDistance is 450. A child
                // centred 225 away gets 1 - 0.09 * 225 / 450 = 0.955. Any child 450 or more away
                // stays at 0.91.
                float maxDistance = this.shrinkDistance * midpoint;
                float minScale = 1.0F - this.shrinkFactor;
                int index = 0;
                int childCount = this.getChildCount();
                // With no children, no child is touched.
                if (index < childCount) {
                    while (true) {
                        int i = index++;
                        View child = this.getChildAt(i);
                        float childMidpoint = (float)(this.getDecoratedLeft(child) + this.getDecoratedRight(child)) / 2.0F;
                        float distance = Math.min(maxDistance, Math.abs(midpoint - childMidpoint));
                        // Scale shrinks linearly from 1 at the center to 1 - shrinkFactor at distance maxDistance.
                        float scale = (minScale - 1.0F) * (distance - 0.0F) / (maxDistance - 0.0F) + 1.0F;
                        child.setScaleX(scale);
                        child.setScaleY(scale);
                        if (index >= childCount) {
                            break;
                        }
                    }
                }

            }
        }
        return delta;
    }
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                                  RecyclerView.State state) {
        int delta = 0;
        // Mirror of scrollHorizontallyBy, used only when the orientation is vertical.
        if (this.getOrientation() == VERTICAL) {
            delta = super.scrollVerticallyBy(dy, recycler, state);
            if (this.isScaleEnabled()) {
                float midpoint = this.getHeight() / 2.0F;
                float maxDistance = this.shrinkDistance * midpoint;
                float minScale = 1.0F - this.shrinkFactor;
                int index = 0;
                int childCount = this.getChildCount();
                if (index < childCount) {
                    while (true) {
                        int i = index++;
                        View child = this.getChildAt(i);
                        float childMidpoint = (float)(this.getDecoratedTop(child) + this.getDecoratedBottom(child)) / 2.0F;
                        float distance = Math.min(maxDistance, Math.abs(midpoint - childMidpoint));
                        // Scale shrinks linearly from 1 at the center to 1 - shrinkFactor at distance maxDistance.
                        float scale = (minScale - 1.0F) * (distance - 0.0F) / (maxDistance - 0.0F) + 1.0F;
                        child.setScaleX(scale);
                        child.setScaleY(scale);
                        if (index >= childCount) {
                            break;
                        }
                    }
                }

            }
        }
        return delta;
    }
    /**
     * Inner class, so it can ask the enclosing manager for scroll vectors.
     */
    public final class CenterSmoothScroller extends LinearSmoothScroller {
        private float scrollSpeed;
        public CenterSmoothScroller(Context context, float scrollSpeed) {
            super(context);
            this.scrollSpeed = scrollSpeed;
        }
        // Uses a speed of 150 when bit 2 of the mask is set.
        public CenterSmoothScroller(Context context, float scrollSpeed, int mask, DefaultConstructorMarker marker) {
            // The speed passed in is ignored whenever bit 2 is set.
            this(context, (mask & 2) != 0 ? 150.0F : scrollSpeed);
        }
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Aligns the view's centre with the box centre and ignores snapPreference. Example:
            // box 0..1000 and view 1200..1600 give 500 - 1400 = -900. Each half is truncated
            // separately.
            return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
        }
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel. At speed 150 and 480 dpi that is 0.3125 ms, so 1000 px takes
            // about 312 ms.
            return this.scrollSpeed / (float)displayMetrics.densityDpi;
        }
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CarouselLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
