/*
 * Do-nothing default for a Boolean callback; it ignores the flag.
 */
package com.oplus.view.calvovo.userpanel

internal object AllAppDialogAndPanelControlNoop : (Boolean) -> Unit {

    override fun invoke(@Suppress("UNUSED_PARAMETER") show: Boolean) = Unit
}
