/*
 * Holds one OsenseResClient created when the object initializes. Any Throwable during creation
 * leaves it null, so callers must null-check it.
 */
package com.oplus.smartsidebar.utils

import com.oplus.osense.OsenseResClient

object OsenseClientUtil {
    val osenseClient: OsenseResClient? = createOsenseClient()

    fun createOsenseClient(): OsenseResClient? {
        try {
            return OsenseResClient.get(WindowUtil::class.java)
        } catch (throwable: Throwable) {
            return null
        }
    }
}
