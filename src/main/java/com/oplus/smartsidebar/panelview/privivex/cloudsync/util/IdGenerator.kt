package com.oplus.smartsidebar.panelview.privivex.cloudsync.util

import java.util.UUID

/**
 * Generates random UUID strings used as ids.
 */
object IdGenerator {
    /**
     * getUUId
     *
     * @return UUID
     */
    fun getUUId() = UUID.randomUUID().toString()
}
