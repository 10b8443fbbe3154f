/*
 * Declares callbacks for a selected carousel position and for scrolling by an offset.
 */
package br.com.valvoza.mobistar.activities.home.carouselview;

public interface OnCarouselListener {

    void onItemSelected(int position);

    void onItemScrolled(int offset, int position);
}
