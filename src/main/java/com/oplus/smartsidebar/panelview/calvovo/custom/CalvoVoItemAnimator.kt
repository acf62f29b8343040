/*
 * An item animator whose add animation is the ValueAnimator that getAddAnimator builds for the
 * added view.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import android.animation.ValueAnimator
import android.view.View
import com.oplus.smartsidebar.panelview.calvovo.base.OpenDefaultItemAnimator
import com.oplus.smartsidebar.utils.getAddAnimator

/**
 * 边缘面板的 Item 动画 [OpenDefaultItemAnimator]。
 */
class CalvoVoItemAnimator : OpenDefaultItemAnimator() {

    override fun animateAddAddition(view: View): ValueAnimator {
        // The !! throws NullPointerException if getAddAnimator returns null.
        return view.getAddAnimator()!!
    }

}
