/*
 * A callback that takes a Boolean, ignores it and does nothing.
 */
package com.oplus.view.calvovo

class OnSplitDragChanged : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
    }
}
