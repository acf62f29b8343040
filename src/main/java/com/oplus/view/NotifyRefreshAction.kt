/*
 * A no-argument callback that does nothing and returns Unit.
 */
package com.oplus.view

object NotifyRefreshAction : () -> Unit {
    override fun invoke() = Unit
}
