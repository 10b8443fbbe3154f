/*
 * Reports single taps on RecyclerView items to an ItemClickListener without taking over any
 * touches. For each intercepted event, a GestureDetector that returns true only on a single tap up
 * decides whether a tap ended over a child view. If so, that child and its adapter position are
 * passed to the listener.
 */
package br.com.valvoza.mobistar.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {
    private ItemClickListener listener;

    GestureDetector gestureDetector;

    public RecyclerTapListener(Context context, ItemClickListener listener){
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        View childView = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if(childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)){
            // The position can be RecyclerView.NO_POSITION, which is -1, when the child has no
            // current adapter position.
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Always false, so the RecyclerView keeps scrolling and its children still get their
        // touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
