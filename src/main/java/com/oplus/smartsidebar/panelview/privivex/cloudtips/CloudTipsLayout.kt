/*
 * A ConstraintLayout that shows a cloud-sync tip bar with a description text switcher, an event
 * button and an animated icon, and animates between error, normal and gone modes. Callers store
 * the title and icon with updateTitleIcon and the status with updateCloudStatus, then call
 * setErrorModel, setNormalModel or hideTipsModel. Those calls measure the target height with
 * CloudMeasureTipsUtils and post the shared mAnimatorRunnable, which runs either a resize-and-fade
 * set or a shrink-and-fade-out set. CloudAnimatorListener does the deferred work when animations
 * start or end: it swaps the title, toggles the event button, loads the new icon or hides the
 * layout. release cancels and drops every animator.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.smartsidebar.R
import app.res.StringIds
import app.res.ViewIds
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.animation.f_2
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.panelview.privivex.cloudtips.utils.CloudMeasureTipsUtils
import com.oplus.smartsidebar.panelview.privivex.view.custom.CustomTextSwitcher
import feedback.PressFeedbackHelper

/**
 * 云盘
 * 下部 Tips layout
 */
open class CloudTipsLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "CloudTipsLayout"
        private const val DURATION_100 = 100L
        private const val DURATION_200 = 200L
        private const val DURATION_300 = 300L
        private const val FLOAT_12 = 12f
        private const val FLOAT_HALF_4 = 0.4f

        /**
         * Each CloudAnimatorListener gets one of these types in initAnimator, and the type selects
         * what it does on start, end or cancel.
         */
        private const val ANIMAL_END_DEAL_TYPE_VISIBLE = 0
        private const val ANIMAL_END_DEAL_TYPE_GONE = 1
        private const val ANIMAL_END_DEAL_TYPE_VALUE = 2
        private const val ANIMAL_END_DEAL_TYPE_ICON_CHANGE = 3

        /**
         * These mode values are returned by getTipsViewType and passed to measureTipsHeight, so
         * the measured height can differ per mode; the layout starts in the gone mode.
         */
        const val TIPS_VIEW_TYPE_MODEL_ERROR = 1010

        const val TIPS_VIEW_TYPE_MODEL_NORMAL = 1011

        const val TIPS_VIEW_TYPE_MODEL_GONE = 1012
    }

    // Holds the status last given to updateCloudStatus; it is passed to the click listener and
    // decides whether the icon loops.
    private var mData: SyncData? = null

    private var mTipsViewType = TIPS_VIEW_TYPE_MODEL_GONE

    private var descTv: CustomTextSwitcher? = null

    // mTitleStr is the pending title that later steps apply; mLastTitleStr is the text last set on
    // descTv, which setTitleText compares against so that an equal title is not set again.
    private var mTitleStr = context.getString(StringIds.transfer_dock_cloud_sync_ing)

    private var mLastTitleStr = ""

    private var loading: EffectiveAnimationView? = null

    // Holds the icon resource last loaded into loading; -1 matches no resource, so the first
    // comparison with mRawResource counts as a change.
    private var mLastRawResource = -1

    private var mRawResource = R.drawable.icon_cloud_sync

    // These animators are built once in initAnimator and reused; each run resets their values with
    // setIntValues or setFloatValues.
    private var mGoneTransAnimator: ValueAnimator? = null

    private var mVisibleTransAnimator: ValueAnimator? = null

    private var mVisibleLastAlphaAnimator: ValueAnimator? = null

    private var mVisibleCurrentAlphaAnimator: ValueAnimator? = null

    private var mIconLastAlphaAnimal: ValueAnimator? = null

    private var mIconCurrentAlphaAnimal: ValueAnimator? = null

    private var mContentAlphaAnimator: ValueAnimator? = null

    private var mNoneVisibleAnimatorSet: AnimatorSet? = null

    private var mHasVisibleAnimatorSet: AnimatorSet? = null

    private var mGoneAnimatorSet: AnimatorSet? = null

    private var mIconAnimatorSet: AnimatorSet? = null

    private var eventBtn: TextView? = null

    private var clickListener: OnLinkTextClickListener? = null

    // An off-screen TextView passed to measureTipsHeight, so text can be measured without changing
    // the visible views.
    private val mMeasureTextView = TextView(context)

    // Children can be found only after inflation; initView looks up loading before initAnimator
    // builds the icon animators that target it.
    public override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun initAnimator() {
        mHasVisibleAnimatorSet = AnimatorSet()
        mNoneVisibleAnimatorSet = AnimatorSet()
        mGoneAnimatorSet = AnimatorSet()
        mIconAnimatorSet = AnimatorSet()

        // The animated int reaches the layout through CloudAnimUpdateListener, which writes it
        // into layoutParams.height; the height read here is replaced by setIntValues before each
        // run.
        mVisibleTransAnimator = ObjectAnimator.ofInt(this, "view", 1, height).apply {
            duration = DURATION_300
            interpolator = f_2()
        }

        mGoneTransAnimator = ObjectAnimator.ofInt(this, "view", height, 1).apply {
            duration = DURATION_300
            interpolator = f_2()
        }

        // A single alpha animator on the whole layout, reused for fading in and out by resetting
        // its float values.
        mContentAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            duration = DURATION_100
            interpolator = f_2()
        }

        mVisibleLastAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).apply {
            duration = DURATION_100
            interpolator = f_2()
        }

        mVisibleCurrentAlphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).apply {
            duration = DURATION_100
            interpolator = f_2()
        }

        // The icon dims from 1 to 0.4 over 100 ms, then returns to 1 over 200 ms; the start of the
        // return triggers the drawable swap, so the new icon appears while dim and then brightens.
        mIconLastAlphaAnimal = ObjectAnimator.ofFloat(loading, "alpha", 1f, FLOAT_HALF_4).apply {
            duration = DURATION_100
            interpolator = f_2()
        }

        mIconCurrentAlphaAnimal = ObjectAnimator.ofFloat(loading, "alpha", FLOAT_HALF_4, 1f).apply {
            duration = DURATION_200
            interpolator = f_2()
        }
        // Wiring: the end of the fade-out swaps the title, the end of the grow toggles the event
        // button, and the end or cancel of the shrink hides the layout.
        mIconCurrentAlphaAnimal?.addListener(CloudAnimatorListener(ANIMAL_END_DEAL_TYPE_ICON_CHANGE))
        mVisibleLastAlphaAnimator?.addListener(CloudAnimatorListener(ANIMAL_END_DEAL_TYPE_VALUE))
        mVisibleTransAnimator?.addUpdateListener(CloudAnimUpdateListener())
        mVisibleTransAnimator?.addListener(CloudAnimatorListener(ANIMAL_END_DEAL_TYPE_VISIBLE))
        mGoneTransAnimator?.addUpdateListener(CloudAnimUpdateListener())
        mGoneTransAnimator?.addListener(CloudAnimatorListener(ANIMAL_END_DEAL_TYPE_GONE))
    }

    private fun initView() {
        descTv = findViewById(ViewIds.subtitle_desc)
        eventBtn = findViewById(ViewIds.subtitle_event)
        loading = findViewById(ViewIds.loading_anim)
        descTv?.apply {
            setAnimDirection(0)
            setAnimateFirstView(false)
        }

        // The whole layout is the click target, and it forwards the current mData, which may still
        // be null.
        setOnClickListener {
            clickListener?.onClick(mData)
        }

        setCardPressAnima()

        initAnimator()
    }

    // The touch listener returns false, so events still reach the click listener; it only drives
    // press feedback on down, up and cancel.
    private fun setCardPressAnima() {
        val feedbackUtils = PressFeedbackHelper(this, 0)
        this.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    feedbackUtils.setPressed(true)
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> {
                    feedbackUtils.setPressed(false)
                }
            }
            false
        }
    }

    private fun setIconAnimalRepeatCount() {
        // The icon loops without end while SyncData reports a sync in progress; otherwise it plays
        // once.
        if (SyncData.isCloudSyncIng(mData)) {
            DebugLog.d(TAG, "setIconAnimalRepeatCount  repeatCount = INFINITE")
            loading?.repeatCount = ObjectAnimator.INFINITE
        } else {
            DebugLog.d(TAG, "setIconAnimalRepeatCount  repeatCount = 0")
            loading?.repeatCount = 0
        }
    }

    // An inner class, so each callback reads mTitleStr, mTipsViewType and mRawResource as they are
    // when it fires, not when it was created.
    inner class CloudAnimatorListener(private val animalEndDealType: Int) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            DebugLog.d(TAG, "onAnimationEnd animalEndDealType == $animalEndDealType")
            when (animalEndDealType) {
                // This fires after the old content has faded out, so the new title and button
                // state change while the layout is transparent, before the fade-in.
                ANIMAL_END_DEAL_TYPE_VALUE -> {
                    // 切换内容
                    setTitleText(mTitleStr)
                    if (TIPS_VIEW_TYPE_MODEL_ERROR == mTipsViewType) {
                        eventBtn?.visibility = VISIBLE
                    } else {
                        eventBtn?.visibility = GONE
                    }
                }
                ANIMAL_END_DEAL_TYPE_VISIBLE -> {
                    // 容器加载完毕
                    if (TIPS_VIEW_TYPE_MODEL_ERROR == mTipsViewType) {
                        eventBtn?.visibility = VISIBLE
                    } else {
                        eventBtn?.visibility = GONE
                    }
                }
                ANIMAL_END_DEAL_TYPE_GONE -> {
                    // 隐藏容器
                    changeVisibleToGone()
                }
                else -> {
                }
            }
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            DebugLog.d(TAG, "onAnimationStart animalEndDealType == $animalEndDealType")
            when (animalEndDealType) {
                // The drawable swap happens when the brighten animator starts, which is after the
                // dimming step in both the icon set and the visible set.
                ANIMAL_END_DEAL_TYPE_ICON_CHANGE -> {
                    setIconAnimalDrawables(mRawResource)
                }
                else -> {
                }
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            DebugLog.d(TAG, "onAnimationCancel animalEndDealType == $animalEndDealType")
            when (animalEndDealType) {
                // A cancelled shrink also hides the layout. When runVisibleAnimator cancels a
                // running shrink, the layout becomes GONE, so the posted run takes the
                // fade-in-from-hidden branch.
                ANIMAL_END_DEAL_TYPE_GONE -> {
                    // 隐藏容器
                    changeVisibleToGone()
                }
                else -> {
                }
            }
        }
    }

    private fun changeVisibleToGone() {
        visibility = GONE
        eventBtn?.visibility = GONE
        loading?.visibility = GONE
    }

    // The icon is animated only when the caller asks and the resource differs from the one loaded.
    // The title always goes through setTitleText, which skips it when unchanged.
    private fun setTitleOrIcon(needUpdateIcon: Boolean) {
        DebugLog.d(TAG, "setTitleOrIcon needUpdateIcon == $needUpdateIcon")
        val iconChange = mRawResource != mLastRawResource
        if (needUpdateIcon && iconChange) {
            iconAlphaAnimator()
        }
        setTitleText(mTitleStr)
    }

    private fun iconAlphaAnimator() {
        DebugLog.d(TAG, "IconAlphaAnimator")
        // The set is cancelled before the play order is set up again and restarted, so the dim
        // step always runs before the brighten step.
        mIconAnimatorSet?.cancel()
        mIconAnimatorSet?.play(mIconCurrentAlphaAnimal)?.after(mIconLastAlphaAnimal)
        mIconAnimatorSet?.start()
    }

    private fun checkSetTitleOrIcon() {
        DebugLog.d(TAG, "checkSetTitleOrIcon")
        // When hidden, the title is applied at once without an icon swap; the icon is loaded
        // later, when the fade-in set starts mIconCurrentAlphaAnimal.
        if (visibility == GONE) {
            DebugLog.d(TAG, "checkSetTitleOrIcon visibility == View.GONE")
            setTitleOrIcon(false)
        }
    }

    private fun setTitleText(title: String) {
        if (TextUtils.equals(title, mLastTitleStr)) {
            DebugLog.i(TAG, "  sameTitle desc:$title")
            return
        }
        descTv?.setText(title)
        mLastTitleStr = title
    }

    // Makes the icon visible, loads the resource, sets looping from the sync status and records
    // the resource, so setTitleOrIcon will not animate the same icon again.
    private fun setIconAnimalDrawables(rawResource: Int) {
        loading?.visibility = VISIBLE
        loading?.setAnimation(rawResource)
        setIconAnimalRepeatCount()
        loading?.v()
        mLastRawResource = rawResource
    }

    // Cancels every animator and set. A running shrink animator is cancelled too, and its listener
    // then hides the layout.
    private fun cancelAnimator() {
        DebugLog.d(TAG, "cancelAnimator")
        mGoneTransAnimator?.cancel()
        mVisibleTransAnimator?.cancel()
        mVisibleCurrentAlphaAnimator?.cancel()
        mVisibleLastAlphaAnimator?.cancel()
        mContentAlphaAnimator?.cancel()
        mIconLastAlphaAnimal?.cancel()
        mIconCurrentAlphaAnimal?.cancel()
        mNoneVisibleAnimatorSet?.cancel()
        mHasVisibleAnimatorSet?.cancel()
        mGoneAnimatorSet?.cancel()
        mIconAnimatorSet?.cancel()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun transAlphaVisibleAnimator(startHeight: Int, endHeight: Int) {
        mVisibleTransAnimator?.setIntValues(startHeight, endHeight)
        if (visibility != VISIBLE) {
            visibility = VISIBLE
            mNoneVisibleAnimatorSet?.cancel()
            mContentAlphaAnimator?.setFloatValues(0f, 1f)
            mNoneVisibleAnimatorSet?.playTogether(mVisibleTransAnimator, mContentAlphaAnimator, mIconCurrentAlphaAnimal)
            mNoneVisibleAnimatorSet?.start()
        } else {
            mHasVisibleAnimatorSet?.let {
                val tempVisibleTransAnimator: ValueAnimator? = mVisibleTransAnimator
                val tempLastAlphaAnimator: ValueAnimator? = mVisibleLastAlphaAnimator
                val tempLastIconAlphaAnimator: ValueAnimator? = mIconLastAlphaAnimal
                it.play(tempVisibleTransAnimator)?.with(tempLastAlphaAnimator)?.with(tempLastIconAlphaAnimator)
            }
            mHasVisibleAnimatorSet?.play(mVisibleCurrentAlphaAnimator)?.after(DURATION_100)?.after(mVisibleLastAlphaAnimator)
            mHasVisibleAnimatorSet?.play(mIconCurrentAlphaAnimal)?.after(mIconLastAlphaAnimal)
            mHasVisibleAnimatorSet?.start()
        }
    }

    // Shrinks from the current height to 1 rather than 0, because CloudAnimUpdateListener ignores
    // heights that are not positive; the layout also fades to 0, and the end or cancel listener
    // then sets it GONE.
    private fun transAlphaGoneAnimator() {
        DebugLog.d(TAG, "gone")
        mGoneAnimatorSet?.cancel()
        mGoneTransAnimator?.setIntValues(height, 1)
        mContentAlphaAnimator?.setFloatValues(1f, 0f)
        mGoneAnimatorSet?.playTogether(mGoneTransAnimator, mContentAlphaAnimator)
        mGoneAnimatorSet?.start()
    }

    private fun runVisibleAnimator(startHeight: Int, endHeight: Int) {
        // There is a single shared runnable: a pending post is removed and its parameters are
        // overwritten, so only the latest visible or gone request runs.
        removeCallbacks(mAnimatorRunnable)
        cancelAnimator()
        post(mAnimatorRunnable.visible(true).setAnimalHeight(startHeight, endHeight))
    }

    private fun runGoneAnimator() {
        removeCallbacks(mAnimatorRunnable)
        cancelAnimator()
        post(mAnimatorRunnable.visible(false))
    }

    inner class CloudAnimUpdateListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // A non-positive or missing value leaves the height unchanged, and setting
            // layoutParams again asks for a new layout. The cast requires the parent to give
            // FrameLayout.LayoutParams; any other type throws ClassCastException.
            val height = animation.animatedValue as Int? ?: 0
            val marginLayoutParams: MarginLayoutParams = layoutParams as FrameLayout.LayoutParams
            if (height > 0 && height != marginLayoutParams.height) {
                marginLayoutParams.height = height
            }
            layoutParams = marginLayoutParams
        }
    }

    // After this call every animator field is null, so later mode calls skip animating through the
    // null-safe calls, and initAnimator is not run again.
    fun release() {
        DebugLog.d(TAG, "release")
        cancelAnimator()
        mVisibleTransAnimator?.removeAllListeners()
        mGoneTransAnimator?.removeAllListeners()
        mVisibleLastAlphaAnimator?.removeAllListeners()
        mIconCurrentAlphaAnimal?.removeAllListeners()
        mGoneTransAnimator = null
        mVisibleTransAnimator = null
        mVisibleLastAlphaAnimator = null
        mVisibleCurrentAlphaAnimator = null
        mContentAlphaAnimator = null
        mIconCurrentAlphaAnimal = null
        mIconLastAlphaAnimal = null
        mNoneVisibleAnimatorSet = null
        mHasVisibleAnimatorSet = null
        mGoneAnimatorSet = null
        mIconAnimatorSet = null
        removeCallbacks(mAnimatorRunnable)
    }

    // The fluent setters return the same object, so runVisibleAnimator can post the configured
    // runnable in one expression.
    private val mAnimatorRunnable = object : VisibleRunnable {
        var visibleStartHeight = 0
        var visibleEndHeight = 0
        var viewVisible = false

        override fun visible(viewVisible: Boolean): VisibleRunnable {
            this.viewVisible = viewVisible
            return this
        }

        override fun setAnimalHeight(startHeight: Int, endHeight: Int): VisibleRunnable {
            visibleStartHeight = startHeight
            visibleEndHeight = endHeight
            return this
        }

        override fun run() {
            if (viewVisible) {
                transAlphaVisibleAnimator(visibleStartHeight, visibleEndHeight)
            } else {
                transAlphaGoneAnimator()
            }
        }
    }

    fun setEvenText(evenText: String) {
        // The event text is skipped when it equals the text already on the button.
        if (TextUtils.equals(evenText, eventBtn?.text)) {
            DebugLog.i(TAG, "setEvenText sameText even:$evenText")
            return
        }
        eventBtn?.text = evenText
    }

    // Returns the measured height. For example, switching from normal at height 100 to error
    // measured at 140 animates 100 to 140. If the layout is already in error and the height is
    // unchanged, setTitleOrIcon(true) updates the title and cross-fades the icon in place with no
    // resize.
    fun setErrorModel(): Int {
        DebugLog.d(TAG, "error model")
        val lateOldHeight = height
        var newHeight: Int
        if (mTipsViewType != TIPS_VIEW_TYPE_MODEL_ERROR) {
            checkSetTitleOrIcon()
            mTipsViewType = TIPS_VIEW_TYPE_MODEL_ERROR
            newHeight = CloudMeasureTipsUtils.measureTipsHeight(
                context,
                mMeasureTextView,
                mTipsViewType,
                this,
                eventBtn,
                mTitleStr,
            )
            DebugLog.d(TAG, "setErrorModel oldHeight == $lateOldHeight, newHeight == $newHeight")
            runVisibleAnimator(lateOldHeight, newHeight)
        } else {
            newHeight =
                CloudMeasureTipsUtils.measureTipsHeight(
                    context,
                    mMeasureTextView,
                    mTipsViewType,
                    this,
                    eventBtn,
                    mTitleStr,
                )
            DebugLog.d(TAG, "setErrorModel else oldHeight == $lateOldHeight, newHeight == $newHeight")
            // The layout is resized only when the height changes; an unchanged height keeps the
            // size and updates content in place.
            if (lateOldHeight != newHeight) {
                checkSetTitleOrIcon()
                runVisibleAnimator(lateOldHeight, newHeight)
            } else {
                setTitleOrIcon(true)
            }
        }
        return newHeight
    }

    fun setNormalModel(): Int {
        DebugLog.d(TAG, "normal model")
        val lateOldHeight = height
        var newHeight: Int
        // The same flow as setErrorModel, but for the normal mode.
        if (mTipsViewType != TIPS_VIEW_TYPE_MODEL_NORMAL) {
            mTipsViewType = TIPS_VIEW_TYPE_MODEL_NORMAL
            newHeight =
                CloudMeasureTipsUtils.measureTipsHeight(
                    context,
                    mMeasureTextView,
                    mTipsViewType,
                    this,
                    eventBtn,
                    mTitleStr,
                )
            DebugLog.d(TAG, "setNormalModel oldHeight == $lateOldHeight, newHeight == $newHeight")
            checkSetTitleOrIcon()
            runVisibleAnimator(lateOldHeight, newHeight)
        } else {
            newHeight =
                CloudMeasureTipsUtils.measureTipsHeight(
                    context,
                    mMeasureTextView,
                    mTipsViewType,
                    this,
                    eventBtn,
                    mTitleStr,
                )
            DebugLog.d(TAG, "setNormalModel else oldHeight == $lateOldHeight, newHeight == $newHeight")
            if (lateOldHeight != newHeight) {
                checkSetTitleOrIcon()
                runVisibleAnimator(lateOldHeight, newHeight)
            } else {
                setTitleOrIcon(true)
            }
        }
        return newHeight
    }

    // The mode is recorded even when the layout is already gone. In that case the pending runnable
    // is removed, so a queued visible run cannot show the layout again.
    fun hideTipsModel() {
        mTipsViewType = TIPS_VIEW_TYPE_MODEL_GONE

        if (visibility == GONE) {
            DebugLog.d(TAG, "hideTipsModel already is gone return")
            removeCallbacks(mAnimatorRunnable)
            return
        }
        runGoneAnimator()
    }

    fun getTipsViewType(): Int {
        return mTipsViewType
    }

    fun setOnLinkTextClickListener(clickListener: OnLinkTextClickListener?) {
        this.clickListener = clickListener
    }

    // Only stores the values; they take effect on the next mode call or in the animation
    // listeners.
    fun updateTitleIcon(title: String, rawResource: Int) {
        DebugLog.d(TAG, "updateTitleIcon title == $title")
        mTitleStr = title
        mRawResource = rawResource
    }

    fun updateCloudStatus(data: SyncData) {
        mData = data
    }

    fun getCloudStatus(): SyncData? {
        return mData
    }

    // Shows the icon again only when a status exists and the layout is visible;
    // changeVisibleToGone is what hides it.
    fun checkIconVisible() {
        if (mData != null) {
            if (visibility == VISIBLE) {
                loading?.visibility = VISIBLE
            }
        }
    }
}
