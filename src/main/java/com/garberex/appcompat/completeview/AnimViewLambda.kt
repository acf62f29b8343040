/*
 * A function object that returns the complete_anim view of the wrapped COUICompleteStateView, or
 * null when findViewById finds none.
 */
package com.garberex.appcompat.completeview

import com.coloros.smartsidebar.R

import com.oplus.anim.EffectiveAnimationView

internal class AnimViewLambda constructor(private val completeView: COUICompleteStateView) :
    () -> EffectiveAnimationView? {
    override fun invoke(): EffectiveAnimationView? {
        return completeView.findViewById(R.id.complete_anim)
    }
}
