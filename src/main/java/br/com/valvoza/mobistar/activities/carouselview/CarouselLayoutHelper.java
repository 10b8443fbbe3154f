/*
 * Gives carousel cards their size and spacing. Each card is the parent width minus twice
 * (PADDING_DP + MARGIN_DP). Only the first and last cards carry an outer margin of PADDING_DP +
 * MARGIN_DP, so the end cards can sit in the centre. CarouselPager reads the same two constants to
 * compute its item width and scroll offset.
 */
package br.com.valvoza.mobistar.activities.carouselview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutHelper {

    public static int PADDING_DP = 10;
    public static int MARGIN_DP = 40;

    /**
     * Assumes the view's layout params are MarginLayoutParams. They are written back only when a
     * margin differs, which avoids a needless relayout on each bind.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams.leftMargin != left || layoutParams.topMargin != top ||
                layoutParams.rightMargin != right || layoutParams.bottomMargin != bottom) {
            layoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }

    public void applyItemSpacing(View view, int position, int itemCount) {
        int padding = DensityUtils.dpToPx(view.getContext(), PADDING_DP);
        view.setPadding(padding, 0, padding, 0);

        // With a single item, position 0 is also the last one, so that card gets both outer
        // margins.
        int leftMargin = position == 0 ? padding + DensityUtils.dpToPx(view.getContext(), MARGIN_DP) : 0;
        int rightMargin = position == itemCount - 1 ? padding + DensityUtils.dpToPx(view.getContext(), MARGIN_DP) : 0;
        setMargins(view, leftMargin, 0, rightMargin, 0);
    }

    public void setItemWidth(ViewGroup parent, View itemView) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Example: with 10 and 40 dp, the card is the parent width minus dpToPx of 100.
        layoutParams.width = parent.getWidth() - DensityUtils.dpToPx(itemView.getContext(), (PADDING_DP + MARGIN_DP) * 2);
        itemView.setLayoutParams(layoutParams);
    }
}
