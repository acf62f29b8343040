/*
 * A callback that takes one string, ignores it and does nothing.
 */
package com.oplus.view

internal object NotifyRemovedAction : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
