/*
 * Smooth scroller that brings the target view's center to the center of the list area instead of
 * aligning one of its edges.
 */
package br.com.valvoza.mobistar.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            try {
                // Box center minus view center: a box from 0 to 1000 and a view from 100 to 300
                // give 500 − 200 = 300. snapPreference is ignored.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            } catch (Exception e){
                return 0;
            }
        }

    }
