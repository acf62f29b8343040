package com.oplus.view.calvovo.userpanel

/**
 * Do-nothing default for a no-argument refresh callback.
 */
internal object NotifyRefreshNoop : () -> Unit {

    override fun invoke() = Unit
}
