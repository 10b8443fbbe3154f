// Stand-in for FadingEdgeLayout: a FrameLayout whose content fades out towards the edges set (top, left, bottom, right).
package com.bosphere.fadingedgelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FadingEdgeLayout extends FrameLayout {

    private final boolean[] edges = new boolean[4];
    private final int[] sizes = new int[4];
    private final Paint paint = new Paint();

    public FadingEdgeLayout(Context context) {
        this(context, null);
    }

    /**
     * Attributes in attrs are not read for fading here, so no edge fades until both setFadeEdges
     * and setFadeSizes are called. The library also takes its edges and sizes from XML attributes.
     */
    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setFadeEdges(boolean top, boolean left, boolean bottom, boolean right) {
        edges[0] = top;
        edges[1] = left;
        edges[2] = bottom;
        edges[3] = right;
        invalidate();
    }

    public void setFadeSizes(int top, int left, int bottom, int right) {
        sizes[0] = top;
        sizes[1] = left;
        sizes[2] = bottom;
        sizes[3] = right;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        fade(canvas, 0, 0, 0, 0, sizes[0], w, sizes[0]);
        fade(canvas, 1, 0, 0, sizes[1], 0, sizes[1], h);
        fade(canvas, 2, 0, h, 0, h - sizes[2], w, h);
        fade(canvas, 3, w, 0, w - sizes[3], 0, w, h);
        canvas.restoreToCount(layer);
    }

    private void fade(Canvas canvas, int edge, int x0, int y0, int x1, int y1, int right, int bottom) {
        if (!edges[edge] || sizes[edge] <= 0) {
            return;
        }
        paint.setShader(new LinearGradient(x0, y0, x1, y1, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), right, bottom, paint);
    }
}
