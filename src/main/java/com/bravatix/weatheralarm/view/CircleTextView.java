/*
 * Draws an anti-aliased filled circle in the colour last passed to setBackgroundColor. The circle
 * is centred in the view, its diameter is the view's shorter side, and TextView's own drawing then
 * puts the text on top of it.
 */
package com.bravatix.weatheralarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形背景的TextView，setBackgroundColor设置的颜色画成实心圆
 */
public class CircleTextView extends TextView {

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context) {
        super(context);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overridden without calling super, so the colour goes only to the circle paint and no
     * rectangular background is set; invalidate redraws with the new colour.
     */
    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        circlePaint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, circlePaint);
        super.onDraw(canvas);
    }
}
