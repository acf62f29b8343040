// Stand-in for the COUI UI kit's page indicator (com.garberex.appcompat.indicator.COUIPageIndicator):
// one round dot per page, the current one marked. The pager callbacks use the callers' short names:
// q scroll state changed, r scrolled, s page selected.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class COUIPageIndicator extends LinearLayout {
    private Function1<Integer, Unit> dotClickListener;
    private int dotsCount;
    private int currentPosition;

    public COUIPageIndicator(Context context) {
        this(context, null);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDotsCount() {
        return dotsCount;
    }

    public void setDotsCount(int count) {
        dotsCount = count;
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int index = i;
            View dot = new View(getContext());
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(0xFF2F6FE0);
            dot.setBackground(round);
            dot.setOnClickListener(v -> {
                if (dotClickListener != null) {
                    dotClickListener.invoke(index);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMarginEnd(size);
            addView(dot, params);
        }
        s(Math.max(0, Math.min(currentPosition, count - 1)));
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnDotClickListener(Function1<Integer, Unit> listener) {
        dotClickListener = listener;
    }

    public void q(int state) {
    }

    public void r(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void s(int position) {
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.3f);
        }
    }
}
