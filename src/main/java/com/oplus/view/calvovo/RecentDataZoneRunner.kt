/*
 * Wraps a Runnable so it can be called as a Kotlin function.
 */
package com.oplus.view.calvovo

internal class RecentDataZoneRunner(private val runnable: Runnable) : () -> Unit {
    override fun invoke() = runnable.run()

}
