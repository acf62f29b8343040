package com.oplus.view.calvovo.userpanel

/**
 * Do-nothing default for a removal callback; it ignores the string.
 */
internal object NotifyRemovedNoop : (String) -> Unit {

    override fun invoke(@Suppress("UNUSED_PARAMETER") item: String) = Unit
}
