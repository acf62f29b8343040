/*
 * A callback that takes one String, ignores it and does nothing.
 */
package com.oplus.view.calvovo

class OnNotifyRemoved : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
