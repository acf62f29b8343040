/*
 * A no-argument callback whose invoke body is empty, so calling it does nothing.
 */
package com.oplus.view.calvovo

class OnNotifyRefresh : () -> Unit {
    override fun invoke() {
    }
}
