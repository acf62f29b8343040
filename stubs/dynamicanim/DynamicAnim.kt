package com.oplus.smartsidebar.panelview.calvovo.custom

import androidx.dynamicanimation.animation.DynamicAnimation

/**
 * The view properties a [SpringPhysicsAnimation] can drive, and its listener types.
 */
object PhysicsAnimation {
    @JvmField val ALPHA: DynamicAnimation.ViewProperty = DynamicAnimation.ALPHA
    @JvmField val SCALE_X: DynamicAnimation.ViewProperty = DynamicAnimation.SCALE_X
    @JvmField val SCALE_Y: DynamicAnimation.ViewProperty = DynamicAnimation.SCALE_Y
    @JvmField val TRANSLATION_X: DynamicAnimation.ViewProperty = DynamicAnimation.TRANSLATION_X
    @JvmField val TRANSLATION_Y: DynamicAnimation.ViewProperty = DynamicAnimation.TRANSLATION_Y

    fun interface UpdateListener {
        fun onUpdate(animation: SpringPhysicsAnimation, value: Float, velocity: Float)
    }

    fun interface EndListener {
        fun onEnd(animation: SpringPhysicsAnimation, canceled: Boolean, value: Float, velocity: Float)
    }
}
