/*
 * Holds one scene row: it binds the label text, loads the image through an IImageDataHandler,
 * reports clicks as an index into the scene data and resizes the row's width. changeWidth either
 * animates the width with the view's shared common animator or jumps straight to the end state. In
 * both cases changeWidthEnd writes the final layout params and detaches the animator. The row is
 * pinned to one edge of its parent by giving the opposite margin whatever parent width the row
 * does not use.
 */
package com.oplus.view.calvovo

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.utils.GtUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator

open class SceneHolder(
    itemView: View,
    var onItemClick: (position: Int) -> Unit = {}
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    companion object {
        private const val SCENE_EXPAND_DURATION = 400L

        /**
         * Cubic Bezier control points for the width animation curve.
         */
        private val SCENE_EXPAND_INTERPOLATOR = PathInterpolator(0.30f, 0.0f, 0.10f, 1.0f)
    }

    protected var mTxt: TextView? = itemView.findViewById(R.id.txt)
    protected var mImg: ImageView? = itemView.findViewById(R.id.img)
    // The image is requested from the handler as a square of this size.
    protected val mImageWidth: Int = ResourceUtil.getDimension(R.dimen.scene_img_size)
    private val TAG = "SceneHolder"

    init {
        itemView.setOnClickListener(this)
    }

    fun bindData(sceneLabelData: SceneLabelData, handler: IImageDataHandler?) {
        mTxt?.text = sceneLabelData.text
        // If there is no image view or the handler is null, no image is requested, but the text is
        // still set.
        mImg?.let { img ->
            handler?.getImageFromNetForScene(sceneLabelData, mImageWidth, mImageWidth, img)
        }
    }

    override fun onClick(view: View) {
        val position = adapterPosition
        // Uses the same GT offset as the adapter, so the callback gets an mData index; for
        // example, with a GT size of 1, adapter position 3 reports 2.
        val index = if (GtUtil.showGtView()) position - GtUtil.getGtViewSize() else position
        onItemClick(index)
    }

    fun changeWidth(delay: Long, targetWidth: Int, isLeftSide: Boolean, isNeedAnimation: Boolean) {
        // Already at the target width, so no animation is started or restarted.
        if (itemView.measuredWidth == targetWidth) {
            DebugLog.d(TAG, "commonAnimator return")
            return
        }

        DebugLog.d(TAG, "isNeedAnimation $isNeedAnimation")
        // Only layouts that have a text view are resized.
        if (mTxt != null) {
            if (isNeedAnimation) {
                // An animator must already be attached to itemView; the !! throws
                // NullPointerException if none is.
                itemView.getCommonAnimator()!!.let { commonAnimator ->
                    commonAnimator.removeAllUpdateListeners()
                    commonAnimator.removeAllListeners()
                    commonAnimator.cancel()
                    // Animates from the row's current measured width, so an interrupted resize
                    // continues from where it stopped.
                    commonAnimator.setIntValues(itemView.measuredWidth, targetWidth)
                    commonAnimator.addUpdateListener { animation ->
                        if (itemView.parent == null) return@addUpdateListener
                        val px = animation.animatedValue as Int
                        val parent = itemView.parent as? View

                        val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
                        params.width = px

                        if (isLeftSide) {
                            // Example: parent 300, px 120 on the left side gives rightMargin 180,
                            // which keeps the row against the left edge.
                            params.rightMargin = (parent?.measuredWidth ?: 0) - px
                            params.leftMargin = 0
                        } else {
                            params.leftMargin = (parent?.measuredWidth ?: 0) - px
                            params.rightMargin = 0
                        }

                        itemView.layoutParams = params
                    }

                    // Runs on both end and cancel, so a cancelled animation still leaves the row
                    // at the target width with the animator cleared.
                    val doLast: (Animator) -> Unit = {
                        DebugLog.d(TAG, "doLast")
                        changeWidthEnd(targetWidth, isLeftSide)
                    }
                    commonAnimator.addListener(
                        onEnd = doLast,
                        onCancel = doLast
                    )
                    commonAnimator.duration = SCENE_EXPAND_DURATION
                    commonAnimator.interpolator = SCENE_EXPAND_INTERPOLATOR
                    // The delay lets callers stagger the rows.
                    commonAnimator.startDelay = delay
                    commonAnimator.start()
                    DebugLog.d(TAG, "commonAnimator.start " + System.currentTimeMillis())
                }
            } else {
                changeWidthEnd(targetWidth, isLeftSide)
            }
        }
    }

    private fun changeWidthEnd(width: Int, isLeftSide: Boolean) {
        val parent = itemView.parent as? View
        val px = (parent?.measuredWidth ?: 0) - width

        val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
        params.width = width

        if (isLeftSide) {
            params.rightMargin = px
            params.leftMargin = 0
        } else {
            params.rightMargin = 0
            params.leftMargin = px
        }

        itemView.layoutParams = params
        // Detaching the animator ends this holder's animation cycle.
        itemView.setCommonAnimator(null)
    }
}
