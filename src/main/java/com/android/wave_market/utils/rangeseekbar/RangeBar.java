package com.android.wave_market.utils.rangeseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar with two pins over the whole numbers 0..999. A drag moves the pin nearer to the touch;
 * every change of a pin tells the listener.
 */
public class RangeBar extends View {

    private static final int MIN = 0;
    private static final int MAX = 999;

    private int leftIndex = MIN;
    private int rightIndex = MAX;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.parseColor("#FF084E74"));
        rangePaint.setStrokeWidth(4 * density);
        pinPaint.setColor(Color.parseColor("#FF084E74"));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the pins at these values (kept within 0..999, left not above right).
     */
    public void setRangePinsByValue(float leftValue, float rightValue) {
        int left = clamp(Math.round(Math.min(leftValue, rightValue)));
        int right = clamp(Math.round(Math.max(leftValue, rightValue)));
        setPins(left, right);
    }

    private void setPins(int left, int right) {
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, String.valueOf(leftIndex), String.valueOf(rightIndex));
        }
    }

    private int clamp(int value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    private float pinRadius() {
        return 10 * density;
    }

    private float startX() {
        return getPaddingLeft() + pinRadius();
    }

    private float barWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pinRadius());
    }

    private float xOf(int index) {
        return startX() + barWidth() * (index - MIN) / (MAX - MIN);
    }

    private int indexAt(float x) {
        return clamp(Math.round(MIN + (x - startX()) / barWidth() * (MAX - MIN)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (3 * pinRadius()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(startX(), y, startX() + barWidth(), y, linePaint);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        canvas.drawCircle(xOf(leftIndex), y, pinRadius(), pinPaint);
        canvas.drawCircle(xOf(rightIndex), y, pinRadius(), pinPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer pin moves; between equal pins, the side of the touch decides
                float toLeft = Math.abs(event.getX() - xOf(leftIndex));
                float toRight = Math.abs(event.getX() - xOf(rightIndex));
                draggingLeft = toLeft < toRight || (toLeft == toRight && index < leftIndex);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(index);
                return true;
            case MotionEvent.ACTION_UP:
                movePin(index);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void movePin(int index) {
        if (draggingLeft) {
            setPins(Math.min(index, rightIndex), rightIndex);
        } else {
            setPins(leftIndex, Math.max(index, leftIndex));
        }
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }
}
