/*
 * Keeps one ValueAnimator per view in file-level maps, so repeated scale and alpha effects on the
 * same view reuse and cancel a single animator instead of overlapping. Views have a general map
 * and a press map, and CustomDrawableUnit objects have their own map. Each perform function clears
 * the old listeners, cancels, reconfigures and returns the animator, and the caller starts it. The
 * alpha press and release variants drop the view's press entry when they end or are cancelled, so
 * the next call builds a fresh animator. A packed Int per view stores a custom x and y, and
 * releaseAnimationResources ends and clears everything.
 */
package com.oplus.view.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator

import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.base.CustomDrawableUnit

/**
 * Used by both the alpha press and the alpha release animations.
 */
private const val PRESS_DURATION_ALPHA: Long = 170
/**
 * Background alpha runs 0..255, so dividing by this maps it to the 0..1 range the alpha animators
 * use.
 */
private const val TOTAL_ALPHA = 255F
private const val TAG = "CommonAnimUtil"
/**
 * Holds strong references to views until setCommonAnimator(null) or releaseAnimationResources
 * removes them.
 */
private val ANIMATIONS = mutableMapOf<View, ValueAnimator>()

/** 松手回弹的动画  */
private const val RELEASE_DURATION: Long = 340

/** 低16位保存x坐标，高16位保存y坐标 */
private val CUSTOM_X_Y = mutableMapOf<View, Int>()
/**
 * 0xFFFF, selecting the low 16 bits that hold x.
 */
private const val LOCATION_X_MASK = 65535
/**
 * Shift that moves y into and out of the high 16 bits.
 */
private const val MOVE_COUNT = 16

/**
 * 按压的动画时长
 */
private const val PRESS_DURATION: Long = 200
/**
 * Shared by the press, cancel and alpha press/release functions, so starting any of them cancels
 * any other one in flight on the same view.
 */
private val ANIMATIONS_PRESS = mutableMapOf<View, ValueAnimator>()

/**
 * 缩小过程中的插值器
 */
private val PRESS_INTERPOLATOR = PathInterpolator(0.4f, 0.0f, 0.6f, 1f)
/**
 * Curve for the background-alpha press and release animations.
 */
private val PRESS_INTERPOLATOR_ALPHA = PathInterpolator(0.33f, 0.0f, 0.67f, 1f)
private val RELEASE_INTERPOLATOR = PathInterpolator(0.0f, 0.0f, 0.2f, 1f)
private val ADD_INTERPOLATOR = PathInterpolator(0.0f, 0.0f, 0.2f, 1f)

/**
 * Same per-object reuse as the view maps, keyed by drawable unit.
 */
private val DRAWABLE_UNIT_ANIMATIONS = mutableMapOf<CustomDrawableUnit, ValueAnimator>()
/**
 * Creates the animator lazily. After the put, the lookup returns the stored instance, which is why
 * callers apply !!.
 */
internal fun View.getCommonAnimator(): ValueAnimator? {
    if (ANIMATIONS[this] == null) {
        ANIMATIONS[this] = ValueAnimator()
    }
    return ANIMATIONS[this]
}

internal fun View.getCommonPressAnimator(): ValueAnimator? {
    if (ANIMATIONS_PRESS[this] == null) {
        ANIMATIONS_PRESS[this] = ValueAnimator()
    }
    return ANIMATIONS_PRESS[this]
}

/**
 * Only the low 16 bits are kept, so x reads back in 0..65535; a stored -1 reads as 65535. An unset
 * view reads 0.
 */
internal fun View.getCustomLocationX(): Int {
    return CUSTOM_X_Y.getOrDefault(this, 0) and LOCATION_X_MASK
}

internal fun View.getCustomLocationY(): Int {
    // shr is an arithmetic shift, so y comes back with its sign bit preserved.
    return CUSTOM_X_Y.getOrDefault(this, 0) shr MOVE_COUNT
}

/**
 * Scales the view from 0.9 up to 1.0. No duration is set here, so the animator keeps whatever
 * duration it already has.
 */
internal fun View.performAddAnim(): ValueAnimator {
    val view = this
    getCommonAnimator()!!.apply {
        // Listeners are removed before cancel(), so cancelling the previous run does not fire its
        // old onAnimationCancel and snap the scale.
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        setFloatValues(0.9f, 1.0f)
        addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            view.scaleX = value
            view.scaleY = value
        }
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            // An interrupted add leaves the view at full size instead of partly scaled.
            override fun onAnimationCancel(animation: Animator) {
                val initValue = 1.0f
                view.scaleX = initValue
                view.scaleY = initValue
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        interpolator = ADD_INTERPOLATOR
        return this
    }
}

/**
 * Returns the view to scale 1.0 from wherever it is now. Because it shares the press animator,
 * calling it cancels a running press.
 */
internal fun View.performCancelAnim(): ValueAnimator {
    val view = this
    DebugLog.d(TAG, "cancel ani")
    getCommonPressAnimator()!!.apply {
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        // Starting from the current scale avoids a jump: releasing mid-press at 0.95 animates 0.95
        // to 1.0.
        setFloatValues(view.scaleX, 1.0f)
        addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            view.scaleX = value
            view.scaleY = value
        }
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                val initValue = 1.0f
                view.scaleX = initValue
                view.scaleY = initValue
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        interpolator = RELEASE_INTERPOLATOR
        duration = RELEASE_DURATION
        return this
    }
}

/**
 * 创建按压动画
 */
internal fun View.performPressAnim(): ValueAnimator? {
    // Shrinks the view from 1.0 to 0.9 on press.
    val view = this
    getCommonPressAnimator()!!.apply {
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        setFloatValues(1.0f, 0.9f)
        addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            view.scaleX = value
            view.scaleY = value
        }
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                // A cancelled press holds the fully pressed size of 0.9.
                val initValue = 0.9f
                view.scaleX = initValue
                view.scaleY = initValue
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        interpolator = PRESS_INTERPOLATOR
        duration = PRESS_DURATION
        return this
    }
}

/**
 * @param commonBackAlpha 图标本身的透明度
 */
internal fun View.performPressAnimAlpha(commonBackAlpha: Float): ValueAnimator? {
    // Fades the background alpha from its current level to commonBackAlpha (0..1) while shrinking
    // the scale toward 0.9. The view must have a non-null background.
    val view = this
    getCommonPressAnimator()!!.apply {
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        // Example: background alpha 255 and commonBackAlpha 0.5 animate 1.0 to 0.5.
        setFloatValues(view.background.alpha.toFloat() / TOTAL_ALPHA, commonBackAlpha)
        addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // toInt truncates, so 0.5 becomes 127, not 128.
            view.background.alpha = (value * TOTAL_ALPHA).toInt()
            // Scale follows the eased fraction rather than the alpha value, so it always runs 1.0
            // to 0.9 whatever the alpha endpoints are. At fraction 0.5 it is 0.95.
            val scale = 1.0f + (0.9f - 1.0f) * animation.animatedFraction
            view.scaleX = scale
            view.scaleY = scale
        }
        // Forces the exact final alpha and scale, then removes this animator from the press map.
        // The returned object stays usable, but the next press lookup creates a new one.
        val onEnd: (Animator) -> Unit = {
            view.background.alpha = (commonBackAlpha * TOTAL_ALPHA).toInt()
            view.scaleX = 0.9f
            view.scaleY = 0.9f
            view.setCommonPressAnimator(null)
        }
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd(animation)
            }

            override fun onAnimationCancel(animation: Animator) {
                onEnd(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        interpolator = PRESS_INTERPOLATOR_ALPHA
        duration = PRESS_DURATION_ALPHA
        return this
    }
}

/**
 * Mirror of the press variant: alpha moves to commonBackAlpha while scale grows from 0.9 back to
 * 1.0.
 */
internal fun View.performReleaseAnimAlpha(commonBackAlpha: Float): ValueAnimator? {
    val view = this
    getCommonPressAnimator()!!.apply {
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        setFloatValues(view.background.alpha.toFloat() / TOTAL_ALPHA, commonBackAlpha)
        addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            view.background.alpha = (value * TOTAL_ALPHA).toInt()
            // Always starts at 0.9 on the first frame, whatever the current scale is.
            val scale = 0.9f + (1.0f - 0.9f) * animation.animatedFraction
            view.scaleX = scale
            view.scaleY = scale
        }
        val onEnd: (Animator) -> Unit = {
            view.background.alpha = (commonBackAlpha * TOTAL_ALPHA).toInt()
            view.scaleX = 1.0f
            view.scaleY = 1.0f
            view.setCommonPressAnimator(null)
        }
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd(animation)
            }

            override fun onAnimationCancel(animation: Animator) {
                onEnd(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        interpolator = PRESS_INTERPOLATOR_ALPHA
        duration = PRESS_DURATION_ALPHA
        return this
    }
}

/**
 * Listeners are stripped before end(), so ending fires no callbacks. This means onEnd cannot call
 * setCommonPressAnimator(null) and change a map during iteration, and views keep their
 * mid-animation scale and alpha.
 */
internal fun releaseAnimationResources() {
    if (ANIMATIONS.values.isNotEmpty()) {
        for (index in ANIMATIONS.values.indices) {
            // The values are copied to a list each pass so they can be read by index.
            val animation: ValueAnimator = ANIMATIONS.values.toList()[index]
            animation.removeAllUpdateListeners()
            animation.removeAllListeners()
            if (animation.isRunning) {
                animation.end()
            }
        }
        ANIMATIONS.clear()
    }
    if (DRAWABLE_UNIT_ANIMATIONS.values.isNotEmpty()) {
        for (index in DRAWABLE_UNIT_ANIMATIONS.values.indices) {
            val animation: ValueAnimator = DRAWABLE_UNIT_ANIMATIONS.values.toList()[index]
            animation.removeAllUpdateListeners()
            animation.removeAllListeners()
            if (animation.isRunning) {
                animation.end()
            }
        }
        DRAWABLE_UNIT_ANIMATIONS.clear()
    }

    if (ANIMATIONS_PRESS.values.isNotEmpty()) {
        for (index in ANIMATIONS_PRESS.values.indices) {
            val animation: ValueAnimator = ANIMATIONS_PRESS.values.toList()[index]
            animation.removeAllUpdateListeners()
            animation.removeAllListeners()
            if (animation.isRunning) {
                animation.end()
            }
        }
        ANIMATIONS_PRESS.clear()
    }
    // Stored custom positions are discarded too, so every view reads x and y as 0 afterwards.
    CUSTOM_X_Y.clear()
}

/**
 * Passing null removes the entry, and the next getCommonAnimator call creates a fresh animator.
 */
internal fun View.setCommonAnimator(animator: ValueAnimator?) {
    if (animator != null) {
        ANIMATIONS[this] = animator
    } else {
        ANIMATIONS.remove(this)
    }
}

internal fun View.setCommonPressAnimator(animator: ValueAnimator?) {
    if (animator != null) {
        ANIMATIONS_PRESS[this] = animator
    } else {
        ANIMATIONS_PRESS.remove(this)
    }
}

internal fun View.setCustomLocationX(x: Int) {
    // Replaces the low 16 bits and keeps the stored high half: packed 0x00050003 with x = 7
    // becomes 0x00050007.
    CUSTOM_X_Y[this] = x and LOCATION_X_MASK or (CUSTOM_X_Y.getOrDefault(this, 0) shr MOVE_COUNT shl MOVE_COUNT)
}

internal fun View.setCustomLocationY(y: Int) {
    // Keeps the stored x bits. A y of 32768 or more sets the sign bit, so getCustomLocationY
    // returns it negative.
    CUSTOM_X_Y[this] = (y shl MOVE_COUNT) or (CUSTOM_X_Y.getOrDefault(this, 0) and LOCATION_X_MASK)
}

internal fun CustomDrawableUnit.setCommonAnimator(animator: ValueAnimator?) {
    if (animator != null) {
        DRAWABLE_UNIT_ANIMATIONS[this] = animator
    } else {
        DRAWABLE_UNIT_ANIMATIONS.remove(this)
    }
}

/**
 * Lazily creates and stores one animator per drawable unit, as the view version does.
 */
internal fun CustomDrawableUnit.getCommonAnimator(): ValueAnimator? {
    if (DRAWABLE_UNIT_ANIMATIONS[this] == null) {
        DRAWABLE_UNIT_ANIMATIONS[this] = ValueAnimator()
    }
    return DRAWABLE_UNIT_ANIMATIONS[this]
}
