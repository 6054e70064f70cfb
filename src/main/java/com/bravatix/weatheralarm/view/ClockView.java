/*
 * Draws a circular dial of itemsNum evenly spaced numbered dots, highlights the selected one, and
 * draws a hand from the centre towards it; the user selects a position by touching or dragging.
 * onMeasure derives the centre and radii, onDraw paints from them and nowPos, and touch input
 * turns the angle into a position index, stores it through setNowPos and invalidates. On a 12-item
 * dial position 0 is stored as 12, and on a 60-item dial 60 wraps to 0.
 */
package com.bravatix.weatheralarm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravatix.weatheralarm.R;

// 若itemsNum为12， 第12[nowPosValue]根线和0点[position]都为12 , 否则为0

public class ClockView extends View {

    static final String TAG = "ClockView";

    /**
     * A colour resource id, resolved with getResources().getColor at draw time; the attribute is
     * read with getInt, so it must hold that id as a number.
     */
    private int mainColorId;
    private int textSize;
    private int itemsNum;
    private int viewHeight;
    private int viewWidth;
    private int posX;
    private int posY;
    private int radius;
    private int innerRadius;
    private int nowPos;

    /**
     * Set on ACTION_DOWN so that later ACTION_MOVE events count even outside the ring.
     */
    private boolean dragOrNot;

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ClockView, 0, 0);

        // itemsNum must be nonzero, from here or from setItemsNum, before drawing or touch
        // handling, since both divide 360 by it.
        itemsNum = ta.getInt(R.styleable.ClockView_clockItems, 0);
        textSize = ta.getInt(R.styleable.ClockView_clockTextSize, 30);
        mainColorId = ta.getInt(R.styleable.ClockView_clockThemeColor, R.color.nakabeni_red);

        nowPos = 0;
        dragOrNot = false;

        ta.recycle();
    }

    public void setMainColorId(int id) {
        mainColorId = id;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        posX = viewWidth / 2;
        posY = viewHeight / 2;
        // The radius depends on width only. For width 600 and textSize 30, radius is 200 and
        // innerRadius is 200 - 60 - 15 = 125, so touches count 125 to 200 px from the centre.
        radius = viewWidth / 3;

        innerRadius = radius - textSize * 2 - textSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawClockSurface(canvas);
    }

    void drawClockSurface(Canvas canvas) {
        // Paint 画笔
        Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.parseColor("#ffffff"));
        itemPaint.setStyle(Paint.Style.FILL);

        // White background disc; drawNumbers reuses this paint and changes its colour.
        canvas.drawCircle(posX, posY, radius, itemPaint);

        drawNumbers(itemPaint, canvas, itemsNum);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            drawTheClickCircle(event);
        }
        // Consuming every event keeps the MOVE events of a gesture coming to this view.
        return true;
    }

    void drawTheClickCircle(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        int actionEvent = event.getAction();
        if (actionEvent == MotionEvent.ACTION_DOWN) {
            dragOrNot = true;
        } else if (actionEvent == MotionEvent.ACTION_UP) {
            dragOrNot = false;
        }

        float length = (touchX - posX) * (touchX - posX) + (touchY - posY)
                * (touchY - posY);
        length = (float) Math.sqrt(length);

        // && binds tighter than ||. A touch counts when it is inside the ring, or when it is a
        // move during a drag, which may leave the ring.
        if (length >= innerRadius && length <= radius || actionEvent == MotionEvent.ACTION_MOVE
                && dragOrNot) {

            // Integer division: 12 items give 30 and 60 give 6, while a count that does not divide
            // 360, such as 7, truncates to 51.
            double deltaDegrees = 360 / itemsNum;
            // Passing (dx, dy) to atan2 and subtracting 180 measures the angle from 12 o'clock.
            // Above the centre gives 0, right gives -90, below -180 and left -270, so the absolute
            // value runs clockwise from 0 to 360; on a 12-item dial, right maps to 90 / 30 = 3.
            double degrees = Math
                    .toDegrees(Math.atan2(touchX - posX, touchY - posY)) - 180;

            int touchPos = getTouchPos(Math.abs(degrees), Math.abs(deltaDegrees));

            if (nowPos != touchPos) {
                setNowPos(touchPos);
                reDraw();
            }

        }
    }

    /**
     * Rounds to the nearest index, with exact halves going down: 2.5 gives 2 and 2.6 gives 3. Near
     * the top on the left, 355 / 30 = 11.83 gives 12, which setNowPos keeps as 12 on a 12-item
     * dial; on a 60-item dial, 358 / 6 = 59.67 gives 60, which wraps to 0.
     */
    int getTouchPos(double degrees, double deltaDegrees) {
        int x = (int) (degrees / deltaDegrees);

        double y = degrees / deltaDegrees;
        if (y > x + 0.5) {
            x++;
        }

        return x;
    }

    private void drawNumbers(Paint itemPaint, Canvas canvas, int nums) {
        float deltaAngle = 360 / nums;
        float toPosX;
        float toPosY;

        int delta = 1;

        int deltaHeight = textSize + textSize / 2;

        int circlesRadius = radius - deltaHeight;
        if (nums > 12) {
            // Above 12 items only every (nums / 12)th label is drawn; 60 items draw 0, 5, ..., 55.
            // A nowPos between these gets the hand but no highlighted dot.
            delta = nums / 12;
        }

        for (int i = 0; i < itemsNum; i += delta) {

            double degrees = i * deltaAngle;
            double radians = Math.toRadians(degrees);

            // Sine for x and minus cosine for y put angle 0 at the top and turn clockwise,
            // matching the touch mapping.
            toPosX = posX + (float) Math.sin(radians) * circlesRadius;
            toPosY = posY - (float) StrictMath.cos(radians) * circlesRadius;

            // 画圆
            if (i == 0 && nowPos == 12 && itemsNum == 12) {
                itemPaint.setColor(getResources().getColor(mainColorId));
            } else if (i == nowPos) {
                itemPaint.setColor(getResources().getColor(mainColorId));
            } else {
                itemPaint.setColor(Color.parseColor("#fbfbfb"));
            }
            canvas.drawCircle(toPosX, toPosY, textSize, itemPaint);

            // 画数字
            if (i == nowPos || i == 0 && nowPos == 12 && itemsNum == 12) {
                itemPaint
                        .setColor(getResources().getColor(android.R.color.white));
            } else {
                itemPaint.setColor(getResources().getColor(R.color.gray_7));
            }

            float topX = 0;
            // Fixed 10 px baseline offset that roughly centres the digits vertically on the dot.
            float topY = 10;

            float oneNumWidth = itemPaint.measureText("1");

            // Index 0 is labelled "12" on a 12-item dial and "0" otherwise. Single digits are
            // centred with the width of "1", and longer labels with their measured width.
            if (i == 0) {
                if (nums == 12) {
                    topX = itemPaint.measureText(nums + "");

                    canvas.drawText(nums + "", toPosX - topX / 2, toPosY + topY,
                            itemPaint);
                } else {
                    canvas.drawText(i + "", toPosX - oneNumWidth / 2, toPosY
                            + topY, itemPaint);
                }

            } else if (i < 10 && i > 0) {

                canvas.drawText(i + "", toPosX - oneNumWidth / 2, toPosY + topY,
                        itemPaint);
            } else {

                topX = itemPaint.measureText(i + "");
                canvas.drawText(i + "", toPosX - topX / 2, toPosY + topY,
                        itemPaint);
            }

            // 画线
            drawLine(canvas, itemPaint, nowPos, nums);
        }
    }

    private void drawLine(Canvas canvas, Paint paint, int num, int sumNums) {

        float deltaAngle = 360 / sumNums;

        double degrees = num * deltaAngle;
        double radians = Math.toRadians(degrees);

        paint.setColor(getResources().getColor(mainColorId));

        // The hand ends at radius - 2.5 * textSize, the same as innerRadius. nowPos 12 on a
        // 12-item dial gives 360 degrees, pointing straight up.
        int deltaRadius = textSize * 2 + textSize / 2;

        float toPosX = posX + (float) Math.sin(radians)
                * (radius - deltaRadius);
        float toPosY = posY - (float) StrictMath.cos(radians)
                * (radius - deltaRadius);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(posX, posY, 6, paint);
        paint.setStrokeWidth(2);

        canvas.drawLine(posX, posY, toPosX, toPosY, paint);
    }

    protected void reDraw() {
        invalidate();
    }

    public int getNowPos() {
        return nowPos;
    }

    public String getNowPosStr() {
        // Zero-pads to two digits: 5 gives "05" and 12 gives "12".
        return nowPos < 10 ? ("0" + nowPos) : ("" + nowPos);
    }

    /**
     * Returns the requested pos, not the stored value: setNowPos(0) on a 12-item dial stores 12
     * but returns 0.
     */
    public int setNowPos(int pos) {
        if (pos == 0 && itemsNum == 12) {
            nowPos = 12;
        } else if (pos == 60 && itemsNum == 60) {
            nowPos = 0;
        } else {
            nowPos = pos;
        }

        reDraw();

        return pos;
    }

    // 由于代码中有的setNowPos方法，在第12点仍然为0为了用却原来其中一些值，提供另一个setNowPosValue方法
    public void setNowPosValue(int pos) {
        // Skips the 0/12 and 60/0 mapping and does not invalidate, so the view shows the value
        // only on its next redraw.
        nowPos = pos;
    }

    public int getItemsNum() {
        return itemsNum;
    }

    public int setItemsNum(int num, int pos) {
        itemsNum = num;
        // pos is stored as given, without the mapping setNowPos applies.
        nowPos = pos;
        reDraw();
        return num;
    }
}
