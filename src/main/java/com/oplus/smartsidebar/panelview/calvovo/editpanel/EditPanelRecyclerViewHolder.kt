/*
 * Binds one edit-panel cell, either an app entry or a section title, and handles its taps. For an
 * app entry, bind shows a placeholder, picks the edit badge from the added state, loads the real
 * image through the image handler's callback, may fade the edit drawable in, and dims and disables
 * entries that are already added. onClick asks the owner's callback and, when it returns true,
 * moves the cell into the same added look with an alpha animation that uses
 * EditPanelItemAnimator's duration and interpolator. The isAdded field is shared by bind, onClick
 * and onTouch, and it decides whether a touch plays the press-scale animation.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import androidx.core.graphics.drawable.toBitmap
import com.coloros.smartsidebar.R


import android.animation.Animator
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IImageDataHandler
import com.oplus.smartsidebar.utils.DisplayUtil
import com.oplus.smartsidebar.utils.imageFadeInAnimator
import com.oplus.smartsidebar.utils.pressScaleAnimator
import com.oplus.smartsidebar.utils.releaseScaleAnimator
import com.oplus.smartsidebar.utils.resetEditState

import com.oplus.smartsidebar.panelview.calvovo.custom.SmoothInterpolator

class EditPanelRecyclerViewHolder(
    itemView: View,
    var onClickListener: (Int) -> Boolean
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnTouchListener {

    private val mImg: CombinedImageView? = itemView.findViewById(R.id.img_icon)

    private val mLabel: TextView? = itemView.findViewById(R.id.text_label)

    private val mTitle: TextView? = itemView.findViewById(R.id.tvTitle)

    /**
     * Read by onTouch: the press scale plays only while this is false, so added entries and every
     * title row never scale.
     */
    private var isAdded
        // Record the current state, available or not.
        = false

    init {
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
    }

    /**
     * Set the view according to the incoming data, to set the data binding.
     *
     * @param titleLabelData The data corresponding to holder.
     * @param isAdded Whether the item has already been added.
     */
    fun bind(titleLabelData: TitleLabelData, isAdded: Boolean,
             handler: IImageDataHandler?, needItemAnimate: Boolean) {
        if (titleLabelData is AppLabelData) {
            mImg?.let { combinedImageView ->
                combinedImageView.setImageDrawableAlias(DisplayUtil.placeholderDrawable().toBitmap())
                if (isAdded) {
                    // Edit type 0 marks an added entry and 1 marks one that can still be added;
                    // onClick sets the same 0 when an entry becomes added.
                    combinedImageView.mDrawEditType = 0
                } else {
                    combinedImageView.mDrawEditType = 1
                }
                handler?.let {
                    it.getImageBitmap(titleLabelData, combinedImageView.mImageWidth,
                        combinedImageView.mImageHeight) { animationName, animationValue, bitmap ->
                            if (animationName != null) {
                                // A non-null animationName is taken to come with a non-null
                                // animationValue, which the !! enforces.
                                combinedImageView.setImageAnimation(animationName, animationValue!!)
                            } else {
                                combinedImageView.setImageDrawableAlias(bitmap)
                            }
                            // The clone flag is set after the image in both branches, so it
                            // applies to whichever image was just set.
                            combinedImageView.isDrawClone = (titleLabelData as AppLabelData).isDrawClonedIcon()
                        }
                }

                if (needItemAnimate) {
                    // to play icon fade in animation
                    val imageAnimator = combinedImageView.imageFadeInAnimator()!!
                    // The animator is reused for this view, so old listeners are removed before
                    // cancel(); otherwise cancelling would run a previous bind's doLast.
                    imageAnimator.apply {
                        removeAllUpdateListeners()
                        removeAllListeners()
                        cancel()
                        setFloatValues(0f, 1f)
                        addUpdateListener {
                            combinedImageView.mEditDrawableAlpha = it.animatedValue as Float
                            combinedImageView.invalidate()
                        }
                        // Runs on both end and cancel, so the edit drawable always ends fully
                        // opaque and the edit state is reset even when a rebind interrupts the
                        // fade.
                        fun doLast(animation: Animator) {
                            combinedImageView.mEditDrawableAlpha = 1f
                            combinedImageView.invalidate()
                            combinedImageView.resetEditState(null)
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {}
                            override fun onAnimationEnd(animator: Animator) {
                                doLast(animator)
                            }
                            override fun onAnimationCancel(animator: Animator) {
                                doLast(animator)
                            }
                            override fun onAnimationRepeat(animator: Animator) {}
                        })
                        // Fades the edit drawable alpha from 0 to 1 over 400 ms.
                        duration = 400
                        interpolator = SmoothInterpolator()
                        start()
                    }
                } else {
                    // With no animation, the edit drawable is shown fully opaque at once.
                    combinedImageView.mEditDrawableAlpha = 1f
                    combinedImageView.invalidate()
                }
            }
            mLabel?.let { it.text = titleLabelData.text }
            mLabel?.let {
                val layoutParams = it.layoutParams
                // The label height comes from DataCache and falls back to 0 when none is cached.
                layoutParams.height = DataCache.getAppLabelHeight() ?: 0
                it.layoutParams = layoutParams
            }

            this.isAdded = isAdded
            // An added entry is disabled, so it no longer receives clicks, and it is drawn at
            // ADDED_ALPHA (0.3).
            itemView.isEnabled = !isAdded
            if (isAdded) {
                itemView.alpha = ADDED_ALPHA
            } else {
                itemView.alpha = 1f
            }
        } else {
            // A title row counts as added, so onTouch never scales it.
            this.isAdded = true
            mTitle?.let { it.text = titleLabelData.text }
            mLabel?.let {
                val layoutParams = it.layoutParams
                layoutParams.height = DataCache.getAppLabelHeight() ?: 0
                it.layoutParams = layoutParams
            }
        }
    }

    override fun onClick(v: View?) {
        // When the animation is performed, clicking does not respond.
        if ((itemView.parent as RecyclerView).isAnimating) {
            return
        }
        // Update status callback.
        // If return true, the mapped item will be set up, and have all the related
        // states like animation updated.
        if (onClickListener.invoke(adapterPosition)) {
            // Puts the cell into the added look directly instead of waiting for a rebind: it is
            // disabled, the badge switches to type 0, and the alpha animates to 0.3.
            isAdded = true
            itemView.isEnabled = false
            val icon = itemView.findViewById<CombinedImageView>(R.id.img_icon)
            if (icon != null) {
                icon.mDrawEditType = 0
                icon.invalidate()
            }
            itemView.animate().apply {
                alpha(ADDED_ALPHA)
                duration = EditPanelItemAnimator.CHANGE_DURATION
                interpolator = EditPanelItemAnimator.CHANGE_INTERPOLATOR
                start()
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // When the item is clickable, it responds to the scaling click animation.
        if (!isAdded) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> itemView.pressScaleAnimator().start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    itemView.releaseScaleAnimator().start()
                else -> { }
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles it and onClick is
        // still called.
        return false
    }

    companion object {
        /**
         * The same alpha is used for an entry bound as added and for one that becomes added by a
         * click, so both look the same.
         */
        private const val ADDED_ALPHA = 0.3f
    }
}
