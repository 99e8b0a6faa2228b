/*
 * Draws a divider line of one color under each visible RecyclerView row, inset by the same margin
 * on both sides. Lines are painted after the rows and this class sets no item offsets, so they
 * cover row pixels.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int color;
    private int margin;
    private final int dividerHeight;
    private Paint paint;

    public SpacingItemDecoration(Context context, int color, int margin, int dividerHeight)
    {
        this.color = color;
        this.margin = margin;
        this.dividerHeight = dividerHeight;
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent) {
        int left = margin;
        int right = parent.getWidth() - margin;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A child ending at y 200 with no bottom margin and a height of 3 gets a line covering
            // y 200 to 203.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            paint.setColor(color);
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
