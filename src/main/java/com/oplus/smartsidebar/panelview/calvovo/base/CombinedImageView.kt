/*
 * Draws one image slot for a sidebar item, then overlays an add or delete edit icon, a clone badge
 * and a one-shot shimmer. The image comes either from a bitmap set through setImageDrawableAlias
 * or from a Lottie asset set through setImageAnimation. Setting one source clears the other inside
 * a runDelayed block, and onDraw then reads whichever fields are set. Image geometry comes from
 * layout attributes in the constructor. The edit icons are held in the companion object, so every
 * instance draws the same Drawable objects.
 */
package com.oplus.smartsidebar.panelview.calvovo.base

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.DrawFilter
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieListener
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.calvovo.utils.ShimmerHelper
import com.oplus.smartsidebar.utils.runDelayed
import app.res.DrawableIds

/**
 * Listens to animators so it can be registered on its own LottieDrawable; only an animation end
 * leads to a redraw.
 */
class CombinedImageView : View, Animator.AnimatorListener {
    companion object {
        private const val TAG = "CombinedImageView"
        private const val MIN_SCALE = 0f
        private const val TOTAL_ALPHA = 255
        const val EDIT_ICON_DEFAULT = 0
        const val EDIT_ICON_ADD = 1
        const val EDIT_ICON_DELETE = 2

        /**
         * Read once, when the companion is first used, and shared by every instance as the bounds
         * of both edit icons.
         */
        val iconSize: Int = App.sContext
            .getResources().getDimension(R.dimen.coloros_ep_entry_edit_width).toInt()

        private var cloneIconSize: Int = App.sContext
            .getResources().getDimension(R.dimen.coloros_ep_entry_edit_clone_width).toInt()

        /**
         * Added to both x and y of the clone badge, pushing it outward past the image's
         * bottom-right corner.
         */
        private var cloneIconOffset: Int = App.sContext
            .getResources().getDimension(R.dimen.coloros_ep_entry_edit_clone_offset).toInt()

        /**
         * Picks which clone badge resource initializeCloneDrawable loads.
         */
        private val mIsOs14P1 = CalvoVoUtils.is14P1andUpper()

        /**
         * onDraw sets alpha on these shared objects right before drawing them, so each view
         * applies its own alpha for its own frame.
         */
        var mEditAddDrawable: Drawable?

        var mEditDeleteDrawable: Drawable?

        init {
            mEditAddDrawable = ResourcesCompat.getDrawable(
                App.sContext.getResources(),
                DrawableIds.ic_item_edit_add,
                App.sContext.getTheme()
            )?.apply {
                setBounds(0, 0, iconSize, iconSize)
            }
            mEditDeleteDrawable = ResourcesCompat.getDrawable(
                App.sContext.getResources(),
                DrawableIds.ic_item_edit_delete,
                App.sContext.getTheme()
            )?.apply {
                setBounds(0, 0, iconSize, iconSize)
            }
        }
    }

    private var mBitmap: Bitmap? = null
    private var mLottieDrawable: LottieDrawable? = null

    /**
     * Loaded on first use in onDraw or getCloneDrawable.
     */
    private val mCloneDrawable: Drawable? by lazy {
        initializeCloneDrawable()
    }
    private val mZoomWindowCloneDrawable: Drawable? by lazy {
        ResourcesCompat.getDrawable(
            App.sContext.getResources(),
            DrawableIds.zoom_window_clone_support_sub_icon,
            App.sContext.getTheme()
        )?.apply {
            setBounds(0, 0, cloneIconSize, cloneIconSize)
        }
    }

    private val mPath: Path = Path()
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Applied only on the plain bitmap path, about the view centre; 0.5 draws the image at half
     * size, still centred.
     */
    var mScale = 1f

    /**
     * Source rectangle covering the whole bitmap, set in setImageDrawableAlias; mShowImageRect is
     * the destination built from the attributes.
     */
    var mOriginImageRect: Rect = Rect()
    var mShowImageRect: Rect = Rect()
    var mImageWidth: Int = 0
    var mImageHeight: Int = 0

    /**
     * imageview的paddingTop值，注意不包括view本身的
     */
    var mImagePaddingTop: Float = 0.toFloat()

    /**
     * imageview的paddingleft值，注意不包括view本身的
     */
    var mImagePaddingLeft: Float = 0.toFloat()

    /**
     * 加减号的paddingLeft值，注意不包括view本身的
     */
    var mIconPaddingLeft: Float = 0.toFloat()

    /**
     * 加减号的paddingTop值，注意不包括view本身的
     */
    var mIconPaddingTop: Float = 0.toFloat()

    /**
     * This setter and the three like it below only store the value and never invalidate, so the
     * caller must request a redraw.
     */
    var isClipCircle: Boolean = false
        set(value) {
            if (field != value) {
                field = value
            }
        }

    private var mEditDrawableScale: Float = 0.toFloat()

    /**
     * Expected in 0..1; onDraw multiplies it by TOTAL_ALPHA and also uses it to grow the edit
     * icon.
     */
    var mEditDrawableAlpha: Float = 0.toFloat()

    var mDrawEditType = 0
        set(value) {
            if (field != value) {
                field = value
            }
        }

    var isDrawClone: Boolean = false
        set(value) {
            if (field != value) {
                field = value
            }
        }

    var isDrawZoomWindowClone: Boolean = false
        set(value) {
            if (field != value) {
                field = value
            }
        }

    var drawBitmapFilter: DrawFilter

    /**
     * Attributes are read only when both context and attrs are non-null; otherwise every size
     * stays 0 and mShowImageRect stays empty. With padding left 4 and width 40, the destination
     * spans x 4 to 44.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (context != null && attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CombinedImageView)
            mImageWidth = typedArray.getDimension(R.styleable.CombinedImageView_combine_image_width, 0.0f).toInt()
            mImageHeight = typedArray.getDimension(R.styleable.CombinedImageView_combine_image_height, 0.0f).toInt()
            mImagePaddingTop = typedArray.getDimension(R.styleable.CombinedImageView_combine_image_padding_top, 0.0f)
            mImagePaddingLeft = typedArray.getDimension(R.styleable.CombinedImageView_combine_image_padding_left, 0.0f)
            mIconPaddingLeft = typedArray.getDimension(R.styleable.CombinedImageView_combine_icon_padding_left, 0.0f)
            mIconPaddingTop = typedArray.getDimension(R.styleable.CombinedImageView_combine_icon_padding_top, 0.0f)
            isClipCircle = typedArray.getBoolean(R.styleable.CombinedImageView_combine_clip_circle, false)
            mShowImageRect.set(
                mImagePaddingLeft.toInt(),
                mImagePaddingTop.toInt(),
                (mImagePaddingLeft + mImageWidth).toInt(),
                (mImagePaddingTop + mImageHeight).toInt())
            // Releases the TypedArray once all values have been copied out.
            typedArray.recycle()
        }
        // Turns on bitmap filtering and anti-aliasing; onDraw applies it to the canvas before
        // drawing the path or bitmap.
        drawBitmapFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    }

    var mEnableShimmer: Boolean = false

    private var mShimmerHelper: ShimmerHelper? = null

    var mShimmerEndCallback: (() -> Unit)? = null

    private var mShimmerSaveCount = 0

    private fun initializeCloneDrawable(): Drawable? {
        return (
            if (!mIsOs14P1) {
                ResourcesCompat.getDrawable(
                    App.sContext.getResources(),
                    DrawableIds.coloros_ep_sub_clone,
                    App.sContext.getTheme())
            } else {
                ResourcesCompat.getDrawable(
                    App.sContext.getResources(),
                    DrawableIds.coloros14p1_ep_sub_clone,
                    App.sContext.getTheme())
            }
        )?.apply {
            setBounds(0, 0, cloneIconSize, cloneIconSize)
        }
    }

    public override fun onDraw(canvas: Canvas) {
        // The restore that matches this save undoes mScale before the overlays are drawn, so edit
        // icon and badge are never scaled.
        canvas.save()
        // Gap between the content area and the image on each side; e.g. width 60, no padding,
        // image 40 gives 10.
        val leftOffsetBetweenIconAndView =
            (width - paddingLeft - paddingRight - mImageWidth) / 2.0f
        val topOffsetBetweenIconAndView =
            (height - paddingTop - paddingBottom - mImageHeight) / 2.0f
        // The circle spans the whole view, not the image rect. The path is filled only when a
        // BitmapShader was set, which happens when a bitmap arrives while isClipCircle is already
        // true.
        if (isClipCircle) {
            mPath.reset()
            mPath.addArc(0f, 0f, width.toFloat(), height.toFloat(), 0f, 360f)
            canvas.drawFilter = drawBitmapFilter
            if (mPaint.shader != null) {
                canvas.drawPath(mPath, mPaint)
            }
        } else {
            mBitmap?.let { bitmap ->
                if (bitmap.isRecycled) {
                    // Returns from onDraw itself, so no edit icon, badge or shimmer is drawn in
                    // this frame.
                    return
                } else {
                    canvas.drawFilter = drawBitmapFilter
                    canvas.scale(mScale, mScale, width / 2.0f, height / 2.0f)
                    canvas.drawBitmap(bitmap, mOriginImageRect, mShowImageRect, null)
                }
            }
        }
        mLottieDrawable?.let { lottieDrawable ->
            canvas.save()
            // Offsets the animation by the image padding only; view padding and mScale are not
            // applied here.
            canvas.translate(mImagePaddingLeft, mImagePaddingTop)
            lottieDrawable.draw(canvas)
            canvas.restore()
        }
        canvas.restore()
        // EDIT_ICON_DEFAULT and any other value draw no edit icon.
        if (mDrawEditType == EDIT_ICON_ADD || mDrawEditType == EDIT_ICON_DELETE) {
            canvas.save()
            val drawable =
                if (mDrawEditType == EDIT_ICON_ADD) {
                    mEditAddDrawable
                } else {
                    mEditDeleteDrawable
                }
            // The edit icon grows from mEditDrawableScale to full size as it fades in
            val scale = mEditDrawableScale + (1 - mEditDrawableScale) * mEditDrawableAlpha
            // Centres the scaled icon within the full-size slot at the top-right. Width 100, icon
            // 24, scale 0.5 gives x = 100 - 18 = 82, so the 12-pixel icon spans 82 to 94 around
            // centre 88.
            canvas.translate(
                (width - drawable!!.bounds.width() * (1f + scale) / 2f),
                drawable.bounds.height() * (1f - scale) / 2f + mIconPaddingTop)
            canvas.scale(scale, scale)
            drawable.alpha = (mEditDrawableAlpha * TOTAL_ALPHA).toInt()
            drawable.draw(canvas)
            canvas.restore()
        }

        // 绘制子空间标识小图标
        if (isDrawClone) {
            canvas.save()
            // width - paddingRight - the side gap is the image's right edge; subtracting the badge
            // width and adding the offset places it at the corner. Width 60, gap 10, badge 16,
            // offset 4 gives x = 38.
            canvas.translate(
                (width - paddingRight - leftOffsetBetweenIconAndView -
                    mCloneDrawable!!.bounds.width() + cloneIconOffset),
                (height - paddingBottom - topOffsetBetweenIconAndView -
                    mCloneDrawable!!.bounds.height() + cloneIconOffset))
            mCloneDrawable!!.draw(canvas)
            canvas.restore()
        } else if (isDrawZoomWindowClone) {
            canvas.save()
            canvas.translate(
                (width - paddingRight - leftOffsetBetweenIconAndView -
                        mZoomWindowCloneDrawable!!.bounds.width() + cloneIconOffset),
                (height - paddingBottom - topOffsetBetweenIconAndView -
                        mZoomWindowCloneDrawable!!.bounds.height() + cloneIconOffset))
            mZoomWindowCloneDrawable!!.draw(canvas)
            canvas.restore()
        }
        drawShimmerIfNeeded(canvas)
    }

    /**
     * Uses mShimmerSaveCount as the running flag. It holds canvas.saveCount, which is at least 1,
     * so a value above 0 means a shimmer is active.
     */
    private fun drawShimmerIfNeeded(canvas: Canvas) {
        // The shimmer is drawn on a saved canvas layer that is restored once it is drawn
        if (mEnableShimmer) {
            // A shimmer starts only when a bitmap is shown, no shimmer is running yet and no helper
            // exists. This stops a second shimmer from being started on later frames. A finished
            // shimmer turns itself off, so it plays once each time shimmer is turned on.
            if (mBitmap != null && mShimmerSaveCount == 0 &&
                mShimmerHelper == null) {
                // Created only on the first qualifying frame; later frames reuse it until it
                // finishes or shimmer is turned off.
                mShimmerHelper = ShimmerHelper()
                mShimmerSaveCount = canvas.saveCount
                // Shimmer bounds match the image area, including both view padding and image
                // padding.
                val shimmerLeft = paddingLeft + mImagePaddingLeft.toInt()
                val shimmerTop = paddingTop + mImagePaddingTop.toInt()

                mShimmerHelper?.apply {
                    initial(
                        shimmerLeft,
                        shimmerTop,
                        shimmerLeft + mImageWidth,
                        shimmerTop + mImageHeight
                    )
                }

                // The saveCount check makes callbacks arriving after a reset do nothing.
                mShimmerHelper?.mOnShimmerUpdateListener = {
                    if (mShimmerSaveCount > 0) {
                        postInvalidate()
                    }
                }

                // Finishing clears the flag and helper and turns mEnableShimmer off, so the
                // shimmer plays once each time it is enabled, then notifies the caller.
                mShimmerHelper?.mOnShimmerFinishListener = {
                    if (mShimmerSaveCount > 0) {
                        mShimmerSaveCount = 0
                        mEnableShimmer = false
                        mShimmerHelper?.destroy()
                        mShimmerHelper = null
                        mShimmerEndCallback?.invoke()
                    }
                }

                mShimmerHelper?.startShimmer()
            }
            if (mShimmerSaveCount > 0) {
                // Draws the shimmer into an offscreen layer and composites it back over the image.
                val layerCount = canvas.saveLayer(null, null)
                mShimmerHelper?.drawShimmer(canvas)
                canvas.restoreToCount(layerCount)
            }
        } else {
            // Turning shimmer off mid-run destroys the helper without invoking
            // mShimmerEndCallback.
            mShimmerSaveCount = 0
            mShimmerHelper?.destroy()
            mShimmerHelper = null
        }
    }

    fun getBitmap(): Bitmap? {
        return mBitmap
    }

    fun getCloneDrawable(): Drawable? {
        return mCloneDrawable
    }

    fun setImageAnimation(
        assetName: String,
        scale: Float,
    ) {
        runDelayed {
            mBitmap = null
            // A fresh drawable is created on every call. The composition loads asynchronously and
            // is attached through the listener, so early frames may draw nothing.
            mLottieDrawable = LottieDrawable()
            try {
                DebugLog.i("AssertName", assetName)
                LottieCompositionFactory.fromAsset(App.sContext, assetName).addListener(
                    LottieListener<LottieComposition> { composition ->
                        mLottieDrawable?.setComposition(composition)
                    },
                )
            } catch (e: Exception) {
                DebugLog.e(TAG, e.message)
            }
            // Clearing the shader stops the circle path from painting a previous bitmap.
            mPaint.setShader(null)
            mLottieDrawable!!.addAnimatorUpdateListener {
                invalidate()
            }
            // Registers this view so onAnimationEnd redraws the final frame.
            mLottieDrawable!!.addAnimatorListener(this@CombinedImageView)
            // One repeat, so the animation plays twice in total.
            mLottieDrawable!!.repeatCount = 1
            mLottieDrawable!!.playAnimation()
        }
    }

    fun setImageDrawableAlias(bitmap: Bitmap?) {
        runDelayed {
            // Drops any running animation so onDraw falls back to the bitmap.
            mLottieDrawable?.clearComposition()
            mLottieDrawable = null
            mBitmap = bitmap
            // A null bitmap leaves the previous shader and source rect in place. The shader is
            // rebuilt only if isClipCircle is already true at this moment.
            mBitmap?.let {
                if (isClipCircle) {
                    mPaint.setShader(BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP))
                }
                // The whole bitmap is the source, so it is stretched into mShowImageRect whatever
                // its size.
                mOriginImageRect.set(0, 0, it.width, it.height)
            }
            invalidate()
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * Redraws once the Lottie animation stops so its last frame is shown.
     */
    override fun onAnimationEnd(animation: Animator) {
        invalidate()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
