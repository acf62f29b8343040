/*
 * Adds load-more state to the support-library swipe-to-refresh layout: loadMore raises a flag, and
 * finishLoadMore clears it and animates a pull-up offset from targetOffset back to zero. Distances
 * given in dp are turned into pixels by init during construction. A footer supplied through
 * setFooterView takes whatever visibility setFooterVisibility is given.
 */
package com.oplus.uxicon.ui.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class UxSwipeRefreshLayout extends SwipeRefreshLayout {
    public ViewGroup footerView;
    public boolean canLoadMore;
    public boolean loadingMore;

    public int loadMoreHeight = -2;
    public int baseDistance = 50;

    public int footerVisibility = View.VISIBLE;
    public int margin = 20;
    public int footerState = 0;
    public int animationDuration = 187;
    public Integer lastHeight = null;
    public Context context;

    public int startDistance;
    public int endDistance;
    public int pullDistance;
    public int targetOffset;

    /**
     * The int cast truncates toward zero, so 50 dp at density 2.625 gives 131.25 and returns 131.
     */
    public final int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public UxSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Converts baseDistance and margin in place, so it must run only once; a second call would
     * scale pixels again. At density 3.0, 50 dp becomes 150 px and 20 dp becomes 60 px, so
     * startDistance and pullDistance are 150 and endDistance is 210.
     */
    public final void init() {
        baseDistance = dpToPx(context, baseDistance);
        margin = dpToPx(context, margin);
        startDistance = baseDistance;
        endDistance = startDistance + margin;
        pullDistance = startDistance;

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Repeated calls during a load only log again; only finishLoadMore clears the flag.
     */
    public void loadMore() {
        Log.e("UxSwipeRefreshLayout ", "--- doLoadMore --- " + this.loadingMore);
        if (!loadingMore) {
            loadingMore = true;
        }
    }

    public void finishLoadMore() {
        this.loadingMore = false;
        animatePullUp();
    }

    public final void animatePullUp() {
        // ObjectAnimator looks up the setter for this property name by reflection and steps it
        // from targetOffset down to 0 over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "pullUpDistance", targetOffset, 0);
        animator.setDuration(300);
        animator.start();
    }

    public void setFooterView(ViewGroup mFooterView) {
        this.footerView = mFooterView;
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    public void setFooterVisibility(int visibility) {
        // The value is stored even with no footer attached, but it reaches only the footer and its
        // direct children, not deeper descendants.
        this.footerVisibility = visibility;
        if (footerView != null) {
            footerView.setVisibility(visibility);
            for (int i = 0; i < footerView.getChildCount(); i++) {
                View childView = footerView.getChildAt(i);
                childView.setVisibility(footerVisibility);
            }
        }
    }
}
