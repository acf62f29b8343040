/*
 * Shows tooltips beside sidebar views and keeps the current COUIToolTips in tooltip, so each
 * split-screen tip or tool tip first dismisses and drops the previous one. The float-bar tip
 * instead goes once through a TipsView. Dismiss listeners and dismissTooltip clear the field, so
 * getCurrentTooltip returns null once a tip is gone.
 */
package com.oplus.smartsidebar.utils

import com.coloros.smartsidebar.R
import app.res.StringIds

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.smartsidebar.permanent.floatbar.FloatBarView

object TipsUtil {
    private const val TAG = "TipsUtil"
    /**
     * Set on each show; reset to null by the dismiss listeners, dismissTooltip and the next show.
     */
    private var tooltip : COUIToolTips? = null

    @JvmStatic
    fun showTips(context : Context, isRtl : Boolean, xOffset : Int, yOffset : Int, content : String, actionCallback : () -> Unit) {
            val tipsView = TipsView(context, xOffset, yOffset)
            tipsView.showTips(isRtl, content, actionCallback)
    }

    /** TipsStore key of the float bar's drag tip (IUserListDataHandler.TOOL_TIP_TYPE_FLOAT_BAR). */
    private const val FLOAT_BAR_TIP_KEY = "TIPS_KEY_4"

    /**
     * When the float bar shows, its drag tip is shown once beside the bar's middle; it is recorded
     * as shown right away, so it never shows twice.
     */
    @JvmStatic
    fun checkAndShowTips() {
        if (TipsStore.getTipsState(FLOAT_BAR_TIP_KEY) == 1) {
            return
        }
        // The state is stored before showing, so even if the show fails the tip counts as shown.
        TipsStore.setTipsState(FLOAT_BAR_TIP_KEY, 1)
        val isLeft = FloatBarUtil.getFloatBarIsLeft()
        // y is the bar's middle, e.g. position 400 plus 120 / 2 gives 460.
        val y = FloatBarUtil.getFloatBarPositionOfValue(FloatBarUtil.getFloatBarPosition()) +
            FloatBarUtil.compatibleFloatBarHeight / 2
        val barWidth = FloatBarView.mWidth + FloatBarView.mGap
        // A left bar puts the tip at its width plus gap from the left edge; a right bar puts it at
        // display width minus that, e.g. 1080 - (40 + 8) = 1032, with isRtl true.
        showTips(App.sContext, !isLeft, if (isLeft) barWidth else WindowUtil.getDisplayWidth() - barWidth, y,
            ResourceUtil.getStringRes(StringIds.drag_float_bar_guide_animation_tips_new)) {}
    }

    @JvmStatic
    fun showSplitScreenTips(targetView : View, tipsContent : CharSequence) {
        // Rejects calls closer together than the default duplicate-click interval.
        if (CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
            DebugLog.d(TAG, "showSplitScreenTips is too fast")
            return
        }
        val location = IntArray(2).apply { targetView.getLocationOnScreen(this) }
        DebugLog.d(TAG, "showSplitScreenTips location = " + location[0] + "," + location[1])
        // An x of 0 or less, or at or past the display width, counts as off screen; y is not
        // checked.
        if (location[0] <= 0 || location[0] >= WindowUtil.getDisplayWidth()) {
            DebugLog.d(TAG, "location is out of screen and return")
            return
        }
        // drop the tooltip that is still around before creating a new one
        if (tooltip != null)  {
            // A failing dismiss is only logged, and the field is still cleared.
            runSafely {
                tooltip?.dismiss()
            }
            tooltip = null
        }
        tooltip = COUIToolTips(App.sContext, 1)
        // Replaces any earlier touch listener and returns false so the view still handles the
        // event; lifting or cancelling a touch also dismisses the tip.
        targetView.setOnTouchListener { viewTouched : View, event : MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                viewTouched.performPressAnim()?.start()
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                viewTouched.performCancelAnim()?.start()
                tooltip?.dismiss()
            }
            false
        }
        tooltip?.setOnDismissListener {
            // The cancel animation is replayed only when scaleX is exactly 0.9.
            if (targetView.scaleX == 0.9f) {
                targetView.performCancelAnim()?.start()
            }
            tooltip = null
        }
        tooltip?.setContent(tipsContent)
        try {
            // Without a window token the tip is created and stored but never shown.
            if (targetView.windowToken != null) {
                tooltip?.showWithDirection(targetView, 4, true, 0, 0)
                DebugLog.d(TAG, "showSplitScreenTips , mCOUIToolTips =$tooltip , isShowing = ${tooltip?.isShowing}")
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "showWithDirection ", e)
        }
    }

    fun getCurrentTooltip(): COUIToolTips? = tooltip

    @JvmStatic
    fun dismissTooltip() {
        tooltip?.dismiss()
        tooltip = null
    }

    @JvmStatic
    fun showToolTips(
        style: Int = 0,
        targetView: View,
        popDirection: Int,
        tipsContent: CharSequence? = null,
        isTopPage: Boolean,
        actionCallback: (() -> Unit)?
    ): Boolean {
        val location = IntArray(2).apply { targetView.getLocationOnScreen(this) }
        DebugLog.d(TAG, "showToolTips location = " + location[0] + "," + location[1])
        if (location[0] <= 0 || location[0] >= WindowUtil.getDisplayWidth()) {
            DebugLog.d(TAG, " location is out of screen and return")
            return false
        }
        // on the top page the tooltip is shifted by half of the item image's top padding
        val xOffset = if (isTopPage) {
            ResourceUtil.getDimensionInt(R.dimen.user_panel_item_image_padding_top) / 2
        } else {
            0
        }
        // drop the tooltip that is still around before creating a new one
        if (tooltip != null) {
            runSafely {
                tooltip?.dismiss()
            }
            tooltip = null
        }
        tooltip = COUIToolTips(App.sContext, style)
        // Touching outside dismisses it, and the listener then clears tooltip.
        tooltip?.setDismissOnTouchOutside(true)
        tooltip?.setOnDismissListener {
            resetTooltip()
        }
        if (!tipsContent.isNullOrBlank()) {
            tooltip?.setContent(tipsContent)
        }
        try {
            if (targetView.windowToken != null) {
                // The callback runs only after a show that does not throw; a throw dismisses the
                // tip and returns false, while a missing window token still returns true with
                // nothing shown.
                tooltip?.showWithDirection(targetView, popDirection, true, 0, xOffset)
                tooltip?.getContentTextView()?.textDirection = View.TEXT_DIRECTION_LOCALE
                DebugLog.d(TAG, "showToolTips , mCOUIToolTips =$tooltip , isShowing = ${tooltip?.isShowing}")
                actionCallback?.invoke()
            }
        } catch (e: Exception) {
            dismissTooltip()
            DebugLog.e(TAG, "showWithDirection ", e)
            return false
        }
        return true
    }

    private fun resetTooltip() {
        tooltip = null
    }
}
