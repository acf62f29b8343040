/*
 * Keeps one ValueAnimator per object and purpose in LruCaches keyed by identity hash, and builds
 * the scale animations for sidebar views from them. The get functions create a blank animator on
 * first request and return the same instance afterwards. The perform functions take that cached
 * instance, strip its old listeners, cancel it, and rewire it to drive scaleX and scaleY, leaving
 * the start to the caller. Press and release share one cached animator per view, so starting one
 * stops the other. clearAllAnimators ends and drops everything, after which the getters hand out
 * fresh animators.
 */
package com.oplus.smartsidebar.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.LruCache
import android.view.View
import android.view.animation.PathInterpolator
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.base.CustomDrawableUnit

private const val TAG = "CommonAnimUtil"

private const val CANCEL_DURATION = 340L
private const val PRESS_ANIM_DURATION = 200L
private const val PRESS_SCALE_SIZE = 0.9f
private const val RESET_SCALE_SIZE = 1f
private const val ADD_SCALE_SIZE_START = 0.9f
private val pressInterpolator = PathInterpolator(0.4f, 0f, 0.6f, 1f)
private val standardInterpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)

private val cancelInterpolator = PathInterpolator(0f, 0f, 0.2f, 1f)

private val addInterpolator = PathInterpolator(0f, 0f, 0.2f, 1f)

//lrucache 缓存大小
private val getMaxCacheSize: Long
    get() {
        // Recomputed on every read, so once per cache below. Each LruCache here is built without a
        // sizeOf override, so the value is an entry limit: a 256 MB heap gives 262144 KB and 32768
        // entries per cache.
        val maxMemory = Runtime.getRuntime().maxMemory() //返回Java虚拟机试图使用的最大内存量。--最大分配内存
        val maxMemoryKb = maxMemory / 1024
        val cacheSize = maxMemoryKb / 8
        DebugLog.e(TAG, "$maxMemory --- $maxMemoryKb   $cacheSize")
        return cacheSize
    }

//防止重复添加动画，缓存
private val addAnimCache = LruCache<String, ValueAnimator>(getMaxCacheSize.toInt())
/**
 * Holds the one animator per view used by both performCancelAnim and performPressAnim.
 */
private val cancelAnimCache = LruCache<String, ValueAnimator>(getMaxCacheSize.toInt())

//CustomDrawableUnit 的动画缓存
private val unitAnimCache = LruCache<String, ValueAnimator>(getMaxCacheSize.toInt())
private val commonAnimCache = LruCache<String, ValueAnimator>(getMaxCacheSize.toInt())
private val pressAnimCache = LruCache<String, ValueAnimator>(getMaxCacheSize.toInt())
private val fadeInAnimCache = LruCache<String, ValueAnimator>(getMaxCacheSize.toInt())

//缓存 view 动画的值
private val viewValueMap = LinkedHashMap<View, Int>()

fun View.getAddAnimator(): ValueAnimator? {
    val idKey = getIdentityKey(this)
    // Check then put: the first request creates an unconfigured animator, and later requests
    // return the cached one, whose duration and values are whatever its last user set.
    if (addAnimCache[idKey] == null) {
        addAnimCache.put(idKey, ValueAnimator())
    }
    return addAnimCache[idKey]
}

/**
 * The view's animator for size changes (expand and collapse of the panel's list), cached like the
 * add animator and returned unconfigured.
 */
fun getCommonAnimator(view: View): ValueAnimator? {
    val idKey = getIdentityKey(view)
    if (commonAnimCache[idKey] == null) {
        commonAnimCache.put(idKey, ValueAnimator())
    }
    return commonAnimCache[idKey]
}

/**
 * The view's press animator, cached and returned unconfigured.
 */
fun View.getPressAnimator(): ValueAnimator? {
    val idKey = getIdentityKey(this)
    if (pressAnimCache[idKey] == null) {
        pressAnimCache.put(idKey, ValueAnimator())
    }
    return pressAnimCache[idKey]
}

/**
 * The view's icon fade-in animator (edit icons), cached and returned unconfigured.
 */
fun View.imageFadeInAnimator(): ValueAnimator? {
    val idKey = getIdentityKey(this)
    if (fadeInAnimCache[idKey] == null) {
        fadeInAnimCache.put(idKey, ValueAnimator())
    }
    return fadeInAnimCache[idKey]
}

/**
 * Ends the edit icon's fade-in: the cached animator is replaced by [animator], or dropped when
 * it is null, so the next fade starts from a fresh one.
 */
fun View.resetEditState(animator: ValueAnimator?) {
    val idKey = getIdentityKey(this)
    if (animator != null) {
        fadeInAnimCache.put(idKey, animator)
    } else {
        fadeInAnimCache.remove(idKey)
    }
}

/** The press (shrink) animation, ready to start. */
fun View.pressScaleAnimator(): ValueAnimator = performPressAnim()!!

/** The release (back to full size) animation, ready to start. */
fun View.releaseScaleAnimator(): ValueAnimator = performCancelAnim()!!

fun CustomDrawableUnit.getUnitAnimator(): ValueAnimator? {
    val idKey = getIdentityKey(this)
    if (unitAnimCache[idKey] == null) {
        unitAnimCache.put(idKey, ValueAnimator())
    }
    return unitAnimCache[idKey]
}

private fun View.getCancelAnimator(): ValueAnimator? {
    val idKey = getIdentityKey(this)
    if (cancelAnimCache[idKey] == null) {
        cancelAnimCache.put(idKey, ValueAnimator())
    }
    return cancelAnimCache[idKey]
}

private fun getIdentityKey(o: Any?): String {
    // Keys by System.identityHashCode, so two views that are equal by equals() still get separate
    // animators.
    return Integer.toString(System.identityHashCode(o))
}

fun View.performAddAnim(): ValueAnimator? {
    DebugLog.d(TAG, "performAddAnim")
    // Runs from 0.9 to 1 with addInterpolator. No duration is set, so it keeps the animator's
    // current one, which is 300 ms for a fresh ValueAnimator.
    val addAnimator = this.getAddAnimator()!!
    addAnimator.apply {
        // Listeners are removed before cancel(), so cancelling a running animation does not fire
        // its end handler and snap the scale; the new run then starts from the values set below.
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        setFloatValues(ADD_SCALE_SIZE_START, RESET_SCALE_SIZE)
        addUpdateListener {
            val animValue = it.animatedValue as Float
            this@performAddAnim.scaleX = animValue
            this@performAddAnim.scaleY = animValue
        }
        // Runs on both end and cancel, leaving the view at full size and the animator without
        // listeners until the next perform call rewires it.
        val doLast = EventListener@{ animation: Animator ->
            // 保护生命周期，出异常了，还原状态
            this@performAddAnim.scaleX = RESET_SCALE_SIZE
            this@performAddAnim.scaleY = RESET_SCALE_SIZE
            this@apply.removeAllUpdateListeners()
            this@apply.removeAllListeners()
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        interpolator = addInterpolator
    }
    return addAnimator
}

fun View.performCancelAnim(): ValueAnimator? {
    DebugLog.d(TAG, "performCancelAnim")
    val cancelAnimator = this.getCancelAnimator()!!
    cancelAnimator.apply {
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        // Starts from the current scale, so a release in mid-press continues smoothly: a view
        // pressed to 0.95 animates from 0.95 to 1 over 340 ms.
        setFloatValues(this@performCancelAnim.scaleX, RESET_SCALE_SIZE)
        addUpdateListener {
            val animValue = it.animatedValue as Float
            this@performCancelAnim.scaleX = animValue
            this@performCancelAnim.scaleY = animValue
        }
        val doLast = EventListener@{ animation: Animator ->
            // 保护生命周期，出异常了，还原状态
            this@performCancelAnim.scaleX = RESET_SCALE_SIZE
            this@performCancelAnim.scaleY = RESET_SCALE_SIZE
            this@apply.removeAllUpdateListeners()
            this@apply.removeAllListeners()
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        interpolator = cancelInterpolator
        duration = CANCEL_DURATION
    }
    return cancelAnimator
}

fun View.performPressAnim(): ValueAnimator? {
    DebugLog.d(TAG, "performPressAnim")
    // Same animator as performCancelAnim, so a press stops a running release and the reverse.
    // Because listeners are removed first, the interrupted animation leaves the scale where it
    // was.
    val pressAnimator = this.getCancelAnimator()!!
    pressAnimator.apply {
        removeAllUpdateListeners()
        removeAllListeners()
        cancel()
        // Always starts from 1 whatever the current scale, and the view stays at 0.9 after end or
        // cancel until a release runs.
        setFloatValues(RESET_SCALE_SIZE, PRESS_SCALE_SIZE)
        addUpdateListener {
            val animValue = it.animatedValue as Float
            this@performPressAnim.scaleX = animValue
            this@performPressAnim.scaleY = animValue
        }
        val doLast = EventListener@{ animation: Animator ->
            // 结束或取消时停在按下的缩放
            this@performPressAnim.scaleX = PRESS_SCALE_SIZE
            this@performPressAnim.scaleY = PRESS_SCALE_SIZE
            this@apply.removeAllUpdateListeners()
            this@apply.removeAllListeners()
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationCancel(animation: Animator) {
                doLast(animation)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        interpolator = pressInterpolator
        duration = PRESS_ANIM_DURATION
    }
    return pressAnimator
}

/**
 * Replaces the view's cached add animator, or removes it when null so the next getAddAnimator call
 * creates a new one.
 */
fun View.setAddAnimator(addAnimator: ValueAnimator?) {
    val idKey = getIdentityKey(this)
    if (addAnimator != null) {
        addAnimCache.put(idKey, addAnimator)
    } else {
        addAnimCache.remove(idKey)
    }
}

/**
 * Tears down all six caches; each has its own try, so an exception in one cache still lets the
 * others be cleared.
 */
fun clearAllAnimators() {
    if (addAnimCache.size() > 0) {
        try {
            // snapshot() copies the entries, so evictAll after the loop does not disturb the
            // iteration.
            val animatorMap = addAnimCache.snapshot()
            for ((_, animator) in animatorMap) {
                // Listeners are removed before end(), so end() writes no final scale and runs no
                // reset handler; views keep whatever scale they had at that moment.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
                if (animator.isRunning) {
                    animator.end()
                }
            }
            addAnimCache.evictAll()
        } catch (e: Exception) {
            DebugLog.d(TAG, " $e")
        }
    }

    if (unitAnimCache.size() > 0) {
        try {
            val animatorMap = unitAnimCache.snapshot()
            for ((_, animator) in animatorMap) {
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
                if (animator.isRunning) {
                    animator.end()
                }
            }
            unitAnimCache.evictAll()
        } catch (e: Exception) {
            DebugLog.d(TAG, " $e")
        }
    }

    if (cancelAnimCache.size() > 0) {
        try {
            val animatorMap = cancelAnimCache.snapshot()
            for ((_, animator) in animatorMap) {
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
                if (animator.isRunning) {
                    animator.end()
                }
            }
            cancelAnimCache.evictAll()
        } catch (e: Exception) {
            DebugLog.d(TAG, " $e")
        }
    }

    for (animCache in listOf(commonAnimCache, pressAnimCache, fadeInAnimCache)) {
        if (animCache.size() > 0) {
            try {
                for ((_, animator) in animCache.snapshot()) {
                    animator.removeAllUpdateListeners()
                    animator.removeAllListeners()
                    if (animator.isRunning) {
                        animator.end()
                    }
                }
                animCache.evictAll()
            } catch (e: Exception) {
                DebugLog.d(TAG, " $e")
            }
        }
    }

    // Cleared together with the caches, so no View stays referenced from this map.
    viewValueMap.clear()
}
