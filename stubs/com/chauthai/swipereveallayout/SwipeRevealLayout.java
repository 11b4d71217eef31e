// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (chthai64 SwipeRevealLayout, not served on
// Maven Central): a FrameLayout whose last child (the front row) slides left by a horizontal drag to
// reveal the first child (the actions behind it); close() slides it back, setLockDrag stops dragging.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Slides the last child left under a horizontal drag, clamped between zero and minus the first
 * child's width, and on release settles it open or closed by distance alone; the published library
 * works through ViewDragHelper, also weighs fling velocity, and reads drag edge and mode
 * attributes, none of which this stub does.
 */
public class SwipeRevealLayout extends FrameLayout {

    private boolean lockDrag;
    private float downX;
    private float startTranslation;
    private boolean dragging;
    private final int touchSlop;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Slides the front view back over the actions. */
    public void close(boolean animation) {
        View front = front();
        if (front == null) {
            return;
        }
        if (animation) {
            front.animate().translationX(0).start();
        } else {
            front.animate().cancel();
            front.setTranslationX(0);
        }
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    private View front() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private float revealWidth() {
        return getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag || front() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = front().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View front = front();
        if (lockDrag || front == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = front.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + event.getX() - downX;
                front.setTranslationX(Math.max(-revealWidth(), Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // settle open when more than half of the actions show, else closed
                boolean open = -front.getTranslationX() > revealWidth() / 2;
                front.animate().translationX(open ? -revealWidth() : 0).start();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
