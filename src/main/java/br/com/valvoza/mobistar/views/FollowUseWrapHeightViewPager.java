/*
 * ViewPager whose height follows the page on screen. Selecting a page requests a new layout.
 * onMeasure then finds the child showing the current item, measures it with no height limit and
 * forces the pager to exactly that height. The child is found by reading the private position
 * field of ViewPager.LayoutParams through reflection; if that fails or no child matches, normal
 * ViewPager measurement is used.
 */
package br.com.valvoza.mobistar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class FollowUseWrapHeightViewPager extends ViewPager {

    public FollowUseWrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPageChangeListener();
    }

    private void addPageChangeListener() {
        this.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }

        });
    }

    View findCurrentView(ViewPager viewPager) {
        try {

            int currentPosition = viewPager.getCurrentItem();
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

                // position is not public in ViewPager.LayoutParams, so it is read reflectively
                // from the params object's own class.
                Field f = layoutParams.getClass().getDeclaredField("position"); //NoSuchFieldException
                f.setAccessible(true);
                int position = (Integer) f.get(layoutParams); //IllegalAccessException

                // Decor views are skipped; they are not pages.
                if (!layoutParams.isDecor && currentPosition == position) {
                    return child;
                }

            }

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.fillInStackTrace();
        }

        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View currentView = findCurrentView(this);
        if (currentView != null) {
            // UNSPECIFIED lets the page report its full natural height.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int height = currentView.getMeasuredHeight();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
