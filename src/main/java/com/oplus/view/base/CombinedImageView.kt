/*
 * Draws one image, taken either from a bitmap (optionally clipped to a circle) or from a Lottie
 * animation, and layers marks over it. onDraw paints the image, then an add or delete badge at the
 * top right whose size and opacity follow mEditDrawableAlpha, then a clone badge near the image's
 * bottom right, and last a shimmer while mEnableShimmer is set. The two image setters exclude each
 * other: each one clears what the other set. Badge drawables are loaded once and shared by every
 * instance, and most public fields take effect only on the next draw.
 */
package com.oplus.view.base

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.DrawFilter
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.calvovo.utils.ShimmerHelper
import utils.runOnMainThread
import kotlin.math.max

class CombinedImageView(context: Context?, attrs: AttributeSet?) : View(context, attrs),
        Animator.AnimatorListener {
    /**
     * Scales only the plain bitmap, around the view centre; the circle and Lottie paths ignore it.
     */
    var mScale = 1f
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mBitmap: Bitmap? = null
    val bitmap: Bitmap?
        get() = mBitmap
    var mImageWidth = 0
    var mImageHeight = 0
    var mImagePaddingTop = 0f
    var mImagePaddingLeft = 0f
    var mDrawEditType = EDIT_ICON_DEFAULT
        /**
         * 设置展示编辑UI
         * "EDIT_ICON_DEFAULT = 0;EDIT_ICON_ADD = 1;EDIT_ICON_DELETE = 2"
         */
        set(value) {
            // Plain assignment with no invalidate(); this holds for the other property setters
            // too, so the change shows only when the view is next drawn.
            if (field != value)
                field = value
        }

    var mIconPaddingLeft = 0f
    var mIconPaddingTop = 0f
    /**
     * Expected in 0..1. It maps to badge alpha 0..255 and drives the badge's grow-in size in
     * onDraw.
     */
    var mEditDrawableAlpha = 0f
    /**
     * Stays 0 in this class, so the badge scale in onDraw equals mEditDrawableAlpha.
     */
    private var mEditDrawableScale = 0f
    var isClipCircle = false
        /**
         * 是否圆形裁剪
         */
        set(value) {
            if (field != value)
                field = value
        }

    var isDrawClone = false
        /**
         * 是否绘制分身图标
         */
        set(value) {
            if (field != value)
                field = value
        }

    var mEnableShimmer = false
    private var mPath = Path()
    private var mLottieDrawable: LottieDrawable? = null
    private var mShimmerHelper: ShimmerHelper? = null
    var mShimmerEndCallback: (() -> Unit)? = null
    /**
     * A canvas save count is at least 1, so any recorded value is positive.
     */
    private var mShimmerSaveCount = 0

    companion object {
        private const val TAG = "EntryItemImageView"
        const val EDIT_ICON_DEFAULT = 0
        const val EDIT_ICON_ADD = 1
        const val EDIT_ICON_DELETE = 2
        /**
         * Shared by all instances and loaded once from App.sContext when the class is first used.
         * onDraw sets the alpha right before each draw because another view may have changed it.
         */
        private var mEditAddDrawable: Drawable? = null
        private var mEditDeleteDrawable: Drawable? = null
        private var mCloneDrawable: Drawable? = null
        private var iconSize =
                App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_edit_width).toInt()
        private var cloneIconSize =
                App.sContext.resources.getDimension(R.dimen.coloros_ep_entry_edit_clone_width)
                        .toInt()
        private const val MIN_SCALE = 0f
        private const val TOTAL_ALPHA = 255

        init {
            mEditAddDrawable = ResourcesCompat.getDrawable(App.sContext.resources,
                    R.drawable.ic_item_edit_add, App.sContext.theme)
            mEditAddDrawable?.setBounds(0, 0, iconSize, iconSize)
            mEditDeleteDrawable = ResourcesCompat.getDrawable(App.sContext.resources,
                    R.drawable.ic_item_edit_delete, App.sContext.theme)
            mEditDeleteDrawable?.setBounds(0, 0, iconSize, iconSize)
            mCloneDrawable = ResourcesCompat.getDrawable(App.sContext.resources,
                    R.drawable.coloros_ep_sub_clone, App.sContext.theme)
            mCloneDrawable?.setBounds(0, 0, cloneIconSize, cloneIconSize)
        }
    }

    init {
        if (context != null && attrs != null) {
            // Attributes are read by position in the styleable array, so these indices must match
            // its declared order.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CombinedImageView)
            mImageWidth = typedArray.getDimension(6, 0f).toInt()
            mImageHeight = typedArray.getDimension(3, 0f).toInt()
            mImagePaddingTop = typedArray.getDimension(5, 0f)
            mImagePaddingLeft =
                    typedArray.getDimension(4, 0f)
            mIconPaddingLeft =
                    typedArray.getDimension(1, 0f)
            mIconPaddingTop =
                    typedArray.getDimension(2, 0f)
            isClipCircle = typedArray.getBoolean(0, false)
            typedArray.recycle()
        }
    }

    /**
     * Adds anti-alias and bitmap filtering to every paint while set; both the circle branch and
     * the bitmap branch of onDraw use it.
     */
    var drawBitmapFilter: DrawFilter =
            PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    override fun onAnimationStart(animation: Animator?) {
    }

    /**
     * Only the end of a Lottie run needs a redraw here, to show its last frame; frame-by-frame
     * redraws come from the update listener in setImageAnimation.
     */
    override fun onAnimationEnd(animation: Animator?) {
        invalidate()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // 图片在内容区域内居中时的左、上边距
        val left = (width - paddingLeft - paddingRight - mImageWidth) / 2f
        val top = (height - paddingBottom - paddingTop - mImageHeight) / 2f
        if (isClipCircle) {
            // The circle spans the whole view, not the image box. The bitmap is painted through
            // mPaint's shader, so nothing is drawn when no shader is set.
            mPath.addArc(0f, 0f, width.toFloat(), height.toFloat(), 0f, 360f)
            // 把毛刺去掉
            canvas.drawFilter = drawBitmapFilter
            if (mPaint.shader != null) {
                canvas.drawPath(mPath, mPaint)
            }
        } else if (mBitmap != null) {
            // Returns before anything else is drawn, badges and shimmer included.
            if (mBitmap!!.isRecycled) {
                return
            }
            canvas.setDrawFilter(drawBitmapFilter)
            canvas.scale(mScale, mScale, width / 2f, height / 2f)
            canvas.drawBitmap(mBitmap!!, mImagePaddingLeft, mImagePaddingTop, null)
        }
        if (mLottieDrawable != null) {
            canvas.save()
            canvas.translate(mImagePaddingLeft, mImagePaddingTop)
            mLottieDrawable?.draw(canvas)
            canvas.restore()
        }
        // Restoring here drops mScale, so the badges and the shimmer are drawn unscaled.
        canvas.restore()
        if (mDrawEditType == EDIT_ICON_ADD || mDrawEditType == EDIT_ICON_DELETE) {
            canvas.save()
            val insertDrawable = if (mDrawEditType == EDIT_ICON_ADD) {
                mEditAddDrawable!!
            } else {
                mEditDeleteDrawable!!
            }
            // With mEditDrawableScale at 0 and alpha 0.5, insertScale is 0.5.
            val insertScale =
                    mEditDrawableScale + (1f - mEditDrawableScale) * mEditDrawableAlpha
            // Keeps the badge centre half a badge width from the right edge and half a badge
            // height below mIconPaddingTop at any scale. For example, a 40 px badge at scale 0.5
            // starts at width − 30, spans 20 px and is centred at width − 20.
            canvas.translate(
                    width - insertDrawable.bounds.width() * (1f + insertScale) / 2f,
                    mIconPaddingTop + insertDrawable.bounds.height() * (1f - insertScale) / 2f)
            canvas.scale(insertScale, insertScale)
            insertDrawable.alpha = (TOTAL_ALPHA * mEditDrawableAlpha).toInt()
            insertDrawable.draw(canvas)
            canvas.restore()
        }
        if (isDrawClone) {
            canvas.save()
            val cloneLeft = mCloneDrawable!!.bounds.width() / 2f
            val cloneTop = mCloneDrawable!!.bounds.height() / 2f
            // Centres the badge on the centred image's right and bottom edges, but never closer
            // than half a badge to the view edge. Example: width 100, paddingRight 0, left 10 and
            // a 24 px badge give max(10, 12) = 12, so x = 76.
            canvas.translate(width - max(paddingRight + left, cloneLeft) - cloneLeft,
                    height - max(paddingBottom + top, cloneTop) - cloneTop)
            mCloneDrawable!!.draw(canvas)
            canvas.restore()
        }
        drawShimmerIfNeeded(canvas)
    }

    private fun drawShimmerIfNeeded(canvas: Canvas) {
        if (mEnableShimmer) {
            // A shimmer starts only when a bitmap is set; a Lottie animation alone never starts
            // one.
            if (mBitmap != null) {
                // The shimmer starts only while mShimmerSaveCount is 0, and it is set back to 0
                // when the shimmer is disabled. A finished shimmer disables itself.
                if (mShimmerSaveCount == 0 && mShimmerHelper == null) {
                    mShimmerHelper = ShimmerHelper()
                    mShimmerSaveCount = canvas.saveCount
                    // The shimmer box is the bitmap's drawn area, offset by padding plus the image
                    // padding truncated to Int. Example: paddingLeft 4, mImagePaddingLeft 6.5 and
                    // mImageWidth 80 give 10..90.
                    val offsetLeft = paddingLeft + mImagePaddingLeft.toInt()
                    val offsetTop = paddingTop + mImagePaddingTop.toInt()
                    mShimmerHelper?.initial(offsetLeft, offsetTop,
                            offsetLeft + mImageWidth, offsetTop + mImageHeight)
                    mShimmerHelper?.mOnShimmerUpdateListener = {
                        if (mShimmerSaveCount > 0) {
                            postInvalidate()
                        }
                    }
                    mShimmerHelper?.mOnShimmerFinishListener = {
                        if (mShimmerSaveCount > 0) {
                            // The redraw posted here runs the disabled branch below, which clears
                            // the count so a later enable can start a fresh shimmer.
                            mEnableShimmer = false
                            postInvalidate()
                            mShimmerHelper?.destroy()
                            mShimmerHelper = null
                            mShimmerEndCallback?.invoke()
                        }
                    }
                    mShimmerHelper?.startShimmer()
                }
            }
            if (mShimmerSaveCount > 0 && mShimmerHelper != null) {
                // The shimmer draws into its own layer, which is restored straight away so the
                // canvas state after this call is unchanged.
                val layerCount = canvas.saveLayer(null, null)
                mShimmerHelper?.drawShimmer(canvas)
                canvas.restoreToCount(layerCount)
            }
        } else {
            // Clearing mEnableShimmer takes effect only at the next draw, where the helper is
            // destroyed and the count reset.
            mShimmerHelper?.destroy()
            mShimmerHelper = null
            mShimmerSaveCount = 0
        }
    }

    fun setImageAnimation(assetName: String, scale: Float) {
        runOnMainThread {
            // Clearing the bitmap skips the bitmap branch of onDraw and stops any new shimmer from
            // starting.
            mBitmap = null
            mLottieDrawable = LottieDrawable()
            try {
                DebugLog.i("AssertName", assetName)
                // The composition loads asynchronously and is given to whatever mLottieDrawable
                // holds when loading completes; until then nothing is drawn. Exceptions thrown
                // during the call are only logged.
                LottieCompositionFactory.fromAsset(App.sContext, assetName)
                        .addListener { composition -> mLottieDrawable?.setComposition(composition) }
            } catch (e: Exception) {
                DebugLog.e(TAG, e.message)
            }
            // Clearing the shader blanks the circle branch, so with isClipCircle set only the
            // animation shows.
            mPaint.shader = null
            mLottieDrawable!!.setScale(scale)
            mLottieDrawable!!.addAnimatorUpdateListener { invalidate() }
            mLottieDrawable!!.addAnimatorListener(this@CombinedImageView)
            // One repeat after the first play, so the animation runs twice in all.
            mLottieDrawable!!.repeatCount = 1
            mLottieDrawable!!.playAnimation()
        }
    }

    fun setImageDrawableAlias(bitmap: Bitmap?) {
        runOnMainThread {
            // Dropping the Lottie drawable leaves the bitmap as the only image drawn.
            mLottieDrawable?.clearComposition()
            mLottieDrawable = null
            mBitmap = null // 释放内存
            if (bitmap != null) {
                // The shader is built only if isClipCircle is already true at this call, and the
                // circle branch draws nothing else, so set isClipCircle before passing the bitmap.
                if (isClipCircle) {
                    mPaint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                }
                mBitmap = bitmap
            }
            invalidate()
        }
    }
}
