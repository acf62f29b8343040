/*
 * Keeps a row of title, beta badge and switch from overflowing by capping the title width after
 * each layout at what remains once the badge, the switch and three margins are taken out. The
 * three children are looked up in onFinishInflate, so the inflated layout must contain all three
 * ids before onLayout runs.
 */
package com.oplus.uxicon.ui.view;

import com.coloros.smartsidebar.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;


public class CustomIconThemeView extends RelativeLayout {

    public View titleView;
    public View betaView;
    public View switchView;

    public CustomIconThemeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomIconThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.icon_theme_title);
        betaView = findViewById(R.id.icon_theme_beta);
        switchView = findViewById(R.id.icon_theme_switch);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int titleW = titleView.getMeasuredWidth();
        // An unmeasured title reports 0, so nothing is computed before a measure pass.
        if (titleW <= 0) {
            return;
        }
        int betaW = betaView.getMeasuredWidth();
        int switchW = switchView.getMeasuredWidth();
        float margin = mContext.getResources().getDimension(R.dimen.ux_icon_theme_beta_margin);
        // Shrink the title so it leaves room for the beta badge and the switch
        float availableW = getMeasuredWidth() - betaW - switchW - margin * 3;
        // Example: a 1000 px row with a 100 px badge, 150 px switch and 20 px margin leaves
        // 1000-100-150-60 = 690, so an 800 px title is set to 690; setLayoutParams requests
        // another layout, and on that pass the title no longer exceeds the limit.
        if (titleW > availableW) {
            ViewGroup.LayoutParams mLP = titleView.getLayoutParams();
            mLP.width = (int) availableW;
            titleView.setLayoutParams(mLP);
        }
    }
}
