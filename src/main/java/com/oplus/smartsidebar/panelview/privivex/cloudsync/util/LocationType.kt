package com.oplus.smartsidebar.panelview.privivex.cloudsync.util

/** Transfer dock file location type */
object LocationType {
    /** LOCAL File locate locally */
    const val LOCAL = 0

    /** WEB File locate web */
    const val WEB = 1
}
