/*
 * Rewrites each touch event before the WebView sees it, so that a nested scrolling parent can take
 * part of a vertical drag. DOWN resets the gesture state and starts a vertical nested scroll. Each
 * MOVE first offers its delta to the parent, then lets the page scroll, then reports what is left.
 * Any other action ends the nested scroll. lastY and nestedOffsetY carry state from one event to
 * the next within a gesture. All NestedScrollingChild calls are passed to one
 * NestedScrollingChildHelper, which tracks the parent and the enabled flag.
 */
package com.bralevo.unified.externalpage;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling, so that a CoordinatorLayout parent can collapse
 * the header app bar while the page is scrolled.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Out-arrays filled by the helper, with index 1 holding the vertical value; they are reused
     * across events rather than allocated per move.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private final NestedScrollingChildHelper childHelper;
    /**
     * Last touch Y after corrections for the view's own movement in the window.
     */
    private int lastY;
    /**
     * Total distance the view has moved in the window during the current gesture.
     */
    private int nestedOffsetY;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childHelper = new NestedScrollingChildHelper(this);
        // Nested scrolling is on by default once the helper exists.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The copy is shifted and passed on, leaving the caller's event untouched; it is recycled
        // before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture drops the previous gesture's offset before it is applied below.
            nestedOffsetY = 0;
        }
        int eventY = (int) event.getY();
        // Shifts the event by how far the view has moved in this gesture, so its coordinates stay
        // steady while the parent moves the view.
        event.offsetLocation(0, nestedOffsetY);

        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastY 500 and eventY 480 give deltaY 20.
                int deltaY = lastY - eventY;
                // The parent consumes its share first; the page scrolls by what is left.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    // scrollOffset[1] is how far the view moved in the window; taking it off lastY
                    // keeps that movement from counting as finger travel in the next delta.
                    lastY = eventY - scrollOffset[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                handled = super.onTouchEvent(event);
                // The delta left after the pre-scroll goes to the parent as unconsumed; any
                // further window shift is folded into the offset and lastY.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                handled = super.onTouchEvent(event);
                lastY = eventY;
                // Vertical axis only; the helper looks for an ancestor that accepts it.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            // Any action other than DOWN and MOVE, such as UP or CANCEL, ends the nested scroll.
            default:
                handled = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
