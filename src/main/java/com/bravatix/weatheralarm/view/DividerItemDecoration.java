/*
 * Draws a one-pixel line below each laid-out RecyclerView row except the last. The line spans the
 * list's width inside its left and right padding and sits in a gap the decoration reserves under
 * every item.
 */
package com.bravatix.weatheralarm.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 在RecyclerView的每两行之间画一条细线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT = 1;
    private Paint paint;

    public DividerItemDecoration() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#e0e0e0"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds DIVIDER_HEIGHT of bottom offset to each item, which pushes the next row down and
        // leaves the gap that onDraw fills.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // 最后一行下面不画线
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting at the child's bottom plus its bottom margin puts the line in the reserved
            // gap: a child ending at 200 gets a line from 200 to 201.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, paint);
        }
    }
}
