/*
 * Keeps OpenDefaultItemAnimator's behaviour, but builds each add animation from the view's
 * performAddAnim extension.
 */
package com.oplus.view.calvovo.utils

import android.animation.ValueAnimator
import android.view.View
import com.oplus.view.base.OpenDefaultItemAnimator
import com.oplus.view.utils.performAddAnim

class CalvoVoItemAnimator: OpenDefaultItemAnimator(){
    override fun animateAddAddition(view: View): ValueAnimator {
        return view.performAddAnim()
    }
}
