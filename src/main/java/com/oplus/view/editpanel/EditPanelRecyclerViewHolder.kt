/*
 * Binds one grid entry of the edit panel, either an app icon with its label or a section title,
 * and handles its press and click feedback. The adapter calls bind for each position. Bind loads
 * the icon through the image handler, can fade in the edit drawable, and dims and disables entries
 * already added. A click runs the supplied listener; when it returns true, the holder switches
 * itself into the added state with a fade. The isAdded flag is shared by bind, onClick and onTouch
 * and gates the press animation.
 */
package com.oplus.view.editpanel

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.base.CombinedImageView
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.DataCache
import com.oplus.view.data.TitleLabelData
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.performCancelAnim
import com.oplus.view.utils.performPressAnim
import com.oplus.view.utils.setCommonAnimator
import java.util.ArrayList

@SuppressLint("ClickableViewAccessibility")
class EditPanelRecyclerViewHolder(
    itemView: View, onClickListener: (Int) -> Boolean
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, OnTouchListener {
    /**
     * True for added apps and for every title, which suppresses the touch press animation.
     */
    private var isAdded: Boolean = false
    var onClickListener: (Int) -> Boolean = onClickListener

    /**
     * Nullable because icon layouts and title layouts hold different children, and findViewById
     * yields null for the ones absent from the inflated layout.
     */
    private val mImg: CombinedImageView?
    private val mLabel: TextView?
    
    private val mTitle: TextView?
    
    companion object {
        // Alpha used for entries that are already added, both when bound and after a successful
        // click.
        private const val ADDED_ALPHA = 0.3f
    }
    
    init {
        mImg = itemView.findViewById(R.id.img_icon)
        mLabel = itemView.findViewById(R.id.text_label)
        mTitle = itemView.findViewById(R.id.tvTitle)
        
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
    }
    
    /**
     * Bind feeds this animator setFloatValues(0F, 1F), so its value is a Float in that range.
     */
    private fun updateDrawableAlpha(img : CombinedImageView,animator: ValueAnimator){
        val animatedValue = animator.animatedValue
        img.setMEditDrawableAlpha(animatedValue as Float)
        img.invalidate()
    }
    
    fun bind(
        titleLabelData: TitleLabelData,
        isAdded: Boolean,
        imageDataHandler: IImageDataHandler?,
        itemSpace: Int,
        needItemAnimate :ArrayList<Boolean>
    ) {
        DebugLog.d("Edit", "bind pkg ${titleLabelData.text} added $isAdded")
        if (titleLabelData is AppLabelData) {
            mImg?.let { img ->
                img.setImageDrawableAlias(ResourceUtil.bitmapPlaceHolder)
                if (isAdded) {
                    img.setMDrawEditType(0)
                } else {
                    img.setMDrawEditType(1)
                }
                
                // The callback shows an animated image when a url is given, which also requires a
                // non-null shape, and otherwise the plain bitmap; the clone marker is applied in
                // both cases.
                imageDataHandler?.getImageBitmap(
                    titleLabelData,
                    img.getMImageWidth(),
                    img.getMImageHeight()
                ) { url, shape, bitmap ->
                    if (null != url) {
                        img.setImageAnimation(url, shape!!)
                    } else {
                        img.setImageDrawableAlias(bitmap)
                    }
                    img.setDrawClone(titleLabelData.isDrawClonedIcon)
                }
                
                // Only the first element of the shared flag list is read; when true, the edit
                // drawable fades from 0 to 1 over 400 ms.
                if(needItemAnimate[0]){
                    img.apply {
                        getCommonAnimator(this)!!.apply {
                            // Listeners are removed before cancel(), so cancelling a previous run
                            // does not fire that run's end handler.
                            removeAllUpdateListeners()
                            removeAllListeners()
                            cancel()
                            setFloatValues(0F, 1F)
                            addUpdateListener {
                                updateDrawableAlpha(img,it)
                            }
                            // Runs on both end and cancel, leaving the drawable fully opaque and
                            // clearing the animator stored for this image.
                            val doLast ={ animator:Animator ->
                                img.setMEditDrawableAlpha(1F)
                                img.invalidate()
                                setCommonAnimator(img, null)
                            }
                            addListener(object :Animator.AnimatorListener{
                                override fun onAnimationStart(animation: Animator?) {
                                }

                                override fun onAnimationEnd(animation: Animator?) {
                                    doLast.invoke(animation!!)
                                }

                                override fun onAnimationCancel(animation: Animator?) {
                                    doLast.invoke(animation!!)
                                }

                                override fun onAnimationRepeat(animation: Animator?) {
                                }

                            })
                            duration = 400L
                            interpolator = EditPanelView.ADD_ICON_INTERPOLATOR
                            start()
                        }
                    }
                }else{
                    // Without animation the edit drawable goes straight to full opacity, so a
                    // reused view does not keep a partial alpha from an earlier fade.
                    img.setMEditDrawableAlpha(1F)
                    img.invalidate()
                }
                
            }
            mLabel?.let {
                it.text = titleLabelData.text
            }
            if (mLabel != null) {
                val lp = mLabel!!.layoutParams
                // Label height comes from the shared cache and falls back to 0 when it is not set.
                lp.height = DataCache.appLabelHeight ?: 0
                mLabel!!.layoutParams = lp
            }
            this.isAdded = isAdded
            // An added entry is disabled and dimmed; a non-added one is reset to full alpha
            // because holders are reused across positions.
            itemView.isEnabled = !isAdded
            if (isAdded) {
                itemView.alpha = ADDED_ALPHA
            } else {
                itemView.alpha = 1f
            }
        } else {
            // Titles count as added, so they never get the press animation.
            this.isAdded = true
            mTitle?.let {
                it.text = titleLabelData.text
            }
            if (mLabel != null) {
                val lp = mLabel!!.layoutParams
                lp.height = DataCache.appLabelHeight ?: 0
                mLabel!!.layoutParams = lp
            }
            val defaultStart = ResourceUtil.getDimension(R.dimen.item_title_margin_start)
            val imageViewStart = ResourceUtil.getDimension(R.dimen.user_panel_item_image_padding_left)
            // This reduces to itemSpace / 2 + imageViewStart with integer division, floored at 0;
            // e.g. itemSpace 25 and imageViewStart 8 give 12 + 8 = 20 px of start padding,
            // whatever defaultStart is.
            val maxStart = (defaultStart-(defaultStart - itemSpace / 2 - imageViewStart)).coerceAtLeast(0)
            itemView.setPadding(maxStart,0,0,0)
        }
    }

    override fun onClick(v: View?) {
        // Clicks are ignored while the parent RecyclerView is running item animations.
        if ((itemView.parent as RecyclerView).isAnimating()) {
            return
        }
        // Only when the listener returns true for this adapter position does the view take the
        // added look that bind gives added entries.
        if (onClickListener.invoke(this.adapterPosition)) {
            isAdded = true
            itemView.isEnabled = false
            val img = itemView.findViewById<CombinedImageView>(R.id.img_icon)
            img.setMDrawEditType(0)
            img.invalidate()
            // The fade reuses the item animator's change duration and curve.
            itemView.animate().alpha(ADDED_ALPHA)
                .setDuration(EditPanelItemAnimator.CHANGE_DURATION)
                .setInterpolator(EditPanelItemAnimator.CHANGE_INTERPOLATOR).start()
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (!isAdded) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    performPressAnim(itemView).start()
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    performCancelAnim(itemView).start()
                }
            }
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false
    }

}
