/*
 * Holds and binds one app item view for a RecyclerView. bindData fills the label text, its colour
 * and the icon, and makes this holder the click, long-click and touch listener. notifyStateChange
 * later animates the same icon and label between normal and edit state without a rebind. Clicks
 * forward the adapter position and long-clicks forward the holder itself to the callbacks given at
 * construction, and isAttached is a flag that the owning adapter sets from outside.
 */
package com.oplus.view.calvovo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.coloros.smartsidebar.R
import com.oplus.view.base.CombinedImageView
import com.oplus.view.data.AppLabelData
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.performCancelAnim
import com.oplus.view.utils.performPressAnim
import com.oplus.view.utils.setCommonAnimator
import com.oplus.view.utils.ResourceUtil

class UserDataHolder(
    itemView: View,
    var onClickFunction: (Int) -> Unit,
    var onLongClickFunction: (RecyclerView.ViewHolder) -> Unit
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * UserListAdapter sets this to true on attach and false on detach; nothing in this class reads
     * it.
     */
    var isAttached: Boolean = false
    private var mTxt: TextView? = null
    private var mImg: CombinedImageView? = null
    /**
     * Spacer shown in place of mTxt when the label is hidden; the two are never both visible.
     */
    private var mView: TextView? = null

    init {
        mTxt = itemView.findViewById(R.id.text_label)
        mImg = itemView.findViewById(R.id.img_icon)
        mView = itemView.findViewById(R.id.label_margin)
    }

    fun bindData(
        itemData: AppLabelData?,
        settingValue: Array<Boolean>,
        handler: IImageDataHandler?,
        isInEditState: Boolean,
        isLastTwoRows: Boolean
    ) {
        itemView.isFocusable = false
        // A null item leaves text, icon and listeners as they were; only focusability is reset.
        itemData?.let {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            itemView.setOnTouchListener(this)
            mTxt?.text = it.getText()
            mTxt?.setTextColor(
                if (isInEditState) {
                    ResourceUtil.getColor(R.color.edit_panel_label_text_color)
                } else {
                    ResourceUtil.getColor(R.color.label_text_color)
                }
            )
            mImg?.let { imageView ->
                imageView.contentDescription = it.getText()
                // The placeholder goes in before the image request, so a reused holder does not
                // keep the previous item's icon until the callback delivers.
                imageView.setImageDrawableAlias(ResourceUtil.getBitmapPlaceHolder())
                imageView.setMDrawEditType(2)
                // On bind the edit overlay jumps straight to its end alpha; only notifyStateChange
                // animates it.
                imageView.mEditDrawableAlpha = if (isInEditState) 1f else 0f
                imageView.setDrawClone(it.isDrawClonedIcon)
                // The callback prefers an animation with its frames and falls back to the plain
                // bitmap when no animation drawable is given.
                handler?.getImageBitmap(
                    it,
                    imageView.mImageWidth,
                    imageView.mImageHeight
                ) { animationDrawable, frames, bitmap ->
                    animationDrawable?.let { anim ->
                        imageView.setImageAnimation(anim, frames!!)
                    } ?: run {
                        imageView.setImageDrawableAlias(bitmap)
                    }
                }
            }
            // The label is hidden only when settingValue[2] is false and edit mode is off; the
            // spacer then stays visible except on the last two positions, which get neither view.
            if (!settingValue[2] && !isInEditState) {
                mTxt?.visibility = View.GONE
                mView?.visibility = if (isLastTwoRows) View.GONE else View.VISIBLE
            } else {
                mTxt?.visibility = View.VISIBLE
                mView?.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        onClickFunction.invoke(adapterPosition)
    }

    override fun onLongClick(v: View?): Boolean {
        onLongClickFunction.invoke(this)
        return true
    }

    /**
     * Returning false lets the click and long-click handlers still receive the gesture after the
     * press animation starts.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                performPressAnim(itemView).start()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                performCancelAnim(itemView).start()
            }
        }
        return false
    }

    /**
     * Animates the icon's edit overlay alpha from its current value to 1 when entering edit mode
     * or to 0 when leaving, over 400 ms, then updates the label colour and visibility.
     */
    fun notifyStateChange(isInEditState: Boolean, isShowLabel: Boolean) {
        mImg?.let { anim ->
            val animator = anim.getCommonAnimator()!!
            // Listeners are removed before cancel so the previous run's finish handler does not
            // fire, snap alpha to the old target or clear the animator mid-switch.
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            if (isInEditState) {
                anim.setMDrawEditType(2)
            }
            // Starting from the current alpha lets a reversed toggle continue smoothly, for
            // example from 0.4 back to 1 instead of restarting at 0.
            if (isInEditState) {
                animator.setFloatValues(anim.mEditDrawableAlpha, 1f)
            } else {
                animator.setFloatValues(anim.mEditDrawableAlpha, 0f)
            }
            animator.addUpdateListener { valueAnimator ->
                anim.mEditDrawableAlpha = valueAnimator.animatedValue as Float
                anim.invalidate()
            }
            // Runs on both end and cancel, so alpha always lands exactly on its target; the edit
            // draw type is reset to 0 only after leaving edit mode has finished.
            val onAnimationFinished: (Animator) -> Unit = {
                anim.mEditDrawableAlpha = if (isInEditState) 1f else 0f
                anim.invalidate()
                if (!isInEditState) {
                    anim.setMDrawEditType(0)
                }
                anim.setCommonAnimator(null)
            }
            animator.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    onAnimationFinished(animation)
                }

                override fun onAnimationCancel(animation: Animator) {
                    onAnimationFinished(animation)
                }
            })
            animator.duration = 400L
            animator.interpolator = UserPanelView.ENTER_EDIT_INTERPOLATOR
            animator.start()
        }
        mTxt?.setTextColor(
            if (isInEditState) {
                ResourceUtil.getColor(R.color.edit_panel_label_text_color)
            } else {
                ResourceUtil.getColor(R.color.label_text_color)
            }
        )
        // Unlike bindData, the spacer is shown on every position whenever the label is hidden.
        if (isShowLabel || isInEditState) {
            mTxt?.visibility = View.VISIBLE
            mView?.visibility = View.GONE
        } else {
            mTxt?.visibility = View.GONE
            mView?.visibility = View.VISIBLE
        }
    }
}
