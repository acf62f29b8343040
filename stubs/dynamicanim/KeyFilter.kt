// Stand-in for the vendor's physics animation kit (dynamicanim.KeyFilter): a spring animation of one
// property, handing on to AndroidX SpringAnimation.
package dynamicanim

import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * A spring animation of one property (of a view, or of a FloatValueHolder), set up with a
 * [SpringBuilder]; it runs on AndroidX SpringAnimation.
 */
class KeyFilter private constructor(private val animation: SpringAnimation) {

    constructor(target: Any?, property: FloatPropertyCompat<*>) : this(create(target, property))

    constructor(holder: FloatValueHolder) : this(SpringAnimation(holder))

    private val endListeners = ArrayList<DynamicAnim.EndListener>()

    /** Read again at each start, so changes through [getSpring] take effect on the next run. */
    private var config = SpringBuilder()

    init {
        animation.spring = config.toSpringForce()
        animation.addEndListener { _, canceled, value, velocity ->
            ArrayList(endListeners).forEach { it.onEnd(this, canceled, value, velocity) }
        }
    }

    fun isRunning(): Boolean = animation.isRunning

    fun setSpring(config: SpringBuilder) = apply {
        this.config = config
        animation.spring = config.toSpringForce()
    }

    fun getSpring(): SpringBuilder = config

    fun setStartValue(value: Float) = apply { animation.setStartValue(value) }

    fun setStartVelocity(velocity: Float) = apply { animation.setStartVelocity(velocity) }

    fun setMinimumVisibleChange(change: Float) = apply { animation.minimumVisibleChange = change }

    fun addUpdateListener(listener: DynamicAnim.UpdateListener) = apply {
        animation.addUpdateListener { _, value, velocity -> listener.onUpdate(this, value, velocity) }
    }

    fun addEndListener(listener: DynamicAnim.EndListener) = apply { endListeners.add(listener) }

    fun removeEndListener(listener: DynamicAnim.EndListener) = apply { endListeners.remove(listener) }

    fun start() {
        animation.spring = config.toSpringForce()
        animation.start()
    }

    fun animateToFinalPosition(value: Float) {
        config.setFinalPosition(value)
        animation.spring = config.toSpringForce()
        animation.start()
    }

    fun cancel() = animation.cancel()

    /** Stops where it is, like cancel. */
    fun stop() = animation.cancel()

    fun skipToEnd() = animation.skipToEnd()

    fun canSkipToEnd(): Boolean = animation.canSkipToEnd()

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun create(target: Any?, property: FloatPropertyCompat<*>): SpringAnimation =
            SpringAnimation(target, property as FloatPropertyCompat<Any?>)
    }
}
