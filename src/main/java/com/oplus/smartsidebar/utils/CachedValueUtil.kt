/*
 * Holds UxUtils.getUxModeDelay() as read once on first access; getCachedValue never rereads it.
 */
package com.oplus.smartsidebar.utils

object CachedValueUtil {

    private val cachedValue = UxUtils.getUxModeDelay()

    fun getCachedValue(): Long{
        return cachedValue
    }
}
