/*
 * Binds one user-added entry in the sidebar panel to an icon tile and a text label, and drives its
 * edit overlay and click reporting. The constructor wires click, long-click and touch listeners
 * and applies the cached label height. bindUserData fills the views with a placeholder, then loads
 * the real icon asynchronously; the result is applied only if the item view's alias tag still
 * matches that entry. onTouch records on ACTION_DOWN whether the press hit the icon's top-right
 * quarter, and onSingleClick forwards that flag. notifyStateChange fades the edit overlay with the
 * animator stored on the icon.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorResources
import app.res.DrawableIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.PanelSetting
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.runDelayed
import com.oplus.smartsidebar.utils.setAddAnimator

class UserViewHolder(itemView: View, viewType: ViewType, setting: PanelSetting) :
    BaseUserViewHolder(itemView, viewType, setting), View.OnLongClickListener {

    private val mUserImg: CombinedImageView by lazy { itemView.requireViewById<CombinedImageView>(ViewIds.img_icon) }
    private val mUserTxt: TextView by lazy { itemView.requireViewById<TextView>(ViewIds.text_label) }
    private var mClickType = 0
    /**
     * Defaults to true until the first ACTION_DOWN; each later press overwrites it.
     */
    private var mClickInEditArea = true

    var onItemClick: (position: Int, clickType: Int, mClickInEditArea: Boolean) -> Unit =
        { _, _, _ -> }
    var onItemLongClick: (viewHolder: RecyclerView.ViewHolder) -> Unit = { _ -> }

    /**
     * Set by onItemMoved and consumed by the next bindUserData, which then skips exactly one bind.
     */
    private var mMoveItemFlag = false

    init {
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)
        itemView.setOnTouchListener(this)
        val params = mUserTxt.layoutParams as ViewGroup.LayoutParams
        params.let { p ->
            p.height = DataCache.getAppLabelHeight() ?: p.height
            mUserTxt.layoutParams = p
        }
    }

    fun bindUserData(userData: AppLabelData?, isInEditMode: Boolean) {
        DebugLog.i(
            TAG, "bindUserData..." +
                    "userData ${userData?.text} $mMoveItemFlag"
        )
        // The flag is cleared even when only running animations (counted by the base class) cause
        // the skip, so a pending move is never carried past this call.
        if (mMoveItemFlag || activeAnimations.get() > 0) {
            mMoveItemFlag = false
            return
        }
        if ((userData) != null) {
            mUserTxt.text = userData.text
            // The alias tag lets the delayed image callback detect that this holder was rebound to
            // another entry.
            itemView.setTag(ViewIds.text_label, userData.entryBean?.alias)
            mUserTxt.setTextColor(ResourceUtil.getColorRes(ColorResources.label_text_color))
            mUserImg.apply {
                mEnableShimmer = false
                mShimmerEndCallback = null
            }
            mUserImg.contentDescription = userData.text
            // Shimmer is switched off and a placeholder shown until the async icon arrives.
            mUserImg.setImageDrawableAlias(ResourceUtil.loadPlaceholderBitmap())

            // Edit type and overlay alpha are set directly here, so a bound item appears in its
            // final edit state without animating.
            mUserImg.mDrawEditType = if (isInEditMode) 2 else 0
            mUserImg.mEditDrawableAlpha = if (isInEditMode) 1F else 0F
            mUserImg.isDrawClone = userData.isDrawClonedIcon()
            ImageDataHandleImpl.getImageBitmap(
                userData,
                mUserImg.mImageWidth,
                mUserImg.mImageHeight,
                callback = { animFileName, scale, icon ->
                    runDelayed {
                        // A recycled holder now showing a different alias drops this stale result.
                        if (itemView.getTag(ViewIds.text_label)
                            == userData.entryBean?.alias
                        ) {
                            mUserImg.apply {
                                mEnableShimmer =
                                    CalvoVoUtils.isToolDesignUpdateShimmerRemind(userData.entryBean)
                                if (mEnableShimmer) {
                                    // When the shimmer ends, the entry's shimmer reminder is reset
                                    // and the callback clears itself, so it runs once.
                                    mShimmerEndCallback = {
                                        CalvoVoUtils.resetToolDesignUpdateShimmerRemind(
                                            userData.entryBean
                                        )
                                        mShimmerEndCallback = null
                                    }
                                }
                            }

                            // An animation file takes precedence and expects a non-null scale;
                            // otherwise the static icon is shown.
                            animFileName?.let {
                                mUserImg.setImageAnimation(animFileName, scale!!)
                            } ?: run {
                                mUserImg.setImageDrawableAlias(icon)
                            }
                        }
                    }
                })

            if (setting.isShowAppLabel() || isInEditMode) {
                mUserTxt.visibility = View.VISIBLE
                // The update dot appears only for entries of type 0 whose dot reminder is set.
                if (userData.entryBean?.type == 0 &&
                    CalvoVoUtils.isToolDesignUpdateDotRemind(userData.entryBean)
                ) {
                    val drawable = App.sContext.getDrawable(DrawableIds.new_update_point)
                    // Worked values: label height 100 and line height 30 give 25 - 40 = -15, so
                    // the bounds move down by 15. Height 80 gives 20 - 20 = 0. With no cached
                    // height the result is 2 × line height.
                    val offsetY =
                        (DataCache.getAppLabelHeight() ?: 0) / 4 - ((DataCache.getAppLabelHeight()
                            ?: 0) - mUserTxt.lineHeight * 2)
                    drawable?.setBounds(
                        0, -offsetY, drawable.intrinsicWidth,
                        drawable.intrinsicHeight - offsetY
                    )
                    mUserTxt.setCompoundDrawables(drawable, null, null, null)
                } else {
                    mUserTxt.setCompoundDrawables(null, null, null, null)
                }
            } else {
                mUserTxt.visibility = View.GONE
            }
        }
    }

    /**
     * The event is always consumed, but only USER_APP items report the long click.
     */
    override fun onLongClick(view: View?): Boolean {
        if (viewType == ViewType.USER_APP) {
            onItemLongClick(this)
        }
        return true
    }

    /**
     * Clicking clears the update dot from the label.
     */
    override fun onSingleClick(v: View) {
        onItemClick(adapterPosition, mClickType, mClickInEditArea)
        (v.findViewById<View>(ViewIds.text_label) as? TextView)?.setCompoundDrawables(
            null, null,
            null, null
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        super.onTouch(v, event)
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Edit area means the right half and the top half of the icon's measured size. For a
            // 100×100 icon, (60, 40) is inside and (40, 40) is outside.
            mClickInEditArea =
                event.x >= mUserImg.measuredWidth / 2 && event.y <= mUserImg.measuredHeight / 2
            if (!mClickInEditArea) {
                DebugLog.i(
                    TAG,
                    "onTouch ${event.x} ${event.y} ${mUserImg.measuredWidth} ${mUserImg.measuredHeight}"
                )
            }
        }
        // Returning false lets the click and long-click listeners still receive the gesture.
        return false
    }

    fun notifyStateChange(inEdit: Boolean) {
        if (viewType == ViewType.USER_APP) {
            // Old listeners are removed before cancel, so the previous run's onCancel cannot
            // overwrite the new state. If no animator is stored, all animator calls below are
            // skipped.
            val animator = mUserImg.getAddAnimator()?.apply {
                removeAllUpdateListeners()
                removeAllListeners()
                cancel()
            }
            if (inEdit) {
                // Drawing mode is switched on before the fade-in, but it is reset to 0 only after
                // a fade-out ends, so the fade stays visible.
                mUserImg.mDrawEditType = 2
            }
            // Starting from the current alpha lets a reversal mid-fade continue smoothly instead
            // of jumping.
            if (inEdit) animator?.setFloatValues(mUserImg.mEditDrawableAlpha, 1F)
            else animator?.setFloatValues(mUserImg.mEditDrawableAlpha, 0F)
            animator?.addUpdateListener {
                mUserImg.mEditDrawableAlpha = it.animatedValue as Float
                mUserImg.invalidate()
            }
            // End and cancel both snap to the final alpha and detach the stored animator.
            animator?.addListener(onEnd = {
                mUserImg.mEditDrawableAlpha = if (inEdit) 1F else 0F
                mUserImg.invalidate()
                if (!inEdit) {
                    mUserImg.mDrawEditType = 0
                }
                mUserImg.setAddAnimator(null)
            }, onCancel = {
                mUserImg.mEditDrawableAlpha = if (inEdit) 1F else 0F
                mUserImg.invalidate()
                if (!inEdit) {
                    mUserImg.mDrawEditType = 0
                }
                mUserImg.setAddAnimator(null)
            })
            animator?.duration = ENTER_EDIT_DURATION
            animator?.interpolator = ENTER_EDIT_INTERPOLATOR
            animator?.start()

            // The label is shown whenever edit mode is on or the setting shows labels, and hidden
            // otherwise.
            if (inEdit && !setting.isShowAppLabel()) {
                mUserTxt.visibility = View.VISIBLE
            } else if (setting.isShowAppLabel()) {
                mUserTxt.visibility = View.VISIBLE
            } else {
                mUserTxt.visibility = View.GONE
            }
        }
    }

    fun onItemMoved() {
        mMoveItemFlag = true
    }

    fun setTextAlpha(alpha: Float) {
        mUserTxt.alpha = alpha
    }

    companion object {
        const val TAG = "UserViewHolder"

        /**
         * Cubic Bezier easing used with the 400 ms edit fade.
         */
        private val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        private const val ENTER_EDIT_DURATION: Long = 400
    }
}
