/*
 * A no-argument callback with an empty body, so invoking it has no effect.
 */
package com.oplus.view.calvovo

class OnPanelExpanding : () -> Unit {
    override fun invoke() {
    }
}
