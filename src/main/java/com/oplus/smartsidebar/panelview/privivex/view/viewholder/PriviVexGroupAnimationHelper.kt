/*
 * Runs the expand and collapse animation of one group row in a list. bindAnimationView puts the
 * row's views straight into their expanded or collapsed state with no animation.
 * expandOrCollapseGroup flips the caller's flag for the group, reports the new value through the
 * callback, and plays five value animators together in one AnimatorSet. Before each run the
 * animators are rewired to a few reusable listener objects, and updateData resets each listener's
 * mode, direction and group position. onViewRecycled detaches every listener and cancels both
 * sets, so a reused row does not take part in an old run.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.drawable.Icon
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import app.res.DrawableIds
import app.res.ViewIds

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.utils.PriviVexGroupAnimationUtils

import java.util.ArrayList

/**
 * One instance serves one row view, and it holds that row's views, animators and listeners.
 */
class PriviVexGroupAnimationHelper(itemView: View) {

    /**
     * At rest an expanded row shows iconArrowUp and a collapsed row shows iconArrowDown. While the
     * rotation runs, the rotate listener shows the opposite icon.
     */
    val iconArrowUp = Icon.createWithResource(itemView.context, DrawableIds.ic_arrow_drop)
    val iconArrowDown = Icon.createWithResource(itemView.context, DrawableIds.ic_arrow_down)

    val groupCollapse: ConstraintLayout = itemView.findViewById(ViewIds.group_content_collapse_layout)
    val groupContentBackground: View = itemView.findViewById(ViewIds.group_content_background)
    val fileCount: TextView = itemView.findViewById(ViewIds.add_num)
    val rotateArrowView: AppCompatImageView = itemView.findViewById(ViewIds.rotate_arrow_view)

    /**
     * Both sets and all ten animators are created on first use and then reused for every toggle.
     * For that reason the bind methods remove listeners before adding them again.
     */
    private val collapseAnimatorSet: AnimatorSet? by lazy { AnimatorSet() }
    private val expandAnimatorSet: AnimatorSet? by lazy { AnimatorSet() }
    private val rotateExpandAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchRotateExpandAnim(rotateArrowView) }
    private val numExpandAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchNumExpandAnim(fileCount) }
    private val layoutOptionExpandAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchLayoutOptionExpandAnim(groupCollapse) }
    private val groupStackExpandAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchGroupStackExpandAnim() }
    private val groupConstraintExpandAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchGroupConstraintExpandAnim() }
    private val groupStackCollapseAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchGroupStackCollapseAnim() }
    private val groupConstraintCollapseAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchGroupConstraintCollapseAnim() }
    private val rotateCollapseAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchRotateCollapseAnim(rotateArrowView) }
    private val numCollapseAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchNumCollapseAnim(fileCount) }
    private val layoutOptionCollapseAnim: ValueAnimator? by lazy { PriviVexGroupAnimationUtils.fetchLayoutOptionCollapseAnim(groupCollapse) }
    /**
     * Both start methods reuse this scratch list and clear it before filling it.
     */
    private val aminList: ArrayList<Animator> = ArrayList()

    /**
     * Expand and collapse animators share these listener objects. The listener state written for
     * the latest run replaces the state from the run before it.
     */
    private val updateAnimationListener = CloudAnimUpdateListener()
    private val backgroundAlphaUpdateListener = CloudAnimUpdateListener()
    private val groupAnimatorListener = CloudAnimatorListener()
    private val rotateAnimatorListener = CloudAnimatorListener()
    private val numberAnimatorListener = CloudAnimatorListener()

    /**
     * Gives the static end state for a row that is bound without animation. Expanded hides the
     * count and background and shows the collapse layout at full height. Collapsed does the
     * reverse and sets the layout to GONE.
     */
    fun bindAnimationView(isExpanded: Boolean) {
        // The update listener moves the count vertically during a run, so the offset must be
        // cleared here.
        fileCount.translationY = 0f
        if (isExpanded) {
            fileCount.alpha = 0f
            groupCollapse.visibility = View.VISIBLE
            groupCollapse.alpha = 1f
            // The height animation writes params.height directly, so a reused view may still carry
            // a partial height. This line puts back the full height.
            val params = groupCollapse.layoutParams as ConstraintLayout.LayoutParams
            params.height = PriviVexGroupAnimationUtils.GROUP_COLLAPSE_HEIGHT
            groupCollapse.layoutParams = params
            groupContentBackground.alpha = 0f
            // The icon is replaced only at rotation 0, so a rotation that is still under way keeps
            // the icon its listener chose.
            if (rotateArrowView.rotation == 0f) {
                rotateArrowView.setImageIcon(iconArrowUp)
            }
        } else {
            fileCount.alpha = 1f
            groupCollapse.visibility = View.GONE
            groupCollapse.alpha = 0f
            groupContentBackground.alpha = 1f
            if (rotateArrowView.rotation == 0f) {
                rotateArrowView.setImageIcon(iconArrowDown)
            }
        }
    }

    /**
     * Toggles the group at groupPosition, which must be a valid index into isGroupExpands. The
     * list is written in place, so the caller's copy changes.
     */
    fun expandOrCollapseGroup(
        isGroupExpands: ArrayList<Boolean>,
        groupPosition: Int, onExpandOrCollapseGroupCallBack: ((Boolean, Int) -> Unit)
    ) {
        // groupPositionAnimating is held on PriviVexGroupAnimationUtils, not on this instance,
        // so every helper shares it. -1 means idle. While any group animates, all toggles are
        // ignored until the group animator's end or cancel sets it back to -1.
        if (PriviVexGroupAnimationUtils.groupPositionAnimating != -1) {
            DebugLog.d(TAG, "isGroupAnimating return")
            return
        }
        // The lock is taken before anything starts, so a second tap during start-up is refused.
        PriviVexGroupAnimationUtils.groupPositionAnimating = groupPosition
        if (!isGroupExpands[groupPosition]) {
            startExpand(isGroupExpands, groupPosition, onExpandOrCollapseGroupCallBack)
        } else {
            startCollapse(isGroupExpands, groupPosition, onExpandOrCollapseGroupCallBack)
        }
    }

    fun startExpand(
        isGroupExpands: ArrayList<Boolean>,
        groupPosition: Int, onExpandOrCollapseGroupCallBack: ((Boolean, Int) -> Unit)
    ) {
        // The flag is written and the callback runs before the animation starts, so the caller
        // sees the new state at once.
        isGroupExpands[groupPosition] = true
        onExpandOrCollapseGroupCallBack.invoke(isGroupExpands[groupPosition], groupPosition)
        startExpandAnim(groupPosition)
    }

    private fun startCollapse(
        isGroupExpands: ArrayList<Boolean>,
        groupPosition: Int, onExpandOrCollapseGroupCallBack: ((Boolean, Int) -> Unit)
    ) {
        isGroupExpands[groupPosition] = false
        onExpandOrCollapseGroupCallBack.invoke(isGroupExpands[groupPosition], groupPosition)
        startCollapseAnim(groupPosition)
    }

    /**
     * The old expand set is cancelled before the listeners are rebound. If that set was running,
     * its group listener's cancel clears the lock, and onAnimationStart of the new run sets the
     * lock again.
     */
    private fun startExpandAnim(groupPosition: Int) {
        aminList.clear()
        expandAnimatorSet?.cancel()
        bindExpandAnim(groupPosition)
        rotateExpandAnim?.let {
            aminList.add(it)
        }
        numExpandAnim?.let {
            aminList.add(it)
        }
        layoutOptionExpandAnim?.let {
            aminList.add(it)
        }
        groupStackExpandAnim?.let {
            aminList.add(it)
        }
        groupConstraintExpandAnim?.let {
            aminList.add(it)
        }
        // The five animators run in parallel, each with the duration and values
        // PriviVexGroupAnimationUtils gave it.
        expandAnimatorSet?.playTogether(aminList)
        expandAnimatorSet?.start()
    }

    /**
     * Mirrors startExpandAnim but uses the collapse set and the collapse animators.
     */
    private fun startCollapseAnim(groupPosition: Int) {
        aminList.clear()
        collapseAnimatorSet?.cancel()
        bindCollapseAnim(groupPosition)
        rotateCollapseAnim?.let {
            aminList.add(it)
        }
        numCollapseAnim?.let {
            aminList.add(it)
        }
        layoutOptionCollapseAnim?.let {
            aminList.add(it)
        }
        groupStackCollapseAnim?.let {
            aminList.add(it)
        }
        groupConstraintCollapseAnim?.let {
            aminList.add(it)
        }
        collapseAnimatorSet?.playTogether(aminList)
        collapseAnimatorSet?.start()
    }

    /**
     * Only the group-constraint animator carries the height listener and the group lifecycle
     * listener. The lock is therefore released when that animator ends, not when the whole set
     * ends. layoutOptionExpandAnim gets no listener here.
     */
    private fun bindExpandAnim(groupPosition: Int) {
        groupConstraintExpandAnim?.run {
            // The animators are reused, so without these removals each toggle would add the same
            // listener again, and every frame and event would be handled more than once.
            removeAllUpdateListeners()
            removeAllListeners()
            updateAnimationListener.updateData(UPDATE_ANIMATION_COLLAPSE_ALPHA, true)
            addUpdateListener(updateAnimationListener)
            groupAnimatorListener.updateData(ANIMATION_TYPE_GROUP, true, groupPosition)
            addListener(groupAnimatorListener)
        }

        rotateExpandAnim?.run {
            removeAllListeners()
            rotateAnimatorListener.updateData(ANIMATION_TYPE_ROTATE, true, groupPosition)
            addListener(rotateAnimatorListener)
        }

        numExpandAnim?.run {
            removeAllListeners()
            numberAnimatorListener.updateData(ANIMATION_TYPE_NUMBER, true, groupPosition)
            addListener(numberAnimatorListener)
        }

        // Only the update listener is swapped on the stack animator, because it needs no lifecycle
        // handling.
        groupStackExpandAnim?.run {
            removeAllUpdateListeners()
            backgroundAlphaUpdateListener.updateData(UPDATE_ANIMATION_BACKGROUND_ALPHA, true)
            addUpdateListener(backgroundAlphaUpdateListener)
        }
    }

    /**
     * Same wiring as bindExpandAnim, but with isExpand false, so the listeners take their collapse
     * branches.
     */
    private fun bindCollapseAnim(groupPosition: Int) {
        groupConstraintCollapseAnim?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            updateAnimationListener.updateData(UPDATE_ANIMATION_COLLAPSE_ALPHA, false)
            addUpdateListener(updateAnimationListener)
            groupAnimatorListener.updateData(ANIMATION_TYPE_GROUP, false, groupPosition)
            addListener(groupAnimatorListener)
        }

        rotateCollapseAnim?.run {
            removeAllListeners()
            rotateAnimatorListener.updateData(ANIMATION_TYPE_ROTATE, false, groupPosition)
            addListener(rotateAnimatorListener)
        }

        numCollapseAnim?.run {
            removeAllListeners()
            numberAnimatorListener.updateData(ANIMATION_TYPE_NUMBER, false, groupPosition)
            addListener(numberAnimatorListener)
        }

        groupStackCollapseAnim?.run {
            removeAllUpdateListeners()
            backgroundAlphaUpdateListener.updateData(UPDATE_ANIMATION_BACKGROUND_ALPHA, false)
            addUpdateListener(backgroundAlphaUpdateListener)
        }
    }

    /**
     * Called when the row view is reused.
     */
    fun onViewRecycled() {
        // This is read before the cancels below, because cancel stops the sets and isStarted would
        // then be false.
        val wasAnimating = expandAnimatorSet?.isStarted == true || collapseAnimatorSet?.isStarted == true
        // Listeners are removed before the cancels. Otherwise the group listener's cancel handler
        // would run on the reused view, for example hiding groupCollapse.
        rotateExpandAnim?.removeAllListeners()
        numExpandAnim?.removeAllListeners()
        layoutOptionExpandAnim?.removeAllListeners()
        groupStackExpandAnim?.removeAllListeners()
        groupConstraintExpandAnim?.removeAllListeners()
        rotateCollapseAnim?.removeAllListeners()
        numCollapseAnim?.removeAllListeners()
        layoutOptionCollapseAnim?.removeAllListeners()
        groupStackCollapseAnim?.removeAllListeners()
        groupConstraintCollapseAnim?.removeAllListeners()
        collapseAnimatorSet?.removeAllListeners()
        collapseAnimatorSet?.cancel()
        expandAnimatorSet?.removeAllListeners()
        expandAnimatorSet?.cancel()
        aminList.clear()
        // The lock is cleared only if this row had a run in progress. A lock held by another row's
        // animation is left alone.
        if (wasAnimating) {
            PriviVexGroupAnimationUtils.groupPositionAnimating = -1
        }
    }

    /**
     * Turns animated values into view changes. It sets background alpha in one mode; in the other
     * it sets the collapse layout's height and the count's vertical offset. The first frame after
     * updateData only records startHeight as the baseline.
     */
    inner class CloudAnimUpdateListener : ValueAnimator.AnimatorUpdateListener {
        private var startHeight = 0
        private var startTransY = 0f
        private var isExpand = false
        private var animationType = UPDATE_ANIMATION_COLLAPSE_ALPHA

        override fun onAnimationUpdate(animation: ValueAnimator) {
            when (animationType) {
                UPDATE_ANIMATION_BACKGROUND_ALPHA -> {
                    groupContentBackground.alpha = animation.animatedValue as Float
                }
                UPDATE_ANIMATION_COLLAPSE_ALPHA -> {
                    groupCollapse.apply {
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        // The group-constraint animators must produce Int values, and the stack
                        // animators Float values. Otherwise these casts throw.
                        params.height = animation.animatedValue as Int
                        if (!isExpand) { // 折叠
                            // A baseline of 0 counts as unset. A run that starts at height 0 keeps
                            // re-recording until the first nonzero height arrives.
                            if (startHeight == 0) {
                                startHeight = params.height
                                // On collapse, onAnimationStart has already pushed the count down
                                // by GROUP_COLLAPSE_HEIGHT, so that is the offset recorded here.
                                startTransY = fileCount.translationY
                            } else {
                                // The count rises as the layout shrinks. For example, with
                                // startHeight 300 and startTransY 300, a height of 120 gives minus
                                // 180 and transY 120.
                                val minus = startHeight - params.height
                                // The offset is clamped at 0, so the count never rises above its
                                // rest position.
                                val transY = if ((startTransY - minus) < 0F) 0F else startTransY - minus
                                fileCount.translationY = transY
                            }
                        } else { // 展开
                            if (startHeight == 0) {
                                startHeight = params.height
                            } else {
                                // On expand, the count moves down by the height gained. For
                                // example, with startHeight 10, a height of 160 gives an offset of
                                // 150.
                                val transY = params.height - startHeight
                                fileCount.translationY = transY.toFloat()
                            }
                        }
                        // Reassigning layoutParams is what requests a new layout. Changing
                        // params.height alone would not resize the view.
                        layoutParams = params
                    }
                }
            }
        }

        /**
         * Resets the baseline so the next run records a fresh starting height and offset.
         */
        fun updateData(animationType: Int, isExpand: Boolean) {
            this.isExpand = isExpand
            this.animationType = animationType
            startHeight = 0
            startTransY = 0f
        }
    }

    /**
     * One class covers three roles, chosen by viewType, so each animator gets its own instance
     * configured through updateData.
     */
    inner class CloudAnimatorListener : AnimatorListenerAdapter() {
        private var viewType = ANIMATION_TYPE_GROUP
        private var isExpand = false
        private var groupPosition = -1

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            when (viewType) {
                ANIMATION_TYPE_GROUP -> {
                    groupCollapse.visibility = View.VISIBLE
                    if (isExpand) {
                        fileCount.translationY = 0f
                        // Both branches take the lock again, which restores it if a cancel cleared
                        // it just before this start.
                        PriviVexGroupAnimationUtils.groupPositionAnimating = groupPosition
                    } else {
                        PriviVexGroupAnimationUtils.groupPositionAnimating = groupPosition
                        fileCount.translationY = PriviVexGroupAnimationUtils.GROUP_COLLAPSE_HEIGHT.toFloat()
                    }
                }
                ANIMATION_TYPE_ROTATE -> {
                    // The rotation is reset to 0 at both start and end. bindAnimationView relies
                    // on that value to decide whether it may change the icon.
                    rotateArrowView.rotation = 0f
                    if (isExpand) {
                        rotateArrowView.setImageIcon(iconArrowDown)
                    } else {
                        rotateArrowView.setImageIcon(iconArrowUp)
                    }
                }
                ANIMATION_TYPE_NUMBER -> {
                    if (isExpand) {
                        fileCount.visibility = View.VISIBLE
                    } else {
                        // On collapse, the count becomes visible but starts fully transparent.
                        fileCount.visibility = View.VISIBLE
                        fileCount.alpha = 0f
                    }
                }
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            when (viewType) {
                ANIMATION_TYPE_GROUP -> {
                    // Ending the group animator is the normal way the shared lock is released.
                    PriviVexGroupAnimationUtils.groupPositionAnimating = -1
                    if (!isExpand) { // 折叠
                        groupCollapse.visibility = View.GONE
                    }
                }
                ANIMATION_TYPE_ROTATE -> {
                    rotateArrowView.rotation = 0f
                    if (isExpand) {
                        rotateArrowView.setImageIcon(iconArrowUp)
                    } else {
                        rotateArrowView.setImageIcon(iconArrowDown)
                    }
                }
                ANIMATION_TYPE_NUMBER -> {
                    if (isExpand) {
                        // After an expand the count is GONE. Only the number listener's start
                        // handler makes it visible again, since bindAnimationView changes its
                        // alpha only.
                        fileCount.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Only the group role reacts to a cancel. Rotate and number cancels leave the views as
         * they are.
         */
        override fun onAnimationCancel(animation: Animator) {
            super.onAnimationCancel(animation)
            if (viewType == ANIMATION_TYPE_GROUP) {
                if (isExpand) { // 展开
                    PriviVexGroupAnimationUtils.groupPositionAnimating = -1
                } else {
                    PriviVexGroupAnimationUtils.groupPositionAnimating = -1
                    // A cancelled collapse hides the layout just as a finished one does, so it is
                    // not left half open and visible.
                    groupCollapse.visibility = View.GONE
                }
            }
        }

        /**
         * Must be called before each run, because the fields keep the last role, direction and
         * position.
         */
        fun updateData(viewType: Int, isExpand: Boolean, groupPosition: Int) {
            this.viewType = viewType
            this.isExpand = isExpand
            this.groupPosition = groupPosition
        }
    }

    companion object {
        /**
         * The three listener roles need distinct codes so that only one when branch matches. The
         * update modes below are matched separately.
         */
        private const val ANIMATION_TYPE_GROUP = 10
        private const val ANIMATION_TYPE_NUMBER = 12
        private const val ANIMATION_TYPE_ROTATE = 11
        private const val TAG = "PriviVexGroupAnimationHelper"
        private const val UPDATE_ANIMATION_BACKGROUND_ALPHA = 3
        private const val UPDATE_ANIMATION_COLLAPSE_ALPHA = 2
    }
}
