// Stand-in for the RangeBar widget: a bar of ticks from tickStart to tickEnd by tickInterval (layout attributes) with two pins, moved by dragging or setRangePinsByIndices.
package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private static final float DEFAULT_TICK_START = 0f;
    private static final float DEFAULT_TICK_END = 5f;
    private static final float DEFAULT_TICK_INTERVAL = 1f;
    private static final int BAR_COLOR = Color.LTGRAY;
    private static final int PIN_COLOR = 0xff4aa3df;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tickStart = DEFAULT_TICK_START;
    private float tickEnd = DEFAULT_TICK_END;
    private float tickInterval = DEFAULT_TICK_INTERVAL;
    private int tickCount;
    private int tickColor = Color.BLACK;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // Only the three tick attributes are read; the library also takes colour attributes
            // such as tickColor from the layout, which this stub ignores, so the tick colour
            // changes only through setTickColor.
            readTickAttributes(context, attrs);
        }
        tickCount = (int) ((tickEnd - tickStart) / tickInterval) + 1;
        if (tickCount < 2) {
            throw new IllegalArgumentException("tickCount less than 2; invalid tickCount.");
        }
        leftIndex = 0;
        rightIndex = tickCount - 1;
    }

    /**
     * Reads app:tickStart, app:tickEnd and app:tickInterval. The app's R is not visible here, so
     * the attribute ids are looked up by name; obtainStyledAttributes wants them in ascending order.
     */
    private void readTickAttributes(Context context, AttributeSet attrs) {
        String[] names = {"tickStart", "tickEnd", "tickInterval"};
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        try {
            tickStart = a.getFloat(Arrays.binarySearch(sorted, ids[0]), tickStart);
            tickEnd = a.getFloat(Arrays.binarySearch(sorted, ids[1]), tickEnd);
            tickInterval = a.getFloat(Arrays.binarySearch(sorted, ids[2]), tickInterval);
        } finally {
            a.recycle();
        }
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTickColor(int tickColor) {
        this.tickColor = tickColor;
        invalidate();
    }

    public String getLeftPinValue() {
        return getPinValue(leftIndex);
    }

    public String getRightPinValue() {
        return getPinValue(rightIndex);
    }

    /** Places both pins and tells the listener. */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || rightPinIndex >= tickCount || leftPinIndex > rightPinIndex) {
            throw new IllegalArgumentException("Pin index left " + leftPinIndex + ", or right " + rightPinIndex
                    + " is out of bounds. Check that it is greater than the minimum (0) and less than the maximum value ("
                    + (tickCount - 1) + ")");
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        notifyListener();
    }

    /** A whole number shows without decimals ("18"), as the library prints it. */
    private String getPinValue(int tickIndex) {
        float value = tickIndex == tickCount - 1 ? tickEnd : tickStart + tickIndex * tickInterval;
        return value == Math.ceil(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private float pinRadius() {
        return 12 * density;
    }

    private float barLeft() {
        return getPaddingLeft() + pinRadius();
    }

    private float tickSpacing() {
        float barRight = getWidth() - getPaddingRight() - pinRadius();
        return Math.max(0f, barRight - barLeft()) / (tickCount - 1);
    }

    private float tickX(int index) {
        return barLeft() + index * tickSpacing();
    }

    private int nearestIndex(float x) {
        float spacing = tickSpacing();
        int index = spacing > 0 ? Math.round((x - barLeft()) / spacing) : 0;
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (250 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (48 * density);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(BAR_COLOR);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, paint);

        paint.setColor(tickColor);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawCircle(tickX(i), y, 1.5f * density, paint);
        }

        paint.setColor(PIN_COLOR);
        paint.setStrokeWidth(4 * density);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
        canvas.drawCircle(tickX(leftIndex), y, pinRadius(), paint);
        canvas.drawCircle(tickX(rightIndex), y, pinRadius(), paint);
    }

    /** A touch takes the nearer pin and moves it from tick to tick, never past the other pin. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - tickX(leftIndex));
                float toRight = Math.abs(x - tickX(rightIndex));
                draggingLeft = toLeft < toRight || (toLeft == toRight && x < tickX(leftIndex));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                movePin(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void movePin(float x) {
        int index = nearestIndex(x);
        if (draggingLeft) {
            index = Math.min(index, rightIndex);
            if (index == leftIndex) {
                return;
            }
            leftIndex = index;
        } else {
            index = Math.max(index, leftIndex);
            if (index == rightIndex) {
                return;
            }
            rightIndex = index;
        }
        invalidate();
        notifyListener();
    }
}
