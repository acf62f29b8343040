/*
 * Binds the recent-files entry cell of the sidebar. Only the inner icon view is registered for
 * clicks, and a click passes that view to onRecentFileEnterClick. bindRecentFileEnterItem makes
 * the item fully visible and attaches press feedback to the icon. It then picks the top spacer
 * height from isShowPriviVexEnter and hides the divider when recent app data is shown.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import com.coloros.smartsidebar.R

import android.view.MotionEvent
import android.view.View
import app.res.ViewIds
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.utils.ResourceUtil
import feedback.PressFeedbackHelper

/**
 * 侧边栏最近文件ViewHolder
 */
class RecentFileViewHolder(
    itemView: View,
    viewType: ViewType,
    setting: PanelSetting
) : BaseUserViewHolder(itemView, viewType, setting) {

    /**
     * The default ignores the view, so clicks do nothing until the owner replaces it.
     */
    var onRecentFileEnterClick: (View) -> Unit = { _ -> }

    private val iconView by lazy { itemView.findViewById<View>(ViewIds.file_bag_item) }
    private val marginView by lazy { itemView.findViewById<View>(ViewIds.file_bag_margin_top) }
    private val fileBagDivider by lazy { itemView.findViewById<View>(ViewIds.file_bag_divider) }

    /**
     * Both spacer heights are read once, when the holder is constructed.
     */
    private val marginViewMixHeight =
        ResourceUtil.getDimensionInt(R.dimen.file_bag_item_margin_top_with_transfer_item)

    private val marginViewMaxHeight =
        ResourceUtil.getDimensionInt(R.dimen.file_bag_item_margin_top_no_transfer_item)

    init {
        iconView?.setOnClickListener(this)
    }

    /**
     * init button press feedback
     */
    private fun initPressFeedback(view: View?) {
        // Returns early when the icon view is absent, so no listener is attached.
        val feedbackUtils = PressFeedbackHelper(view ?: return, 0)
        view?.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> feedbackUtils.setPressed(true)
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> feedbackUtils.setPressed(false)
            }
            // Returning false leaves the touch unconsumed, so the click listener set in init still
            // fires after the pressed state changes.
            false
        }
    }

    fun bindRecentFileEnterItem() {
        DebugLog.d(TAG, "bindRecentFileItem")
        itemView.run {
            visibility = View.VISIBLE
            // Resets visibility and alpha so a recycled holder that was hidden or faded shows
            // fully.
            alpha = 1f
        }
        initPressFeedback(iconView)

        // The smaller spacer height is used when isShowPriviVexEnter is true, and the larger one
        // otherwise.
        if (setting.isShowPriviVexEnter()) {
            marginView?.run view@{
                layoutParams.run {
                    height = marginViewMixHeight
                    // Reassigning the params makes the spacer request a layout with the new
                    // height.
                    this@view.layoutParams = this
                }
            }
        } else {
            marginView?.run view@{
                layoutParams.run {
                    height = marginViewMaxHeight
                    this@view.layoutParams = this
                }
            }
        }

        // The divider is hidden while recent app data is shown, and visible otherwise.
        if (setting.isShowRecentAppData()) {
            fileBagDivider?.run {
                visibility = View.GONE
            }
        } else {
            fileBagDivider?.run {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onSingleClick(v: View) {
        onRecentFileEnterClick.invoke(v)
    }

    companion object {
        private const val TAG = "RecentFileViewHolder"
    }
}
