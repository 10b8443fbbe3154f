/*
 * Finishes the prize count: once amountText stops counting, rsText is hidden and amountText is
 * given MobistarUtils' formatted prize in place of the raw counted number.
 */
package br.com.valvoza.mobistar.fragments;

import android.view.View;

import br.com.valvoza.mobistar.helpers.MobistarUtils;
import br.com.valvoza.mobistar.utils.CountAnimationTextView;

class AmountCountEndListener implements CountAnimationTextView.CountAnimationListener {
    final AmountCountRunnable runnable;

    AmountCountEndListener(AmountCountRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Nothing is needed when counting begins; only the end changes the display.
     */
    @Override
    public void onValueStart(Object value) {
    }

    @Override
    public void onValueEnd(Object value) {
        runnable.winnerFragment.rsText.setVisibility(View.GONE);
        runnable.winnerFragment.amountText.setText(MobistarUtils.formatCurrency(runnable.prize));
    }
}
