// Stand-in for the vendor's physics animation kit (dynamicanim.DynamicAnim): the view properties a
// spring drives and its listener types, on AndroidX DynamicAnimation.
package dynamicanim

import androidx.dynamicanimation.animation.DynamicAnimation

/**
 * The view properties a [KeyFilter] can drive, and its listener types.
 */
object DynamicAnim {
    @JvmField val ALPHA: DynamicAnimation.ViewProperty = DynamicAnimation.ALPHA
    @JvmField val SCALE_X: DynamicAnimation.ViewProperty = DynamicAnimation.SCALE_X
    @JvmField val SCALE_Y: DynamicAnimation.ViewProperty = DynamicAnimation.SCALE_Y
    @JvmField val TRANSLATION_X: DynamicAnimation.ViewProperty = DynamicAnimation.TRANSLATION_X
    @JvmField val TRANSLATION_Y: DynamicAnimation.ViewProperty = DynamicAnimation.TRANSLATION_Y

    fun interface UpdateListener {
        fun onUpdate(animation: KeyFilter, value: Float, velocity: Float)
    }

    fun interface EndListener {
        fun onEnd(animation: KeyFilter, canceled: Boolean, value: Float, velocity: Float)
    }
}
