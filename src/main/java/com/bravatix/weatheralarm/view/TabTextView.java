/*
 * A TextView that draws a 6 px underline in its current text colour along its bottom edge. It
 * draws it when the one-shot flag is set or when the text colour differs from the default gray.
 * Each drawn underline clears the flag, so setUnderLineOrNot(true) affects only the next draw
 * unless the colour itself differs.
 */
package com.bravatix.weatheralarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravatix.weatheralarm.R;

public class TabTextView extends TextView {

    private boolean underLineOrNot = false;
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * Resolved once at construction and compared with getCurrentTextColor on each draw.
     */
    private int defaultColor = getResources().getColor(R.color.tab_text_gray);

    public TabTextView(Context context) {
        super(context);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewHeight = getHeight();
        viewWidth = getWidth();

        setUnderLine(canvas, underLineOrNot, viewHeight, viewWidth);
    }

    public void setUnderLineOrNot(boolean underLineOrNot) {
        // Does not invalidate; the caller must trigger a redraw to see the change.
        this.underLineOrNot = underLineOrNot;
    }

    private void setUnderLine(Canvas canvas, boolean underLineOrNot, int height, int width) {

        if(underLineOrNot || getCurrentTextColor() != defaultColor) {

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getCurrentTextColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(6);

            // With a stroke of 6 centred at height - 3, the line covers from height - 6 to height,
            // flush with the bottom edge.
            canvas.drawLine(0, height - 3, width, height - 3, paint);

            setUnderLineOrNot(false);
        }

    }
}
