/*
 * A singleton Boolean callback that ignores the value it receives.
 */
package com.garberex.appcompat.scanview

internal object LightManagerClientListener : (Boolean) -> Unit {
    override fun invoke(param: Boolean) {}
}
