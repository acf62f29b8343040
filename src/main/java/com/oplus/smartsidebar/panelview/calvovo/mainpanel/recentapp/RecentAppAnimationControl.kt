/*
 * Crossfades a pair of recent-app slots. Six spring animators take the main view's labels and
 * images from opaque and full size to transparent and 0.8 scale. Six more take the CPS view's
 * labels and images from transparent and 0.8 scale up to opaque and full size. Each runAnimator
 * call stores the caller's callbacks, rebuilds both SpringAnimationSets with fresh start values
 * and starts them together. The CPS set's listener fires the CPS callback when it starts and the
 * main callback when it ends, while notExecutedAnimation is the path that skips animation.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp

import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.custom.SpringAnimationSet
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentAppViewHolder
import animation.FeatureUtil
import animation.KeyFilter
import animation.SpringParams

/**
 * Animates the recent app items: the old items in the main view fade and shrink out,
 * while the new items in the CPS view fade and grow in.
 */
class RecentAppAnimationControl(
    holder: RecentAppViewHolder
) {

    /**
     * Chooses the start value a CPS animator is reset to; because the class is sealed, the when in
     * resetAnimationSet must cover every subtype.
     */
    sealed class AnimType(){
        object Alpha : AnimType()
        object Scale : AnimType()
    }

    /**
     * Run from the CPS set's end listener, so the main-view update waits until the incoming items
     * have finished animating.
     */
    private var mainUpdateCallback: (() -> Unit)? = null
    /**
     * Run from the CPS set's start listener, as the incoming items begin to appear.
     */
    private var cpsUpdateCallback: (() -> Unit)? = null

    /**
     * Empties both sets and re-adds all twelve animators with reset start values, so a repeated
     * run starts from the same pose rather than from wherever the last run left the views.
     */
    private fun resetAnimationSet() {
        //Reset animation set.
        mainAnimatorSet.clearAllAnimations()
        cpsAnimatorSet.clearAllAnimations()
        val listOfMain = listOf(
            mainLabelAlphaAnimator1 to "mainLabelAlphaAnimator1",
            mainImageAlphaAnimator1 to "mainImageAlphaAnimator1",
            mainImageScaleXAnimator1 to "mainImageScaleXAnimator1",
            mainLabelAlphaAnimator2 to "mainLabelAlphaAnimator2",
            mainImageAlphaAnimator2 to "mainImageAlphaAnimator2",
            mainImageScaleXAnimator2 to "mainImageScaleXAnimator2"
        )
        // Every main animator restarts at VALUE_NORMAL (1f), since all of them move outward toward
        // 0f alpha or 0.8 scale.
        listOfMain.forEach { (animator, tag) ->
            animator.setStartValue(VALUE_NORMAL)
            mainAnimatorSet.addAnimationWithTag(
                animator,
                tag
            )
        }

        val listOfCps = listOf<Triple<KeyFilter, String, AnimType>>(
            Triple(cpsLabelAlphaAnimator1, "cpsLabelAlphaAnimator1", AnimType.Alpha),
            Triple(cpsImageAlphaAnimator1, "cpsImageAlphaAnimator1", AnimType.Alpha),
            Triple(cpsImageScaleXAnimator1, "cpsImageScaleXAnimator1", AnimType.Scale),
            Triple(cpsLabelAlphaAnimator2, "cpsLabelAlphaAnimator2", AnimType.Alpha),
            Triple(cpsImageAlphaAnimator2, "cpsImageAlphaAnimator2", AnimType.Alpha),
            Triple(cpsImageScaleXAnimator2, "cpsImageScaleXAnimator2", AnimType.Scale)
        )
        // For example, cpsImageScaleXAnimator1 is tagged Scale and restarts at 0.8f, while each
        // alpha animator restarts at 0f.
        listOfCps.forEach { triple ->
            val value = when (triple.third) {
                is AnimType.Alpha -> VALUE_TRANSPARENT
                is AnimType.Scale -> SCALE_MIDDLE
            }
            triple.first.setStartValue(value)
            cpsAnimatorSet.addAnimationWithTag(
                triple.first,
                triple.second
            )
        }
        // Only the CPS set has a listener, so both callbacks are timed by the incoming animation,
        // not by the main set.
        cpsAnimatorSet.addAnimListener(object : SpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                DebugLog.d(TAG, "newAnimatorSet onAnimStart")
                cpsUpdateCallback?.invoke()
            }

            override fun onAnimEnd() {
                DebugLog.d(TAG, "newAnimatorSet onAnimEnd")
                mainUpdateCallback?.invoke()
            }
        })
    }

    /**
     * Built lazily, so the holder's views are first read and reset when resetAnimationSet first
     * runs; the fetch call writes the view's starting alpha or scale only that one time.
     */
    private val mainLabelAlphaAnimator1 by lazy {
        fetchOldAlphaAnimator(holder.mainRecentLabel1)
    }

    private val mainImageAlphaAnimator1 by lazy {
        fetchOldAlphaAnimator(holder.mainRecentImage1)
    }

    private val mainImageScaleXAnimator1 by lazy {
        fetchOldScaleXAnimator(holder.mainRecentImage1)
    }

    private val mainLabelAlphaAnimator2 by lazy {
        fetchOldAlphaAnimator(holder.mainRecentLabel2)
    }

    private val mainImageAlphaAnimator2 by lazy {
        fetchOldAlphaAnimator(holder.mainRecentImage2)
    }

    private val mainImageScaleXAnimator2 by lazy {
        fetchOldScaleXAnimator(holder.mainRecentImage2)
    }

    private val cpsLabelAlphaAnimator1 by lazy {
        fetchNewAlphaAnimator(holder.cpsRecentLabel1)
    }

    private val cpsImageAlphaAnimator1 by lazy {
        fetchNewAlphaAnimator(holder.cpsRecentImage1)
    }

    private val cpsImageScaleXAnimator1 by lazy {
        fetchNewScaleXAnimator(holder.cpsRecentImage1)
    }

    private val cpsLabelAlphaAnimator2 by lazy {
        fetchNewAlphaAnimator(holder.cpsRecentLabel2)
    }

    private val cpsImageAlphaAnimator2 by lazy {
        fetchNewAlphaAnimator(holder.cpsRecentImage2)
    }

    private val cpsImageScaleXAnimator2 by lazy {
        fetchNewScaleXAnimator(holder.cpsRecentImage2)
    }


    private val mainAnimatorSet = SpringAnimationSet()
    private val cpsAnimatorSet = SpringAnimationSet()

    private fun fetchOldAlphaAnimator(view: View): KeyFilter {
        // Reset current alpha.
        view.alpha = VALUE_NORMAL
        return KeyFilter(view, FeatureUtil.ALPHA).apply {
            setSpring(
                SpringParams().bounce(RECENT_OLD_ALPHA_BOUNCE)
                    .response(RECENT_OLD_ALPHA_RESPONSE)
                    .finalPosition(VALUE_TRANSPARENT)
            )
            setStartValue(VALUE_NORMAL)
            setMinimumVisibleChange(0.00390625f)
        }
    }

    /**
     * KeyFilter drives only SCALE_X, and the update listener copies each value into scaleY so the
     * image shrinks evenly; at 0.9 both axes read 0.9.
     */
    private fun fetchOldScaleXAnimator(view: View): KeyFilter {
        // Reset current scale.
        view.scaleX = VALUE_NORMAL
        view.scaleY = VALUE_NORMAL
        return KeyFilter(view, FeatureUtil.SCALE_X).apply {
            setSpring(
                SpringParams().bounce(RECENT_OLD_SCALE_BOUNCE)
                    .response(RECENT_OLD_SCALE_RESPONSE)
                    .finalPosition(SCALE_MIDDLE)
            )
            setStartValue(VALUE_NORMAL)
            setMinimumVisibleChange(0.002f)
            addUpdateListener { _, value ,_->
                view.scaleY = value
            }
        }
    }

    /**
     * Mirrors fetchOldAlphaAnimator in the other direction, from 0f up to 1f, with the same zero
     * bounce and 0.3 response.
     */
    private fun fetchNewAlphaAnimator(view: View): KeyFilter {
        // Reset current alpha.
        view.alpha = VALUE_TRANSPARENT
        return KeyFilter(view, FeatureUtil.ALPHA).apply {
            setSpring(
                SpringParams().bounce(RECENT_NEW_ALPHA_BOUNCE)
                    .response(RECENT_NEW_ALPHA_RESPONSE)
                    .finalPosition(VALUE_NORMAL)
            )
            setStartValue(VALUE_TRANSPARENT)
            setMinimumVisibleChange(0.00390625f)
        }
    }

    /**
     * The view is preset to 0.8 on both axes so the first frame matches the start value; this is
     * the only spring given a nonzero bounce (0.28).
     */
    private fun fetchNewScaleXAnimator(view: View): KeyFilter {
        // Reset current scale.
        view.scaleX = SCALE_MIDDLE
        view.scaleY = SCALE_MIDDLE
        return KeyFilter(view, FeatureUtil.SCALE_X).apply {
            setSpring(
                SpringParams().bounce(RECENT_NEW_SCALE_BOUNCE)
                    .response(RECENT_NEW_SCALE_RESPONSE)
                    .finalPosition(VALUE_NORMAL)
            )
            setStartValue(SCALE_MIDDLE)
            setMinimumVisibleChange(0.002f)
            addUpdateListener { _, value, _->
                view.scaleY = value
            }
        }
    }

    /**
     * Starts nothing itself; both layouts must be visible before runAnimator, so the outgoing and
     * incoming items are drawn together while they animate.
     */
    fun needExecutedAnimation(holder: RecentAppViewHolder) {
        // need animate and show recent layout.
        holder.cpsRecentLayout.visibility = View.VISIBLE
        holder.mainRecentLayout.visibility = View.VISIBLE
    }

    /**
     * Path with no animation: the CPS layout is hidden and the main views are set straight to full
     * alpha and scale, undoing any values a run left halfway.
     */
    fun notExecutedAnimation(holder: RecentAppViewHolder) {
        DebugLog.d(TAG, "notExecutedAnimation")
        holder.cpsRecentLayout.visibility = View.GONE
        holder.mainRecentLayout.visibility = View.VISIBLE

        // set the animation field to default value.
        holder.mainRecentImage1.alpha = VALUE_NORMAL
        holder.mainRecentImage1.scaleX = VALUE_NORMAL
        holder.mainRecentImage1.scaleY = VALUE_NORMAL
        holder.mainRecentImage2.alpha = VALUE_NORMAL
        holder.mainRecentImage2.scaleX = VALUE_NORMAL
        holder.mainRecentImage2.scaleY = VALUE_NORMAL
        holder.mainRecentLabel1.alpha = VALUE_NORMAL
        holder.mainRecentLabel2.alpha = VALUE_NORMAL
    }

    /**
     * The callbacks are stored before resetAnimationSet so the listener it attaches reads the
     * current ones. The sets are rebuilt before they start, and the two starts run back to back so
     * the fade-out and fade-in overlap.
     */
    fun runAnimator(
        cpsUpdateCallback: () -> Unit,
        mainUpdateCallback: () -> Unit
    ) {
        DebugLog.d(TAG, "runAnimator")
        this.cpsUpdateCallback = cpsUpdateCallback
        this.mainUpdateCallback = mainUpdateCallback
        // 1. Initial animation set.
        resetAnimationSet()
        // 2. Start animator.
        mainAnimatorSet.startAnimations()
        cpsAnimatorSet.startAnimations()
    }

    companion object {
        private const val TAG = "RecentAppAnimationControl"

        // 'Main' represent from 'Main View'
        // 'CPS' represent from 'CPS Card View'
        const val MAIN_TYPE = 100
        const val CPS_TYPE = 101

        private const val VALUE_NORMAL = 1f
        private const val VALUE_TRANSPARENT = 0f
        const val RECENT_OLD_ALPHA_BOUNCE = 0f
        const val RECENT_OLD_ALPHA_RESPONSE = 0.3f

        const val RECENT_OLD_SCALE_BOUNCE = 0f
        const val RECENT_OLD_SCALE_RESPONSE = 0.35f

        const val RECENT_NEW_ALPHA_BOUNCE = 0f
        const val RECENT_NEW_ALPHA_RESPONSE = 0.3f

        /**
         * SCALE_MIDDLE is both where the main images end and where the CPS images begin, so the
         * outgoing and incoming icons pass each other at 0.8.
         */
        private const val SCALE_MIDDLE = 0.8f
        const val RECENT_NEW_SCALE_BOUNCE = 0.28f
        const val RECENT_NEW_SCALE_RESPONSE = 0.45f
    }
}
