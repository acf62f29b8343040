/*
 * Mutable record of one scene: nullable name and alias, plus a package.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models

data class SceneExposureInfo(
    var name: String? = "",
    var alias: String? = "",
    var pkg: String = ""
)
