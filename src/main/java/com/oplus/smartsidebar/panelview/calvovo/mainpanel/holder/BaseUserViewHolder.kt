/*
 * Base view holder for user panel items that also carries the PanelSetting its subclasses read
 * when binding. It filters clicks so that onSingleClick runs at most once per 500 ms window. It
 * starts the press and cancel animations from touch events without consuming them, which leaves
 * click handling to the view. On ACTION_DOWN it writes the raw touch coordinates into
 * PageRoutUtils static fields, so the latest press on any holder overwrites them.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.utils.performCancelAnim
import com.oplus.smartsidebar.utils.performPressAnim
import kotlin.math.abs

/**
 * 基于RecyclerView.ViewHolder 封装的卡片基类
 * @param itemView 当前卡片View
 * @param viewType 当前viewType
 */
open class BaseUserViewHolder(
    itemView: View,
    val viewType: ViewType,
    val setting: PanelSetting
) : BaseAnimationViewHolder(itemView), View.OnClickListener, View.OnTouchListener {

    /**
     * Updated only when a click is accepted, so a run of rapid taps is measured from the first
     * one.
     */
    private var lastClickTime: Long = 0L
    private var mClickType = 0

    override fun onClick(view: View?) {
        if (view == null) {
            DebugLog.d(TAG, "view is null return")
            return
        }

        // Example: with last 2000 and now 2400 the gap is 400 and the click is dropped; with now
        // 2600 the gap is 600 and it fires. Because of abs, a backwards clock jump larger than 500
        // ms also counts as a fresh click.
        val curClickTime = System.currentTimeMillis()

        // 连续点击间隔时间 > 500ms才能有效
        if (abs(curClickTime - lastClickTime) > 500) {
            onSingleClick(view)
            lastClickTime = curClickTime
        } else {
            DebugLog.d(TAG, "duplicate click...")
        }
    }

    /**
     *  点击功能实现函数，子类需要重写，决定具体的点击事件
     *  @param v 接受点击事件的View对象
     */
    @Suppress("EmptyFunctionBlock")
    open fun onSingleClick(v: View) {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                itemView.performPressAnim()?.start()
                PageRoutUtils.ENTRY_CLICK_X = event.rawX
                PageRoutUtils.ENTRY_CLICK_Y = event.rawY
                // Records a stylus as soon as one is found and returns early; with no stylus, the
                // last pointer's tool type wins.
                for (index in 0 until event.pointerCount) {
                    val toolType = event.getToolType(index)
                    if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                        mClickType = toolType
                        return false
                    }
                    mClickType = toolType
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                itemView.performCancelAnim()?.start()
            }
            else -> {
            }
        }
        // Returning false lets the view's own click handling run, which is what delivers onClick.
        return false
    }

    companion object {
        private const val TAG = "BaseUserViewHolder"
    }
}
