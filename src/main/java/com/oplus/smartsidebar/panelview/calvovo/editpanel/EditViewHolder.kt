/*
 * Shows one app entry in the edit panel. bind loads a placeholder, then fetches the real icon
 * asynchronously, sets the label text and height, and dims entries already added. A tap reaches
 * onSingleClick, which asks onItemClick whether the add succeeded and, if so, fades the entry into
 * the added state. The isAdded flag links bind, clicks, touch feedback and the alpha helpers.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAllAppViewHolder
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.performCancelAnim
import com.oplus.smartsidebar.utils.performPressAnim

class EditViewHolder(itemView: View, viewType: ViewType) : BaseAllAppViewHolder(itemView, viewType) {
    private val mImg: CombinedImageView? = itemView.findViewById(ViewIds.img_icon)
    private val mLabel: TextView? = itemView.findViewById(ViewIds.text_label)
    private val mTitle: TextView? = itemView.findViewById(ViewIds.tvTitle)
    /**
     * Mirrors the added state so onTouch can skip press feedback and the alpha helpers can pick
     * 0.3 or 1.
     */
    private var isAdded = false
    init {
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
    }
    companion object {
        const val TAG = "EditViewHolder"
        /**
         * These settings are shared and mutable across every holder's added-state fade. The
         * interpolator's control points (0,0) and (0.2,1) give an ease-out curve.
         */
        var CHANGE_DURATION: Long = 340
        var CHANGE_INTERPOLATOR: PathInterpolator = PathInterpolator(0f, 0f, .2f, 1f)
        private const val ADDED_ALPHA = 0.3f
    }
    /**
     * Receives the adapter position and returns whether the item was added; the default always
     * reports success.
     */
    var onItemClick: ((pos: Int) -> Boolean) = { true }

    fun bind(titleLabelData: AppLabelData, isAdded: Boolean) {
        mImg?.let {
            it.setImageDrawableAlias(ResourceUtil.loadPlaceholderBitmap())
            // Draw type 0 is the added look and 1 the not-added look; onSingleClick switches to 0
            // the same way.
            if (isAdded) {
                it.mDrawEditType = 0
            } else {
                it.mDrawEditType = 1
            }
            // The callback delivers either a key with an animation percent, and the percent must
            // then be non-null, or a plain bitmap when the key is null.
            ImageDataHandleImpl.getImageBitmap(titleLabelData, it.mImageWidth, it.mImageHeight) { key, percent, bitmap ->
                if (key != null) {
                    it.setImageAnimation(key, percent!!)
                } else {
                    it.setImageDrawableAlias(bitmap)
                }
                it.isDrawClone = titleLabelData.isDrawClonedIcon()
            }
            it.mEditDrawableAlpha = 1f
        }
        mLabel?.let {
            it.setText(titleLabelData.text)
        }
        val labelParams = mLabel?.let {
            // A label without layout params throws here instead of skipping the height update.
            it.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        }
        // Falls back to height 0 when no label height is cached.
        labelParams?.height = DataCache.getAppLabelHeight() ?: 0
        mLabel?.layoutParams = labelParams

        this.isAdded = isAdded
        itemView.isEnabled = !isAdded
        setItemViewAlpha()
    }

    fun getItemViewAlpha(): Float = if (isAdded) {
        ADDED_ALPHA
    } else {
        1f
    }

    override fun onSingleClick(v: View) {
        // Ignores taps while the parent list is animating; the cast expects the item view to sit
        // directly in a RecyclerView.
        if ((itemView.parent as RecyclerView).isAnimating) return
        // Only a successful add disables the item and starts the 340 ms fade to 0.3 alpha; a false
        // result leaves it untouched.
        if (onItemClick(adapterPosition)) {
            isAdded = true
            itemView.isEnabled = false
            itemView.findViewById<CombinedImageView>(ViewIds.img_icon)?.apply {
                mDrawEditType = 0
                invalidate()
            }
            itemView.animate().apply {
                alpha(ADDED_ALPHA)
                duration = CHANGE_DURATION
                interpolator = CHANGE_INTERPOLATOR
                start()
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Added items get no press animation; returning false lets the click listener still
        // receive the tap.
        if (!isAdded) when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                itemView.performPressAnim()?.start()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                itemView.performCancelAnim()?.start()
            }
        }
        return false
    }

    /**
     * Called from bind to apply the state instantly, unlike the animated fade in onSingleClick.
     */
    fun setItemViewAlpha() {
        if (isAdded) {
            itemView.alpha = ADDED_ALPHA
        } else {
            itemView.alpha = 1f
        }
    }

}
