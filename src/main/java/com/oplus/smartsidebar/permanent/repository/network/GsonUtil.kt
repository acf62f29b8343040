/*
 * Holds a single Gson instance, exposed to Java through instance, that the repository's JSON code
 * shares instead of building its own.
 */
package com.oplus.smartsidebar.permanent.repository.network

import com.google.gson.Gson

/**
 * The one Gson used for the repository's JSON.
 */
object GsonUtil {

    @JvmField
    val instance: GsonUtil = this

    /**
     * A Gson instance is thread-safe once built, so this one can serve concurrent callers.
     */
    val gson: Gson = Gson()
}
