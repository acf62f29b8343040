/*
 * A recycler view that tells its parent when the parent may intercept touches, so it can scroll
 * inside a scrolling parent. On down it records the start point and blocks interception by the
 * parent. On each move, shouldIntercept compares the drag with the touch slop and the scroll axis,
 * and the result blocks or releases the parent.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.COUIRecyclerView;

public class UxNestedRecyclerView extends COUIRecyclerView {

    public int touchSlop;

    /**
     * The default of 1 matches VERTICAL. ratio weights the main axis: with ratio 1, a vertical
     * list keeps a drag of x 10, y 30, while a drag of x 30, y 10 goes to the parent.
     */
    public int direction = 1;
    public float ratio = 1f;
    public float downX = 0f;
    public float downY = 0f;

    public UxNestedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UxNestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("UxNestedRecyclerView", "Action down");
                downX = event.getX();
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Determine if we need further event or not when moving
                if (shouldIntercept(event)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when this view should keep the gesture. A horizontal list also keeps it while
     * it is already scrolling.
     */
    public final boolean shouldIntercept(MotionEvent event) {
        float x = Math.abs(event.getX() - downX);
        float y = Math.abs(event.getY() - downY);
        // Keep the parent from intercepting while the move is smaller than touch slop.
        if (x < touchSlop && y < touchSlop) {
            Log.d("UxNestedRecyclerView", "Smaller than touch slop, intercept");
            return true;
        }
        boolean result;
        if (direction == VERTICAL) {
            result = ratio * y > x;
        } else {
            result = getScrollState() != SCROLL_STATE_IDLE || ratio * x > y;
        }
        Log.d("UxNestedRecyclerView", " x:" + x + ", y: " + y + ", ratio: " + ratio + ", result: "
                + result);
        return result;
    }
}
