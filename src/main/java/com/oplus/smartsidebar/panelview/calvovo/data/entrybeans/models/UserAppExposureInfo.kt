/*
 * Mutable record of one exposed entry: package, type, optional tool alias and app flag.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models

data class UserAppExposureInfo(
    var pkg_name: String = "",
    var type: Int = 2,
    var tool_alias: String? = null,
    var is_app: Boolean = true
)
