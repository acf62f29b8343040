/*
 * Uses performAddAnim for each added item and inherits all other animation behaviour from
 * OpenDefaultItemAnimator.
 */
package com.oplus.view.calvovo

import android.animation.ValueAnimator
import android.view.View
import com.oplus.view.base.OpenDefaultItemAnimator
import com.oplus.view.utils.performAddAnim

class CalvoVoItemAnimator : OpenDefaultItemAnimator() {
	override fun animateAddAddition(view: View): ValueAnimator = performAddAnim(view)
}
