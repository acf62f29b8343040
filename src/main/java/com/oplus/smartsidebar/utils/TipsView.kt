/*
 * Shows a tooltip next to a view or at a screen point. It adds an invisible window the size of the
 * display whose only child is a placeholder placed and sized like the anchor. The tooltip attaches
 * to that placeholder once the window is attached. The window is removed when the tooltip is
 * dismissed or when the window receives any touch. Anchor coordinates are captured at construction
 * and used by onMeasure and onLayout.
 */
package com.oplus.smartsidebar.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.tooltips.COUIToolTips

@SuppressLint("StaticFieldLeak", "ViewConstructor")
class TipsView(context: Context, anchorView: View?) :
    ViewGroup(context, null) {
    var anchorViewX: Int = 0
    var anchorViewY: Int = 0
    var anchorViewWidth: Int = 0
    var anchorViewHeight: Int = 0
    val mAnchorView: View

    init {
        setWillNotDraw(true)
        this.mAnchorView = View(getContext())
        addView(this.mAnchorView)
        // The anchor's screen position and measured size are copied now, so later moves of the
        // anchor are not followed.
        if (anchorView != null) {
            val location = IntArray(2)
            anchorView.getLocationOnScreen(location)
            this.anchorViewX = location[0]
            this.anchorViewY = location[1]
            this.anchorViewWidth = anchorView.getMeasuredWidth()
            this.anchorViewHeight = anchorView.getMeasuredHeight()
        }
    }

    /**
     * The primary constructor runs first with a null anchor, and then this body sets a 1×1 anchor
     * at the given point.
     */
    constructor(context: Context, x: Int, y: Int) : this(
        context,
        null
    ) {
        this.anchorViewX = x
        this.anchorViewY = y
        this.anchorViewWidth = 1
        this.anchorViewHeight = 1
    }

    fun showTips(showAtLeft: Boolean, tipContent: String, successCallback: () -> Unit) {
        val toolTips: COUIToolTips = COUIToolTips(getContext())
        toolTips.setDismissOnTouchOutside(true)
        toolTips.setContent(tipContent)
        toolTips.setOnDismissListener(PopupWindow.OnDismissListener {
            DebugLog.d("TipsUtil", "setOnDismissListener removeWindow")
            WindowUtil.removeWindow(this)
        })

        // The window is added before posting because the posted block needs the placeholder to
        // have a window token.
        WindowUtil.addView2(this, 0, 0)
        // Posting delays the show until the window is attached. If the token is still null, no
        // tooltip is shown and successCallback is not called.
        post(Runnable {
            try {
                val anchorView: View = this.mAnchorView
                if (anchorView.getWindowToken() != null) {
                    toolTips.showWithDirection(
                        this.mAnchorView, if (showAtLeft) 16 else 8,
                        true,
                        0, 0
                    )
                    val popView: View? = toolTips.getTipView()
                    popView?.setTextDirection(View.TEXT_DIRECTION_LOCALE)
                    DebugLog.w(
                        "TipsUtil",
                        "showToolTips " + anchorViewX + " " + anchorViewY + " " +
                                anchorViewWidth + " " + anchorViewHeight + " showAtLeft:" + showAtLeft
                    )
                    successCallback()
                } else {
                    DebugLog.e("TipsUtil", "view windowToken is null")
                }
            } catch (e: Exception) {
                DebugLog.e("TipsUtil", "showTips ", e)
            }
        })
    }

    /**
     * Any touch that reaches this window removes it, and normal dispatch then continues.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        DebugLog.e("TipsUtil", "dispatchTouchEvent to removeWindow")
        WindowUtil.removeWindow(this)
        return super.dispatchTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The window is added with offsets 0, 0 and measured to the display size, so the anchor's
        // screen coordinates serve directly as layout coordinates.
        mAnchorView.layout(this.anchorViewX, this.anchorViewY,
            this.anchorViewX + this.anchorViewWidth, this.anchorViewY + this.anchorViewHeight
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMeasure: Int = MeasureSpec.makeMeasureSpec(this.anchorViewWidth, MeasureSpec.EXACTLY)
        val heightMeasure: Int =
            MeasureSpec.makeMeasureSpec(this.anchorViewHeight, MeasureSpec.EXACTLY)
        mAnchorView.measure(widthMeasure, heightMeasure)
        val pair: Pair<Int, Int> = WindowUtil.getDisplaySize()
        setMeasuredDimension(pair.first, pair.second)
    }
}
