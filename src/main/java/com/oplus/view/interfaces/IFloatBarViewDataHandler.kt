package com.oplus.view.interfaces

import io.reactivex.rxjava3.functions.Consumer as Subscriber

/**
 * Only the two drag callbacks have default bodies, which do nothing; every subscribe and update
 * method must be implemented.
 */
interface IFloatBarViewDataHandler {
    // subscribe float bar should show
    fun subscribeFloatBarShouldShow(subscriber: Subscriber<Int>)

    // subscribe float bar rotation
    fun subscribeFloatBarRotation(subscriber: Subscriber<Int>)

    // subscribe float bar alpha
    fun subscribeFloatBarAlpha(subscriber: Subscriber<Float>)

    // update float bar visibility
    fun updateFloatBarVisibility(visible: Boolean)

    // update float bar vertical position
    fun updateFloatBarVerticalPosition(positionPercent: Float)

    // set whether the float bar is on the left side
    fun setFloatBarSideLeft(isLeft: Boolean)

    // subscribe edge panel dismiss
    fun subscribeCalvoVoDismiss(subscriber: Subscriber<Boolean>)

    // on start drag
    fun onFloatBarStartDrag() {}

    // on position set
    fun onFloatBarPositionSet() {}
}
