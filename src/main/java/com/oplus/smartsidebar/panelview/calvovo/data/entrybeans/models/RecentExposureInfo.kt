/*
 * Mutable record pairing a package name with a type, strategy id and user group id.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models

data class RecentExposureInfo(
    var pkg_name: String = "",
    var type: Int = 4,
    var strategy_id: Long = -1,
    var user_group_id: Long = -1
)
