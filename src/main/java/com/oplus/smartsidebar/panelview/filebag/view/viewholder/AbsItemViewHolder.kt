/*
 * Base view holder for file bag items. bindData stores the ViewData, and init attaches click,
 * long-click and touch listeners to getHandleEventView(). For file-type items, init also sets the
 * checkbox from the item's DragState and resets alpha. onTouch records the touch point and pointer
 * count, which onLongClick then reads, and runs the optional press-scale animation. A hidden
 * checkbox means normal mode (preview, onItemLongClick); a visible one means selection mode,
 * reported through onItemSelected with adapterPosition.
 */
package com.oplus.smartsidebar.panelview.filebag.view.viewholder

import com.coloros.smartsidebar.R

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView

import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.checkbox.COUICheckBox
import com.oplus.smartsidebar.panelview.filebag.view.operation.DragState
import com.oplus.smartsidebar.panelview.filebag.view.operation.ItemOperation
import com.oplus.smartsidebar.utils.PressScaleAnimator

import listener.SingleClickListener

import app.panelview.model.ViewData


open class AbsItemViewHolder(itemView: View, val docViewType: Int) :
    RecyclerView.ViewHolder(itemView), ItemOperation,
    View.OnLongClickListener, View.OnTouchListener {

    /**
     * Set in bindData; while null, clicks do nothing and long clicks are rejected.
     */
    var data: ViewData? = null

    /**
     * Created in init only when isPressFeedBackAnim() returns true; otherwise touches give no
     * scale feedback.
     */
    private var feedbackHelper: PressScaleAnimator? = null

    val tag = javaClass.simpleName

    /**
     * One PointF reused for every ACTION_DOWN; long-click callbacks receive this same instance, so
     * later touches overwrite it.
     */
    private var touchPoint: PointF = PointF()

    /**
     * While true, clicks are swallowed and long clicks rejected; each init resets it to false.
     */
    var isAnimating = false

    open var checkbox: COUICheckBox? = itemView.findViewById(R.id.item_check_box)

    /**
     * Pointer count of the last touch event; more than one suppresses long click.
     */
    private var pointCount = 0

    /**
     * Receives the adapter position and whether the checkbox is now checked (state 2).
     */
    var onItemSelected: (Int, Boolean) -> Unit = { _, _ -> }

    var onItemLongClick: (View, Int, PointF) -> Unit = { _, _, _ -> }
    var onMultiItemLongClick: (View, Int, PointF) -> Unit = { _, _, _ -> }

    open fun getHandleEventView(): View {
        return itemView
    }

    override fun closePanel() {
        super.closePanel()
    }

    open fun isPressFeedBackAnim(): Boolean {
        return true
    }

    open fun init(selectState: DragState) {
        val view = getHandleEventView()
        if (isPressFeedBackAnim()) {
            feedbackHelper = PressScaleAnimator(view)
        }
        view.setOnClickListener(object : SingleClickListener() { //单击事件
            override fun onSingleClick() {
                handleSingleClick()
            }
        })
        view.setOnLongClickListener(this)  //长按事件
        view.setOnTouchListener(this) //按压事件

        if (ViewData.isFileType(docViewType)) {

            // DragState 1 shows an unchecked box, 2 a checked one, any other value hides it and
            // clears it.
            if (selectState.state == 1) {
                checkbox?.visibility = View.VISIBLE
                checkbox?.state = 0
            } else if (selectState.state == 2) {
                checkbox?.visibility = View.VISIBLE
                checkbox?.state = 2
            } else {
                checkbox?.visibility = View.GONE
                checkbox?.state = 0
            }
            // The item, the checkbox and every direct child are set back to alpha 1, so a rebound
            // holder starts opaque whatever alpha it had before.
            checkbox?.alpha = 1f
            // Applies the new checkbox state at once without its transition animation.
            checkbox?.jumpDrawablesToCurrentState()
            itemView.takeIf { it is ViewGroup }?.let {
                val group = it as ViewGroup
                for (i in 0 until group.childCount) {
                    group[i].alpha = 1f
                }
            }
            itemView.alpha = 1f
        }
        isAnimating = false
    }

    /**
     * 单击事件
     */
    open fun handleSingleClick(): Boolean {
        DebugLog.d(tag, "onClick ${checkbox?.visibility} ${data?.name} animating $isAnimating")
        // Returns true while animating and false otherwise; neither return value changes what the
        // click does.
        if (isAnimating) {
            return true
        }
        data?.let {
            // With a hidden checkbox the item opens through onItemPreview; otherwise the box is
            // toggled and its new checked state reported.
            if (checkbox?.visibility == View.GONE) {
                onItemPreview(it)
            } else {
                checkbox?.toggle()
                onItemSelected(
                    adapterPosition, checkbox?.state == 2
                )
            }
        }
        return false
    }

    open fun onItemPreview(data: ViewData) {
        openItem(data)
    }

    open fun bindData(data: ViewData, i: Int) {
        this.data = data
        init(data.selectState)
    }

    open fun onCheckBoxAnimationEnd(checked: Boolean) {}

    open fun onCheckBoxAnimationStart(checked: Boolean) {}

    open fun onCheckBoxAnimationUpdate(checked: Boolean, fraction: Float) {}

    /**
     * 长按事件
     */
    override fun onLongClick(v: View?): Boolean {
        DebugLog.d(
            tag, "onLongClick ${this.checkbox?.visibility} ${data?.name} " + "${v != null} " +
                    "$isAnimating $pointCount"
        )
        // Rejecting here returns false, so the long press is not consumed.
        if (isAnimating || pointCount > 1 || this.data == null || v == null) {
            return false
        }
        if (checkbox?.visibility == View.GONE) {
            onItemLongClick(v, adapterPosition, touchPoint)
        } else {
            // An unchecked item is checked first so the long-pressed item is part of the
            // selection; an already checked one stays checked.
            if (checkbox?.state == 0) {
                checkbox?.toggle()
                onItemSelected(
                    adapterPosition, checkbox?.state == 2
                )
            }
            onMultiItemLongClick(v, adapterPosition, touchPoint)
        }
        return true
    }

    /**
     * Sets the checkbox directly without calling onItemSelected, so the selection state can change
     * without a callback.
     */
    open fun onSelected(checked: Boolean) {
        if (checked) {
            checkbox?.state = 2
        } else {
            checkbox?.state = 0
        }
        checkbox?.jumpDrawablesToCurrentState()
    }

    /**
     * 按压事件
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A null event yields 0, and the when below then matches nothing.
        pointCount = event?.pointerCount ?: 0
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint.set(event.x, event.y)
                feedbackHelper?.animateScale(true)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                feedbackHelper?.animateScale(false)
            }
        }
        // Returning false lets the view's own click and long-click handling still receive the
        // event.
        return false
    }

}
